// Stand-in for the host framework's persistence API: rows of one or more tables, kept per table
// (table names in any case), with the rows added, changed and deleted since it was read.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.Iterator;

public interface DataObject {
    Iterator<Row> getRows(String tableName);

    Row getRow(String tableName);

    Row getFirstRow(String tableName);

    /** The first row of the table that meets the criteria, or null. */
    Row getRow(String tableName, Criteria criteria);

    /** The first row of the table holding every value set in the given row, or null. */
    Row getRow(String tableName, Row condition);

    int size(String tableName);

    boolean isEmpty();

    void addRow(Row row);

    void updateRow(Row row);

    void deleteRow(Row row);
}
