// Stand-in for the host framework's SQL query helper: runs SQL text and returns the result as a
// table model (column labels as names, values as JDBC gives them).
package com.adventnet.mickeyclient.oputils;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class SQLQueryAPI {
    /** params fill the '?' of the SQL in order (null: none). */
    public static TableModel getAsTableModel(String sql, Object[] params) throws SQLException {
        try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                Object[] names = new Object[md.getColumnCount()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = md.getColumnLabel(i + 1);
                }
                DefaultTableModel model = new DefaultTableModel(names, 0);
                while (rs.next()) {
                    Object[] row = new Object[names.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    model.addRow(row);
                }
                return model;
            }
        }
    }
}
