package com.adventnet.netutils.fw.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.logging.NetUtilsLogManager;

/**
 * IPv4 address arithmetic and name look-up shared by the plug-in.
 */
public class NetUtilities {

    /**
     * Name of the system property holding the IPAM setting "subnets may overlap" (true/false).
     */
    public static final String SUBNET_OVERLAPPED_PROPERTY = "netutils.subnetOverlapped";

    private static Logger logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");

    private NetUtilities() {
    }

    /** The IP address of a host name or address, or null when it cannot be resolved. */
    public static String getIP(String host) {
        if (host == null || host.trim().length() == 0) {
            return null;
        }
        try {
            return InetAddress.getByName(host.trim()).getHostAddress();
        } catch (UnknownHostException e) {
            logger.log(Level.FINE, "Unknown host {0}", host);
            return null;
        }
    }

    /**
     * The DNS name of a host name or address. An address without a name gives the address
     * itself back; a name that cannot be resolved gives null.
     */
    public static String getDNSName(String host) {
        if (host == null || host.trim().length() == 0) {
            return null;
        }
        try {
            return InetAddress.getByName(host.trim()).getCanonicalHostName();
        } catch (UnknownHostException e) {
            logger.log(Level.FINE, "Unknown host {0}", host);
            return null;
        }
    }

    /** The dotted address as an unsigned 32-bit number, -1 when it is no IPv4 address. */
    public static long getAddrLong(String ip) {
        if (ip == null) {
            return -1;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        try {
            for (String part : parts) {
                int octet = Integer.parseInt(part);
                if (octet < 0 || octet > 255) {
                    return -1;
                }
                value = (value << 8) | octet;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return value;
    }

    /** The dotted form of an unsigned 32-bit address. */
    public static String getAddrString(long addr) {
        return ((addr >> 24) & 255) + "." + ((addr >> 16) & 255) + "." + ((addr >> 8) & 255) + "." + (addr & 255);
    }

    /** The number of leading one bits of a dotted mask such as 255.255.255.0. */
    private static int getMaskBits(String mask) {
        long m = getAddrLong(mask);
        if (m < 0) {
            return -1;
        }
        return Long.bitCount(m);
    }

    /** The mask of that many leading one bits as an unsigned 32-bit number. */
    public static long getMaskLong(int bits) {
        return bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
    }

    /** The network address of an address and its dotted mask, e.g. 10.1.2.3 and 255.255.255.0 give 10.1.2.0. */
    public static String getSubnetAddress(String ip, String mask) {
        long addr = getAddrLong(ip);
        long m = getAddrLong(mask);
        if (addr < 0 || m < 0) {
            return null;
        }
        return getAddrString(addr & m);
    }

    /** The network of an address and its dotted mask in CIDR form, e.g. 10.1.2.0/24. */
    public static String getSubnetAddresscidr(String ip, String mask) {
        String network = getSubnetAddress(ip, mask);
        if (network == null) {
            return null;
        }
        return network + "/" + getMaskBits(mask);
    }

    /**
     * The first and last host address of a network in CIDR form (network and broadcast address
     * left out; a /31 or /32 gives its own bounds). Two nulls when the text is no CIDR network.
     */
    public static String[] getStartandEndIP(String cidr) {
        String[] range = new String[2];
        if (cidr == null || !cidr.contains("/")) {
            return range;
        }
        String[] parts = cidr.trim().split("/");
        long addr = getAddrLong(parts[0]);
        int bits;
        try {
            bits = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            bits = getMaskBits(parts[1]);
        }
        if (addr < 0 || bits < 0 || bits > 32) {
            return range;
        }
        long mask = getMaskLong(bits);
        long network = addr & mask;
        long broadcast = network | (~mask & 0xFFFFFFFFL);
        if (bits >= 31) {
            range[0] = getAddrString(network);
            range[1] = getAddrString(broadcast);
        } else {
            range[0] = getAddrString(network + 1);
            range[1] = getAddrString(broadcast - 1);
        }
        return range;
    }

    /**
     * The IPAM setting whether subnets may overlap, from the system property
     * netutils.subnetOverlapped (off when not set).
     */
    public static boolean isSubnetOverlapped() {
        return Boolean.parseBoolean(System.getProperty(SUBNET_OVERLAPPED_PROPERTY, "false"));
    }
}
