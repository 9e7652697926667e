// Stand-in for the host's message-framework handler of the plug-in's setup hints.
package com.adventnet.me.opmanager.message.handler;

import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

public class OPUMsgHandler {

    /**
     * A hint tells of something not yet set up: it is hidden when the table holds rows matching
     * the criteria (all rows when null) and shown again when it holds none.
     */
    public static void checkWhetherToHideOrUnHideMessage(String tableName, String messageKey, Criteria criteria) throws Exception {
        DataObject dataObject = DataAccess.get(tableName, criteria);
        if (dataObject != null && dataObject.size(tableName) > 0) {
            MessageProvider.getInstance().hideMessageForAction(messageKey);
        } else {
            MessageProvider.getInstance().unhideMessageForAction(messageKey);
        }
    }
}
