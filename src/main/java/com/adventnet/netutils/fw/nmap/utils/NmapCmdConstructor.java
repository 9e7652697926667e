/*
 * Assembles nmap command lines as strings from option fragments supplied by NmapUtil, and for
 * scans writes the target addresses to the input file the command names. The discovery and IPv6
 * scan commands are built in one call each. getNmapScanCmd instead takes an option prefix, like
 * those from getNmapScanOptions or getIPv4NmapScanOptions, which end with the input file option,
 * and appends the input path, the XML output option and the output path. The option methods read
 * scan flags and a timeout to decide which options to include.
 */
package com.adventnet.netutils.fw.nmap.utils;

import com.adventnet.netutils.networkScanner.NetworkScanner;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class NmapCmdConstructor {

    private static Logger logger = Logger.getLogger("IPV6");

    /**
     * A method to construct a string with nmap6 discovery command
     *
     * @param fileName XML output file name
     * @return Nmap6 Discovery Command String
     */
    public String getNmap6Discovery(String fileName) throws Exception {

        StringBuilder nmapCommand = new StringBuilder();

        nmapCommand.append(NmapUtil.getNmap6InitialOption());
        nmapCommand.append(NmapUtil.getDisableNmapPingOption());
        nmapCommand.append(NmapUtil.getNoPortScanOption());
        nmapCommand.append(NmapUtil.getDisableDNSResolveOption());
        nmapCommand.append(NmapUtil.getV6DiscoveryScript());
        // The file name goes last, right after the XML output option, so nmap reads it as that
        // option's argument.
        nmapCommand = nmapCommand.append(NmapUtil.getXmlFileCreationOption());
        nmapCommand = nmapCommand.append(fileName);
        logger.log(Level.INFO, "NmapCmdConstructor :: getNmap6Discovery() :: Actual Command : [{0}]", nmapCommand);

        return nmapCommand.toString();
    }

    /**
     * A method to construct a string with nmap6 scan command
     *
     * @param inputFile input text file
     * @param outputXml XML output file name
     * @param ipv6Address Array of IP addresses
     * @return Nmap6 Scan Command String
     */
    public String getNmap6Scan(String inputFile, String outputXml, String[] ipv6Address) throws Exception {

        StringBuilder nmapCommand = new StringBuilder();

        nmapCommand.append(NmapUtil.getNmap6InitialOption());
        nmapCommand.append(NmapUtil.getNoPortScanOption());
        nmapCommand.append(NmapUtil.getVerboseLevelScanOption());
        nmapCommand.append(NmapUtil.getEchoRequestOption());
        nmapCommand.append(NmapUtil.getDNSResolveOption());
        nmapCommand = nmapCommand.append(NmapUtil.getInputFileOption());
        nmapCommand = nmapCommand.append(inputFile);
        nmapCommand = nmapCommand.append(NmapUtil.getXmlFileCreationOption());
        nmapCommand = nmapCommand.append(outputXml);
        logger.log(Level.INFO, "NmapCmdConstructor :: getNmap6Scan() :: Actual Command : {0}", nmapCommand);

        // The input file is written before the command is returned; if writing fails the
        // IOException propagates and the caller gets no command.
        createInputFile(inputFile, ipv6Address);
        return nmapCommand.toString();
    }

    /**
     * Options depend on static scan flags in NetworkScanner: a timeout is added when ping or SNMP
     * scanning is on, and name resolution when DNS scanning is on.
     */
    public String getNmapScanOptions() {
        StringBuilder nmapCommand = new StringBuilder();
        nmapCommand.append(NmapUtil.getNmapInitialOption());
        if (NetworkScanner.ping_scan || NetworkScanner.snmp_scan) {
            nmapCommand.append(NmapUtil.getTimeOutOption());
            // icmpTimeout is treated as seconds and converted to milliseconds, e.g. 3 becomes
            // "3000ms ".
            nmapCommand.append(NetworkScanner.icmpTimeout * 1000 + "ms ");
        }
        if (NetworkScanner.dns_scan) {
            nmapCommand.append(NmapUtil.getDNSResolveOption());
        }
        nmapCommand.append(NmapUtil.getVerboseLevelScanOption());
        nmapCommand.append(NmapUtil.getEchoRequestOption());
        nmapCommand.append(NmapUtil.getNoPortScanOption());
        // Ends with the input file option and no path, leaving the path to be appended by
        // getNmapScanCmd.
        nmapCommand.append(NmapUtil.getInputFileOption());

        return nmapCommand.toString();
    }

    public String getIPv4NmapScanOptions(Integer timeout) {
        StringBuilder nmapCommand = new StringBuilder();
        nmapCommand.append(NmapUtil.getNmapInitialOption());
        nmapCommand.append(NmapUtil.getDNSResolveOption());
        // A null timeout leaves the timeout option out entirely; otherwise seconds become
        // milliseconds, e.g. 5 gives "5000ms ".
        if (timeout != null) {
            nmapCommand.append(NmapUtil.getTimeOutOption());
            nmapCommand.append(timeout * 1000 + "ms ");
        }
        nmapCommand.append(NmapUtil.getVerboseLevelScanOption());
        nmapCommand.append(NmapUtil.getNoPortScanOption());
        nmapCommand.append(NmapUtil.getInputFileOption());

        return nmapCommand.toString();
    }

    public String getNmapScanCmd(String inputFile, String outputXml, String[] ipv4Address, String cmdOptions) throws IOException {
        StringBuilder nmapCommand = new StringBuilder();
        nmapCommand.append(cmdOptions);
        nmapCommand.append(inputFile);
        nmapCommand.append(NmapUtil.getXmlFileCreationOption());
        nmapCommand.append(outputXml);
        // The addresses are written after the string is built but before it is returned, so a
        // returned command has just had its input file written.
        createInputFile(inputFile, ipv4Address);
        return nmapCommand.toString();
    }

    private void createInputFile(String inputFile, String[] addresses) throws IOException {
        try {
            // Addresses are joined by single spaces into one line. A null encoding writes in the
            // platform default charset. An IOException is logged and passed on, so no command is
            // returned for a missing or stale input file.
            FileUtils.writeStringToFile(new File(inputFile), StringUtils.join(addresses, " "), (String) null);
            logger.log(Level.INFO, "NmapCmdConstructor :: createInputFile() :: File Created : {0} with IPs: {1}", new Object[]{inputFile, addresses});
        } catch (IOException ex) {
            logger.log(Level.WARNING, "NmapCmdConstructor :: createInputFile() :: Exception while creating file : {0} with IPs: {1}", new Object[]{inputFile, addresses});
            throw ex;
        }
    }
}
