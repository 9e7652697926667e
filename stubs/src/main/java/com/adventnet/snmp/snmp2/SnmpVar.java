// Stand-in for the host framework's SNMP API (a variable of a response), over SNMP4J.
package com.adventnet.snmp.snmp2;

import java.nio.charset.Charset;

import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

/**
 * A value received from an agent. Text values are decoded with the character encoding of the
 * target that fetched them.
 */
public class SnmpVar {

    private final Variable variable;
    private final Charset charset;

    public SnmpVar(Variable variable, Charset charset) {
        this.variable = variable;
        this.charset = charset == null ? Charset.defaultCharset() : charset;
    }

    /**
     * The value as a Java object: String for octet strings and addresses, Integer for INTEGER,
     * Long for counters, gauges and time ticks, SnmpOID for object identifiers.
     */
    public Object getVarObject() {
        if (variable instanceof OctetString) {
            return new String(((OctetString) variable).getValue(), charset);
        }
        if (variable instanceof Integer32) {
            return ((Integer32) variable).getValue();
        }
        if (variable instanceof UnsignedInteger32) {
            return ((UnsignedInteger32) variable).getValue();
        }
        if (variable instanceof Counter64) {
            return ((Counter64) variable).getValue();
        }
        if (variable instanceof OID) {
            return new SnmpOID(variable.toString());
        }
        if (variable instanceof IpAddress) {
            return ((IpAddress) variable).getInetAddress().getHostAddress();
        }
        return variable.toString();
    }

    @Override
    public String toString() {
        return String.valueOf(getVarObject());
    }
}
