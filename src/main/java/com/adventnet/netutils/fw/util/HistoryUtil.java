package com.adventnet.netutils.fw.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netutils.ipam.RunNmap;
import com.adventnet.netutils.networkmgmt.SubnetNmapScanManager;
import com.adventnet.netutils.spm.util.SPMUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scan states left behind by a server stop, and the creation time of the default groups.
 */
public class HistoryUtil {

    private static Logger logger = Logger.getLogger(HistoryUtil.class.getName());

    /** SubNetwork.STATUS of a subnet that has never been scanned to the end. */
    public static final Integer NOT_SCANNED = Integer.valueOf(0);

    /**
     * No scan survives a stop: subnets left in progress or waiting in a queue go back to their
     * last finished scan, or to not scanned when they have none.
     */
    public static void updateScanStatusInProgressAndWaitingInQueue() throws Exception {
        int count = update("UPDATE SubNetwork SET STATUS = CASE WHEN LAST_SCAN_TIME IS NULL THEN ? ELSE ? END WHERE STATUS IN (?, ?)",
                NOT_SCANNED, RunNmap.FINISHED_SCAN, RunNmap.IN_PROGRESS, SubnetNmapScanManager.WAITING_IN_QUEUE);
        logger.log(Level.INFO, "HistoryUtil : {0} subnet scan states reset", count);
    }

    /** Switches left in a scan by a stop are not scanned. */
    public static void updateInProgressIntoNotScannedForSPM() throws Exception {
        int count = update("UPDATE SPMInputConfig SET STATUS = ? WHERE STATUS = ?", SPMUtil.NOT_SCANNED, SPMUtil.IN_PROGRESS);
        logger.log(Level.INFO, "HistoryUtil : {0} switch scan states reset", count);
    }

    /** Stamps the default group of the tool with the current time as its creation time. */
    public static void updateDefaultGroupCreationTime(String groupName, String toolId) throws Exception {
        update("UPDATE ToolGroups SET CREATED_TIME = ? WHERE GROUP_NAME = ? AND TOOL_ID = ?", System.currentTimeMillis(), groupName, toolId);
    }

    private static int update(String sql, Object... values) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            return ps.executeUpdate();
        }
    }
}
