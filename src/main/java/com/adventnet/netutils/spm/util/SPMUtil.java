package com.adventnet.netutils.spm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Switch port mapper helpers: the import and scan-all flags (StaticProperty rows), the credential
 * of a device and the adding of a switch to SPMInputConfig.
 */
public class SPMUtil {

    private static Logger logger = Logger.getLogger(SPMUtil.class.getName());

    /** SPMInputConfig.STATUS of a switch not scanned, and while it is scanned. */
    public static final Integer NOT_SCANNED = Integer.valueOf(0);
    public static final Integer IN_PROGRESS = Integer.valueOf(3);

    /** "1" while switches are being imported, "0" otherwise. */
    public static void updateStatusForImporting(String status) throws Exception {
        setFlag("SPM_IMPORT_STATUS", status);
    }

    /** "1" while all switches are being scanned, "0" otherwise. */
    public static void updateScanAllStatus(String status) throws Exception {
        setFlag("SPM_SCAN_ALL_STATUS", status);
    }

    private static void setFlag(String key, String status) throws Exception {
        if (CommonUtil.getStaticPropertyValue(key) == null) {
            CommonUtil.addStaticPropertyValue(key, status);
        } else {
            CommonUtil.updateStaticPropertyValue(key, status);
        }
    }

    /**
     * The ID of the SNMP credential that answered for the address (SNMPResources of its
     * IPResources row), or null when none is known.
     */
    public String getCredentialIdForDevice(String ipAddress) {
        String sql = "SELECT s.CREDENTIALID FROM SNMPResources s JOIN IPResources i ON i.RESOURCEID = s.RESOURCEID"
                + " WHERE i.IPADDRESS = ? AND s.CREDENTIALID IS NOT NULL";
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, ipAddress);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil : credential of " + ipAddress + " could not be read", ex);
            return null;
        }
    }

    /**
     * Adds the switch (its IPResources row, made when missing) to SPMInputConfig as not scanned.
     * Returns false when the switch is there already.
     */
    public static boolean addSwitch(String ipAddress, String switchName, Long credentialId) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            Long resourceId = firstLong(conn, "SELECT RESOURCEID FROM IPResources WHERE IPADDRESS = ? ORDER BY RESOURCEID", ipAddress);
            if (resourceId == null) {
                Long addr = CommonUtil.validateIP(ipAddress) ? NetUtilities.getAddrLong(ipAddress) : null;
                Long netId = addr == null ? null
                        : firstLong(conn, "SELECT NETID FROM SubNetwork WHERE ? BETWEEN HOSTIPSTART AND HOSTIPEND ORDER BY NETID", addr);
                try (PreparedStatement ps = conn.prepareStatement("INSERT INTO IPResources (IPADDRESS, ADDRINLONG, NETID) VALUES (?, ?, ?)",
                        Statement.RETURN_GENERATED_KEYS)) {
                    ps.setString(1, ipAddress);
                    ps.setObject(2, addr);
                    ps.setObject(3, netId);
                    ps.executeUpdate();
                    try (ResultSet keys = ps.getGeneratedKeys()) {
                        keys.next();
                        resourceId = keys.getLong(1);
                    }
                }
            } else if (firstLong(conn, "SELECT CONFIG_ID FROM SPMInputConfig WHERE SWITCH_ID = ?", resourceId) != null) {
                return false;
            }
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO SPMInputConfig (SWITCH_ID, SWITCHNAME, CREDENTIALID, STATUS) VALUES (?, ?, ?, ?)")) {
                ps.setLong(1, resourceId);
                ps.setString(2, switchName);
                ps.setObject(3, credentialId);
                ps.setInt(4, NOT_SCANNED);
                ps.executeUpdate();
            }
            return true;
        }
    }

    private static Long firstLong(Connection conn, String sql, Object value) throws Exception {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setObject(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : null;
            }
        }
    }
}
