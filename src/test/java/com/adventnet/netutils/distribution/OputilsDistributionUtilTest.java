/*
 * Checks that deleteIPAMDataInCentral adds a SubNetwork delete to ProbeDataQueue only when
 * server.role is "2". With role "1" the queue stays empty. With role "2" and probe.id "4", one row
 * records probe 4, table SubNetwork, operation DELETE, and data that contains the deleted address.
 */
package com.adventnet.netutils.distribution;

import static com.adventnet.netutils.test.HostDb.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

import org.junit.jupiter.api.Test;

/** Deletes of subnets reach the central server only from a probe. */
class OputilsDistributionUtilTest {

    @Test
    void onlyAProbeQueuesDeletesForTheCentralServer() throws Exception {
        Criteria deleted = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), new String[]{"10.9.9.0"}, 8);
        // System properties last for the rest of the JVM, and this test leaves server.role at "2"
        // and probe.id at "4" afterwards.
        System.setProperty("server.role", "1");
        new OputilsDistributionUtil().deleteIPAMDataInCentral(deleted);
        assertEquals("0", query("SELECT COUNT(*) FROM ProbeDataQueue"));

        System.setProperty("server.role", "2");
        System.setProperty("probe.id", "4");
        new OputilsDistributionUtil().deleteIPAMDataInCentral(deleted);
        assertEquals("4 SubNetwork DELETE", query("SELECT PROBE_ID || ' ' || TABLE_NAME || ' ' || OPERATION FROM ProbeDataQueue"));
        assertEquals(true, query("SELECT DATA FROM ProbeDataQueue").contains("10.9.9.0"));
    }
}
