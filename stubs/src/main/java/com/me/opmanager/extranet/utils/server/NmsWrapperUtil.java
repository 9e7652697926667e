// Stand-in for the host's wrapper of its server APIs: registers a listener with the topology.
package com.me.opmanager.extranet.utils.server;

import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.util.NmsUtil;

public class NmsWrapperUtil {

    public static void registerWithTopoAPI(TopoActionListener listener) {
        ((TopoAPI) NmsUtil.getAPI("TopoAPI")).addTopoActionListener(listener);
    }
}
