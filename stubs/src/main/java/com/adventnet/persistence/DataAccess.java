// Stand-in for the host framework's persistence API: reads rows into DataObjects and writes them
// back, over JDBC to the H2 database of RelationalAPI. Values are always passed as parameters;
// deletes cascade along the schema's foreign keys (ON DELETE CASCADE).
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DataAccess {

    public static DataObject constructDataObject() {
        return new WritableDataObject();
    }

    /** All columns of the table's rows that meet the criteria (null: every row). */
    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        query.addSelectColumn(new Column(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    /**
     * All columns of the listed tables, each joined (left outer) to an earlier one along a foreign
     * key of the schema, for the rows that meet the criteria.
     */
    public static DataObject get(List tableNames, Criteria criteria) throws DataAccessException {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            List<TableMeta> joined = new ArrayList<TableMeta>();
            SelectQueryImpl query = null;
            for (Object tableName : tableNames) {
                TableMeta meta = TableMeta.load(con, (String) tableName);
                if (query == null) {
                    query = new SelectQueryImpl(new Table(meta.name));
                } else {
                    query.addJoin(foreignKeyJoin(joined, meta));
                }
                joined.add(meta);
                query.addSelectColumn(new Column(meta.name, "*"));
            }
            query.setCriteria(criteria);
            return get(con, query);
        } catch (SQLException e) {
            throw new DataAccessException("Cannot read " + tableNames, e);
        }
    }

    private static Join foreignKeyJoin(List<TableMeta> joined, TableMeta meta) throws SQLException {
        for (TableMeta earlier : joined) {
            for (TableMeta.ForeignKey fk : meta.foreignKeys) {
                if (fk.refTable.equals(earlier.name)) {
                    return new Join(earlier.name, meta.name, fk.refColumns.toArray(new String[0]), fk.columns.toArray(new String[0]), 1);
                }
            }
            for (TableMeta.ForeignKey fk : earlier.foreignKeys) {
                if (fk.refTable.equals(meta.name)) {
                    return new Join(earlier.name, meta.name, fk.columns.toArray(new String[0]), fk.refColumns.toArray(new String[0]), 1);
                }
            }
        }
        throw new SQLException("No foreign key joins " + meta.name + " to an earlier table");
    }

    public static DataObject get(SelectQuery query) throws DataAccessException {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            return get(con, (SelectQueryImpl) query);
        } catch (SQLException e) {
            throw new DataAccessException("Cannot read " + RelationalAPI.getInstance().getSelectSQL(query), e);
        }
    }

    /**
     * Runs the query with the primary key columns of each table added to the selected ones (unless
     * grouped) and keeps one row per table and key; a table an outer join found nothing in gets
     * no row.
     */
    private static DataObject get(Connection con, SelectQueryImpl query) throws SQLException {
        Map<String, TableMeta> metas = new LinkedHashMap<String, TableMeta>();
        for (String tableName : query.getTableNames()) {
            metas.put(tableName.toUpperCase(Locale.ROOT), TableMeta.load(con, tableName));
        }
        TableMeta base = metas.values().iterator().next();
        List<TableMeta> selectedTables = new ArrayList<TableMeta>();
        List<Integer> selectedIndexes = new ArrayList<Integer>();
        for (Column column : query.getSelectColumns()) {
            TableMeta meta = column.getTableAlias() == null ? null : metas.get(column.getTableAlias().toUpperCase(Locale.ROOT));
            if (column.getTableAlias() != null && meta == null) {
                throw new SQLException("Table " + column.getTableAlias() + " is not in the query");
            }
            if ("*".equals(column.getColumnName())) {
                for (TableMeta m : meta == null ? metas.values() : Collections.singletonList(meta)) {
                    for (int i = 0; i < m.columns.length; i++) {
                        select(selectedTables, selectedIndexes, m, i);
                    }
                }
            } else {
                meta = meta == null ? base : meta;
                select(selectedTables, selectedIndexes, meta, meta.indexOf(column.getColumnName()));
            }
        }
        if (!query.isGrouped()) {
            for (TableMeta m : metas.values()) {
                for (int i : m.primaryKey) {
                    select(selectedTables, selectedIndexes, m, i);
                }
            }
        }
        List<Column> columns = new ArrayList<Column>();
        for (int p = 0; p < selectedTables.size(); p++) {
            columns.add(new Column(selectedTables.get(p).name, selectedTables.get(p).columns[selectedIndexes.get(p)]));
        }
        List<Object> params = new ArrayList<Object>();
        String sql = query.toSQL(columns, params);
        WritableDataObject dataObject = new WritableDataObject();
        Map<String, Set<List<Object>>> seen = new HashMap<String, Set<List<Object>>>();
        try (PreparedStatement ps = prepare(con, sql, params, null); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Map<TableMeta, Object[]> values = new LinkedHashMap<TableMeta, Object[]>();
                for (int p = 0; p < selectedTables.size(); p++) {
                    values.computeIfAbsent(selectedTables.get(p), m -> new Object[m.columns.length])[selectedIndexes.get(p)] = rs.getObject(p + 1);
                }
                for (Map.Entry<TableMeta, Object[]> e : values.entrySet()) {
                    Row row = new Row(e.getKey(), e.getValue());
                    List<Object> key = Arrays.asList(e.getKey().primaryKey.length > 0 ? row.key() : e.getValue());
                    if (!key.stream().allMatch(Objects::isNull) && seen.computeIfAbsent(e.getKey().name, k -> new HashSet<List<Object>>()).add(key)) {
                        dataObject.load(row);
                    }
                }
            }
        }
        return dataObject;
    }

    private static void select(List<TableMeta> tables, List<Integer> indexes, TableMeta meta, int index) {
        for (int p = 0; p < tables.size(); p++) {
            if (tables.get(p) == meta && indexes.get(p) == index) {
                return;
            }
        }
        tables.add(meta);
        indexes.add(index);
    }

    private static PreparedStatement prepare(Connection con, String sql, List<Object> params, String[] generated) throws SQLException {
        PreparedStatement ps = generated == null ? con.prepareStatement(sql) : con.prepareStatement(sql, generated);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        return ps;
    }

    /** Writes the rows added to the DataObject; identity columns left unset are read back into the rows. */
    public static DataObject add(DataObject dataObject) throws DataAccessException {
        return update(dataObject);
    }

    /** Writes the DataObject's deleted, added and changed rows in one transaction. */
    public static DataObject update(DataObject dataObject) throws DataAccessException {
        WritableDataObject d = (WritableDataObject) dataObject;
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            con.setAutoCommit(false);
            try {
                for (Row row : d.deleted) {
                    execute(con, new StringBuilder("DELETE FROM ").append(Column.quote(row.meta.name)), row, new ArrayList<Object>());
                }
                for (Row row : d.added) {
                    insert(con, row);
                }
                for (Row row : d.updated) {
                    if (!row.changed.isEmpty()) {
                        List<Object> params = new ArrayList<Object>();
                        StringBuilder sql = new StringBuilder("UPDATE ").append(Column.quote(row.meta.name)).append(" SET ");
                        for (int i = row.changed.nextSetBit(0); i >= 0; i = row.changed.nextSetBit(i + 1)) {
                            sql.append(params.isEmpty() ? "" : ", ").append(Column.quote(row.meta.columns[i])).append(" = ?");
                            params.add(row.values[i]);
                        }
                        execute(con, sql, row, params);
                    }
                }
                con.commit();
            } catch (SQLException | RuntimeException e) {
                con.rollback();
                throw e;
            }
            d.added.forEach(Row::stored);
            d.updated.forEach(Row::stored);
            d.clearChanges();
            return d;
        } catch (SQLException e) {
            throw new DataAccessException("Cannot write " + d, e);
        }
    }

    private static void insert(Connection con, Row row) throws SQLException {
        TableMeta meta = row.meta;
        List<Object> params = new ArrayList<Object>();
        List<String> generated = new ArrayList<String>();
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < meta.columns.length; i++) {
            if (row.changed.get(i) || row.values[i] != null) {
                columns.append(params.isEmpty() ? "" : ", ").append(Column.quote(meta.columns[i]));
                params.add(row.values[i]);
            } else if (meta.identity[i]) {
                generated.add(meta.columns[i]);
            }
        }
        String sql = "INSERT INTO " + Column.quote(meta.name) + (params.isEmpty() ? " DEFAULT VALUES"
                : " (" + columns + ") VALUES (" + String.join(", ", Collections.nCopies(params.size(), "?")) + ")");
        try (PreparedStatement ps = prepare(con, sql, params, generated.isEmpty() ? null : generated.toArray(new String[0]))) {
            ps.executeUpdate();
            if (!generated.isEmpty()) {
                try (ResultSet rs = ps.getGeneratedKeys()) {
                    if (rs.next()) {
                        for (String column : generated) {
                            row.values[meta.indexOf(column)] = rs.getObject(column);
                        }
                    }
                }
            }
        }
    }

    /** Runs the statement for the stored row, found by its primary key. */
    private static void execute(Connection con, StringBuilder sql, Row row, List<Object> params) throws SQLException {
        TableMeta meta = row.meta;
        if (meta.primaryKey.length == 0) {
            throw new SQLException("Table " + meta.name + " has no primary key");
        }
        Object[] key = row.storedKey == null ? row.key() : row.storedKey;
        for (int j = 0; j < key.length; j++) {
            sql.append(j == 0 ? " WHERE " : " AND ").append(Column.quote(meta.columns[meta.primaryKey[j]])).append(" = ?");
            params.add(key[j]);
        }
        executeUpdate(con, sql.toString(), params);
    }

    private static int executeUpdate(Connection con, String sql, List<Object> params) throws SQLException {
        try (PreparedStatement ps = prepare(con, sql, params, null)) {
            return ps.executeUpdate();
        }
    }

    private static int executeUpdate(String sql, List<Object> params) throws DataAccessException {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            return executeUpdate(con, sql, params);
        } catch (SQLException e) {
            throw new DataAccessException("Cannot run " + sql + " " + params, e);
        }
    }

    public static int update(UpdateQuery query) throws DataAccessException {
        List<Object> params = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("UPDATE ").append(Column.quote(query.getTableName())).append(" SET ");
        for (Map.Entry<String, Object> e : query.getUpdateColumns().entrySet()) {
            sql.append(params.isEmpty() ? "" : ", ").append(Column.quote(e.getKey())).append(" = ?");
            params.add(e.getValue());
        }
        if (query.getCriteria() != null) {
            sql.append(" WHERE ");
            query.getCriteria().appendTo(sql, params);
        }
        return executeUpdate(sql.toString(), params);
    }

    public static void delete(Row row) throws DataAccessException {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            execute(con, new StringBuilder("DELETE FROM ").append(Column.quote(row.meta.name)), row, new ArrayList<Object>());
        } catch (SQLException e) {
            throw new DataAccessException("Cannot delete " + row, e);
        }
    }

    /** Deletes the table's rows that meet the criteria (null: every row). */
    public static int delete(String tableName, Criteria criteria) throws DataAccessException {
        List<Object> params = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(Column.quote(tableName));
        if (criteria != null) {
            sql.append(" WHERE ");
            criteria.appendTo(sql, params);
        }
        return executeUpdate(sql.toString(), params);
    }
}
