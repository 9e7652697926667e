// Stand-in for the host framework's schema browser: table definitions as rows of TableDetails
// (name, module, order) and ColumnDetails (one per column, in order).
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

public class SchemaBrowserUtil {

    public static void addTableDefinitionInDO(String moduleName, TableDefinition td, DataObject dataObject) {
        Row table = new Row("TableDetails");
        table.set("TABLE_NAME", td.getTableName());
        table.set("MODULE_NAME", moduleName);
        dataObject.addRow(table);
        int index = 0;
        for (ColumnDefinition cd : td.getColumnList()) {
            Row column = new Row("ColumnDetails");
            column.set("TABLE_NAME", td.getTableName());
            column.set("COLUMN_NAME", cd.getColumnName());
            column.set("COLUMN_INDEX", ++index);
            column.set("DATA_TYPE", cd.getDataType());
            column.set("MAX_SIZE", cd.getMaxLength());
            column.set("NULLABLE", cd.isNullable());
            dataObject.addRow(column);
        }
    }

    /** Gives each TableDetails row of the DataObject without an order the next one after those stored. */
    public static void fillTableOrderInDO(DataObject dataObject) throws SQLException {
        int next;
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT COALESCE(MAX(TABLE_ORDER), 0) FROM TableDetails")) {
            rs.next();
            next = rs.getInt(1) + 1;
        }
        for (Iterator<Row> it = dataObject.getRows("TableDetails"); it.hasNext(); ) {
            Row row = it.next();
            if (row.get("TABLE_ORDER") == null) {
                row.set("TABLE_ORDER", next++);
            }
        }
    }
}
