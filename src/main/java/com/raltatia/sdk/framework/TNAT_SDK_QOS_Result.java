package com.raltatia.sdk.framework;

import android.telephony.ServiceState;

import java.util.List;

/**
 * One row of the QoS table: a passive snapshot of the device and its connection, and for active
 * tests also the throughput, server response and ping results.
 */
class TNAT_SDK_QOS_Result {

    private final boolean activeTest;
    private int connectionID = -1;
    private long qosStartTime = 0;
    private long qoSEndTime = 0;
    private int testTrigger = -1;
    private boolean success = false;
    private String locationArrayString = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private int locationAge = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int locationUpToDate = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int locationAccuracy = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long qoSTxBytes = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long qoSRxBytes = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long qoSTxPackets = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long qoSRxPackets = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long deltaTxBytes = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long deltaRxBytes = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int vpnConnected = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int downLinkBandwidth = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int upLinkBandwidth = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int appState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int appStandByBucket = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long timeSinceLastAppState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private ServiceState deviceServiceState = null;
    private int serviceState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String serviceStateInfo = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private String serviceStateString = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private int lteDuplexMode = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int lteCAState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int nrState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int endcState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int nrFreqRange = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String cellBandwidths = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private String networkRegInfo = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private int cellListSize = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String dnsList = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private int userInteraction = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int dozeMode = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int networkRestrictions = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int callState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int dataDeviceSettings = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int tetheringStatus = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int airplaneMode = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int displayedNetworkType = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int isIgnoringBatteryOptimization = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int[] permissionsGrantedStatus = null;
    private double batteryLevel = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int batteryState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int batteryTemperature = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long memoryFree = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long storageFree = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private double cpuLoad = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long totalCellQuota = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long remainingCellQuota = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long totalWifiQuota = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long remainingWifiQuota = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long quotaStartTime = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long lastConfigTimestamp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long lastDKCheckTimestamp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private float lightReading = -1.0f;
    private int lightSensorAccuracy = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private TUSignalStrength tuSignalStrength = null;
    private List<TUVisibleCellInfo> visibleCells = null;
    private TTQoSSecondaryCellResult secondaryCellResult = null;
    private TTQoSThroughputResult tpResult = new TTQoSThroughputResult();
    private TTQoSServerResponseResult srResult = new TTQoSServerResponseResult();
    private TTQoSPingResult pingResult = new TTQoSPingResult();

    /**
     * @param activeTest true for a row written by an active (throughput/server response) test
     */
    public TNAT_SDK_QOS_Result(boolean activeTest) {
        this.activeTest = activeTest;
    }

    /** 1 for an active test row, 0 for a passive one. */
    public int getActiveTestIndicator() {
        return activeTest ? 1 : 0;
    }

    public int getConnectionID() { return connectionID; }

    public void setConnectionID(int connectionID) { this.connectionID = connectionID; }

    public long getQosStartTime() { return qosStartTime; }

    public void setQosStartTime(long qosStartTime) { this.qosStartTime = qosStartTime; }

    public long getQoSEndTime() { return qoSEndTime; }

    public void setQoSEndTime(long qoSEndTime) { this.qoSEndTime = qoSEndTime; }

    public int getTestTrigger() { return testTrigger; }

    public void setTestTrigger(int testTrigger) { this.testTrigger = testTrigger; }

    public boolean isSuccess() { return success; }

    public void setSuccess(boolean success) { this.success = success; }

    public String getLocationArrayString() { return locationArrayString; }

    public void setLocationArrayString(String locationArrayString) { this.locationArrayString = locationArrayString; }

    public int getLocationAge() { return locationAge; }

    public void setLocationAge(int locationAge) { this.locationAge = locationAge; }

    public int getLocationUpToDate() { return locationUpToDate; }

    public void setLocationUpToDate(int locationUpToDate) { this.locationUpToDate = locationUpToDate; }

    public int getLocationAccuracy() { return locationAccuracy; }

    public void setLocationAccuracy(int locationAccuracy) { this.locationAccuracy = locationAccuracy; }

    public long getQoSTxBytes() { return qoSTxBytes; }

    public void setQoSTxBytes(long qoSTxBytes) { this.qoSTxBytes = qoSTxBytes; }

    public long getQoSRxBytes() { return qoSRxBytes; }

    public void setQoSRxBytes(long qoSRxBytes) { this.qoSRxBytes = qoSRxBytes; }

    public long getQoSTxPackets() { return qoSTxPackets; }

    public void setQoSTxPackets(long qoSTxPackets) { this.qoSTxPackets = qoSTxPackets; }

    public long getQoSRxPackets() { return qoSRxPackets; }

    public void setQoSRxPackets(long qoSRxPackets) { this.qoSRxPackets = qoSRxPackets; }

    public long getDeltaTxBytes() { return deltaTxBytes; }

    public void setDeltaTxBytes(long deltaTxBytes) { this.deltaTxBytes = deltaTxBytes; }

    public long getDeltaRxBytes() { return deltaRxBytes; }

    public void setDeltaRxBytes(long deltaRxBytes) { this.deltaRxBytes = deltaRxBytes; }

    public int getVpnConnected() { return vpnConnected; }

    public void setVpnConnected(int vpnConnected) { this.vpnConnected = vpnConnected; }

    public int getDownLinkBandwidth() { return downLinkBandwidth; }

    public void setDownLinkBandwidth(int downLinkBandwidth) { this.downLinkBandwidth = downLinkBandwidth; }

    public int getUpLinkBandwidth() { return upLinkBandwidth; }

    public void setUpLinkBandwidth(int upLinkBandwidth) { this.upLinkBandwidth = upLinkBandwidth; }

    public int getAppState() { return appState; }

    public void setAppState(int appState) { this.appState = appState; }

    public int getAppStandByBucket() { return appStandByBucket; }

    public void setAppStandByBucket(int appStandByBucket) { this.appStandByBucket = appStandByBucket; }

    public long getTimeSinceLastAppState() { return timeSinceLastAppState; }

    public void setTimeSinceLastAppState(long timeSinceLastAppState) { this.timeSinceLastAppState = timeSinceLastAppState; }

    public ServiceState getDeviceServiceState() { return deviceServiceState; }

    public void setDeviceServiceState(ServiceState deviceServiceState) { this.deviceServiceState = deviceServiceState; }

    public int getServiceState() { return serviceState; }

    public void setServiceState(int serviceState) { this.serviceState = serviceState; }

    public String getServiceStateInfo() { return serviceStateInfo; }

    public void setServiceStateInfo(String serviceStateInfo) { this.serviceStateInfo = serviceStateInfo; }

    public String getServiceStateString() { return serviceStateString; }

    public void setServiceStateString(String serviceStateString) { this.serviceStateString = serviceStateString; }

    public int getLteDuplexMode() { return lteDuplexMode; }

    public void setLteDuplexMode(int lteDuplexMode) { this.lteDuplexMode = lteDuplexMode; }

    public int getLteCAState() { return lteCAState; }

    public void setLteCAState(int lteCAState) { this.lteCAState = lteCAState; }

    public int getNrState() { return nrState; }

    public void setNrState(int nrState) { this.nrState = nrState; }

    public int getEndcState() { return endcState; }

    public void setEndcState(int endcState) { this.endcState = endcState; }

    public int getNrFreqRange() { return nrFreqRange; }

    public void setNrFreqRange(int nrFreqRange) { this.nrFreqRange = nrFreqRange; }

    public String getCellBandwidths() { return cellBandwidths; }

    public void setCellBandwidths(String cellBandwidths) { this.cellBandwidths = cellBandwidths; }

    public String getNetworkRegInfo() { return networkRegInfo; }

    public void setNetworkRegInfo(String networkRegInfo) { this.networkRegInfo = networkRegInfo; }

    public int getCellListSize() { return cellListSize; }

    public void setCellListSize(int cellListSize) { this.cellListSize = cellListSize; }

    public String getDnsList() { return dnsList; }

    public void setDnsList(String dnsList) { this.dnsList = dnsList; }

    public int getUserInteraction() { return userInteraction; }

    public void setUserInteraction(int userInteraction) { this.userInteraction = userInteraction; }

    public int getDozeMode() { return dozeMode; }

    public void setDozeMode(int dozeMode) { this.dozeMode = dozeMode; }

    public int getNetworkRestrictions() { return networkRestrictions; }

    public void setNetworkRestrictions(int networkRestrictions) { this.networkRestrictions = networkRestrictions; }

    public int getCallState() { return callState; }

    public void setCallState(int callState) { this.callState = callState; }

    public int getDataDeviceSettings() { return dataDeviceSettings; }

    public void setDataDeviceSettings(int dataDeviceSettings) { this.dataDeviceSettings = dataDeviceSettings; }

    public int getTetheringStatus() { return tetheringStatus; }

    public void setTetheringStatus(int tetheringStatus) { this.tetheringStatus = tetheringStatus; }

    public int getAirplaneMode() { return airplaneMode; }

    public void setAirplaneMode(int airplaneMode) { this.airplaneMode = airplaneMode; }

    public int getDisplayedNetworkType() { return displayedNetworkType; }

    public void setDisplayedNetworkType(int displayedNetworkType) { this.displayedNetworkType = displayedNetworkType; }

    public int getIsIgnoringBatteryOptimization() { return isIgnoringBatteryOptimization; }

    public void setIsIgnoringBatteryOptimization(int isIgnoringBatteryOptimization) { this.isIgnoringBatteryOptimization = isIgnoringBatteryOptimization; }

    public int[] getPermissionsGrantedStatus() { return permissionsGrantedStatus; }

    public void setPermissionsGrantedStatus(int[] permissionsGrantedStatus) { this.permissionsGrantedStatus = permissionsGrantedStatus; }

    public double getBatteryLevel() { return batteryLevel; }

    public void setBatteryLevel(double batteryLevel) { this.batteryLevel = batteryLevel; }

    public int getBatteryState() { return batteryState; }

    public void setBatteryState(int batteryState) { this.batteryState = batteryState; }

    public int getBatteryTemperature() { return batteryTemperature; }

    public void setBatteryTemperature(int batteryTemperature) { this.batteryTemperature = batteryTemperature; }

    public long getMemoryFree() { return memoryFree; }

    public void setMemoryFree(long memoryFree) { this.memoryFree = memoryFree; }

    public long getStorageFree() { return storageFree; }

    public void setStorageFree(long storageFree) { this.storageFree = storageFree; }

    public double getCpuLoad() { return cpuLoad; }

    public void setCpuLoad(double cpuLoad) { this.cpuLoad = cpuLoad; }

    public long getTotalCellQuota() { return totalCellQuota; }

    public void setTotalCellQuota(long totalCellQuota) { this.totalCellQuota = totalCellQuota; }

    public long getRemainingCellQuota() { return remainingCellQuota; }

    public void setRemainingCellQuota(long remainingCellQuota) { this.remainingCellQuota = remainingCellQuota; }

    public long getTotalWifiQuota() { return totalWifiQuota; }

    public void setTotalWifiQuota(long totalWifiQuota) { this.totalWifiQuota = totalWifiQuota; }

    public long getRemainingWifiQuota() { return remainingWifiQuota; }

    public void setRemainingWifiQuota(long remainingWifiQuota) { this.remainingWifiQuota = remainingWifiQuota; }

    public long getQuotaStartTime() { return quotaStartTime; }

    public void setQuotaStartTime(long quotaStartTime) { this.quotaStartTime = quotaStartTime; }

    public long getLastConfigTimestamp() { return lastConfigTimestamp; }

    public void setLastConfigTimestamp(long lastConfigTimestamp) { this.lastConfigTimestamp = lastConfigTimestamp; }

    public long getLastDKCheckTimestamp() { return lastDKCheckTimestamp; }

    public void setLastDKCheckTimestamp(long lastDKCheckTimestamp) { this.lastDKCheckTimestamp = lastDKCheckTimestamp; }

    public float getLightReading() { return lightReading; }

    public void setLightReading(float lightReading) { this.lightReading = lightReading; }

    public int getLightSensorAccuracy() { return lightSensorAccuracy; }

    public void setLightSensorAccuracy(int lightSensorAccuracy) { this.lightSensorAccuracy = lightSensorAccuracy; }

    public TUSignalStrength getTuSignalStrength() { return tuSignalStrength; }

    public void setTuSignalStrength(TUSignalStrength tuSignalStrength) { this.tuSignalStrength = tuSignalStrength; }

    public List<TUVisibleCellInfo> getVisibleCells() { return visibleCells; }

    public void setVisibleCells(List<TUVisibleCellInfo> visibleCells) { this.visibleCells = visibleCells; }

    public TTQoSSecondaryCellResult getSecondaryCellResult() { return secondaryCellResult; }

    public void setSecondaryCellResult(TTQoSSecondaryCellResult secondaryCellResult) { this.secondaryCellResult = secondaryCellResult; }

    public TTQoSThroughputResult getTpResult() { return tpResult; }

    public void setTpResult(TTQoSThroughputResult tpResult) { this.tpResult = tpResult; }

    public TTQoSServerResponseResult getSrResult() { return srResult; }

    public void setSrResult(TTQoSServerResponseResult srResult) { this.srResult = srResult; }

    public TTQoSPingResult getPingResult() { return pingResult; }

    public void setPingResult(TTQoSPingResult pingResult) { this.pingResult = pingResult; }
}
