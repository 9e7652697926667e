package com.adventnet.netutils.fw.util;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpSession;

/**
 * An SNMP target of the plug-in's pool (NetUtilsSnmpTargetFactory), marked "In Use" while a caller
 * holds it and "Not in Use" once it is handed back.
 */
public class NetUtilsSnmpTarget extends SnmpTarget {

    private String status;

    public NetUtilsSnmpTarget() {
        super();
    }

    public NetUtilsSnmpTarget(SnmpSession session, MibOperations mibOperations) {
        super(session, mibOperations);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
