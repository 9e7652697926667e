package com.adventnet.netutils.fw.util;

import static com.adventnet.netutils.test.HostDb.await;
import static com.adventnet.netutils.test.HostDb.query;
import static com.adventnet.netutils.test.HostDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.NmsUtil;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Switches the host found, queued for the switch port mapper. */
class OpmAddSwitchQueTest {

    /**
     * Joins each SPMInputConfig row to its address and lists every added switch as
     * "ip:name:credential", sorted by address, with a missing credential shown as 0.
     */
    static final String SWITCHES = "SELECT LISTAGG(i.IPADDRESS || ':' || s.SWITCHNAME || ':' || COALESCE(s.CREDENTIALID, 0), ',')"
            + " WITHIN GROUP (ORDER BY i.IPADDRESS) FROM SPMInputConfig s JOIN IPResources i ON i.RESOURCEID = s.SWITCH_ID";

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("proType", "OPUTILS");
        // proType is set before readEdition is called, so that call sees OPUTILS.
        NmsUtil.readEdition();
        sql("INSERT INTO IPResources (RESOURCEID, IPADDRESS) VALUES (40, '10.0.0.5')");
        sql("INSERT INTO SNMPResources (RESOURCEID, CREDENTIALID) VALUES (40, 42)");
    }

    private static HashMap switchAt(String ip, String name) {
        HashMap details = new HashMap();
        details.put("ipAddress", ip);
        if (name != null) {
            details.put("switchName", name);
        }
        return details;
    }

    @Test
    void queuedSwitchesAreAddedWithTheCredentialOfTheirAddress() throws Exception {
        // Cleared so a role left over from the other test cannot make the queue skip these
        // switches.
        System.clearProperty("server.role");
        OpmAddSwitchQue.getInstance().addSwitchInQue(switchAt("10.0.0.5", "core-sw"));
        OpmAddSwitchQue.getInstance().addSwitchInQue(switchAt("10.0.0.6", null));
        // The switches are added on another thread; queRinnging going false is taken as the queue
        // having drained.
        await("both switches added", () -> !OpmAddSwitch.queRinnging);
        assertEquals("10.0.0.5:core-sw:42,10.0.0.6:10.0.0.6:0", query(SWITCHES));
    }

    @Test
    void centralServerQueuesNothing() throws Exception {
        // With role "1" the test expects an empty queue, no running worker and no IPResources row
        // for the address.
        System.setProperty("server.role", "1");
        try {
            OpmAddSwitchQue.getInstance().addSwitchInQue(switchAt("10.0.0.7", "edge-sw"));
            assertTrue(OpmAddSwitch.switchListQue.isEmpty());
            assertFalse(OpmAddSwitch.queRinnging);
            assertEquals("0", query("SELECT COUNT(*) FROM IPResources WHERE IPADDRESS = '10.0.0.7'"));
        } finally {
            System.clearProperty("server.role");
        }
    }
}
