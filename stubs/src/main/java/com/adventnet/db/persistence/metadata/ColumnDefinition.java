// Stand-in for the host framework's metadata: the definition of one column.
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition {
    private String tableName;
    private String columnName;
    private String dataType;
    private Integer maxLength;
    private boolean nullable = true;

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /** The maximum length, or null when none is set. */
    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    @Override
    public String toString() {
        return tableName + "." + columnName + " " + dataType + (maxLength == null ? "" : "(" + maxLength + ")") + (nullable ? "" : " NOT NULL");
    }
}
