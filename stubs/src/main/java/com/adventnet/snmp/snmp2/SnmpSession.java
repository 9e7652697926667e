// Stand-in for the host framework's SNMP API (a session that sends requests), over SNMP4J.
package com.adventnet.snmp.snmp2;

import java.io.IOException;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * One UDP endpoint speaking SNMP v1, v2c and v3 (with its own user-based security model), shared
 * by the targets built on it.
 */
public class SnmpSession {

    private final String name;
    private Snmp snmp;

    public SnmpSession(String name) {
        this.name = name;
    }

    /** Opens the UDP endpoint; a session already open is left as it is. */
    public synchronized void open() throws IOException {
        if (snmp != null) {
            return;
        }
        // Devices still use MD5 and SHA-1, which SNMP4J leaves out of its default set.
        SecurityProtocols protocols = SecurityProtocols.getInstance();
        protocols.addPredefinedProtocolSet(SecurityProtocols.SecurityProtocolSet.maxCompatibility);
        USM usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        Snmp s = new Snmp(dispatcher, new DefaultUdpTransportMapping());
        s.listen();
        snmp = s;
    }

    /** The SNMP4J engine of the session, opening the session when needed. */
    public synchronized Snmp getSnmp() throws IOException {
        open();
        return snmp;
    }

    public synchronized void close() {
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException e) {
                // the endpoint is gone either way
            }
            snmp = null;
        }
    }
}
