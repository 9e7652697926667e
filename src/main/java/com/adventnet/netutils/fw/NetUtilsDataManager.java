package com.adventnet.netutils.fw;

/**
 * Plug-in wide data settings. The character encoding of SNMP text values is the system property
 * netutils.encoding (UTF-8 when not set).
 */
public class NetUtilsDataManager {

    public static final String ENCODING_PROPERTY = "netutils.encoding";

    private static NetUtilsDataManager instance;

    private NetUtilsDataManager() {
    }

    public static synchronized NetUtilsDataManager getInstance() {
        if (instance == null) {
            instance = new NetUtilsDataManager();
        }
        return instance;
    }

    public String getNetUtilsEncoding() {
        return System.getProperty(ENCODING_PROPERTY, "UTF-8");
    }
}
