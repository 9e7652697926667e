// Stand-in for the host framework's metadata registry: definitions added in this run, and those
// stored in the database (tables TableDetails and ColumnDetails, see SchemaBrowserUtil).
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaDataUtil {
    private static final Map<String, TableDefinition> DEFINITIONS = new ConcurrentHashMap<String, TableDefinition>();

    /** The definition of the table (name in any case), or null when none is known. */
    public static TableDefinition getTableDefinitionByName(String tableName) throws SQLException {
        TableDefinition td = DEFINITIONS.get(tableName.toUpperCase(Locale.ROOT));
        if (td != null) {
            return td;
        }
        String sql = "SELECT t.TABLE_NAME, c.COLUMN_NAME, c.DATA_TYPE, c.MAX_SIZE, c.NULLABLE FROM TableDetails t"
                + " LEFT OUTER JOIN ColumnDetails c ON c.TABLE_NAME = t.TABLE_NAME WHERE UPPER(t.TABLE_NAME) = ? ORDER BY c.COLUMN_INDEX";
        try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, tableName.toUpperCase(Locale.ROOT));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    if (td == null) {
                        td = new TableDefinition(rs.getString(1));
                    }
                    if (rs.getString(2) != null) {
                        ColumnDefinition cd = new ColumnDefinition();
                        cd.setTableName(td.getTableName());
                        cd.setColumnName(rs.getString(2));
                        cd.setDataType(rs.getString(3));
                        if (rs.getObject(4) != null) {
                            cd.setMaxLength(rs.getInt(4));
                        }
                        cd.setNullable(rs.getBoolean(5));
                        td.addColumnDefinition(cd);
                    }
                }
            }
        }
        return td;
    }

    /** Registers the definition for this run; SchemaBrowserUtil stores it with its module. */
    public static void addTableDefinition(String moduleName, TableDefinition td) {
        DEFINITIONS.put(td.getTableName().toUpperCase(Locale.ROOT), td);
    }
}
