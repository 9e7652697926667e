// Stand-in for the host topology's managed object: anything the host manages, known by name.
package com.adventnet.nms.topodb;

public class ManagedObject {

    private String name;
    private String type;

    public ManagedObject(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
