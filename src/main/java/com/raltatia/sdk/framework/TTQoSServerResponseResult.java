package com.raltatia.sdk.framework;

import java.util.Arrays;

/**
 * Outcome of the UDP echo (server response) test: latency and jitter in ms, loss counts.
 */
class TTQoSServerResponseResult {

    private final int packetsRequested;
    private final int packetSize;
    private final int packetDelay;
    private final String serverUrl;
    private int serverResponseStatus;
    private boolean success = false;
    private boolean cancelled = false;
    private double avgLat = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private double minLat = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private double maxLat = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private double avgJitt = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private double minJitt = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private double maxJitt = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int packetsSent = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int packetsLost = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private double packetsLostPercent = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int packetsDiscarded = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private double packetsDiscardPercent = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int srDNS = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String srHostIP = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private String udpPacketArray = T_StaticDefaultValues.getDefaultEmptyArrayString();

    /** A test that was not performed (passive rows). */
    public TTQoSServerResponseResult() {
        this(T_StaticDefaultValues.getDefaultTestNotPerformedCode(), T_StaticDefaultValues.getDefaultTestNotPerformedCode(),
                T_StaticDefaultValues.getDefaultTestNotPerformedCode(), T_StaticDefaultValues.getDefaultTestNotPerformedCodeString(),
                TTQoSTestStatusEnum.NOT_PERFORMED.getValue());
    }

    public TTQoSServerResponseResult(int packetsRequested, int packetSize, int packetDelay, String serverUrl, int status) {
        this.packetsRequested = packetsRequested;
        this.packetSize = packetSize;
        this.packetDelay = packetDelay;
        this.serverUrl = serverUrl;
        this.serverResponseStatus = status;
    }

    /**
     * Keeps the raw exchange when the diagnostics ask for it: for each reply its packet number and
     * round trip in microseconds.
     */
    public void setUdpPacketArray(int packetsSent, long[] sendTimes, long[] receiveTimes, int[] packetNumbers) {
        if (!T_StaticDefaultValues.getReportRawUDP() || receiveTimes == null || packetNumbers == null) {
            return;
        }
        long[][] pairs = new long[Math.min(receiveTimes.length, packetNumbers.length)][];
        for (int i = 0; i < pairs.length; i++) {
            int number = packetNumbers[i];
            long roundTrip = number < sendTimes.length && number < packetsSent ? (receiveTimes[i] - sendTimes[number]) / 1000 : T_StaticDefaultValues.getDefaultErrorCode();
            pairs[i] = new long[]{number, roundTrip};
        }
        udpPacketArray = Arrays.deepToString(pairs).replace(" ", "");
    }

    public int getPacketsRequested() { return packetsRequested; }

    public int getPacketSize() { return packetSize; }

    public int getPacketDelay() { return packetDelay; }

    public String getServerUrl() { return serverUrl; }

    public int getServerResponseStatus() { return serverResponseStatus; }

    public void setServerResponseStatus(int status) { this.serverResponseStatus = status; }

    public boolean isSuccess() { return success; }

    public void setSuccess(boolean success) { this.success = success; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

    public double getAvgLat() { return avgLat; }

    public void setAvgLat(double v) { avgLat = v; }

    public double getMinLat() { return minLat; }

    public void setMinLat(double v) { minLat = v; }

    public double getMaxLat() { return maxLat; }

    public void setMaxLat(double v) { maxLat = v; }

    public double getAvgJitt() { return avgJitt; }

    public void setAvgJitt(double v) { avgJitt = v; }

    public double getMinJitt() { return minJitt; }

    public void setMinJitt(double v) { minJitt = v; }

    public double getMaxJitt() { return maxJitt; }

    public void setMaxJitt(double v) { maxJitt = v; }

    public int getPacketsSent() { return packetsSent; }

    public void setPacketsSent(int v) { packetsSent = v; }

    public int getPacketsLost() { return packetsLost; }

    public void setPacketsLost(int v) { packetsLost = v; }

    public double getPacketsLostPercent() { return packetsLostPercent; }

    public void setPacketsLostPercent(double v) { packetsLostPercent = v; }

    public int getPacketsDiscarded() { return packetsDiscarded; }

    public void setPacketsDiscarded(int v) { packetsDiscarded = v; }

    public double getPacketsDiscardPercent() { return packetsDiscardPercent; }

    public void setPacketsDiscardPercent(double v) { packetsDiscardPercent = v; }

    public int getSrDNS() { return srDNS; }

    public void setSrDNS(int v) { srDNS = v; }

    public String getSrHostIP() { return srHostIP; }

    public void setSrHostIP(String v) { srHostIP = v; }

    public String getUdpPacketArray() { return udpPacketArray; }
}
