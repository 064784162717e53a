package com.raltatia.sdk.framework;

/**
 * Outcome of the ICMP ping test and the settings of the traceroute that may follow it.
 */
class TTQoSPingResult {

    private final int icmpPacketCount;
    private final int icmpPacketSize;
    private final int icmpInterval;
    private final String icmpExtraArgument;
    private int icmpTestStatus = TTQoSTestStatusEnum.NOT_PERFORMED.getValue();
    private String icmpServerUrl = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private String icmpServerIP = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private double icmpLatencyMin = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private double icmpLatencyAvg = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private double icmpLatencyMax = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int icmpTtl = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int icmpBytesSent = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int icmpPacketSent = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int icmpPacketLost = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int icmpPacketLostPercentage = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int tracerouteStatus = TTQoSTestStatusEnum.NOT_PERFORMED.getValue();
    private int tracerouteInterval = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int tracerouteNodeTimeout = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int tracerouteMaxTTL = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int traceroutePacketCount = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int tracerouteFirstHop = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String tracerouteIPMask = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private int tracerouteIPMaskHopCount = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

    /** A test that was not performed. */
    public TTQoSPingResult() {
        this(T_StaticDefaultValues.getDefaultTestNotPerformedCode(), T_StaticDefaultValues.getDefaultTestNotPerformedCode(),
                T_StaticDefaultValues.getDefaultTestNotPerformedCode(), T_StaticDefaultValues.getDefaultTestNotPerformedCodeString());
    }

    public TTQoSPingResult(int icmpPacketCount, int icmpPacketSize, int icmpInterval, String icmpExtraArgument) {
        this.icmpPacketCount = icmpPacketCount;
        this.icmpPacketSize = icmpPacketSize;
        this.icmpInterval = icmpInterval;
        this.icmpExtraArgument = icmpExtraArgument;
    }

    public boolean isSuccess() { return icmpTestStatus == TTQoSTestStatusEnum.COMPLETED.getValue(); }

    public int getIcmpPacketCount() { return icmpPacketCount; }

    public int getIcmpPacketSize() { return icmpPacketSize; }

    public int getIcmpInterval() { return icmpInterval; }

    public String getIcmpExtraArgument() { return icmpExtraArgument; }

    public int getIcmpTestStatus() { return icmpTestStatus; }

    public void setIcmpTestStatus(int v) { icmpTestStatus = v; }

    public String getIcmpServerUrl() { return icmpServerUrl; }

    public void setIcmpServerUrl(String v) { icmpServerUrl = v; }

    public String getIcmpServerIP() { return icmpServerIP; }

    public void setIcmpServerIP(String v) { icmpServerIP = v; }

    public double getIcmpLatencyMin() { return icmpLatencyMin; }

    public void setIcmpLatencyMin(double v) { icmpLatencyMin = v; }

    public double getIcmpLatencyAvg() { return icmpLatencyAvg; }

    public void setIcmpLatencyAvg(double v) { icmpLatencyAvg = v; }

    public double getIcmpLatencyMax() { return icmpLatencyMax; }

    public void setIcmpLatencyMax(double v) { icmpLatencyMax = v; }

    public int getIcmpTtl() { return icmpTtl; }

    public void setIcmpTtl(int v) { icmpTtl = v; }

    public int getIcmpBytesSent() { return icmpBytesSent; }

    public void setIcmpBytesSent(int v) { icmpBytesSent = v; }

    public int getIcmpPacketSent() { return icmpPacketSent; }

    public void setIcmpPacketSent(int v) { icmpPacketSent = v; }

    public int getIcmpPacketLost() { return icmpPacketLost; }

    public void setIcmpPacketLost(int v) { icmpPacketLost = v; }

    public int getIcmpPacketLostPercentage() { return icmpPacketLostPercentage; }

    public void setIcmpPacketLostPercentage(int v) { icmpPacketLostPercentage = v; }

    public int getTracerouteStatus() { return tracerouteStatus; }

    public void setTracerouteStatus(int v) { tracerouteStatus = v; }

    public int getTracerouteInterval() { return tracerouteInterval; }

    public void setTracerouteInterval(int v) { tracerouteInterval = v; }

    public int getTracerouteNodeTimeout() { return tracerouteNodeTimeout; }

    public void setTracerouteNodeTimeout(int v) { tracerouteNodeTimeout = v; }

    public int getTracerouteMaxTTL() { return tracerouteMaxTTL; }

    public void setTracerouteMaxTTL(int v) { tracerouteMaxTTL = v; }

    public int getTraceroutePacketCount() { return traceroutePacketCount; }

    public void setTraceroutePacketCount(int v) { traceroutePacketCount = v; }

    public int getTracerouteFirstHop() { return tracerouteFirstHop; }

    public void setTracerouteFirstHop(int v) { tracerouteFirstHop = v; }

    public String getTracerouteIPMask() { return tracerouteIPMask; }

    public void setTracerouteIPMask(String v) { tracerouteIPMask = v; }

    public int getTracerouteIPMaskHopCount() { return tracerouteIPMaskHopCount; }

    public void setTracerouteIPMaskHopCount(int v) { tracerouteIPMaskHopCount = v; }
}
