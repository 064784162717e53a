package com.raltatia.sdk.framework;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One throughput/server-response test as the configuration describes it: the filters that decide
 * where it may run and the parameters it runs with.
 */
class TTQoSDynamicTestContainer {

    private final ArrayList<String> mccmncTestFilter;
    private final ArrayList<String> mccCountryTestFilter;
    private final ArrayList<String> ssidTestFilter;
    private final ArrayList<Double[]> locationFilter;
    private final ArrayList<Integer> networkTypeFilter;
    private final TTQoSTestSize throughputTestSize;
    private final int throughputTestDownloadTimeout;
    private final int throughputTestUploadTimeout;
    private final long minThroughputTestDelta;
    private final long monthlyQuota;
    private final String uniqueId;
    private final JSONObject qtServers;
    private final String downloadThroughputURL;
    private final String uploadThroughputURL;
    private final String uploadHttpMethod;
    private final String qosServerResponseTestUrl;
    private final int serverResponseTestPacketSize;
    private final int numberOfServerResponseTestPackets;
    private final int serverResponseTestTimeout;
    private final int serverResponsePacketDelay;
    private final int dlTpPostDelay;
    private final int ulTpPostDelay;
    private final int srPostDelay;
    private final int uploadThroughputTestURLSuffixRange;
    private final int downloadMonitorCollectionRate;
    private final int uploadMonitorCollectionRate;
    private TTQOSICMPConfig icmpConfig;

    @SuppressWarnings("unchecked")
    public TTQoSDynamicTestContainer(ArrayList<String> mccmncTestFilter, ArrayList<String> mccCountryTestFilter,
                                     ArrayList<String> ssidTestFilter, ArrayList locationFilter,
                                     ArrayList<Integer> networkTypeFilter, TTQoSTestSize throughputTestSize,
                                     int throughputTestDownloadTimeout, int throughputTestUploadTimeout,
                                     long minThroughputTestDelta, long monthlyQuota, String uniqueId,
                                     JSONObject qtServers, String downloadThroughputURL, String uploadThroughputURL,
                                     String uploadHttpMethod, String qosServerResponseTestUrl,
                                     int serverResponseTestPacketSize, int numberOfServerResponseTestPackets,
                                     int serverResponseTestTimeout, int serverResponsePacketDelay,
                                     int dlTpPostDelay, int ulTpPostDelay, int srPostDelay,
                                     int uploadThroughputTestURLSuffixRange, int downloadMonitorCollectionRate,
                                     int uploadMonitorCollectionRate) {
        this.mccmncTestFilter = mccmncTestFilter;
        this.mccCountryTestFilter = mccCountryTestFilter;
        this.ssidTestFilter = ssidTestFilter;
        this.locationFilter = (ArrayList<Double[]>) locationFilter;
        this.networkTypeFilter = networkTypeFilter;
        this.throughputTestSize = throughputTestSize;
        this.throughputTestDownloadTimeout = throughputTestDownloadTimeout;
        this.throughputTestUploadTimeout = throughputTestUploadTimeout;
        this.minThroughputTestDelta = minThroughputTestDelta;
        this.monthlyQuota = monthlyQuota;
        this.uniqueId = uniqueId;
        this.qtServers = qtServers;
        this.downloadThroughputURL = downloadThroughputURL;
        this.uploadThroughputURL = uploadThroughputURL;
        this.uploadHttpMethod = uploadHttpMethod;
        this.qosServerResponseTestUrl = qosServerResponseTestUrl;
        this.serverResponseTestPacketSize = serverResponseTestPacketSize;
        this.numberOfServerResponseTestPackets = numberOfServerResponseTestPackets;
        this.serverResponseTestTimeout = serverResponseTestTimeout;
        this.serverResponsePacketDelay = serverResponsePacketDelay;
        this.dlTpPostDelay = dlTpPostDelay;
        this.ulTpPostDelay = ulTpPostDelay;
        this.srPostDelay = srPostDelay;
        this.uploadThroughputTestURLSuffixRange = uploadThroughputTestURLSuffixRange;
        this.downloadMonitorCollectionRate = downloadMonitorCollectionRate;
        this.uploadMonitorCollectionRate = uploadMonitorCollectionRate;
    }

    public ArrayList<String> getMccmncTestFilter() { return mccmncTestFilter; }

    public ArrayList<String> getMccCountryTestFilter() { return mccCountryTestFilter; }

    public ArrayList<String> getSsidTestFilter() { return ssidTestFilter; }

    public ArrayList<Double[]> getLocationFilter() { return locationFilter; }

    public ArrayList<Integer> getNetworkTypeFilter() { return networkTypeFilter; }

    public TTQoSTestSize getThroughputTestSize() { return throughputTestSize; }

    /** Seconds. */
    public int getThroughputTestDownloadTimeout() { return throughputTestDownloadTimeout; }

    /** Seconds. */
    public int getThroughputTestUploadTimeout() { return throughputTestUploadTimeout; }

    /** Seconds between two runs of this test. */
    public long getMinThroughputTestDelta() { return minThroughputTestDelta; }

    /** Megabytes per month this test may use; 0 or less means no limit. */
    public long getMonthlyQuota() { return monthlyQuota; }

    public String getUniqueId() { return uniqueId; }

    public JSONObject getQtServers() { return qtServers; }

    public String getDownloadThroughputURL() { return downloadThroughputURL; }

    public String getUploadThroughputURL() { return uploadThroughputURL; }

    public String getUploadHttpMethod() { return uploadHttpMethod; }

    public String getQosServerResponseTestUrl() { return qosServerResponseTestUrl; }

    public int getServerResponseTestPacketSize() { return serverResponseTestPacketSize; }

    public int getNumberOfServerResponseTestPackets() { return numberOfServerResponseTestPackets; }

    /** Seconds. */
    public int getServerResponseTestTimeout() { return serverResponseTestTimeout; }

    /** Milliseconds between two UDP packets. */
    public int getServerResponsePacketDelay() { return serverResponsePacketDelay; }

    /** Milliseconds to wait after the download. */
    public int getDlTpPostDelay() { return dlTpPostDelay; }

    /** Milliseconds to wait after the upload. */
    public int getUlTpPostDelay() { return ulTpPostDelay; }

    /** Milliseconds to wait after the server response test. */
    public int getSrPostDelay() { return srPostDelay; }

    public int getUploadThroughputTestURLSuffixRange() { return uploadThroughputTestURLSuffixRange; }

    /** Milliseconds between two throughput samples during the download; 0 takes none. */
    public int getDownloadMonitorCollectionRate() { return downloadMonitorCollectionRate; }

    public int getUploadMonitorCollectionRate() { return uploadMonitorCollectionRate; }

    /**
     * A test without a size runs for its whole timeout instead of stopping after a fixed number of
     * bytes.
     */
    public boolean isContinuousTest() { return throughputTestSize == null; }

    public TTQOSICMPConfig getIcmpConfig() { return icmpConfig; }

    public void setIcmpConfig(TTQOSICMPConfig icmpConfig) { this.icmpConfig = icmpConfig; }
}
