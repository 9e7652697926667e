// Stand-in for the host framework's persistence API: one row of a table. get(int) is 1-based in
// the table's column order; column names are matched without regard to case.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.BitSet;

public class Row {
    final TableMeta meta;
    final Object[] values;
    /** Columns set since the row was read or stored. */
    final BitSet changed = new BitSet();
    /** Primary key values as stored in the database; null while the row is not stored. */
    Object[] storedKey;

    public Row(String tableName) {
        this(loadMeta(tableName));
    }

    private Row(TableMeta meta) {
        this.meta = meta;
        this.values = new Object[meta.columns.length];
    }

    Row(TableMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
        this.storedKey = key();
    }

    private static TableMeta loadMeta(String tableName) {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            return TableMeta.load(con, tableName);
        } catch (SQLException e) {
            throw new IllegalArgumentException("Unknown table " + tableName, e);
        }
    }

    public Object get(String columnName) {
        return values[meta.indexOf(columnName)];
    }

    public Object get(int columnIndex) {
        return values[columnIndex - 1];
    }

    public void set(String columnName, Object value) {
        int i = meta.indexOf(columnName);
        values[i] = value;
        changed.set(i);
    }

    Object[] key() {
        Object[] key = new Object[meta.primaryKey.length];
        for (int j = 0; j < key.length; j++) {
            key[j] = values[meta.primaryKey[j]];
        }
        return key;
    }

    void stored() {
        storedKey = key();
        changed.clear();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(meta.name).append('{');
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null || changed.get(i)) {
                sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ", ").append(meta.columns[i]).append('=').append(values[i]);
            }
        }
        return sb.append('}').toString();
    }
}
