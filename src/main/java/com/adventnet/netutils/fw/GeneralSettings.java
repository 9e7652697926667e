package com.adventnet.netutils.fw;

/**
 * A user's general settings: the ICMP echo parameters used when checking whether a host is alive.
 * Kept per user in the table GeneralSettings (see NetUtilsUserHistory).
 */
public class GeneralSettings {

    public static final int DEFAULT_PING_COUNT = 1;
    public static final int DEFAULT_PACKET_SIZE = 56;
    public static final int DEFAULT_TIME_TO_LIVE = 255;

    private final int icmpPingCount;
    private final int icmpPacketSize;
    private final int icmpTimeToLive;

    public GeneralSettings(int icmpPingCount, int icmpPacketSize, int icmpTimeToLive) {
        this.icmpPingCount = icmpPingCount;
        this.icmpPacketSize = icmpPacketSize;
        this.icmpTimeToLive = icmpTimeToLive;
    }

    public int getICMPPingCount() {
        return icmpPingCount;
    }

    public int getICMPPacketSize() {
        return icmpPacketSize;
    }

    public int getICMPTimeToLive() {
        return icmpTimeToLive;
    }
}
