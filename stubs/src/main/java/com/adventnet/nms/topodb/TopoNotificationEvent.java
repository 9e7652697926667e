// Stand-in for the host topology's change notice: the object as it is now (null when deleted).
package com.adventnet.nms.topodb;

public class TopoNotificationEvent {

    private final ManagedObject newManagedObject;

    public TopoNotificationEvent(ManagedObject newManagedObject) {
        this.newManagedObject = newManagedObject;
    }

    public ManagedObject getNewManagedObject() {
        return newManagedObject;
    }
}
