// Stand-in for the host framework's persistence metadata: columns (in table order), identity
// columns, primary key and foreign keys of a table, read from the database. Names are upper case.
package com.adventnet.persistence;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class TableMeta {
    /** A foreign key: columns of this table referring to columns of refTable. */
    static final class ForeignKey {
        final String refTable;
        final List<String> columns = new ArrayList<String>();
        final List<String> refColumns = new ArrayList<String>();

        ForeignKey(String refTable) {
            this.refTable = refTable;
        }
    }

    final String name;
    final String[] columns;
    final boolean[] identity;
    final int[] primaryKey;
    final List<ForeignKey> foreignKeys = new ArrayList<ForeignKey>();
    private final Map<String, Integer> index = new HashMap<String, Integer>();

    private TableMeta(String name, List<String> columns, List<Boolean> identity, int[] primaryKey) {
        this.name = name;
        this.columns = columns.toArray(new String[0]);
        this.identity = new boolean[columns.size()];
        for (int i = 0; i < this.columns.length; i++) {
            this.identity[i] = identity.get(i);
            index.put(this.columns[i], i);
        }
        this.primaryKey = primaryKey;
    }

    static TableMeta load(Connection con, String tableName) throws SQLException {
        String table = tableName.toUpperCase(Locale.ROOT);
        DatabaseMetaData md = con.getMetaData();
        String schema = con.getSchema();
        List<String> cols = new ArrayList<String>();
        List<Boolean> ids = new ArrayList<Boolean>();
        try (ResultSet rs = md.getColumns(null, schema, table, null)) {
            while (rs.next()) {
                if (table.equals(rs.getString("TABLE_NAME"))) {
                    cols.add(rs.getString("COLUMN_NAME"));
                    ids.add("YES".equals(rs.getString("IS_AUTOINCREMENT")));
                }
            }
        }
        if (cols.isEmpty()) {
            throw new SQLException("No table " + tableName);
        }
        Map<Integer, Integer> pk = new TreeMap<Integer, Integer>();
        try (ResultSet rs = md.getPrimaryKeys(null, schema, table)) {
            while (rs.next()) {
                pk.put(rs.getInt("KEY_SEQ"), cols.indexOf(rs.getString("COLUMN_NAME")));
            }
        }
        TableMeta meta = new TableMeta(table, cols, ids, pk.values().stream().mapToInt(Integer::intValue).toArray());
        Map<String, ForeignKey> fks = new LinkedHashMap<String, ForeignKey>();
        try (ResultSet rs = md.getImportedKeys(null, schema, table)) {
            while (rs.next()) {
                ForeignKey fk = fks.get(rs.getString("FK_NAME"));
                if (fk == null) {
                    fk = new ForeignKey(rs.getString("PKTABLE_NAME"));
                    fks.put(rs.getString("FK_NAME"), fk);
                }
                fk.columns.add(rs.getString("FKCOLUMN_NAME"));
                fk.refColumns.add(rs.getString("PKCOLUMN_NAME"));
            }
        }
        meta.foreignKeys.addAll(fks.values());
        return meta;
    }

    /** Index of the column (any case); IllegalArgumentException when the table has no such column. */
    int indexOf(String column) {
        Integer i = index.get(column.toUpperCase(Locale.ROOT));
        if (i == null) {
            throw new IllegalArgumentException("Table " + name + " has no column " + column);
        }
        return i;
    }
}
