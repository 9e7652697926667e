/*
 * Listens for SNMP traps on UDP port 162 on all interfaces and logs each one it accepts.
 * getInstance hands out one shared instance, and startListening registers that instance as the
 * responder of a new snmp4j session. snmp4j then calls processPdu for each incoming PDU.
 * setCredential switches filtering by community on or off, and stopListening and startListening
 * keep the listening flag in step with the session.
 */
package com.adventnet.netutils.fw;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP trap listener on UDP port 162. With a credential (community) set, only traps carrying
 * that community are taken; every trap taken is logged.
 */
public class TrapSettingsUseBean implements CommandResponder {

    private static Logger logger = Logger.getLogger(TrapSettingsUseBean.class.getName());
    private static TrapSettingsUseBean trapBean = null;
    private static final int TRAP_PORT = 162;
    private volatile boolean listening = false;
    /**
     * An empty credential disables filtering, so traps with any community are accepted.
     */
    private volatile String credential = "";
    private Snmp snmp = null;

    public static synchronized TrapSettingsUseBean getInstance() {
        if (trapBean == null) {
            trapBean = new TrapSettingsUseBean();
        }
        return trapBean;
    }

    public boolean isListening() {
        return listening;
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }

    public void setCredential(String credential) {
        // A null credential is stored as the empty string, so processPdu never sees null and
        // filtering simply turns off.
        this.credential = (credential == null) ? "" : credential;
    }

    /** Opens the trap port; returns the port, or -1 when it cannot be opened. */
    public synchronized int startListening() {
        // Closes any earlier session first, so a second call does not leave the old socket bound.
        stopListening();
        DefaultUdpTransportMapping transport = null;
        try {
            transport = new DefaultUdpTransportMapping(new UdpAddress("0.0.0.0/" + TRAP_PORT));
            snmp = new Snmp(transport);
            snmp.addCommandResponder(this);
            snmp.listen();
            listening = true;
            logger.log(Level.INFO, "Trap listener started on port {0}", TRAP_PORT);
            return TRAP_PORT;
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Trap listener cannot listen on port {0} : {1}", new Object[]{TRAP_PORT, ex});
            // Discards the half-built session and resets listening, so a failed start leaves the
            // same state as a stop.
            stopListening();
            return -1;
        }
    }

    public synchronized void stopListening() {
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException ex) {
                logger.log(Level.WARNING, "Exception while closing the trap listener {0}", ex);
            }
            snmp = null;
        }
        listening = false;
    }

    @Override
    public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU pdu = event.getPDU();
        // Only trap, v1 trap and notification PDUs are handled. Other PDU types and null PDUs are
        // ignored.
        if (pdu == null || (pdu.getType() != PDU.TRAP && pdu.getType() != PDU.V1TRAP && pdu.getType() != PDU.NOTIFICATION)) {
            return;
        }
        // The security name holds the community bytes, decoded with the platform default charset.
        String community = event.getSecurityName() == null ? "" : new String(event.getSecurityName());
        if (!credential.isEmpty() && !credential.equals(community)) {
            logger.log(Level.FINE, "Trap from {0} dropped: community does not match", event.getPeerAddress());
            return;
        }
        event.setProcessed(true);
        logger.log(Level.INFO, "Trap received from {0} : {1}", new Object[]{event.getPeerAddress(), pdu.getVariableBindings()});
    }
}
