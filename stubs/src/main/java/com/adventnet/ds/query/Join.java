// Stand-in for the host framework's query API: a join (2 inner, 1 left outer) by column pairs or by
// a Criteria.
package com.adventnet.ds.query;

import java.util.List;

public class Join {
    private final String baseTable;
    private final String referencedTable;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    private final Criteria criteria;
    private final int joinType;

    public Join(Table baseTable, Table referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(baseTable.getTableName(), referencedTable.getTableName(), baseColumns, referencedColumns, joinType);
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(baseTable, referencedTable, baseColumns, referencedColumns, null, joinType);
    }

    public Join(Table baseTable, Table referencedTable, Criteria criteria, int joinType) {
        this(baseTable.getTableName(), referencedTable.getTableName(), null, null, criteria, joinType);
    }

    private Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, Criteria criteria, int joinType) {
        if (joinType != 1 && joinType != 2) {
            throw new IllegalArgumentException("Unknown join type " + joinType);
        }
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.criteria = criteria;
        this.joinType = joinType;
    }

    String getReferencedTable() {
        return referencedTable;
    }

    void appendTo(StringBuilder sb, List<Object> params) {
        sb.append(joinType == 2 ? " INNER JOIN " : " LEFT OUTER JOIN ").append(Column.quote(referencedTable)).append(" ON ");
        if (criteria != null) {
            criteria.appendTo(sb, params);
            return;
        }
        for (int i = 0; i < baseColumns.length; i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            new Column(baseTable, baseColumns[i]).appendTo(sb, params);
            sb.append(" = ");
            new Column(referencedTable, referencedColumns[i]).appendTo(sb, params);
        }
    }
}
