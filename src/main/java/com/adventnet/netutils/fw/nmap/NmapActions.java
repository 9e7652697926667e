/*
 * Runs nmap scans and turns their XML output into NmapScan objects. Each scan method builds a
 * unique output path (and, for address scans, an input file path), gets a command string from
 * NmapCmdConstructor, runs it through NmapCmdExecutor, then parses the XML with NmapXmlParser. The
 * IPv6 methods do these steps inline, while scanIPV4Hosts hands running and parsing to
 * getNmapScanResult. Exceptions are caught and logged, so callers get null on failure instead of
 * an exception. The three scan methods delete their output XML in a finally block after parsing.
 */
package com.adventnet.netutils.fw.nmap;

import com.adventnet.netutils.fw.nmap.objects.NmapScan;
import com.adventnet.netutils.fw.nmap.utils.NmapCmdConstructor;
import com.adventnet.netutils.fw.nmap.utils.NmapCmdExecutor;
import com.adventnet.netutils.fw.nmap.utils.NmapUtil;
import com.adventnet.netutils.fw.nmap.utils.NmapXmlParser;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NmapActions {

    /**
     * The IPv6 paths and the exception log of getNmapScanResult write to this logger; the IPv4 and
     * file-deletion paths write to nsLogger.
     */
    private static Logger logger = Logger.getLogger("IPV6");
    private static Logger nsLogger = Logger.getLogger("Network_Scanner_Logger");

    /**
     * A method to do Nmap IPv6 Discovery in the Network
     *
     * @return Nmap Scanned Resultant Object
     */
    public NmapScan discoverIPV6Hosts() {
        String outputXml = null;
        NmapScan nmapScanResult = null;
        try {
            long curTimeMillis = System.currentTimeMillis();
            // The random part is 1 to 500 and the time in milliseconds follows it, e.g.
            // DiscoveryResult_R137_<millis>.xml, so concurrent runs are unlikely to share a file.
            outputXml = NmapUtil.getXmlDiscoveredV6() + "DiscoveryResult_R" + (int) (Math.random() * 500 + 1) + "_" + curTimeMillis + ".xml";

            String command = new NmapCmdConstructor().getNmap6Discovery(outputXml);

            NmapCmdExecutor nmapCmdExecutor = new NmapCmdExecutor();
            nmapCmdExecutor.runNmapCommand(command);

            NmapXmlParser nmapXmlParser = new NmapXmlParser();

            // Parsing has to follow the command, since the XML file is written by nmap itself.
            nmapXmlParser.parseXML(outputXml);

            nmapScanResult = nmapXmlParser.getNmapScanResult();
        } catch (Exception e) {
            // On any failure the result stays null; the log records which output file was
            // involved.
            logger.log(Level.INFO, " NmapActions :: Nmap Scan Resultant Object Exception for {0} :: {1}", new Object[]{outputXml, e});
            e.printStackTrace();
        } finally {
            try {
                // If building the path failed, outputXml is still null and this constructor
                // throws; the empty catch absorbs that so cleanup never replaces the method's
                // result.
                File outputXmlFile = new File(outputXml);
                if (outputXmlFile.exists()) {
                    outputXmlFile.delete();
                }
            } catch (Exception e) {
            }
        }

        return nmapScanResult;
    }

    /**
     * A method to do Nmap IPv6 Scan Discovery in the Network
     */
    public NmapScan scanIPV6Hosts(String[] ipv6Address) {
        String outputXml = null;
        String inputFile = null;
        NmapScan nmapScanResult = null;
        try {

            long curTimeMillis = System.currentTimeMillis();
            // One random number and one timestamp are shared by the input and output names, so the
            // files of one run match, e.g. Input_R42_<millis>.txt and ScanResult_R42_<millis>.xml.
            int random = (int) (Math.random() * 500 + 1);
            outputXml = NmapUtil.getXmlScanV6() + "ScanResult_R" + random + "_" + curTimeMillis + ".xml";
            inputFile = NmapUtil.getInputFileV6() + "Input_R" + random + "_" + curTimeMillis + ".txt";

            // Besides returning the command, this call writes the addresses into inputFile, which
            // the command names as nmap's input list.
            String command = new NmapCmdConstructor().getNmap6Scan(inputFile, outputXml, ipv6Address);

            NmapCmdExecutor nmapCmdExecutor = new NmapCmdExecutor();
            nmapCmdExecutor.runNmapCommand(command);

            NmapXmlParser nmapXmlParser = new NmapXmlParser();

            nmapXmlParser.parseXML(outputXml);

            nmapScanResult = nmapXmlParser.getNmapScanResult();
            logger.log(Level.INFO, " NmapActions :: Nmap Scan Resultant Object :: {0}", nmapScanResult.toString());

        } catch (Exception e) {
            logger.log(Level.INFO, " NmapActions :: Nmap Scan Resultant Object Exception for {0} :: {1}", new Object[]{outputXml, e});
            e.printStackTrace();
        } finally {
            try {
                File outputXmlFile = new File(outputXml);
                if (outputXmlFile.exists()) {
                    outputXmlFile.delete();
                }
            } catch (Exception e) {
            }
        }
        return nmapScanResult;
    }

    /**
     * Runs an already built command and parses the XML it names, so outputXml must match the
     * output path inside command. The XML file is left in place, and deleting it falls to the
     * caller, as scanIPV4Hosts does. Exceptions are logged and yield null.
     */
    public NmapScan getNmapScanResult(String command, String outputXml) {
        nsLogger.log(Level.INFO, "NmapActions ::getNmapScanresult() is called :");
        NmapScan nmapScanResult = null;
        try {
            NmapCmdExecutor cmdExecutor = new NmapCmdExecutor();
            cmdExecutor.runNmapCommand(command);
            NmapXmlParser nmapXmlParser = new NmapXmlParser();
            nmapXmlParser.parseXML(outputXml);
            nmapScanResult = nmapXmlParser.getNmapScanResult();

        } catch (Exception e) {
            logger.log(Level.INFO, " NmapActions ::\tgetNmapScanResult() Exception ");
            e.printStackTrace();

        }
        return nmapScanResult;
    }

    public NmapScan scanIPV4Hosts(String[] ipv4Address, String cmdOptions) {

        String outputXml = null;
        String inputFile = null;
        NmapScan nmapScanResult = null;
        nsLogger.log(Level.INFO, "NmapActions :: scanIPV4Hosts() : is called ");
        try {
            // Both file names come from the same time value, keeping the input list and XML output
            // of one run paired in the V4 directory.
            long curTimeMillis = NmapUtil.getCurrentTimeMillis();

            outputXml = NmapUtil.getV4Dir()+NmapUtil.getOutputXMLFileName(curTimeMillis);
            inputFile = NmapUtil.getV4Dir()+NmapUtil.getInputTextFileName(curTimeMillis);
            // The input path is appended directly after cmdOptions, so cmdOptions has to end with
            // the input file option.
            String command = new NmapCmdConstructor().getNmapScanCmd(inputFile, outputXml, ipv4Address, cmdOptions);
            nsLogger.log(Level.INFO, "NmapActions :: scanIPV4Hosts() : Created  Nmap command is :{0}", command);
            
            nmapScanResult = getNmapScanResult(command, outputXml);

        } catch (Exception e) {
            nsLogger.log(Level.INFO, " NmapActions :: scanIPV4Hosts() :: Exception {0}:: {1}", new Object[]{outputXml, e});
        } finally {
            try {
                File outputXmlFile = new File(outputXml);
                if (outputXmlFile.exists()) {
                    outputXmlFile.delete();
                }
            } catch (Exception e) {

            }
        }
        return nmapScanResult;

    }

    /**
     * Removes a file if present; a missing path is a no-op and any exception is logged rather than
     * thrown.
     */
    public void deleteFile(String path) {
        try {
            nsLogger.log(Level.INFO, "NmapActions :: deleteFile() : is called ");
            File file = new File(path);
            if (file.exists()) {
                file.delete();
                nsLogger.log(Level.INFO, "NmapActions :: deleteFile() : file {0}"+"Successfully deleted ",path);
            }
        } catch (Exception e) {
            nsLogger.log(Level.INFO, " NmapActions :: deleteFile() :: Exception {0}", e);
        }
    }

}
