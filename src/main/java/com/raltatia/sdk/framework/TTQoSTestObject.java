package com.raltatia.sdk.framework;

/**
 * Byte counts of one throughput test; the download URL is completed with the number of bytes to
 * fetch.
 */
class TTQoSTestObject {

    private static final long BYTES_PER_MB = 1024L * 1024L;
    private final long bytes;

    public TTQoSTestObject(TTQoSTestSize testSize) {
        this.bytes = (testSize == null ? TTQoSTestSize.ONE_MB : testSize).getValue() * BYTES_PER_MB;
    }

    public long getBytes2Download() {
        return bytes;
    }

    public long getUploadBytes2Send() {
        return bytes;
    }

    public String getDownloadURLSize() {
        return String.valueOf(bytes);
    }
}
