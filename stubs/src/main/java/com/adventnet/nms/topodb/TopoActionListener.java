// Stand-in for the host topology's listener contract: told of each change to the topology.
package com.adventnet.nms.topodb;

public interface TopoActionListener {

    void update(TopoNotificationEvent event);
}
