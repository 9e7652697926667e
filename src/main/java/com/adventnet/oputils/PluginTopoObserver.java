/*
 * Listens for topology notifications and, when an event's new managed object is a network, records
 * that network's IP address and netmask as a discovered subnet through PluginUtil. One lazily
 * created instance registers itself as a listener when constructed and caches the TopoAPI handle
 * in a static field. Exceptions raised while handling an event are printed and not passed back to
 * the notifier.
 */
package com.adventnet.oputils;

import com.adventnet.netutils.fw.plugin.PluginUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

public class PluginTopoObserver implements TopoActionListener {

    private static PluginTopoObserver handle = null;
    private static TopoAPI topoAPI = null;

    /**
     * Synchronized so that concurrent first calls build and register only one listener.
     */
    public static synchronized PluginTopoObserver getInstance() {
        if (handle == null) {
            handle = new PluginTopoObserver();
        }
        return handle;
    }

    private PluginTopoObserver() {
       NmsWrapperUtil.registerWithTopoAPI(this);
        if (topoAPI == null) {
            topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        }
    }

    @Override
    public void update(TopoNotificationEvent event) {
        sendDeviceDetailsToOpUtils(event);

    }

    private void sendDeviceDetailsToOpUtils(TopoNotificationEvent event) {
        try {
            if (event != null) {
                ManagedObject managedObject = event.getNewManagedObject();
                // Events whose new object is null or is not a Network are ignored.
                if ((managedObject != null) && (managedObject instanceof Network)) {
                    new PluginUtil().addSubnetAsDiscovered(((Network) managedObject).getIpAddress(), ((Network) managedObject).getNetmask(), null);
                }
            }
        } catch (Exception ex) {
             ex.printStackTrace();
        }
    }


}
