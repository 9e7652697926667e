/*
 * Reads the file nmap writes with -oX into an NmapScan. parseXML loads it as a DOM, then takes the
 * root's args and builds one Host per host element, with its state, addresses and host names. The
 * scan is published only after every host is read. getNmapScanResult gives the last complete
 * result: null before any parse and after a parse that threw. So parseXML must run before the
 * getter is read.
 */
package com.adventnet.netutils.fw.nmap.utils;

import com.adventnet.netutils.fw.nmap.objects.NmapScan;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the XML that nmap writes with -oX into an NmapScan: each host element with its status,
 * addresses and host names.
 */
public class NmapXmlParser {

    private static Logger logger = Logger.getLogger("IPV6");
    private NmapScan nmapScanResult = null;

    /**
     * Parses the file; a missing or malformed file throws and leaves no result.
     */
    public void parseXML(String xmlPath) throws Exception {
        // Cleared first, so a throw from the parse below leaves null rather than the result of an
        // earlier file.
        nmapScanResult = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Stops the parser from loading an external DTD named in the document's DOCTYPE; a factory
        // that lacks this feature makes setFeature throw.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new File(xmlPath));

        NmapScan scan = new NmapScan();
        Element root = document.getDocumentElement();
        scan.setArgs(root.getAttribute("args"));
        NodeList hostNodes = root.getElementsByTagName("host");
        for (int i = 0; i < hostNodes.getLength(); i++) {
            Element hostElement = (Element) hostNodes.item(i);
            NmapScan.Host host = new NmapScan.Host();
            // getElementsByTagName searches all descendants, not only direct children; only the
            // first status found sets the state.
            NodeList status = hostElement.getElementsByTagName("status");
            if (status.getLength() > 0) {
                host.setState(((Element) status.item(0)).getAttribute("state"));
            }
            NodeList addresses = hostElement.getElementsByTagName("address");
            for (int j = 0; j < addresses.getLength(); j++) {
                Element address = (Element) addresses.item(j);
                host.addAddress(address.getAttribute("addr"), address.getAttribute("addrtype"));
            }
            // Every hostname element under the host is added in document order, duplicates
            // included.
            NodeList names = hostElement.getElementsByTagName("hostname");
            for (int j = 0; j < names.getLength(); j++) {
                host.getHostNames().add(((Element) names.item(j)).getAttribute("name"));
            }
            scan.addHost(host);
        }
        // Assigned only once the loop is done, so a result never holds half the hosts.
        nmapScanResult = scan;
        logger.log(Level.INFO, "NmapXmlParser :: parseXML() :: {0} hosts read from {1}", new Object[]{scan.getHosts().size(), xmlPath});
    }

    public NmapScan getNmapScanResult() {
        return nmapScanResult;
    }
}
