// Stand-in for the host framework's metadata: the definition of one table and its columns.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class TableDefinition {
    private final String tableName;
    private final List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();

    public TableDefinition(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void addColumnDefinition(ColumnDefinition column) {
        columns.add(column);
    }

    public List<ColumnDefinition> getColumnList() {
        return columns;
    }

    @Override
    public String toString() {
        return "TableDefinition " + tableName + " " + columns;
    }
}
