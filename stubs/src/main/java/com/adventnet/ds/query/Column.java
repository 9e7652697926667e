// Stand-in for the host framework's query API: a column of a table ("*" for all columns), with an
// optional alias. Names are matched without regard to case (rendered upper case and quoted).
package com.adventnet.ds.query;

import java.util.List;
import java.util.Locale;

public class Column {
    private final String tableAlias;
    private final String columnName;
    private final String columnAlias;

    public Column(String tableAlias, String columnName) {
        this(tableAlias, columnName, null);
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.columnAlias = columnAlias;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    /** Appends this column as an SQL expression; params collects values (null: values inline). */
    void appendTo(StringBuilder sb, List<Object> params) {
        if (tableAlias != null) {
            sb.append(quote(tableAlias)).append('.');
        }
        sb.append("*".equals(columnName) ? "*" : quote(columnName));
    }

    void appendSelectItem(StringBuilder sb, List<Object> params) {
        appendTo(sb, params);
        if (columnAlias != null) {
            sb.append(" AS \"").append(columnAlias.replace("\"", "\"\"")).append('"');
        }
    }

    public static String quote(String name) {
        return '"' + name.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + '"';
    }

    @Override
    public String toString() {
        return (tableAlias == null ? "" : tableAlias + ".") + columnName;
    }
}
