package com.adventnet.netutils.fw.nmap.utils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pieces of the nmap command lines and the places of nmap and its result files under server.dir.
 * NmapCmdExecutor splits a command on single spaces, so every option ends in one space and none
 * starts with one, except the XML output option, which always follows a file path or the
 * discovery script and so carries its own leading separator; the discovery script therefore ends
 * without one.
 */
public class NmapUtil {

    private static Logger logger = Logger.getLogger("IPV6");
    /** System property naming the interface that the IPv6 discovery script sends on. */
    public static final String V6_DISCOVERY_INTERFACE = "netutils.nmap.v6.interface";
    private static NmapUtil nmapUtil = null;
    private static long lastTimeMillis = 0;

    public static synchronized NmapUtil getInstance() {
        if (nmapUtil == null) {
            nmapUtil = new NmapUtil();
        }
        return nmapUtil;
    }

    public static String getNmapDir() {
        return System.getProperty("server.dir") + File.separator + "Nmap" + File.separator;
    }

    public static String getNmapPath() {
        return getNmapDir() + "nmap";
    }

    /** The file that records the MD5 of the nmap binary laid in place (md5sum output format). */
    public static String getNmapMd5Path() {
        return getNmapPath() + ".md5";
    }

    private static String getXmlDir() {
        return getNmapDir() + "Xml" + File.separator;
    }

    public static String getV4Dir() {
        return getXmlDir() + "V4Scan" + File.separator;
    }

    public static String getXmlScanV6() {
        return getXmlDir() + "V6Scan" + File.separator;
    }

    public static String getInputFileV6() {
        return getXmlScanV6();
    }

    public static String getXmlDiscoveredV6() {
        return getXmlDir() + "V6Discovery" + File.separator;
    }

    /**
     * Distinct on every call (a repeated millisecond moves on by one), so two scans started at once
     * never share their input and output files.
     */
    public static synchronized long getCurrentTimeMillis() {
        lastTimeMillis = Math.max(System.currentTimeMillis(), lastTimeMillis + 1);
        return lastTimeMillis;
    }

    public static String getOutputXMLFileName(long timeMillis) {
        return "ScanResult_" + timeMillis + ".xml";
    }

    public static String getInputTextFileName(long timeMillis) {
        return "Input_" + timeMillis + ".txt";
    }

    public static String getNmapInitialOption() {
        return getNmapPath() + " ";
    }

    public static String getNmap6InitialOption() {
        return getNmapPath() + " -6 ";
    }

    public static String getDisableNmapPingOption() {
        return "-Pn ";
    }

    public static String getNoPortScanOption() {
        return "-sn ";
    }

    public static String getDisableDNSResolveOption() {
        return "-n ";
    }

    public static String getDNSResolveOption() {
        return "-R ";
    }

    public static String getVerboseLevelScanOption() {
        return "-v ";
    }

    public static String getEchoRequestOption() {
        return "-PE ";
    }

    public static String getInputFileOption() {
        return "-iL ";
    }

    /** Followed by the timeout value, e.g. "3000ms ". */
    public static String getTimeOutOption() {
        return "--host-timeout ";
    }

    public static String getXmlFileCreationOption() {
        return " -oX ";
    }

    /** Ends without a space: getXmlFileCreationOption brings the separator. */
    public static String getV6DiscoveryScript() {
        String script = "--script=targets-ipv6-multicast-echo --script-args=newtargets";
        String intf = System.getProperty(V6_DISCOVERY_INTERFACE);
        if (intf != null && intf.trim().length() > 0) {
            script += ",targets-ipv6-multicast-echo.interface=" + intf.trim();
        }
        return script;
    }

    /**
     * True when the nmap binary's MD5 differs from the one recorded next to it, or when either file
     * is missing or unreadable: nmap then must not be run.
     */
    public boolean isNmapFileModified() {
        try {
            File md5File = new File(getNmapMd5Path());
            File nmapFile = new File(getNmapPath());
            if (!md5File.isFile() || !nmapFile.isFile()) {
                logger.log(Level.WARNING, "NmapUtil :: isNmapFileModified() :: nmap or its recorded md5 is missing under {0}", getNmapDir());
                return true;
            }
            String recorded = new String(Files.readAllBytes(md5File.toPath()), StandardCharsets.US_ASCII).trim().split("\\s+")[0];
            MessageDigest md = MessageDigest.getInstance("MD5");
            try (InputStream in = Files.newInputStream(nmapFile.toPath())) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
            }
            StringBuilder actual = new StringBuilder();
            for (byte b : md.digest()) {
                actual.append(String.format("%02x", b));
            }
            return !actual.toString().equalsIgnoreCase(recorded);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "NmapUtil :: isNmapFileModified() :: Exception {0}", ex);
            return true;
        }
    }
}
