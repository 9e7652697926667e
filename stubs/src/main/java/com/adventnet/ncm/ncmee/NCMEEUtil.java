// Stand-in for the host's configuration-manager edition helper: the enterprise edition is the
// edition the host runs as (system property "proType" "NCMEE").
package com.adventnet.ncm.ncmee;

public class NCMEEUtil {

    private static NCMEEUtil instance = null;

    public static synchronized NCMEEUtil getInstance() {
        if (instance == null) {
            instance = new NCMEEUtil();
        }
        return instance;
    }

    public boolean isEnterpriseEdition() {
        return "NCMEE".equalsIgnoreCase(System.getProperty("proType", ""));
    }
}
