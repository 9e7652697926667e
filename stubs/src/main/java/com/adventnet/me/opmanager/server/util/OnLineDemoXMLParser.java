// Stand-in for the host's online-demo settings reader: the server runs as an online demo when
// server.dir/conf/OnLineDemo.xml has a root element with enabled="true".
package com.adventnet.me.opmanager.server.util;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;

public class OnLineDemoXMLParser {

    private static OnLineDemoXMLParser instance = null;

    public static synchronized OnLineDemoXMLParser getInstance() {
        if (instance == null) {
            instance = new OnLineDemoXMLParser();
        }
        return instance;
    }

    public boolean isOnLineDemo() {
        File file = new File(System.getProperty("server.dir"), "conf" + File.separator + "OnLineDemo.xml");
        if (!file.exists()) {
            return false;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return "true".equalsIgnoreCase(factory.newDocumentBuilder().parse(file).getDocumentElement().getAttribute("enabled"));
        } catch (Exception ex) {
            throw new IllegalStateException("Unreadable " + file, ex);
        }
    }
}
