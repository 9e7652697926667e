package com.adventnet.netutils.fw.util;

import com.adventnet.netutils.fw.ErrorUtil;

/**
 * Keeps the plug-in off the networks of the data centre it is hosted in. Those networks are a
 * setting: the system property netutils.idcNetworks, a comma-separated list of networks in CIDR
 * form (none when not set).
 */
public class IDCValidator {

    public static final String IDC_NETWORKS_PROPERTY = "netutils.idcNetworks";

    private IDCValidator() {
    }

    /** The error text when the address (or host) lies in a data centre network, else null. */
    public static String validateIDCNetwork(String ipOrHost) {
        String networks = System.getProperty(IDC_NETWORKS_PROPERTY, "");
        if (networks.trim().length() == 0) {
            return null;
        }
        long addr = NetUtilities.getAddrLong(NetUtilities.getIP(ipOrHost));
        if (addr < 0) {
            return null;
        }
        for (String network : networks.split(",")) {
            String[] parts = network.trim().split("/");
            long net = NetUtilities.getAddrLong(parts[0]);
            int bits = parts.length == 2 && parts[1].trim().matches("\\d{1,2}") ? Integer.parseInt(parts[1].trim()) : 32;
            long mask = NetUtilities.getMaskLong(Math.min(32, bits));
            if (net >= 0 && (addr & mask) == (net & mask)) {
                return ErrorUtil.getRemarksMsg("opu.errorcode.IDC_NETWORK", ipOrHost);
            }
        }
        return null;
    }
}
