/*
 * Tests the upgrade steps in OpUtilsPostProcessor and OpUtilsPreProcessor against tables seeded
 * with the UpgradeTestDb helpers. oputilsCredentialMigration must turn per-device SNMP communities
 * and v3 settings into shared Credentials rows with details, point each device at its credential,
 * blank the old community columns and empty the v3 settings tables. Devices that already hold a
 * CREDENTIALID keep it. Further checks cover a credential name that is already taken, network
 * monitors reusing or receiving credentials, the clearing of communities from SNMPResources, and
 * the pre-processor decoding Base64-stored secrets in place.
 */
package com.adventnet.netutils.fw;

import static com.adventnet.netutils.fw.UpgradeTestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zoho.framework.utils.crypto.CryptoUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Upgrade steps that move stored SNMP settings into shared credentials or decode stored secrets. */
class UpgradeCredentialStepsTest {

    @BeforeEach
    void clean() throws Exception {
        // The pre-processor test clears its own tables separately.
        for (String t : new String[]{"Credentials", "SPMInputConfig", "BandWidthHost", "ConfigFileInputConfig",
                "RouterDetails", "DHCPServer", "IPResources", "SnmpCommunity", "CTInputConfig", "NetworkMonitor"}) {
            sql("DELETE FROM " + t);
        }
    }

    /**
     * Returns the CREDENTIALID from a details table whose column equals the given plain value.
     */
    private static String cred(String table, String key, String value) throws Exception {
        return one("SELECT CREDENTIALID FROM " + table + " WHERE " + key + " = '" + value + "'");
    }

    @Test
    void devicesShareOneCredentialPerCommunityOrUserAndCommunitiesAreReencrypted() throws Exception {
        String pub = des("public");
        // sw1 and sw2 share the public community with versions 2 and 1; sw3 is version 3, with its
        // user in SnmpV3Settings; sw4 already has credential 99.
        sql("INSERT INTO SPMInputConfig (CONFIG_ID, SWITCHNAME, SWITCH_COMMUNITY, SNMP_VERSION) VALUES"
                + " (1, 'sw1', '" + pub + "', 2), (2, 'sw2', '" + pub + "', 1), (3, 'sw3', '', 3)",
            "INSERT INTO SPMInputConfig (CONFIG_ID, SWITCHNAME, SWITCH_COMMUNITY, SNMP_VERSION, CREDENTIALID) VALUES (4, 'sw4', 'keep', 2, 99)",
            "INSERT INTO SnmpV3Settings VALUES (3, 'opu', '" + des("authpw") + "', 'ctx', 'MD5', 'DES', '" + des("privpw") + "')",
            "INSERT INTO BandWidthHost (IPADDRESS, COMMUNITY) VALUES ('bw1', '" + pub + "')",
            "INSERT INTO ConfigFileInputConfig (DEVICEID, IPADDRESS, SNMP_VERSION, COMMUNITY) VALUES (1, 'cfm1', 2, '" + des("private") + "')",
            "INSERT INTO RouterDetails (ID, ROUTERNAME, SNMP_VERSION, COMMUNITY) VALUES (1, 'r1', 3, ''), (2, 'r2', 1, '" + des("rcomm") + "')",
            "INSERT INTO SnmpRouterV3Settings VALUES (1, 'opu', '', '', 'None', '', '')",
            "INSERT INTO DHCPServer (IPADDRESS, COMMUNITY) VALUES ('d1', '" + pub + "')",
            "INSERT INTO IPResources (RESOURCEID) VALUES (1)",
            "INSERT INTO SNMPResources (RESOURCEID, COMMUNITY_STRING, WRITE_COMMUNITY_STRING) VALUES (1, '" + pub + "', '" + des("private") + "')",
            "INSERT INTO SnmpCommunity (COMMUNITY) VALUES ('" + des("sc") + "'), ('stored plain')");

        OpUtilsPostProcessor.getInstance().oputilsCredentialMigration();

        String publicId = cred("SnmpCredentialDetails", "READCOMMUNITY", "public");
        String v3Id = cred("SNMPV3CREDENTIALDETAILS", "USERNAME", "opu");
        // Four credentials in all: public, the opu v3 user, the private write community and rcomm;
        // public, repeated across the switches, the bandwidth host and the DHCP server, yields
        // only one.
        assertEquals(4, col("SELECT CREDENTIALID FROM Credentials").size());
        // sw1 and sw2 both map to the public credential, sw3 maps to the v3 one, and sw4 keeps 99.
        assertEquals(Arrays.asList(publicId, publicId, v3Id, "99"), col("SELECT CREDENTIALID FROM SPMInputConfig ORDER BY CONFIG_ID"));
        // Migrated rows have SWITCH_COMMUNITY blanked, while sw4, which was skipped, keeps "keep".
        assertEquals(Arrays.asList("", "", "", "keep"), col("SELECT SWITCH_COMMUNITY FROM SPMInputConfig ORDER BY CONFIG_ID"));
        // The stored v3 passwords read back as plain text in the credential details.
        assertEquals("ctx MD5 authpw DES privpw", one("SELECT CONCAT_WS(' ', CONTEXTNAME, AUTHPROTOCOL, AUTHPASSWORD, PRIVPROTOCOL, PRIVPASSWORD)"
                + " FROM SNMPV3CREDENTIALDETAILS WHERE CREDENTIALID = " + v3Id));
        assertEquals(Arrays.asList(publicId, ""), Arrays.asList(one("SELECT CREDENTIALID FROM BandWidthHost"), one("SELECT COMMUNITY FROM BandWidthHost")));
        assertEquals(Arrays.asList(publicId, ""), Arrays.asList(one("SELECT CREDENTIALID FROM DHCPServer"), one("SELECT COMMUNITY FROM DHCPServer")));
        // config-file devices are matched and stored on the write community
        assertEquals(cred("SnmpCredentialDetails", "WRITECOMMUNITY", "private"), one("SELECT CREDENTIALID FROM ConfigFileInputConfig"));
        // r1 gets v3Id even though its router v3 row has an empty context and None protocols, so
        // v3 rows are matched here by user name.
        assertEquals(Arrays.asList(v3Id, cred("SnmpCredentialDetails", "READCOMMUNITY", "rcomm")), col("SELECT CREDENTIALID FROM RouterDetails ORDER BY ID"));
        assertEquals(Arrays.asList("", ""), col("SELECT COMMUNITY FROM RouterDetails"));
        // Both v3 settings tables are emptied by the migration.
        assertEquals(0, col("SELECT CONFIG_ID FROM SnmpV3Settings UNION ALL SELECT ROUTER_ID FROM SnmpRouterV3Settings").size());

        String key = "MLITE_ENCRYPT_DECRYPT";
        // Both SNMPResources columns and both SnmpCommunity rows end up decryptable with this key,
        // including the row that held plain text.
        assertEquals("public", CryptoUtil.decrypt(one("SELECT COMMUNITY_STRING FROM SNMPResources"), 2, key));
        assertEquals("private", CryptoUtil.decrypt(one("SELECT WRITE_COMMUNITY_STRING FROM SNMPResources"), 2, key));
        assertEquals(Arrays.asList("sc", "stored plain"), Arrays.asList(
                CryptoUtil.decrypt(col("SELECT COMMUNITY FROM SnmpCommunity ORDER BY ID").get(0), 2, key),
                CryptoUtil.decrypt(col("SELECT COMMUNITY FROM SnmpCommunity ORDER BY ID").get(1), 2, key)));

        // A second resource with null communities shows that deleteSNMPCommunityFrmSNMPResources
        // blanks set values and leaves nulls as null.
        sql("INSERT INTO IPResources (RESOURCEID) VALUES (2)", "INSERT INTO SNMPResources (RESOURCEID) VALUES (2)");
        OpUtilsPostProcessor.getInstance().deleteSNMPCommunityFrmSNMPResources();
        assertEquals(Arrays.asList("", null), col("SELECT COMMUNITY_STRING FROM SNMPResources ORDER BY RESOURCEID"));
        assertEquals(Arrays.asList("", null), col("SELECT WRITE_COMMUNITY_STRING FROM SNMPResources ORDER BY RESOURCEID"));
    }

    @Test
    void aDeviceWhoseCredentialCannotBeCreatedKeepsItsSettingsAndTheNextOneMoves() throws Exception {
        // the first name each migration gives is taken, so the first device's credential is refused
        sql("INSERT INTO Credentials (CREDENTIALNAME) VALUES ('OpUtils_SPM_CRED1'), ('OpUtils_CFM_CRED1'), ('OpUtils_Router_CRED1')",
            "INSERT INTO SPMInputConfig (CONFIG_ID, SWITCHNAME, SWITCH_COMMUNITY, SNMP_VERSION) VALUES (1, 'sw1', '', 3), (2, 'sw2', '" + des("spm") + "', 2)",
            "INSERT INTO SnmpV3Settings VALUES (1, 'opu', '', '', 'None', '', '')",
            "INSERT INTO ConfigFileInputConfig (DEVICEID, IPADDRESS, SNMP_VERSION, COMMUNITY) VALUES (1, 'cfm1', 2, 'cfm'), (2, 'cfm2', 2, '" + des("cfm2") + "')",
            "INSERT INTO RouterDetails (ID, ROUTERNAME, SNMP_VERSION, COMMUNITY) VALUES (1, 'r1', 3, ''), (2, 'r2', 1, '" + des("rcomm") + "')",
            "INSERT INTO SnmpRouterV3Settings VALUES (1, 'ropu', '', '', 'None', '', '')");

        // Because the CRED1 names are taken, the first switch, config-file device and router fail,
        // and each following device still moves.
        OpUtilsPostProcessor.getInstance().oputilsCredentialMigration();

        // The second device of each kind gets a credential named with suffix CRED2.
        assertEquals(Arrays.asList("OpUtils_SPM_CRED2", "OpUtils_CFM_CRED2", "OpUtils_Router_CRED2"),
                col("SELECT CREDENTIALNAME FROM Credentials WHERE CREDENTIALNAME LIKE '%CRED2' ORDER BY CREDENTIALID"));
        // sw1's credential was refused, so its CREDENTIALID stays null and its row in
        // SnmpV3Settings is kept.
        assertEquals(Arrays.asList(null, cred("SnmpCredentialDetails", "READCOMMUNITY", "spm")), col("SELECT CREDENTIALID FROM SPMInputConfig ORDER BY CONFIG_ID"));
        assertEquals("opu", one("SELECT USER_NAME FROM SnmpV3Settings WHERE CONFIG_ID = 1"));
        assertEquals(Arrays.asList(null, cred("SnmpCredentialDetails", "WRITECOMMUNITY", "cfm2")), col("SELECT CREDENTIALID FROM ConfigFileInputConfig ORDER BY DEVICEID"));
        // cfm1 keeps its community "cfm", while cfm2's is blanked once it has moved.
        assertEquals(Arrays.asList("cfm", ""), col("SELECT COMMUNITY FROM ConfigFileInputConfig ORDER BY DEVICEID"));
        assertEquals(Arrays.asList(null, cred("SnmpCredentialDetails", "READCOMMUNITY", "rcomm")), col("SELECT CREDENTIALID FROM RouterDetails ORDER BY ID"));
        assertEquals("ropu", one("SELECT USER_NAME FROM SnmpRouterV3Settings WHERE ROUTER_ID = 1"));
    }

    @Test
    void networkMonitorsReuseACredentialOfTheirCommunityOrGetOneEach() throws Exception {
        // Credential 50 already holds read community "public"; n4 has no community, and n5 already
        // points at 7.
        sql("INSERT INTO Credentials (CREDENTIALID, CREDENTIALNAME) VALUES (50, 'existing')",
            "INSERT INTO SnmpCredentialDetails VALUES (50, 'public', '')",
            "INSERT INTO NetworkMonitor (ID, IPADDRESS, COMMUNITY, CREDENTIALID) VALUES"
                + " (1, 'n1', 'public', NULL), (2, 'n2', 'nwm', NULL), (3, 'n3', 'nwm', NULL), (4, 'n4', NULL, NULL), (5, 'n5', 'other', 7)");

        OpUtilsPostProcessor.getInstance().createSNMPCredentialForNetworkMonitor();

        String nwm = one("SELECT c.CREDENTIALID FROM Credentials c JOIN SnmpCredentialDetails d ON d.CREDENTIALID = c.CREDENTIALID"
                + " WHERE c.CREDENTIALNAME = 'NWM_CRED1' AND d.READCOMMUNITY = 'nwm'");
        assertNotNull(nwm);
        // n1 reuses 50, n2 and n3 share one new NWM_CRED1, n4 stays null and n5 keeps 7.
        assertEquals(Arrays.asList("50", nwm, nwm, null, "7"), col("SELECT CREDENTIALID FROM NetworkMonitor ORDER BY ID"));
        // Only one credential is added, so 50 plus NWM_CRED1 makes two.
        assertEquals(2, col("SELECT CREDENTIALID FROM Credentials").size());
    }

    @Test
    void preProcessorDecodesTheStoredCredentialColumns() throws Exception {
        // Each table and column pair stores a Base64 value and must read back as its plain text
        // after the migration.
        String[][] rows = {{"LinuxDHCPServer", "PASSWORD"}, {"PaloAltoFirewallDHCP", "PASSWORD"},
            {"PaloAltoFirewallDHCP", "APIKEY"}, {"FortinetDHCP", "PASSWORD"}, {"ADDomain", "PASSWORD"}};
        for (String[] r : rows) {
            sql("DELETE FROM " + r[0]);
        }
        for (String[] r : rows) {
            String stored = Base64.getEncoder().encodeToString((r[0] + r[1] + "-s3cret").getBytes(StandardCharsets.UTF_8));
            // MERGE keyed on ID updates row 1 if it already exists and inserts it otherwise.
            sql("MERGE INTO " + r[0] + " (ID, " + r[1] + ") KEY (ID) VALUES (1, '" + stored + "')");
        }
        // A null password must stay null through the decoding step.
        sql("INSERT INTO LinuxDHCPServer (ID, PASSWORD) VALUES (2, NULL)");

        OpUtilsPreProcessor.getInstance().migrateTablesForSCharMigration();

        for (String[] r : rows) {
            assertEquals(r[0] + r[1] + "-s3cret", one("SELECT " + r[1] + " FROM " + r[0] + " WHERE ID = 1"));
        }
        assertNull(one("SELECT PASSWORD FROM LinuxDHCPServer WHERE ID = 2"));
    }
}
