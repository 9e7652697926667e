// Stand-in for the host framework's query API: a sub-select used as a criterion value.
package com.adventnet.ds.query;

import java.util.List;

public class DerivedColumn extends Column {
    private final SelectQuery subQuery;

    public DerivedColumn(String name, SelectQuery subQuery) {
        super(null, name);
        this.subQuery = subQuery;
    }

    @Override
    void appendTo(StringBuilder sb, List<Object> params) {
        sb.append('(').append(((SelectQueryImpl) subQuery).toSQL(subQuery.getSelectColumns(), params)).append(')');
    }
}
