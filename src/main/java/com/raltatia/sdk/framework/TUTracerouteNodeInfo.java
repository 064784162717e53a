package com.raltatia.sdk.framework;

import java.util.Locale;

/**
 * One hop of a traceroute: the address that answered at that TTL and its round trip.
 */
class TUTracerouteNodeInfo {

    private final int hop;
    private final String ipAddress;
    private final double latency;
    private final boolean lastNode;

    public TUTracerouteNodeInfo(int hop, String ipAddress, double latency, boolean lastNode) {
        this.hop = hop;
        this.ipAddress = ipAddress;
        this.latency = latency;
        this.lastNode = lastNode;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public boolean isLastNode() {
        return lastNode;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "[%d,%s,%.3f]", hop, ipAddress, latency);
    }
}
