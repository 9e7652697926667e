/*
 * Adds a network found by the host server to the SubNetwork table. addSubnetAsDiscovered derives
 * the network address and host range with NetUtilities. It checks for a row with the same address
 * and mask, and inserts a new row only when none exists. The lookup and the insert share one
 * connection, which the try-with-resources closes on return or on a throw.
 */
package com.adventnet.netutils.fw.plugin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netutils.fw.util.HistoryUtil;
import com.adventnet.netutils.fw.util.NetUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * What the plug-in takes over from the host server.
 */
public class PluginUtil {

    private static Logger logger = Logger.getLogger(PluginUtil.class.getName());

    /**
     * Adds a network the host discovered to IP address management (SubNetwork, not scanned yet)
     * unless that network is there already. Returns true when it was added.
     */
    public boolean addSubnetAsDiscovered(String ipAddress, String netmask, HttpServletRequest request) throws Exception {
        String network = NetUtilities.getSubnetAddress(ipAddress, netmask);
        if (network == null) {
            logger.log(Level.WARNING, "PluginUtil : {0}/{1} is no IPv4 network", new Object[]{ipAddress, netmask});
            return false;
        }
        String[] hosts = NetUtilities.getStartandEndIP(NetUtilities.getSubnetAddresscidr(ipAddress, netmask));
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement("SELECT NETID FROM SubNetwork WHERE NETWORKADDRESS = ? AND SUBNETMASK = ?")) {
                ps.setString(1, network);
                ps.setString(2, netmask);
                try (ResultSet rs = ps.executeQuery()) {
                    // The match is on address and mask together, so the same address under another
                    // mask counts as a new subnet.
                    if (rs.next()) {
                        return false;
                    }
                }
            }
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASK, HOSTIPSTART, HOSTIPEND, STATUS) VALUES (?, ?, ?, ?, ?)")) {
                ps.setString(1, network);
                ps.setString(2, netmask);
                ps.setLong(3, NetUtilities.getAddrLong(hosts[0]));
                ps.setLong(4, NetUtilities.getAddrLong(hosts[1]));
                ps.setInt(5, HistoryUtil.NOT_SCANNED);
                ps.executeUpdate();
            }
        }
        logger.log(Level.INFO, "PluginUtil : discovered network {0}/{1} added as a subnet", new Object[]{network, netmask});
        return true;
    }
}
