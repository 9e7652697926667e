// Stand-in for the host framework's query API: a select over a table and its joins.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {
    void addSelectColumn(Column column);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    void addGroupByColumn(Column column);

    List<Column> getSelectColumns();
}
