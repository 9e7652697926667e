// Stand-in for the host topology's network object: a discovered network by address and mask.
package com.adventnet.nms.topodb;

public class Network extends ManagedObject {

    private String ipAddress;
    private String netmask;

    public Network(String ipAddress, String netmask) {
        super(ipAddress, "Network");
        this.ipAddress = ipAddress;
        this.netmask = netmask;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getNetmask() {
        return netmask;
    }
}
