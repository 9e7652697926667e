// Stand-in for the host server's utility class: the product edition the host runs as (system
// property "proType"), its role in a distributed set-up (system property "server.role": 1 central,
// 2 probe, anything else stand-alone; a probe's ID in "probe.id"), whether this is its first
// start (SystemSettings row "isFreshStart", written "false" by the host after its first start)
// and the host's APIs by name.
package com.adventnet.nms.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.topodb.TopoAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class NmsUtil {

    public static boolean isOpUtils;
    public static boolean isOPM;
    public static boolean isOPMPLUS;
    public static boolean isNetFlow;
    public static boolean isNetFlowDE;
    public static boolean isNCM;
    public static boolean isNCMEE;
    public static boolean isFWA;

    static {
        readEdition();
    }

    /** Sets the edition flags from the system property "proType"; the host calls it when it loads its settings. */
    public static void readEdition() {
        String proType = System.getProperty("proType", "");
        isOpUtils = proType.equalsIgnoreCase("OPUTILS");
        isOPM = proType.equalsIgnoreCase("OPM") || proType.equals("Essential") || proType.equals("Enterprise");
        isOPMPLUS = proType.equalsIgnoreCase("OPMPLUS");
        isNetFlow = proType.equalsIgnoreCase("NETFLOW");
        isNetFlowDE = proType.equalsIgnoreCase("NFADE");
        isNCM = proType.equalsIgnoreCase("NCM");
        isNCMEE = proType.equalsIgnoreCase("NCMEE");
        isFWA = proType.equalsIgnoreCase("FWA");
    }

    public static int getServerRole() {
        try {
            return Integer.parseInt(System.getProperty("server.role", "0").trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** The ID the central server gave this probe (system property "probe.id"; fails when unset). */
    public static int getProbeId() {
        String probeId = System.getProperty("probe.id");
        if (probeId == null) {
            throw new IllegalStateException("probe.id is not set");
        }
        return Integer.parseInt(probeId.trim());
    }

    public static boolean isFreshStart() {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = ?")) {
            ps.setString(1, "isFreshStart");
            try (ResultSet rs = ps.executeQuery()) {
                return !rs.next() || Boolean.parseBoolean(rs.getString(1));
            }
        } catch (Exception ex) {
            throw new IllegalStateException("The host's settings cannot be read", ex);
        }
    }

    public static Object getAPI(String apiName) {
        if ("TopoAPI".equals(apiName)) {
            return TopoAPI.getInstance();
        }
        return null;
    }
}
