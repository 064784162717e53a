package com.raltatia.sdk.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of the download and upload parts of a throughput test. Throughputs are in kbps and are
 * computed from the bytes counted during the transfer and its duration.
 */
class TTQoSThroughputResult {

    private int downloadTPStatus;
    private int uploadTPStatus;
    private long downloadBytesExpected;
    private long uploadBytesExpected;
    private long downloadBytes = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long uploadBytes = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long downloadDuration = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long uploadDuration = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private double downloadThroughput = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private double uploadThroughput = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int[] monitorCollectionRate = new int[]{0, 0};
    private final List<Double> downloadSamples = new ArrayList<>();
    private final List<Double> uploadSamples = new ArrayList<>();
    private boolean success = false;
    private boolean cancelled = false;

    /** A test that was not performed (passive rows). */
    public TTQoSThroughputResult() {
        this(TTQoSTestStatusEnum.NOT_PERFORMED.getValue(), T_StaticDefaultValues.getDefaultTestNotPerformedCode(),
                T_StaticDefaultValues.getDefaultTestNotPerformedCode());
    }

    public TTQoSThroughputResult(int status, long downloadBytesExpected, long uploadBytesExpected) {
        this.downloadTPStatus = status;
        this.uploadTPStatus = status;
        this.downloadBytesExpected = downloadBytesExpected;
        this.uploadBytesExpected = uploadBytesExpected;
    }

    /** Stores what one direction measured; the throughput is bytes * 8 / milliseconds (kbps). */
    void setDownloadMeasurement(long bytes, long durationMillis) {
        downloadBytes = bytes;
        downloadDuration = durationMillis;
        downloadThroughput = durationMillis > 0 ? (bytes * 8.0) / durationMillis : T_StaticDefaultValues.getDefaultErrorCode();
    }

    void setUploadMeasurement(long bytes, long durationMillis) {
        uploadBytes = bytes;
        uploadDuration = durationMillis;
        uploadThroughput = durationMillis > 0 ? (bytes * 8.0) / durationMillis : T_StaticDefaultValues.getDefaultErrorCode();
    }

    void addSample(boolean download, double kbps) {
        (download ? downloadSamples : uploadSamples).add(kbps);
    }

    public int getDownloadTPStatus() { return downloadTPStatus; }

    public void setDownloadTPStatus(int status) { this.downloadTPStatus = status; }

    public int getUploadTPStatus() { return uploadTPStatus; }

    public void setUploadTPStatus(int status) { this.uploadTPStatus = status; }

    public void setUploadTestNotPerformed() {
        uploadBytes = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        uploadDuration = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        uploadThroughput = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    }

    public int[] getMonitorCollectionRate() { return monitorCollectionRate; }

    public void setMonitorCollectionRate(int[] rates) { this.monitorCollectionRate = rates; }

    public String getDownloadSamples() { return downloadSamples.toString(); }

    public String getUploadSamples() { return uploadSamples.toString(); }

    public long getDownloadBytesExpected() { return downloadBytesExpected; }

    public long getUploadBytesExpected() { return uploadBytesExpected; }

    public long getDownloadBytes() { return downloadBytes; }

    public long getUploadBytes() { return uploadBytes; }

    public long getDownloadDuration() { return downloadDuration; }

    public long getUploadDuration() { return uploadDuration; }

    public double getDownloadThroughput() { return downloadThroughput; }

    public double getUploadThroughput() { return uploadThroughput; }

    public boolean isSuccess() { return success; }

    public void setSuccess(boolean success) { this.success = success; }

    public boolean isCancelled() { return cancelled; }

    void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

    public boolean wasThroughputExecuted() {
        return downloadTPStatus != TTQoSTestStatusEnum.NOT_PERFORMED.getValue();
    }
}
