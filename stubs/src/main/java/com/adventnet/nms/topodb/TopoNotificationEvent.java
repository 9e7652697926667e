// Stand-in for the host topology's change notice: the object as it was (null when added) and as
// it is now (null when deleted).
package com.adventnet.nms.topodb;

public class TopoNotificationEvent {

    private final ManagedObject oldManagedObject;
    private final ManagedObject newManagedObject;

    public TopoNotificationEvent(ManagedObject oldManagedObject, ManagedObject newManagedObject) {
        this.oldManagedObject = oldManagedObject;
        this.newManagedObject = newManagedObject;
    }

    public ManagedObject getOldManagedObject() {
        return oldManagedObject;
    }

    public ManagedObject getNewManagedObject() {
        return newManagedObject;
    }
}
