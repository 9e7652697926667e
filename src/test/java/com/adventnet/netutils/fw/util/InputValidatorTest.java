/*
 * Checks the InputValidator SNMP checks against the local test agents, including which overloads
 * return English text and which return message keys. It also checks the target pool of
 * NetUtilsSnmpTargetFactory: that a returned target comes back with default settings, and that an
 * oversized pool is trimmed. The sysLocation helper reads the agent's location, so the
 * write-community test can show the value is the same before and after.
 */
package com.adventnet.netutils.fw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.adventnet.snmp.beans.SnmpTarget;

/**
 * The validation jobs against the test agents of src/test/snmpd (started by start.sh):
 * 127.0.0.1:161 a Cisco router (communities public read-only, private read-write, nofwd without
 * ipForwarding), 127.0.0.1:1161 and 127.0.0.2:161 a non-Cisco router.
 */
class InputValidatorTest {

    private static final String HOST = "127.0.0.1";

    @Test
    void validatesAnSnmpNode() {
        // The two-argument overload returns null on success and English text on failure, including
        // "Inputs could not be null" for an empty community.
        assertNull(InputValidator.validateSNMPNode(HOST, "public"));
        assertEquals("No response from the SNMP agent of 127.0.0.1. Check the community, port and SNMP version.",
                InputValidator.validateSNMPNode(HOST, "wrong", 161, 0, 1));
        assertEquals("Inputs could not be null", InputValidator.validateSNMPNode(HOST, ""));

        // The New variant and the six-argument overload report the same outcomes as message keys
        // instead of text; an empty host also counts as a null input.
        assertNull(InputValidator.validateSNMPNodeNew(HOST, "public", 161, 0, 1));
        assertEquals("opu.ql.NO_RESPONSE_SNMP", InputValidator.validateSNMPNodeNew(HOST, "wrong", 161, 0, 1));
        assertEquals("opu.common.INPUT_COULD_NOT_BE_NULL", InputValidator.validateSNMPNodeNew(HOST, null, 161, 0, 1));

        assertNull(InputValidator.validateSNMPNode(HOST, "public", 161, 0, 1, 2));
        assertEquals("opu.ql.NO_RESPONSE_SNMP", InputValidator.validateSNMPNode(HOST, "wrong", 161, 0, 1, 2));
        assertEquals("opu.common.INPUT_COULD_NOT_BE_NULL", InputValidator.validateSNMPNode("", "wrong", 161, 0, 1, 2));
        assertEquals("opu.common.INPUT_COULD_NOT_BE_NULL", InputValidator.validateSNMPNode(HOST, "", 161, 0, 1, 2));
    }

    @Test
    void checksThatAHostIsAlive() {
        assertNull(InputValidator.checkAliveness(HOST));
        // .invalid is a reserved name that never resolves, and the message echoes the name
        // followed by a period.
        assertEquals("Unknown host no-such-host.invalid.", InputValidator.checkAliveness("no-such-host.invalid"));
    }

    @Test
    void validatesCiscoDevicesAndRouters() {
        assertNull(InputValidator.validateCiscoDevice(HOST, "public", 161, 0, null, null, 2));
        // Port 1161 reaches the non-Cisco agent, so the device check fails there although the
        // community is right.
        assertEquals("The device 127.0.0.1 is not a Cisco device.",
                InputValidator.validateCiscoDevice(HOST, "public", 1161, 0, null, null, 2));

        assertNull(InputValidator.validateCiscoRouter(HOST, "public"));
        assertEquals("The device 127.0.0.2 is not a Cisco router.", InputValidator.validateCiscoRouter("127.0.0.2", "public"));
        // a Cisco device whose agent does not report IP forwarding is no router
        assertEquals("The device 127.0.0.1 is not a Cisco router.", InputValidator.validateCiscoRouter(HOST, "nofwd"));

        // an empty host names no agent, not this machine
        String noResponse = "No response from the SNMP agent of . Check the community, port and SNMP version.";
        // With an empty host, both checks fail with the no-response text and an empty address in
        // it, rather than querying this machine.
        assertEquals(noResponse, InputValidator.validateCiscoDevice("", "public", 161, 0, 1, null, null, 2));
        assertEquals(noResponse, InputValidator.validateCiscoRouter("", "public"));
    }

    @Test
    void validatesAWriteCommunity() {
        String before = sysLocation();
        // A read-write community passes, and sysLocation is the same afterwards, so the check does
        // not leave a changed value behind; the read-only 'public' fails with the same value in
        // place.
        assertNull(InputValidator.validateWriteCommunity(HOST, "private", 161));
        assertEquals(before, sysLocation());
        assertEquals("The community has no write permission.", InputValidator.validateWriteCommunity(HOST, "public", 161));
        assertEquals(before, sysLocation());
        assertEquals("The community has no write permission.", InputValidator.validateWriteCommunity("", "private", 161, 0, 1, null, 1));
    }

    private static String sysLocation() {
        // A target is borrowed from the pool and given back after the read, so the helper does not
        // hold a pool entry.
        NetUtilsSnmpTarget target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();
        target.setTargetHost(HOST);
        target.setCommunity("public");
        // The standard sysLocation.0 object of the system group.
        target.setObjectID(".1.3.6.1.2.1.1.6.0");
        String value = target.snmpGet();
        NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
        return value;
    }

    @Test
    void poolHandsAReturnedTargetOutAgainWithItsDefaults() {
        NetUtilsSnmpTargetFactory factory = NetUtilsSnmpTargetFactory.getInstance();
        // setUpTarget hands out a pooled target set to port 1161. While it is held, the factory
        // gives out a different instance.
        NetUtilsSnmpTarget target = InputValidator.setUpTarget(HOST, 1161, "public", 2, 1, 2, null);
        assertEquals(1161, target.getTargetPort());
        NetUtilsSnmpTarget other = factory.getSnmpTarget();
        assertNotSame(target, other);
        factory.returnSnmpTarget(other);

        factory.returnSnmpTarget(target);
        SnmpTarget again = factory.getSnmpTarget();
        // The same instance comes back after being returned, with its port reset from 1161 to 161
        // and its version reset to 0, and its status reads "In Use" again.
        assertSame(target, again);
        assertEquals("In Use", target.getStatus());
        assertEquals(161, again.getTargetPort());
        assertEquals(0, again.getSnmpVersion());
        factory.returnSnmpTarget(again);
    }

    @Test
    void poolCleanUpReleasesEveryIdleTargetDownTo25() {
        NetUtilsSnmpTargetFactory factory = NetUtilsSnmpTargetFactory.getInstance();
        List<NetUtilsSnmpTarget> taken = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            taken.add(factory.getSnmpTarget());
        }
        // 32 distinct targets are held at once, so the pool has grown past 25 entries.
        assertEquals(32, new HashSet<>(taken).size()); // all in use, the pool grows past 25
        List<NetUtilsSnmpTarget> idle = taken.subList(10, 16);
        idle.forEach(factory::returnSnmpTarget);
        // Six targets (indices 10 to 15) are idle when this get runs; the clean-up releases idle
        // ones, so none of the six may be handed out again.
        NetUtilsSnmpTarget next = factory.getSnmpTarget(); // the clean-up runs first
        assertTrue(idle.stream().noneMatch(t -> t == next), "an idle target outlived the clean-up");
        factory.returnSnmpTarget(next);
        taken.forEach(factory::returnSnmpTarget);
    }
}
