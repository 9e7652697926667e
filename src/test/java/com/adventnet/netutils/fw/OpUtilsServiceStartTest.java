/*
 * Runs OpUtilsService.start three times with server.role "2" and probe.id "7" against a temporary
 * server directory. The first start is checked for fresh-server results: the Nmap result folders,
 * three timestamped tool groups, zeroed switch import and scan-all statuses, and no migration
 * flag. Before the second start the test marks the host as started once and leaves subnets and a
 * switch in interrupted scan states plus a pending switch import file. The second start must reset
 * those states, import the switch, tag the subnets with probe 7 and queue the migrated rows. The
 * third start resets states again without adding queue rows.
 */
package com.adventnet.netutils.fw;

import static com.adventnet.netutils.test.HostDb.await;
import static com.adventnet.netutils.test.HostDb.query;
import static com.adventnet.netutils.test.HostDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.host.PluginHost;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.netutils.fw.util.CommonUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The service started by the host on a probe: first on a fresh server, then again. */
class OpUtilsServiceStartTest {

    @TempDir
    static Path server;

    @BeforeAll
    static void host() throws Exception {
        System.setProperty("server.dir", server.toString());
        System.setProperty("proType", "OPUTILS");
        System.setProperty("server.role", "2");
        System.setProperty("probe.id", "7");
        // Prepares the temporary server directory from the project's server folder before any
        // start runs.
        PluginHost.prepareServerDir(Path.of("server"), server);
    }

    @Test
    void freshStartThenSecondStarts() throws Exception {
        OpUtilsService service = new OpUtilsService();
        service.start();
        // The folders are awaited rather than asserted at once after start() returns.
        await("Nmap result folders", () -> Files.isDirectory(server.resolve("Nmap/Xml/V6Discovery")));
        assertEquals("3", query("SELECT COUNT(*) FROM ToolGroups WHERE CREATED_TIME IS NOT NULL"));
        assertEquals("0", CommonUtil.getStaticPropertyValue("SPM_IMPORT_STATUS"));
        assertEquals("0", CommonUtil.getStaticPropertyValue("SPM_SCAN_ALL_STATUS"));
        assertNull(CommonUtil.getStaticPropertyValue("IsProbeDataMigrated"));

        // the host has started once; a stop left a subnet scanning, one waiting, a switch scanning
        sql("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('isFreshStart', 'false')");
        sql("INSERT INTO SubNetwork (NETWORKADDRESS, STATUS) VALUES ('10.1.1.0', 3)");
        sql("INSERT INTO SubNetwork (NETWORKADDRESS, STATUS, LAST_SCAN_TIME) VALUES ('10.1.2.0', 4, CURRENT_TIMESTAMP)");
        sql("INSERT INTO SPMInputConfig (SWITCHNAME, STATUS) VALUES ('sw1', 3)");
        // an import of switches cut off by the stop
        Files.createDirectories(server.resolve("conf/OpUtils"));
        Files.writeString(server.resolve("conf/OpUtils/SPMImport.csv"), "IPAddress,SwitchName\n10.1.1.20,acc-sw\n");
        service.start();
        await("probe data migrated", () -> "true".equals(CommonUtil.getStaticPropertyValue("IsProbeDataMigrated")));
        // In NETID order, status 3 became 0 and status 4 became 1.
        assertEquals("0,1", query("SELECT LISTAGG(STATUS, ',') WITHIN GROUP (ORDER BY NETID) FROM SubNetwork"));
        // sw1 was reset from 3 to 0, and acc-sw was added from SPMImport.csv with status 0.
        assertEquals("sw1 0,acc-sw 0", query("SELECT LISTAGG(SWITCHNAME || ' ' || STATUS, ',') WITHIN GROUP (ORDER BY CONFIG_ID) FROM SPMInputConfig"));
        assertFalse(MessageProvider.getInstance().isMessageHidden("OpUAddOnLicense"));
        // Both subnets now carry PROBE_ID 7, taken from the probe.id property.
        assertEquals("7,7", query("SELECT LISTAGG(PROBE_ID, ',') FROM SubNetwork"));
        String queued = "SELECT LISTAGG(TABLE_NAME || ':' || OPERATION, ',') WITHIN GROUP (ORDER BY QUEUE_ID) FROM ProbeDataQueue";
        // Expected queue in QUEUE_ID order: two subnets, one address and two switches, each added
        // once.
        String migrated = "SubNetwork:ADD,SubNetwork:ADD,IPResources:ADD,SPMInputConfig:ADD,SPMInputConfig:ADD";
        assertEquals(migrated, query(queued));

        // a third start resets scan states again but does not migrate again
        sql("UPDATE SPMInputConfig SET STATUS = 3");
        service.start();
        await("switch scan states reset", () -> "0".equals(query("SELECT MAX(STATUS) FROM SPMInputConfig")));
        // Waits one more second so that a second migration, if one ran, would have time to add
        // queue rows before the comparison.
        Thread.sleep(1000);
        assertEquals(migrated, query(queued));
    }
}
