package com.adventnet.netutils.fw.util;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;

/**
 * SNMP questions about a device.
 */
public class SnmpUtil {

    /** ipForwarding.0 of IP-MIB: 1 = forwarding (a router), 2 = not forwarding. */
    private static final SnmpOID IP_FORWARDING = new SnmpOID(".1.3.6.1.2.1.4.1.0");

    private SnmpUtil() {
    }

    /** True when the device's agent reports that it forwards IP (ipForwarding is 1). */
    public static boolean getIsRouter(String host, String community, int port) {
        NetUtilsSnmpTargetFactory factory = NetUtilsSnmpTargetFactory.getInstance();
        NetUtilsSnmpTarget target = factory.getSnmpTarget();
        try {
            target.setTargetHost(host);
            target.setTargetPort(port);
            target.setCommunity(community);
            SnmpVar forwarding = target.snmpGet(IP_FORWARDING);
            return forwarding != null && Integer.valueOf(1).equals(forwarding.getVarObject());
        } finally {
            factory.returnSnmpTarget(target);
        }
    }
}
