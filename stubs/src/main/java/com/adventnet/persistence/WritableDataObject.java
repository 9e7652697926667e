// Stand-in for the host framework's persistence API: the DataObject that DataAccess reads into
// and writes from.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WritableDataObject implements DataObject {
    private final Map<String, List<Row>> tables = new LinkedHashMap<String, List<Row>>();
    final List<Row> added = new ArrayList<Row>();
    final Set<Row> updated = new LinkedHashSet<Row>();
    final List<Row> deleted = new ArrayList<Row>();

    private List<Row> rows(String tableName) {
        return tables.getOrDefault(tableName.toUpperCase(Locale.ROOT), Collections.<Row>emptyList());
    }

    private List<Row> writableRows(Row row) {
        return tables.computeIfAbsent(row.meta.name, k -> new ArrayList<Row>());
    }

    /** Takes a row read from the database. */
    void load(Row row) {
        writableRows(row).add(row);
    }

    void clearChanges() {
        added.clear();
        updated.clear();
        deleted.clear();
    }

    public Iterator<Row> getRows(String tableName) {
        return new ArrayList<Row>(rows(tableName)).iterator();
    }

    public Row getRow(String tableName) {
        List<Row> rows = rows(tableName);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Row getFirstRow(String tableName) {
        return getRow(tableName);
    }

    public Row getRow(String tableName, Criteria criteria) {
        for (Row row : rows(tableName)) {
            if (criteria.matches(column -> row.get(column.getColumnName()))) {
                return row;
            }
        }
        return null;
    }

    public Row getRow(String tableName, Row condition) {
        Criteria criteria = null;
        for (int i = 0; i < condition.values.length; i++) {
            if (condition.values[i] != null) {
                Criteria c = new Criteria(new Column(null, condition.meta.columns[i]), condition.values[i], 0);
                criteria = criteria == null ? c : criteria.and(c);
            }
        }
        return criteria == null ? getRow(tableName) : getRow(tableName, criteria);
    }

    public int size(String tableName) {
        return rows(tableName).size();
    }

    public boolean isEmpty() {
        for (List<Row> rows : tables.values()) {
            if (!rows.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void addRow(Row row) {
        writableRows(row).add(row);
        added.add(row);
    }

    public void updateRow(Row row) {
        if (!writableRows(row).contains(row)) {
            writableRows(row).add(row);
        }
        if (!added.contains(row)) {
            updated.add(row);
        }
    }

    public void deleteRow(Row row) {
        writableRows(row).remove(row);
        if (!added.remove(row)) {
            updated.remove(row);
            deleted.add(row);
        }
    }

    @Override
    public String toString() {
        return "DataObject" + tables;
    }
}
