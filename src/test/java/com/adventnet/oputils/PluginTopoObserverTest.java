/*
 * Checks that once the PluginTopoObserver instance exists, a Network added to the host topology
 * becomes a SubNetwork row. A second network inside the same /24 and a non-network object add no
 * row.
 */
package com.adventnet.oputils;

import static com.adventnet.netutils.test.HostDb.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.topodb.TopoAPI;

import org.junit.jupiter.api.Test;

/** Networks the host's topology learns of become subnets of the plug-in, once. */
class PluginTopoObserverTest {

    static final String SUBNETS = "SELECT LISTAGG(NETWORKADDRESS || '/' || SUBNETMASK || ' ' || HOSTIPSTART || '-' || HOSTIPEND, ',') FROM SubNetwork";

    @Test
    void networkAddedToTopologyIsAddedAsSubnetOnce() throws Exception {
        // The observer is created before any object is added; the table is read right after
        // addObject, with no wait.
        PluginTopoObserver.getInstance();
        TopoAPI topology = TopoAPI.getInstance();
        topology.addObject(new Network("10.20.30.0", "255.255.255.0"));
        assertEquals("10.20.30.0/255.255.255.0 169090561-169090814", query(SUBNETS));
        topology.addObject(new Network("10.20.30.64", "255.255.255.0"));
        topology.addObject(new ManagedObject("switch-1", "Switch"));
        assertEquals("10.20.30.0/255.255.255.0 169090561-169090814", query(SUBNETS));
    }
}
