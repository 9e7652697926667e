// Stand-in for the host framework's persistence bean ("PurePersistence").
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

public class Persistence {
    /** Deletes the rows of the criteria's table that meet it; dependent rows go by cascade. */
    public int delete(Criteria criteria) throws DataAccessException {
        return DataAccess.delete(criteria.getColumn().getTableAlias(), criteria);
    }
}
