/*
 * Checks the SNMP trap listener that OpUtilsService.start opens when stored settings say
 * isFreshStart is false and TRAP_LISTENER is 1. Traps are observed through a handler on
 * TrapSettingsUseBean's logger, which records the second parameter of every record whose message
 * starts with "Trap received". One test sends v2c traps from two communities and expects only the
 * one matching TRAP_COMMUNITY to be logged. The other holds UDP 162 itself and expects start to
 * set TRAP_LISTENER to 0 and not listen.
 */
package com.adventnet.netutils.fw;

import static com.adventnet.netutils.test.HostDb.await;
import static com.adventnet.netutils.test.HostDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.netutils.fw.util.CommonUtil;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** The trap listener (UDP 162) started by a second start of the service with TRAP_LISTENER "1". */
class TrapListenerTest {

    @TempDir
    static Path server;
    /**
     * A thread-safe list, because the handler may be called from threads other than the test
     * thread that reads it.
     */
    static final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Kept in a static field so the logger, and the handler added to it, stay reachable for the
     * whole class.
     */
    static final Logger beanLogger = Logger.getLogger(TrapSettingsUseBean.class.getName());

    @BeforeAll
    static void host() throws Exception {
        System.setProperty("server.dir", server.toString());
        System.setProperty("proType", "OPUTILS");
        // Marks the server as started before, because the listener is opened on a later start and
        // not a fresh one.
        sql("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('isFreshStart', 'false')");
        CommonUtil.addStaticPropertyValue("TRAP_LISTENER", "1");
        beanLogger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                if (r.getMessage().startsWith("Trap received")) {
                    received.add(String.valueOf(r.getParameters()[1]));
                }
            }
            public void flush() {
            }
            public void close() {
            }
        });
    }

    @Test
    void secondStartListensAndTakesTrapsOfItsCommunityOnly() throws Exception {
        // Set again because the other test can leave it at 0.
        CommonUtil.updateStaticPropertyValue("TRAP_LISTENER", "1");
        CommonUtil.addStaticPropertyValue("LISTEN_TRAP_THROUGH_COMMUNITY", "true");
        CommonUtil.addStaticPropertyValue("TRAP_COMMUNITY", "secret");
        new OpUtilsService().start();
        // The test waits until the listener is up before sending anything.
        await("listening", () -> TrapSettingsUseBean.getInstance().isListening());
        sendTrap("public", "1.3.6.1.6.3.1.1.5.3");
        sendTrap("secret", "1.3.6.1.6.3.1.1.5.4");
        await("trap received", () -> !received.isEmpty());
        // Only the trap sent with community "secret" and OID ending in 5.4 is logged; the "public"
        // one is dropped.
        assertEquals(1, received.size());
        assertEquals(true, received.get(0).contains("1.3.6.1.6.3.1.1.5.4"));
        // Frees port 162 for the other test.
        TrapSettingsUseBean.getInstance().stopListening();
    }

    @Test
    void portThatCannotBeBoundTurnsTheListenerOff() throws Exception {
        CommonUtil.updateStaticPropertyValue("TRAP_LISTENER", "1");
        // Stopped first so this test's socket can take port 162.
        TrapSettingsUseBean.getInstance().stopListening();
        try (DatagramSocket busy = new DatagramSocket(new InetSocketAddress("0.0.0.0", 162))) {
            new OpUtilsService().start();
            await("TRAP_LISTENER off", () -> "0".equals(CommonUtil.getStaticPropertyValue("TRAP_LISTENER")));
        }
        assertEquals(false, TrapSettingsUseBean.getInstance().isListening());
    }

    private static void sendTrap(String community, String trapOid) throws Exception {
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            // Sends to port 162 on localhost; sysUpTime and snmpTrapOID come first, the binding
            // order that SNMPv2 traps require.
            CommunityTarget<UdpAddress> target = new CommunityTarget<>(new UdpAddress("127.0.0.1/162"), new OctetString(community));
            target.setVersion(SnmpConstants.version2c);
            PDU pdu = new PDU();
            pdu.setType(PDU.TRAP);
            pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(100)));
            pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)));
            snmp.send(pdu, target);
        }
    }
}
