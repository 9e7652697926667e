package com.adventnet.netutils.fw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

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
        assertNull(InputValidator.validateSNMPNode(HOST, "public"));
        assertEquals("No response from the SNMP agent of 127.0.0.1. Check the community, port and SNMP version.",
                InputValidator.validateSNMPNode(HOST, "wrong", 161, 0, 1));
        assertEquals("Inputs could not be null", InputValidator.validateSNMPNode(HOST, ""));

        assertNull(InputValidator.validateSNMPNodeNew(HOST, "public", 161, 0, 1));
        assertEquals("opu.ql.NO_RESPONSE_SNMP", InputValidator.validateSNMPNodeNew(HOST, "wrong", 161, 0, 1));
        assertEquals("opu.common.INPUT_COULD_NOT_BE_NULL", InputValidator.validateSNMPNodeNew(HOST, null, 161, 0, 1));

        assertNull(InputValidator.validateSNMPNode(HOST, "public", 161, 0, 1, 2));
        assertEquals("opu.ql.NO_RESPONSE_SNMP", InputValidator.validateSNMPNode(HOST, "wrong", 161, 0, 1, 2));
    }

    @Test
    void checksThatAHostIsAlive() {
        assertNull(InputValidator.checkAliveness(HOST));
        assertEquals("Unknown host no-such-host.invalid.", InputValidator.checkAliveness("no-such-host.invalid"));
    }

    @Test
    void validatesCiscoDevicesAndRouters() {
        assertNull(InputValidator.validateCiscoDevice(HOST, "public", 161, 0, null, null, 2));
        assertEquals("The device 127.0.0.1 is not a Cisco device.",
                InputValidator.validateCiscoDevice(HOST, "public", 1161, 0, null, null, 2));

        assertNull(InputValidator.validateCiscoRouter(HOST, "public"));
        assertEquals("The device 127.0.0.2 is not a Cisco router.", InputValidator.validateCiscoRouter("127.0.0.2", "public"));
        // a Cisco device whose agent does not report IP forwarding is no router
        assertEquals("The device 127.0.0.1 is not a Cisco router.", InputValidator.validateCiscoRouter(HOST, "nofwd"));
    }

    @Test
    void validatesAWriteCommunity() {
        String before = sysLocation();
        assertNull(InputValidator.validateWriteCommunity(HOST, "private", 161));
        assertEquals(before, sysLocation());
        assertEquals("The community has no write permission.", InputValidator.validateWriteCommunity(HOST, "public", 161));
        assertEquals(before, sysLocation());
    }

    private static String sysLocation() {
        NetUtilsSnmpTarget target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();
        target.setTargetHost(HOST);
        target.setCommunity("public");
        target.setObjectID(".1.3.6.1.2.1.1.6.0");
        String value = target.snmpGet();
        NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
        return value;
    }

    @Test
    void poolHandsAReturnedTargetOutAgainWithItsDefaults() {
        NetUtilsSnmpTargetFactory factory = NetUtilsSnmpTargetFactory.getInstance();
        NetUtilsSnmpTarget target = InputValidator.setUpTarget(HOST, 1161, "public", 2, 1, 2, null);
        assertEquals(1161, target.getTargetPort());
        NetUtilsSnmpTarget other = factory.getSnmpTarget();
        assertNotSame(target, other);
        factory.returnSnmpTarget(other);

        factory.returnSnmpTarget(target);
        SnmpTarget again = factory.getSnmpTarget();
        assertSame(target, again);
        assertEquals("In Use", target.getStatus());
        assertEquals(161, again.getTargetPort());
        assertEquals(0, again.getSnmpVersion());
    }
}
