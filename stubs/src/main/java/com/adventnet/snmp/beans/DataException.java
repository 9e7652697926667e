// Stand-in for the host framework's SNMP API: a value that cannot be put into the requested type.
package com.adventnet.snmp.beans;

public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
