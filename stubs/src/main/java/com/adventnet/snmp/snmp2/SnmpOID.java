// Stand-in for the host framework's SNMP API (object identifier), written from the plug-in's calls.
package com.adventnet.snmp.snmp2;

import java.util.Arrays;

/**
 * An SNMP object identifier given in dotted form (".1.3.6.1.2.1.1.2.0", the leading dot is
 * optional). Text that is no object identifier gives an OID without sub-identifiers.
 */
public class SnmpOID {

    private final int[] subIds;

    public SnmpOID(String oid) {
        subIds = parse(oid);
    }

    private static int[] parse(String oid) {
        if (oid == null) {
            return new int[0];
        }
        String text = oid.trim();
        if (text.startsWith(".")) {
            text = text.substring(1);
        }
        if (text.length() == 0) {
            return new int[0];
        }
        String[] parts = text.split("\\.");
        int[] ids = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                long value = Long.parseLong(parts[i]);
                if (value < 0 || value > 0xFFFFFFFFL) {
                    return new int[0];
                }
                ids[i] = (int) value;
            }
        } catch (NumberFormatException e) {
            return new int[0];
        }
        return ids;
    }

    /** The sub-identifiers (unsigned 32-bit values kept in ints). */
    public int[] toIntArray() {
        return subIds.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int id : subIds) {
            sb.append('.').append(id & 0xFFFFFFFFL);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SnmpOID && Arrays.equals(subIds, ((SnmpOID) o).subIds);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(subIds);
    }
}
