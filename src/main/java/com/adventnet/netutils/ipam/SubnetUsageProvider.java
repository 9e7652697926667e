/*
 * Deletes SubnetUsagePolledData rows by NETID in one JDBC batch: one delete per ID is queued on a
 * single prepared statement, the batch is sent, and then the ID list is logged.
 */
package com.adventnet.netutils.ipam;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The polled usage of subnets (rows of SubnetUsagePolledData).
 */
public class SubnetUsageProvider {
    private static Logger logger = Logger.getLogger(SubnetUsageProvider.class.getName());

    /**
     * Deletes the polled usage rows of the given subnet IDs.
     */
    public static void deletePolledDataForSubnetNetids(List<Long> netIds) throws Exception {
        // A null or empty list returns before any connection is opened, so nothing is deleted or
        // logged.
        if (netIds == null || netIds.isEmpty()) {
            return;
        }
        try (Connection con = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = con.prepareStatement("DELETE FROM SubnetUsagePolledData WHERE NETID = ?")) {
            for (Long netId : netIds) {
                ps.setLong(1, netId);
                ps.addBatch();
            }
            // A duplicate ID just queues a second delete, which runs after the first and matches
            // no rows.
            ps.executeBatch();
        }
        logger.log(Level.INFO, "Polled usage data deleted for subnets {0}", netIds);
    }
}
