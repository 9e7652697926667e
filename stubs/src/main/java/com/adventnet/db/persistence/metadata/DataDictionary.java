// Stand-in for the host framework's metadata: a named set of table definitions.
package com.adventnet.db.persistence.metadata;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DataDictionary {
    private final String name;
    private final Map<String, TableDefinition> tables = new LinkedHashMap<String, TableDefinition>();

    public DataDictionary(String name) {
        this.name = name;
    }

    public void addTableDefinition(TableDefinition table) {
        tables.put(table.getTableName().toUpperCase(Locale.ROOT), table);
    }

    /** The definition of the table (name in any case), or null. */
    public TableDefinition getTableDefinitionByName(String tableName) {
        return tables.get(tableName.toUpperCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return "DataDictionary " + name + " " + tables.values();
    }
}
