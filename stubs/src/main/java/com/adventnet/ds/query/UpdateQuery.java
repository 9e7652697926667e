// Stand-in for the host framework's query API: an update of the rows of one table.
package com.adventnet.ds.query;

import java.util.Map;

public interface UpdateQuery {
    void setUpdateColumn(String columnName, Object value);

    void setCriteria(Criteria criteria);

    String getTableName();

    Map<String, Object> getUpdateColumns();

    Criteria getCriteria();
}
