package com.raltatia.sdk.framework;

/**
 * One row of the video tables: what a video test measured and the quota state after it. Tests
 * played by ExoPlayer (adaptive streams) go to the ABR table with their segment figures.
 */
class TTQoSVideoResult {

    private final boolean abr;
    private String testConfig = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private int testStatus = TTQoSTestStatusEnum.NOT_PERFORMED.getValue();
    private int qosStartId = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int qosEndId = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long startTimestamp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long endTimestamp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int initialBufferInterval = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int firstFrameInterval = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int initializationInterval = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int bufferingInterval = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long playbackStartTimestamp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int playbackDuration = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int testDuration = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int stallCount = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int bufferingCount = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int bufferUnderrunCount = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String bufferUnderrunEvents = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private long bytesTransferred = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private double observedBitrate = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String testServer = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private String playbackErrors = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private long videoCellTotalQuota = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long videoCellRemainingQuota = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long videoWifiTotalQuota = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long videoWifiRemainingQuota = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long videoQuotaStartTimestamp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int codeSegmentCount = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int mediaSegmentCount = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String videoCodeSegment = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private String videoServers = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private int qualityDowngradeCount = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String streamErrors = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private int streamErrorCount = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long initialEstimatedLinkSpeed = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String exoplayerDefaultsSet = T_StaticDefaultValues.getDefaultEmptyArrayString();

    public TTQoSVideoResult(TTQoSVideoConfig videoConfig) {
        this.abr = videoConfig != null && videoConfig.requiresExoPlayer();
    }

    public boolean isABR() {
        return abr;
    }

    public String getTestConfig() { return testConfig; }

    public void setTestConfig(String testConfig) { this.testConfig = testConfig; }

    public int getTestStatus() { return testStatus; }

    public void setTestStatus(int testStatus) { this.testStatus = testStatus; }

    public int getQosStartId() { return qosStartId; }

    public void setQosStartId(int qosStartId) { this.qosStartId = qosStartId; }

    public int getQosEndId() { return qosEndId; }

    public void setQosEndId(int qosEndId) { this.qosEndId = qosEndId; }

    public long getStartTimestamp() { return startTimestamp; }

    public void setStartTimestamp(long startTimestamp) { this.startTimestamp = startTimestamp; }

    public long getEndTimestamp() { return endTimestamp; }

    public void setEndTimestamp(long endTimestamp) { this.endTimestamp = endTimestamp; }

    public int getInitialBufferInterval() { return initialBufferInterval; }

    public void setInitialBufferInterval(int initialBufferInterval) { this.initialBufferInterval = initialBufferInterval; }

    public int getFirstFrameInterval() { return firstFrameInterval; }

    public void setFirstFrameInterval(int firstFrameInterval) { this.firstFrameInterval = firstFrameInterval; }

    public int getInitializationInterval() { return initializationInterval; }

    public void setInitializationInterval(int initializationInterval) { this.initializationInterval = initializationInterval; }

    public int getBufferingInterval() { return bufferingInterval; }

    public void setBufferingInterval(int bufferingInterval) { this.bufferingInterval = bufferingInterval; }

    public long getPlaybackStartTimestamp() { return playbackStartTimestamp; }

    public void setPlaybackStartTimestamp(long playbackStartTimestamp) { this.playbackStartTimestamp = playbackStartTimestamp; }

    public int getPlaybackDuration() { return playbackDuration; }

    public void setPlaybackDuration(int playbackDuration) { this.playbackDuration = playbackDuration; }

    public int getTestDuration() { return testDuration; }

    public void setTestDuration(int testDuration) { this.testDuration = testDuration; }

    public int getStallCount() { return stallCount; }

    public void setStallCount(int stallCount) { this.stallCount = stallCount; }

    public int getBufferingCount() { return bufferingCount; }

    public void setBufferingCount(int bufferingCount) { this.bufferingCount = bufferingCount; }

    public int getBufferUnderrunCount() { return bufferUnderrunCount; }

    public void setBufferUnderrunCount(int bufferUnderrunCount) { this.bufferUnderrunCount = bufferUnderrunCount; }

    public String getBufferUnderrunEvents() { return bufferUnderrunEvents; }

    public void setBufferUnderrunEvents(String bufferUnderrunEvents) { this.bufferUnderrunEvents = bufferUnderrunEvents; }

    public long getBytesTransferred() { return bytesTransferred; }

    public void setBytesTransferred(long bytesTransferred) { this.bytesTransferred = bytesTransferred; }

    public double getObservedBitrate() { return observedBitrate; }

    public void setObservedBitrate(double observedBitrate) { this.observedBitrate = observedBitrate; }

    public String getTestServer() { return testServer; }

    public void setTestServer(String testServer) { this.testServer = testServer; }

    public String getPlaybackErrors() { return playbackErrors; }

    public void setPlaybackErrors(String playbackErrors) { this.playbackErrors = playbackErrors; }

    public long getVideoCellTotalQuota() { return videoCellTotalQuota; }

    public void setVideoCellTotalQuota(long videoCellTotalQuota) { this.videoCellTotalQuota = videoCellTotalQuota; }

    public long getVideoCellRemainingQuota() { return videoCellRemainingQuota; }

    public void setVideoCellRemainingQuota(long videoCellRemainingQuota) { this.videoCellRemainingQuota = videoCellRemainingQuota; }

    public long getVideoWifiTotalQuota() { return videoWifiTotalQuota; }

    public void setVideoWifiTotalQuota(long videoWifiTotalQuota) { this.videoWifiTotalQuota = videoWifiTotalQuota; }

    public long getVideoWifiRemainingQuota() { return videoWifiRemainingQuota; }

    public void setVideoWifiRemainingQuota(long videoWifiRemainingQuota) { this.videoWifiRemainingQuota = videoWifiRemainingQuota; }

    public long getVideoQuotaStartTimestamp() { return videoQuotaStartTimestamp; }

    public void setVideoQuotaStartTimestamp(long videoQuotaStartTimestamp) { this.videoQuotaStartTimestamp = videoQuotaStartTimestamp; }

    public int getCodeSegmentCount() { return codeSegmentCount; }

    public void setCodeSegmentCount(int codeSegmentCount) { this.codeSegmentCount = codeSegmentCount; }

    public int getMediaSegmentCount() { return mediaSegmentCount; }

    public void setMediaSegmentCount(int mediaSegmentCount) { this.mediaSegmentCount = mediaSegmentCount; }

    public String getVideoCodeSegment() { return videoCodeSegment; }

    public void setVideoCodeSegment(String videoCodeSegment) { this.videoCodeSegment = videoCodeSegment; }

    public String getVideoServers() { return videoServers; }

    public void setVideoServers(String videoServers) { this.videoServers = videoServers; }

    public int getQualityDowngradeCount() { return qualityDowngradeCount; }

    public void setQualityDowngradeCount(int qualityDowngradeCount) { this.qualityDowngradeCount = qualityDowngradeCount; }

    public String getStreamErrors() { return streamErrors; }

    public void setStreamErrors(String streamErrors) { this.streamErrors = streamErrors; }

    public int getStreamErrorCount() { return streamErrorCount; }

    public void setStreamErrorCount(int streamErrorCount) { this.streamErrorCount = streamErrorCount; }

    public long getInitialEstimatedLinkSpeed() { return initialEstimatedLinkSpeed; }

    public void setInitialEstimatedLinkSpeed(long initialEstimatedLinkSpeed) { this.initialEstimatedLinkSpeed = initialEstimatedLinkSpeed; }

    public String getExoplayerDefaultsSet() { return exoplayerDefaultsSet; }

    public void setExoplayerDefaultsSet(String exoplayerDefaultsSet) { this.exoplayerDefaultsSet = exoplayerDefaultsSet; }
}
