package com.adventnet.netutils.distribution;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * IPAM and switch data of a probe server for its central server. On a probe (server role 2) each
 * change is queued in ProbeDataQueue (table, operation, data as JSON) for the central server to
 * take; on any other server there is nothing to send and every method returns at once.
 */
public class OputilsDistributionUtil {

    private static Logger logger = Logger.getLogger(OputilsDistributionUtil.class.getName());

    private static boolean isProbe() {
        return NmsUtil.getServerRole() == 2;
    }

    /** Marks the subnets and switches not yet marked as this probe's. */
    public void updateProbeIdIPAMSPM() throws Exception {
        if (!isProbe()) {
            return;
        }
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            for (String table : new String[]{"SubNetwork", "SPMInputConfig"}) {
                try (PreparedStatement ps = conn.prepareStatement("UPDATE " + table + " SET PROBE_ID = ? WHERE PROBE_ID IS NULL")) {
                    ps.setInt(1, NmsUtil.getProbeId());
                    ps.executeUpdate();
                }
            }
        }
    }

    /** Queues every subnet and address of this probe for the central server. */
    public void ipamDataMigrationtoCentral() throws Exception {
        queueAllRows("SubNetwork");
        queueAllRows("IPResources");
    }

    /** Queues every switch of this probe for the central server. */
    public void spmDataMigrationtoCentral() throws Exception {
        queueAllRows("SPMInputConfig");
    }

    /** Queues an update made on this probe (its columns and criteria) for the central server. */
    public void updateSPMDataUpdQu(UpdateQuery query) throws Exception {
        if (!isProbe()) {
            return;
        }
        JSONObject data = new JSONObject().put("set", new JSONObject(query.getUpdateColumns()))
                .put("criteria", String.valueOf(query.getCriteria()));
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            queue(conn, query.getTableName(), "UPDATE", data);
        }
    }

    /** Queues a delete of IPAM rows made on this probe for the central server. */
    public void deleteIPAMDataInCentral(Criteria criteria) throws Exception {
        if (!isProbe()) {
            return;
        }
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            queue(conn, criteria.getColumn().getTableAlias(), "DELETE", new JSONObject().put("criteria", criteria.toString()));
        }
    }

    private void queueAllRows(String table) throws Exception {
        if (!isProbe()) {
            return;
        }
        int count = 0;
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT * FROM " + table)) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnName(i), rs.getObject(i) == null ? JSONObject.NULL : rs.getObject(i).toString());
                }
                queue(conn, table, "ADD", row);
                count++;
            }
        }
        logger.log(Level.INFO, "OputilsDistributionUtil : {0} rows of {1} queued for the central server", new Object[]{count, table});
    }

    private void queue(Connection conn, String table, String operation, JSONObject data) throws Exception {
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO ProbeDataQueue (PROBE_ID, TABLE_NAME, OPERATION, DATA, QUEUED_TIME) VALUES (?, ?, ?, ?, ?)")) {
            ps.setInt(1, NmsUtil.getProbeId());
            ps.setString(2, table);
            ps.setString(3, operation);
            ps.setString(4, data.toString());
            ps.setLong(5, System.currentTimeMillis());
            ps.executeUpdate();
        }
    }
}
