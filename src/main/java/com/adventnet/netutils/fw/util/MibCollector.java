package com.adventnet.netutils.fw.util;

import com.adventnet.snmp.mibs.MibOperations;

/**
 * Keeps the one set of loaded MIB modules that every pooled SNMP target shares.
 */
public class MibCollector {

    private static MibCollector collector;
    private final MibOperations mibOperations = new MibOperations();

    private MibCollector() {
    }

    public static synchronized MibCollector getInstance() {
        if (collector == null) {
            collector = new MibCollector();
        }
        return collector;
    }

    public MibOperations getMibOperations() {
        return mibOperations;
    }
}
