package com.adventnet.netutils.cli;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.logging.NetUtilsLogManager;

/**
 * What the vendor classes share: one MAC form for all of them (lower-case hex pairs joined by ":",
 * as SNMP shows a physical address) and the merge of an ARP listing read over the CLI into the
 * router's ARP table.
 */
public class CommonRouterDevices
{
    private static Logger logger;

    /**
     * Merges the ARP pairs read over the CLI (MAC -> IP) into the router's ARP table (MAC -> IP),
     * with the MACs in the common form. A pair read over the CLI replaces the one in the table for
     * the same MAC.
     */
    public void updateArpInfo(Hashtable arp, Hashtable hashSnmp)
    {
        Iterator it = arp.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String mac = getMacAddress(String.valueOf(entry.getKey()));
            String ip = String.valueOf(entry.getValue()).trim();
            hashSnmp.put(mac, ip);
        }
        getLogger().log(Level.INFO, "CommonRouterDevices : updateArpInfo() {0} CLI entries merged, table size {1}", new Object[] {arp.size(), hashSnmp.size()});
    }

    /**
     * A MAC in any of the usual forms (aabb.ccdd.eeff, aa:bb:cc:dd:ee:ff, aa-bb-cc-dd-ee-ff,
     * aabbccddeeff, either case) in the common form; text that is not a MAC comes back trimmed.
     */
    public static String getMacAddress(String mac)
    {
        if (mac == null) {
            return null;
        }
        String hex = mac.trim().replaceAll("[.:\\-]", "");
        if (!hex.matches("[0-9A-Fa-f]{12}")) {
            return mac.trim();
        }
        hex = hex.toLowerCase(Locale.ENGLISH);
        StringBuilder sb = new StringBuilder(17);
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * A DHCP client's hardware address as a device lists it (type byte 01 for Ethernet before the
     * six address bytes, e.g. 0100.5056.c000.08) in the common MAC form. A plain six-byte address
     * is taken as it is; a client identifier that holds no MAC comes back trimmed.
     */
    public static String getHardwareToMacAddress(String hardwareAddress)
    {
        if (hardwareAddress == null) {
            return null;
        }
        String hex = hardwareAddress.trim().replaceAll("[.:\\-]", "");
        if (hex.length() == 14 && hex.startsWith("01") && hex.matches("[0-9A-Fa-f]{14}")) {
            return getMacAddress(hex.substring(2));
        }
        return getMacAddress(hardwareAddress);
    }

    private static Logger getLogger()
    {
        if (logger == null) {
            NetUtilsLogManager.getInstance();
            logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");
        }
        return logger;
    }
}
