package com.raltatia.sdk.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * The ping and traceroute settings of one active test, taken from the configuration snapshot.
 */
class TTQOSICMPConfig {

    private final boolean icmpEnabled;
    private final boolean tracerouteEnabled;
    private final String serverURL;
    private final List<String> serverURLList;
    private final int numberOfTests;
    private final int packetSize;
    private final int interval;
    private final String extraPingArgument;
    private final int tracerouteMaxHopCount;
    private final int tracerouteNodeTimeout;
    private final int tracerouteTestPeriod;
    private final int tracerouteTestTimeout;
    private final int tracerouteTestCount;
    private final int tracerouteFirstCellularHop;
    private final int tracerouteFirstWiFiHop;
    private final String ipv4Mask;
    private final String ipv6Mask;
    private final int ipMaskHopCount;

    public TTQOSICMPConfig(TNAT_SDK_ConfigurationContainer configuration) {
        icmpEnabled = configuration.icmpEnabled;
        tracerouteEnabled = configuration.enableTracerouteWithServerResponseTest;
        serverURL = configuration.icmptTestUrl;
        serverURLList = configuration.icmpServerList == null ? new ArrayList<String>() : configuration.icmpServerList;
        numberOfTests = configuration.icmpTestCount;
        packetSize = configuration.icmpTestSize;
        interval = configuration.icmpTestPeriod;
        extraPingArgument = configuration.icmpTestArguments == null ? "" : configuration.icmpTestArguments;
        tracerouteMaxHopCount = configuration.icmpTracerouteMaxHopCount;
        tracerouteNodeTimeout = configuration.icmpTracerouteNodeTimeout;
        tracerouteTestPeriod = configuration.icmpTracerouteTestPeriod;
        tracerouteTestTimeout = configuration.icmpTracerouteTestTimeout;
        tracerouteTestCount = configuration.icmpTracerouteTestCount;
        tracerouteFirstCellularHop = configuration.icmpTracerouteFirstCellularHop;
        tracerouteFirstWiFiHop = configuration.icmpTracerouteFirstWiFiHop;
        ipv4Mask = configuration.icmpTracerouteIPv4Mask;
        ipv6Mask = configuration.icmpTracerouteIPv6Mask;
        ipMaskHopCount = configuration.icmpTracerouteIPMaskCount;
    }

    public boolean isIcmpEnabled() { return icmpEnabled; }

    public boolean isTracerouteEnabled() { return tracerouteEnabled; }

    public String getServerURL() { return serverURL; }

    public List<String> getServerURLList() { return serverURLList; }

    public int getNumberOfTests() { return numberOfTests; }

    public int getPacketSize() { return packetSize; }

    /** Milliseconds between two pings. */
    public int getInterval() { return interval; }

    public double getIntervalInSeconds() { return interval / 1000.0; }

    public String getExtraPingArgument() { return extraPingArgument; }

    public int getTracerouteMaxHopCount() { return tracerouteMaxHopCount; }

    public int getTracerouteNodeTimeoutSeconds() { return tracerouteNodeTimeout; }

    public int getTracerouteTestPeriodMillis() { return tracerouteTestPeriod; }

    public double getTracerouteIntervalInSeconds() { return tracerouteTestPeriod / 1000.0; }

    /** The traceroute timeout is configured in seconds. */
    public long getTracerouteTestTimeoutMillis() { return tracerouteTestTimeout * 1000L; }

    public int getIcmpTracerouteTestCount() { return tracerouteTestCount; }

    public int getTracerouteFirstCellularHop() { return tracerouteFirstCellularHop; }

    public int getTracerouteFirstWiFiHop() { return tracerouteFirstWiFiHop; }

    public String getIcmpTracerouteIPv4Mask() { return ipv4Mask; }

    public String getIcmpTracerouteIPv6Mask() { return ipv6Mask; }

    public int getIcmpTracerouteIPMaskHopCount() { return ipMaskHopCount; }
}
