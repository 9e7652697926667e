package com.adventnet.netutils.fw;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Audit trail of the tools: audit rows (OpUAuditLog) and user-trace rows (OpUUserTrace).
 */
public class Audit {
    private static Logger logger = Logger.getLogger(Audit.class.getName());

    /**
     * Writes an audit row: the tool, the operation code, the resource acted on, the message with
     * its bundle key and argument, and the user.
     */
    public void addAuditData(String tool, int operation, String resource, String message, String messageKey,
            String messageArg, String userName) {
        String sql = "INSERT INTO OpUAuditLog (TOOL, OPERATION, RESOURCE_NAME, MESSAGE, MESSAGE_KEY, MESSAGE_ARG, USER_NAME, AUDIT_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection con = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, tool);
            ps.setInt(2, operation);
            ps.setString(3, resource);
            ps.setString(4, message);
            ps.setString(5, messageKey);
            ps.setString(6, messageArg);
            ps.setString(7, userName);
            ps.setLong(8, System.currentTimeMillis());
            ps.executeUpdate();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in addAuditData() in Audit.java : {0}", ex);
        }
    }

    /**
     * Writes a user-trace row: what the user did (module and operation), on which resource or
     * resource IDs, with old and new values, at which level.
     */
    public static void traceUser(String module, String operation, String resourceName, String oldValue,
            String newValue, List resourceIds, String level, String userName) {
        String sql = "INSERT INTO OpUUserTrace (MODULE, OPERATION, RESOURCE_NAME, OLD_VALUE, NEW_VALUE, RESOURCE_IDS, TRACE_LEVEL, USER_NAME, TRACE_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection con = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, module);
            ps.setString(2, operation);
            ps.setString(3, resourceName);
            ps.setString(4, oldValue);
            ps.setString(5, newValue);
            ps.setString(6, resourceIds == null ? null : resourceIds.toString());
            ps.setString(7, level);
            ps.setString(8, userName);
            ps.setLong(9, System.currentTimeMillis());
            ps.executeUpdate();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in traceUser() in Audit.java : {0}", ex);
        }
    }
}
