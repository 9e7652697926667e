package com.adventnet.netutils.fw.util;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;

/**
 * SNMP reachability: an agent counts as reachable when it answers a GET of sysUpTime
 * (.1.3.6.1.2.1.1.3.0) with the given community.
 */
public class SnmpPing {

    private static final SnmpOID SYS_UP_TIME = new SnmpOID(".1.3.6.1.2.1.1.3.0");
    private static final Logger logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");

    /** Keys of the SNMPv3 credentials, named as the columns of SnmpRouterV3Settings. */
    public static final String V3_USER_NAME = "USER_NAME";
    public static final String V3_CONTEXT_NAME = "CONTEXT_NAME";
    public static final String V3_AUTH_PROTOCOL = "AUTH_PROTOCOL";
    public static final String V3_AUTH_PASSWORD = "AUTH_PASSWORD";
    public static final String V3_PRIV_PROTOCOL = "PRI_PROTOCOL";
    public static final String V3_PRIV_PASSWORD = "PRI_PASSWORD";

    public SnmpPing() {
    }

    /** SNMP v1 reachability. */
    public boolean snmpping(String host, String community, int port, int retries, int timeout) {
        return snmpping(host, community, port, retries, timeout, 1);
    }

    /**
     * Reachability in the SNMP version as the user gives it: 2 is v2c, anything else v1
     * (v3 needs credentials, see getSnmpV3Taraget).
     */
    public boolean snmpping(String host, String community, int port, int retries, int timeout, int snmpVersion) {
        NetUtilsSnmpTargetFactory factory = NetUtilsSnmpTargetFactory.getInstance();
        NetUtilsSnmpTarget target = factory.getSnmpTarget();
        try {
            target.setTargetHost(host);
            target.setTargetPort(port);
            target.setCommunity(community);
            target.setRetries(retries);
            target.setTimeout(timeout);
            target.setSnmpVersion(snmpVersion == 2 ? 1 : 0);
            boolean answered = target.snmpGet(SYS_UP_TIME) != null;
            if (!answered) {
                logger.log(Level.INFO, "No SNMP response from {0}:{1}: {2}", new Object[]{host, port, target.getErrorString()});
            }
            return answered;
        } finally {
            factory.returnSnmpTarget(target);
        }
    }

    /**
     * Makes the target an SNMPv3 one with the port, retries, timeout and the credentials (keys
     * V3_...; protocol names such as MD5, SHA, DES, AES or None).
     */
    public NetUtilsSnmpTarget getSnmpV3Taraget(int port, int retries, int timeout, Hashtable v3Credentials,
            NetUtilsSnmpTarget target) {
        Hashtable credentials = v3Credentials == null ? new Hashtable() : v3Credentials;
        target.setSnmpVersion(3);
        target.setTargetPort(port);
        target.setRetries(retries);
        target.setTimeout(timeout);
        target.setPrincipal(value(credentials, V3_USER_NAME));
        target.setContextName(value(credentials, V3_CONTEXT_NAME));
        target.setAuthProtocol(value(credentials, V3_AUTH_PROTOCOL));
        target.setAuthPassword(value(credentials, V3_AUTH_PASSWORD));
        target.setPrivProtocol(value(credentials, V3_PRIV_PROTOCOL));
        target.setPrivPassword(value(credentials, V3_PRIV_PASSWORD));
        return target;
    }

    private static String value(Hashtable credentials, String key) {
        Object value = credentials.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * Logs the outcome of SnmpTarget.create_v3_tables; true when the user entry is ready (made
     * now or there already).
     */
    public boolean checkSnmpResponse(int ret, String from, String errorString) {
        if (ret == SnmpTarget.V3_TABLES_CREATED || ret == SnmpTarget.V3_ENTRY_EXISTS) {
            return true;
        }
        logger.log(Level.WARNING, "{0}: SNMPv3 set-up failed ({1}): {2}", new Object[]{from, ret, errorString});
        return false;
    }
}
