package com.adventnet.netutils.fw.util;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Pattern;

/**
 * Shared helpers: the plug-in's settings kept as KEY/VALUE rows of StaticProperty, the IPv4
 * address check, the default administrator and the config-file folder.
 */
public class CommonUtil {

    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    /** The value stored under the key, or null when there is no such row. */
    public static String getStaticPropertyValue(String key) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT \"VALUE\" FROM StaticProperty WHERE \"KEY\" = ?")) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    public static void addStaticPropertyValue(String key, String value) throws Exception {
        execute("INSERT INTO StaticProperty (\"KEY\", \"VALUE\") VALUES (?, ?)", key, value);
    }

    /** Changes the value of an existing key; a key with no row is left absent. */
    public static void updateStaticPropertyValue(String key, String value) throws Exception {
        execute("UPDATE StaticProperty SET \"VALUE\" = ? WHERE \"KEY\" = ?", value, key);
    }

    /** True for a dotted-quad IPv4 address. */
    public static boolean validateIP(String ip) {
        return ip != null && IPV4.matcher(ip.trim()).matches();
    }

    /**
     * FIRST_NAME of the default administrator: the first user created (lowest USER_ID) that holds
     * the Administrator role; null when there is none.
     */
    public static String getDefaultAdminUser() throws Exception {
        String sql = "SELECT u.FIRST_NAME FROM AaaUser u JOIN AaaLogin l ON l.USER_ID = u.USER_ID"
                + " JOIN AaaAccount a ON a.LOGIN_ID = l.LOGIN_ID JOIN AaaAuthorizedRole ar ON ar.ACCOUNT_ID = a.ACCOUNT_ID"
                + " JOIN AaaRole r ON r.ROLE_ID = ar.ROLE_ID WHERE r.NAME = ? ORDER BY u.USER_ID";
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, "Administrator");
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** The folder under server.dir holding the config files of the devices; made when missing. */
    public static String getOpUtilsCFMDir() {
        File dir = new File(System.getProperty("server.dir"), "OpUtilsCFM");
        dir.mkdirs();
        return dir.getPath();
    }

    private static void execute(String sql, String first, String second) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, first);
            ps.setString(2, second);
            ps.executeUpdate();
        }
    }
}
