// Stand-in for the host's topology database: the managed objects the host knows, by name; each
// object added is told to every registered listener.
package com.adventnet.nms.topodb;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TopoAPI {

    private static final Logger logger = Logger.getLogger(TopoAPI.class.getName());
    private static TopoAPI instance = null;
    private final Map<String, ManagedObject> objects = new ConcurrentHashMap<>();
    private final List<TopoActionListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized TopoAPI getInstance() {
        if (instance == null) {
            instance = new TopoAPI();
        }
        return instance;
    }

    public void addTopoActionListener(TopoActionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Adds the object unless one of that name is known already; true when it was added. */
    public boolean addObject(ManagedObject object) {
        if (objects.putIfAbsent(object.getName(), object) != null) {
            return false;
        }
        logger.log(Level.INFO, "Topology: {0} {1} added", new Object[]{object.getType(), object.getName()});
        TopoNotificationEvent event = new TopoNotificationEvent(object);
        for (TopoActionListener listener : listeners) {
            listener.update(event);
        }
        return true;
    }

    public ManagedObject getByName(String name) {
        return objects.get(name);
    }
}
