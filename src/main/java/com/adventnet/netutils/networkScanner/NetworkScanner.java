package com.adventnet.netutils.networkScanner;

/**
 * Settings of the network scanner, read by NmapCmdConstructor.getNmapScanOptions when it builds a
 * scan: with a ping or SNMP scan nmap waits at most icmpTimeout seconds per host, and with a DNS
 * scan it resolves every address.
 */
public class NetworkScanner {

    public static volatile boolean ping_scan = true;
    public static volatile boolean snmp_scan = false;
    public static volatile boolean dns_scan = true;
    /** Seconds. */
    public static volatile int icmpTimeout = 1;
}
