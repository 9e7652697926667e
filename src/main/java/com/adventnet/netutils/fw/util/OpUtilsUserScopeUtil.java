package com.adventnet.netutils.fw.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The scope of a user in the IP address manager: the tree groups granted to the user in
 * OpUUserScopeForGroup. A user with no scope rows sees everything.
 */
public class OpUtilsUserScopeUtil {
    private static Logger logger = Logger.getLogger(OpUtilsUserScopeUtil.class.getName());

    /**
     * Whether the subnet lies in a tree group within the scope of the current user of the host.
     */
    public boolean isIPAMSubnetAssociateWithUser(Long netId) {
        String userName = APIUtil.getInstance().getUserName();
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            Long userId = null;
            try (PreparedStatement ps = con.prepareStatement("SELECT USER_ID FROM AaaLogin WHERE NAME = ?")) {
                ps.setString(1, userName);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        userId = rs.getLong(1);
                    }
                }
            }
            if (userId == null) {
                return true;
            }
            try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM OpUUserScopeForGroup WHERE USER_ID = ?")) {
                ps.setLong(1, userId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next() && rs.getLong(1) == 0) {
                        return true;
                    }
                }
            }
            try (PreparedStatement ps = con.prepareStatement("SELECT 1 FROM OpUUserScopeForGroup s JOIN TreeToSubNet t ON s.GID = t.GID WHERE s.USER_ID = ? AND t.NETID = ?")) {
                ps.setLong(1, userId);
                ps.setLong(2, netId);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next();
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in isIPAMSubnetAssociateWithUser() for user {0} subnet {1} : {2}", new Object[]{userName, netId, ex});
        }
        return false;
    }
}
