package com.adventnet.netutils.ipam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Custom-field tables are registered in CFTableList; their columns in CFColumnList refer to them
 * by TABLE_ID.
 */
public class CustomFieldUtil {

    /**
     * TABLE_ID of the custom-field table with this name, or null when it is not registered.
     */
    public Long getCFTableID(String tableName) throws Exception {
        Criteria criteria = new Criteria(new Column("CFTableList", "TABLE_NAME"), tableName, 0);
        DataObject dataObject = DataAccess.get("CFTableList", criteria);
        Row row = dataObject.getFirstRow("CFTableList");
        return row == null ? null : (Long) row.get("TABLE_ID");
    }
}
