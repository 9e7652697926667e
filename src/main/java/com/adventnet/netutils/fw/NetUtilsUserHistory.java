package com.adventnet.netutils.fw;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netutils.fw.logging.NetUtilsLogManager;

/**
 * The settings objects each user keeps. "GENERAL_SETTINGS" is read from the user's row of the
 * table GeneralSettings; a user without a row has the defaults.
 */
public class NetUtilsUserHistory {

    public static final String GENERAL_SETTINGS = "GENERAL_SETTINGS";

    private static NetUtilsUserHistory instance;
    private static final Logger logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");

    private NetUtilsUserHistory() {
    }

    public static synchronized NetUtilsUserHistory getInstance() {
        if (instance == null) {
            instance = new NetUtilsUserHistory();
        }
        return instance;
    }

    /** The user's settings object of that name, or null for a name that is not kept. */
    public Object getHistoryObject(String userName, String name) {
        if (GENERAL_SETTINGS.equals(name)) {
            return getGeneralSettings(userName);
        }
        return null;
    }

    private GeneralSettings getGeneralSettings(String userName) {
        String sql = "SELECT ICMP_PING_COUNT, ICMP_PACKET_SIZE, ICMP_TIME_TO_LIVE FROM GeneralSettings WHERE USER_NAME = ?";
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, userName);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return new GeneralSettings(rs.getInt(1), rs.getInt(2), rs.getInt(3));
                }
            }
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Cannot read the general settings of " + userName, e);
        }
        return new GeneralSettings(GeneralSettings.DEFAULT_PING_COUNT, GeneralSettings.DEFAULT_PACKET_SIZE,
                GeneralSettings.DEFAULT_TIME_TO_LIVE);
    }
}
