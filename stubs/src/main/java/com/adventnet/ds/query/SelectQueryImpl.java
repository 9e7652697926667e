// Stand-in for the host framework's query API: builds the SQL of a select.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {
    private final Table table;
    private final List<Column> selectColumns = new ArrayList<Column>();
    private final List<Join> joins = new ArrayList<Join>();
    private final List<Column> groupByColumns = new ArrayList<Column>();
    private Criteria criteria;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public void addGroupByColumn(Column column) {
        groupByColumns.add(column);
    }

    public List<Column> getSelectColumns() {
        return selectColumns;
    }

    public boolean isGrouped() {
        return !groupByColumns.isEmpty();
    }

    /** The base table followed by each joined table, as named in the query. */
    public List<String> getTableNames() {
        List<String> names = new ArrayList<String>();
        names.add(table.getTableName());
        for (Join join : joins) {
            names.add(join.getReferencedTable());
        }
        return names;
    }

    /**
     * The SQL of this query selecting the given columns. Values become '?' collected in params, or
     * are written inline (quoted and escaped) when params is null.
     */
    public String toSQL(List<Column> columns, List<Object> params) {
        StringBuilder sb = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            columns.get(i).appendSelectItem(sb, params);
        }
        sb.append(" FROM ").append(Column.quote(table.getTableName()));
        for (Join join : joins) {
            join.appendTo(sb, params);
        }
        if (criteria != null) {
            sb.append(" WHERE ");
            criteria.appendTo(sb, params);
        }
        for (int i = 0; i < groupByColumns.size(); i++) {
            sb.append(i == 0 ? " GROUP BY " : ", ");
            groupByColumns.get(i).appendTo(sb, params);
        }
        return sb.toString();
    }
}
