/*
 * Runs the upgrade post-processor's row-rewriting steps against the test database and checks the
 * rows they leave, using the sql, col and one helpers of UpgradeTestDb. Once per class, the server
 * folder is copied into a temporary directory that server.dir then names, and a custom-field table
 * with its metadata rows is created for the tests that read it. Most tests seed their own rows,
 * call one or more steps on the shared OpUtilsPostProcessor, and compare columns read back in a
 * fixed order. Several call a step twice, so that a second run that adds rows again makes an
 * assertion fail.
 */
package com.adventnet.netutils.fw;

import static com.adventnet.netutils.fw.UpgradeTestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Upgrade steps that rewrite rows, run on a database each test fills. */
class UpgradeDataStepsTest {

    /**
     * Static, so every test of the class shares one scratch copy of the server folder.
     */
    @TempDir
    static Path serverDir;
    /**
     * Both come from getInstance, and the message tests read hidden state back through the same
     * messages object on which they set it.
     */
    private final OpUtilsPostProcessor post = OpUtilsPostProcessor.getInstance();
    private final MessageProvider messages = MessageProvider.getInstance();

    @BeforeAll
    static void server() throws Exception {
        // The copy is made before server.dir is set, so the steps never see the property pointing
        // at an empty folder; the source "server" is resolved against the working directory.
        FileUtils.copyDirectory(new File("server"), serverDir.toFile());
        System.setProperty("server.dir", serverDir.toString());
        // a custom field table made by an earlier release: one text and one number column
        sql("CREATE TABLE SubnetLevelCustomField (NETID BIGINT PRIMARY KEY, COL1 VARCHAR(50), COL2 BIGINT)",
            "INSERT INTO CFDatatypes VALUES (1, 'STRING'), (2, 'INTEGER')",
            "INSERT INTO CFTableList (TABLE_ID, TABLE_NAME) VALUES (7, 'SubnetLevelCustomField')",
            "INSERT INTO CFColumnList (TABLE_ID, COLUMN_NAME, DTYPE_ID, SIZE, DEFAULT_VALUE) VALUES"
                + " (7, 'COL1', 1, 50, 'x\"><img src=y>'), (7, 'COL2', 2, NULL, 'ok')");
    }

    @Test
    void storedXssIsRemovedAndSafeTextKept() throws Exception {
        // The values mix markup, quotes and semicolons with plain text such as 'Büro/2 (main),
        // 3rd_floor' and 'Rack 4-B', so the assertions can show both what is stripped and what is
        // left alone.
        sql("INSERT INTO SubNetwork (NETID, NETWORKADDRESS, SUBNET_NAME, SUBNET_DESC, VLAN_NAME) VALUES"
                + " (100, '10.5.0.0', 'Lab <script>x</script>', 'Büro/2 (main), 3rd_floor', NULL)",
            "INSERT INTO SubnetLevelCustomField VALUES (100, '<b onmouseover=1>hi</b>', 5), (101, 'Rack 4-B', 6)",
            "INSERT INTO IPResources (RESOURCEID, ALIAS_NAME, ASSERT_TAG) VALUES (100, 'pc<1>', 'TAG-9')",
            "INSERT INTO SNMPResources (RESOURCEID, SYSLOCATION) VALUES (100, 'Room \"5\"')",
            "INSERT INTO TreeGroups (GID, GROUPNAME) VALUES (100, ' Lab <Core>')",
            "INSERT INTO SwitchPort (PORT_ID, LOCATION) VALUES (100, 'desk;drop table')");

        post.removeStoredXSSVulnerablities();

        // The three columns are read in one query, so the NULL VLAN_NAME shows up as a null entry;
        // it must stay null rather than become text. 'Lab <script>x</script>' loses its brackets
        // and slashes, while the slash, parentheses and comma of the description stay.
        assertEquals(Arrays.asList("Lab scriptxscript", "Büro/2 (main), 3rd_floor", null),
                col("SELECT SUBNET_NAME FROM SubNetwork WHERE NETID = 100 UNION ALL SELECT SUBNET_DESC FROM SubNetwork WHERE NETID = 100"
                    + " UNION ALL SELECT VLAN_NAME FROM SubNetwork WHERE NETID = 100"));
        assertEquals(Arrays.asList("b onmouseover1hib", "Rack 4-B"), col("SELECT COL1 FROM SubnetLevelCustomField ORDER BY NETID"));
        // COL1, the text column, comes first by name: its default 'x"><img src=y>' becomes 'ximg
        // srcy', while the number column's default 'ok' is left as stored.
        assertEquals(Arrays.asList("ximg srcy", "ok"), col("SELECT DEFAULT_VALUE FROM CFColumnList ORDER BY COLUMN_NAME"));
        assertEquals(Arrays.asList("pc1", "TAG-9", "Room 5"), col("SELECT ALIAS_NAME FROM IPResources WHERE RESOURCEID = 100"
                + " UNION ALL SELECT ASSERT_TAG FROM IPResources WHERE RESOURCEID = 100 UNION ALL SELECT SYSLOCATION FROM SNMPResources"));
        // ' Lab <Core>' turns into 'Lab Core', so the leading space is removed along with the
        // angle brackets.
        assertEquals("Lab Core", one("SELECT GROUPNAME FROM TreeGroups WHERE GID = 100"));
        assertEquals("deskdrop table", one("SELECT LOCATION FROM SwitchPort"));
    }

    @Test
    void rowMigrationsRewriteWhatTheyAreFor() throws Exception {
        sql("INSERT INTO SubNetwork (NETID, NETWORKADDRESS) VALUES (1, '10.1.0.0'), (2, '10.2.0.0')",
            "INSERT INTO TreeGroups (GID, GROUPNAME) VALUES (305, 'g')",
            "INSERT INTO TreeToSubNet VALUES (305, 1)",
            "INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (1, 'subnetAddress', '10.1.0.0'),"
                + " (2, 'subnetAddress', '10.2.0.0'), (3, 'subnetAddress', 'All'), (4, 'period', '10.1.0.0')",
            "INSERT INTO DHCPServers (ID, SERVERTYPE, SERVERTYPE_INT) VALUES (1, NULL, NULL), (2, 'Linux DHCP Server', 2)",
            "INSERT INTO OPPublishColumns (COLUMNNAME, COLUMNALIAS) VALUES ('SNMPInterface.IFINDEX', 'a'),"
                + " ('SNMPInterface.IFSPEED', 'b'), ('SNMPInterface.IFDESCR', 'c'), ('SNMPInterface.IFALIAS', 'd')",
            "INSERT INTO StaticProperty VALUES ('IPAM_IS_LICENSE_REACHED', '1'), ('SPM_IS_LICENSE_REACHED', '1')");

        post.updateOpUtilsWidgetSubnetAddress();
        post.updateExistingDHCPServers();
        post.updateSPMPublishColumnName();
        post.updateLicenseCheckProperty();

        assertEquals(Arrays.asList("subnetId 305", "subnetId All", "subnetId All", "period 10.1.0.0"),
                col("SELECT KEYCOLUMN || ' ' || VALUECOLUMN FROM AddnlReportParams ORDER BY ID"));
        // The server with NULL type and number is filled in as Microsoft with number 1, while the
        // Linux row keeps its values.
        assertEquals(Arrays.asList("Microsoft DHCP Server 1", "Linux DHCP Server 2"), col("SELECT SERVERTYPE || ' ' || SERVERTYPE_INT FROM DHCPServers ORDER BY ID"));
        // one returns null when no row matches, so an empty string here proves that one of the
        // four steps inserted this key with an empty value.
        assertEquals("", one("SELECT VALUE FROM StaticProperty WHERE KEY = 'MAC_IP_CHANGES_ALERT_EXCLUDE'"));
        // IFINDEX, IFSPEED and IFDESCR move to OpUtilsSNMPInterface and get a quoted
        // "table"."column" alias in place of the old one; IFALIAS is not in that set and keeps
        // both name and alias.
        assertEquals(Arrays.asList("OpUtilsSNMPInterface.IFINDEX \"OpUtilsSNMPInterface\".\"IFINDEX\"",
                "OpUtilsSNMPInterface.IFSPEED \"OpUtilsSNMPInterface\".\"IFSPEED\"",
                "OpUtilsSNMPInterface.IFDESCR \"OpUtilsSNMPInterface\".\"IFDESCR\"", "SNMPInterface.IFALIAS d"),
                col("SELECT COLUMNNAME || ' ' || COLUMNALIAS FROM OPPublishColumns ORDER BY ID"));
        // Both license-reached flags seeded as '1' are reset to '0'.
        assertEquals(Arrays.asList("0", "0"), col("SELECT VALUE FROM StaticProperty WHERE KEY LIKE '%_IS_LICENSE_REACHED'"));
    }

    @Test
    void networkingToolsTasksAreMappedOnceAndObsoleteOnesRemoved() throws Exception {
        // Task names carry a 'wflow' suffix, and the tool id is read from them. The backup task
        // already has a mapping so that its removal can be checked.
        sql("INSERT INTO TaskEngine_Task (TASK_ID, TASK_NAME) VALUES (1, 'CONFIGFILEVIEWERwflow'), (2, 'BM_DATADUMPwflow'),"
                + " (3, 'BANDWIDTH_MONITORwflow'), (4, 'FB_DATABASE_BACKUPwflow')",
            "INSERT INTO Scheduled_Task VALUES (11, 1), (12, 2), (13, 3), (14, 4)",
            "INSERT INTO OpUtilsToolToTask (WFTOOL_ID, TOOL_ID, TASK_ID) VALUES ('FB_DATABASE_BACKUP', 'FB', 4)");

        // The step runs twice, so each mapping row below would appear twice if a run did not skip
        // existing mappings.
        post.addNetworkingToolsTasks();
        post.addNetworkingToolsTasks();

        // BM_DATADUMP is mapped to the BANDWIDTH_MONITOR tool. The two bandwidth tasks are
        // Minutely and the config viewer is Daily, and the FB_DATABASE_BACKUP mapping is gone.
        assertEquals(Arrays.asList("BANDWIDTH_MONITOR BANDWIDTH_MONITOR 3 Minutely", "BM_DATADUMP BANDWIDTH_MONITOR 2 Minutely",
                "CONFIGFILEVIEWER CONFIGFILEVIEWER 1 Daily"),
                col("SELECT CONCAT_WS(' ', WFTOOL_ID, TOOL_ID, TASK_ID, TYPE) FROM OpUtilsToolToTask ORDER BY WFTOOL_ID"));
        // Schedules 12 and 13 belong to tasks 2 and 3, the two bandwidth-monitor tasks; the config
        // viewer's 11 and the backup's 14 get no scheduler row.
        assertEquals(Arrays.asList("12", "13"), col("SELECT SCHEDULE_ID FROM OputilsScheduler ORDER BY 1"));
        assertEquals(Arrays.asList("12 15"), col("SELECT SCHEDULE_ID || ' ' || TIME_PERIOD FROM Periodic"));
        // Task 4, the obsolete backup task, is deleted, while tasks 1 to 3 stay.
        assertEquals(Arrays.asList("1", "2", "3"), col("SELECT TASK_ID FROM TaskEngine_Task ORDER BY 1"));
    }

    @Test
    void messageHintsFollowTheTables() throws Exception {
        // The user and role tables are emptied first so that 'admin' is the only user. A router,
        // an AD fetch schedule and a switch-port mapper e-mail config that is off are then the
        // facts the hints are judged on.
        sql("DELETE FROM AaaUser", "DELETE FROM AaaRole", "INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (1, 'admin')",
            "INSERT INTO AaaLogin (LOGIN_ID, USER_ID) VALUES (1, 1)", "INSERT INTO AaaAccount VALUES (1, 1)",
            "INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (1, 'Administrator')", "INSERT INTO AaaAuthorizedRole VALUES (1, 1)",
            "INSERT INTO RouterDetails (ROUTERNAME) VALUES ('r')",
            "INSERT INTO Schedule (SCHEDULE_NAME) VALUES ('IPAM_AD_FETCH_corp')",
            "INSERT INTO EMailAlertConfig (TOOL_ID, STATUS) VALUES ('SWITCH_PORT_MAPPER', 0)");
        // Hidden beforehand, so the assertion below shows that the step shows it again.
        messages.hideMessageForAction("OpUNoDeviceAddedNWM");

        post.handleMessageFramwork();

        // A router row and an IPAM_AD_FETCH schedule exist, so their hints are hidden.
        for (String hidden : new String[]{"OpURouterisnotadded", "OpUADScanNotConfigured", "OpUSwitchNotGrouped"}) {
            assertTrue(messages.isMessageHidden(hidden), hidden);
        }
        // With one user and the e-mail alert status 0, the multi-user and e-mail hints stay shown,
        // and so does the IPv6 hint, for which nothing was inserted.
        for (String shown : new String[]{"OpUIpv6isnotadded", "OpUNoDeviceAddedNWM", "OpUSPMEmailNotConfigured", "OpUCreateMultiUser"}) {
            assertFalse(messages.isMessageHidden(shown), shown);
        }
        // A second user and an enabled alert flip those two hints on the next run, so the step
        // recomputes from the tables each time it is called.
        sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (2, 'operator1')", "UPDATE EMailAlertConfig SET STATUS = 1");
        post.handleMessageFramwork();
        assertTrue(messages.isMessageHidden("OpUCreateMultiUser"));
        assertTrue(messages.isMessageHidden("OpUSPMEmailNotConfigured"));
    }

    @Test
    void addOnLicenceFlagsFollowTheProductType() throws Exception {
        // Four add-on descriptors are written into the scratch lib folder, so the later listing
        // shows which of them a step removes.
        Path lib = Files.createDirectories(serverDir.resolve("lib"));
        List<String> addOns = Arrays.asList("NETFLOW", "NFADE", "Essential", "Enterprise");
        for (String a : addOns) {
            Files.writeString(lib.resolve("AddOn_oputils_" + a + ".xml"), "<addon/>");
        }
        sql("INSERT INTO SystemSettings VALUES ('isOpUtilsAddOnEnabled', 'true')");
        messages.hideMessageForAction("OpUAddOnLicense");

        System.setProperty("proType", "Essential");
        // The edition is read again after proType is set, so the steps see the new product type.
        NmsUtil.readEdition();
        post.setIPAMAddonLicenseFalseInOPM();
        // Under Essential the OPM variant sets the add-on flag to false and shows the
        // OpUAddOnLicense hint again, but leaves the descriptor files in place.
        assertEquals("false", one("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = 'isOpUtilsAddOnEnabled'"));
        assertFalse(messages.isMessageHidden("OpUAddOnLicense"));
        assertTrue(Files.exists(lib.resolve("AddOn_oputils_Essential.xml")));
        // not a NetFlow edition: the add-on descriptors go
        post.setIPAMAddonLicenseFalse();
        // The folder must be empty afterwards, so even the Essential descriptor goes.
        assertArrayEquals(new String[0], lib.toFile().list());

        // The flag is set back to true, so the NFADE run has something to turn off again.
        sql("UPDATE SystemSettings SET PROPVAL = 'true'");
        System.setProperty("proType", "NFADE");
        NmsUtil.readEdition();
        post.setIPAMAddonLicenseFalse();
        assertEquals("false", one("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = 'isOpUtilsAddOnEnabled'"));
        // proType is cleared and the edition read again, so later tests do not run under NFADE.
        System.clearProperty("proType");
        NmsUtil.readEdition();
    }

    @Test
    void customFieldTablesThatExistAreRegisteredOnce() throws Exception {
        // The step runs twice; a single TableDetails row shows that the second run registers
        // nothing new.
        post.readdOputilsCfTd();
        post.readdOputilsCfTd();

        assertEquals(Arrays.asList("SubnetLevelCustomField"), col("SELECT TABLE_NAME FROM TableDetails"));
        // NETID appears although CFColumnList has no row for it. COL1 (STRING, size 50) is
        // registered as CHAR 50, and the numeric COL2 as BIGINT with no size.
        assertEquals(Arrays.asList("NETID BIGINT null", "COL1 CHAR 50", "COL2 BIGINT null"),
                col("SELECT CONCAT_WS(' ', COLUMN_NAME, DATA_TYPE, COALESCE(CAST(MAX_SIZE AS VARCHAR), 'null')) FROM ColumnDetails ORDER BY COLUMN_INDEX"));
    }

    @Test
    void deletedCollectorsLoseTheirCountsAndScopeUsersGetTheRestrictedRoleOnce() throws Exception {
        // Collector 2 has 1 in its second Collector_Properties column and collector 1 has 0. After
        // the step only collector 1 keeps rows in both count tables.
        sql("INSERT INTO Collector_Properties VALUES (1, 0), (2, 1)",
            "INSERT INTO Collector_IPAM_Count VALUES (1, 10), (2, 20)", "INSERT INTO Collector_SPM_Count VALUES (1, 3), (2, 4)");
        post.removeAddonLicenseCountFromNFACentral();
        assertEquals(Arrays.asList("1", "1"), col("SELECT COLLECTOR_ID FROM Collector_IPAM_Count UNION ALL SELECT COLLECTOR_ID FROM Collector_SPM_Count"));

        // users 21-23 have a scope: 21 no role, 22 an operator, 23 an administrator; 24 has no scope
        sql("INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (20, 'opuRestricted'), (21, 'Operator'), (22, 'Administrator')");
        // User, login and account share one id for each user, so the account ids in
        // AaaAuthorizedRole below equal the user ids.
        for (int u = 21; u <= 24; u++) {
            sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (" + u + ", 'u" + u + "')",
                "INSERT INTO AaaLogin (LOGIN_ID, USER_ID) VALUES (" + u + ", " + u + ")",
                "INSERT INTO AaaAccount VALUES (" + u + ", " + u + ")");
        }
        // Account 22 is an Operator, 23 an Administrator, and 24 an Operator without scope. User
        // 22 has two scope rows, so the role could be added twice for it.
        sql("INSERT INTO AaaAuthorizedRole VALUES (22, 21), (23, 22), (24, 21)",
            "INSERT INTO OpUUserScopeForGroup VALUES (21, 1), (22, 1), (22, 2), (23, 2)");
        String restricted = "SELECT ACCOUNT_ID FROM AaaAuthorizedRole WHERE ROLE_ID = 20 ORDER BY 1";

        // Only the scoped operator, 22, gets role 20 from this step.
        post.updateOpuRestrictedRoleForScopedOperatorUser();
        assertEquals(Arrays.asList("22"), col(restricted));
        // The scope-user step adds 21 and 23. Running it twice and the operator step once more
        // leaves each account exactly once, and 24, which has no scope, never gets the role.
        post.updateOpuRestrictedRoleForScopeUser();
        post.updateOpuRestrictedRoleForScopeUser();
        post.updateOpuRestrictedRoleForScopedOperatorUser();
        assertEquals(Arrays.asList("21", "22", "23"), col(restricted));
    }
}
