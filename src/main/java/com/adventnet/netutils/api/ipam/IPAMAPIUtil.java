package com.adventnet.netutils.api.ipam;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the IPAM pages and API: null checks, request parameters and the subnets of tree groups.
 */
public class IPAMAPIUtil {
    private static Logger logger = Logger.getLogger(IPAMAPIUtil.class.getName());
    private static final String GROUP_PREFIX = "GROUP_";

    /**
     * A value is null when it is null, blank, or the text "null" (what concatenating a null gives).
     */
    public static boolean isNull(String value) {
        return value == null || value.trim().length() == 0 || value.trim().equalsIgnoreCase("null");
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    /**
     * All values of the parameter; a single value may also list them separated by commas.
     * No parameter gives an empty array.
     */
    public static String[] getParamValues(HttpServletRequest request, String name) {
        String[] values = request.getParameterValues(name);
        List<String> result = new ArrayList<String>();
        if (values != null) {
            for (String value : values) {
                if (value == null) {
                    continue;
                }
                for (String part : value.split(",")) {
                    if (isNotNull(part)) {
                        result.add(part.trim());
                    }
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    public static Long[] getParamValuesAsLong(HttpServletRequest request, String name) {
        String[] values = getParamValues(request, name);
        Long[] ids = new Long[values.length];
        for (int i = 0; i < values.length; i++) {
            ids[i] = Long.valueOf(values[i]);
        }
        return ids;
    }

    /**
     * The subnet IDs of a tree group given as "GROUP_<GID>" (or the bare GID).
     */
    public static Long[] getSubnetIDOfGroup(String groupId) throws Exception {
        String gid = groupId.startsWith(GROUP_PREFIX) ? groupId.substring(GROUP_PREFIX.length()) : groupId;
        List<Long> gids = new ArrayList<Long>();
        gids.add(Long.valueOf(gid));
        List<Long> netIds = new IPAMAPIUtil().getSubnetIdFromTree(gids);
        return netIds.toArray(new Long[netIds.size()]);
    }

    /**
     * The subnet IDs (TreeToSubNet.NETID) under the given tree group IDs.
     */
    public ArrayList<Long> getSubnetIdFromTree(List<Long> gids) {
        ArrayList<Long> netIds = new ArrayList<Long>();
        try (Connection con = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT NETID FROM TreeToSubNet WHERE GID = ?")) {
            for (Long gid : gids) {
                ps.setLong(1, gid);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Long netId = rs.getLong(1);
                        if (!netIds.contains(netId)) {
                            netIds.add(netId);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getSubnetIdFromTree() in IPAMAPIUtil.java : {0}", ex);
        }
        return netIds;
    }
}
