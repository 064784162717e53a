package com.raltatia.sdk.framework;

/**
 * Transfer size of a throughput test; the configuration gives it as the number of megabytes.
 */
enum TTQoSTestSize {
    ONE_MB(1),
    TWO_MB(2),
    FIVE_MB(5),
    TEN_MB(10),
    TWENTY_MB(20);

    private final int megabytes;

    TTQoSTestSize(int megabytes) {
        this.megabytes = megabytes;
    }

    public int getValue() {
        return megabytes;
    }

    /**
     * An unknown size falls back to the smallest test.
     */
    public static TTQoSTestSize getTestSizeFromInt(int megabytes) {
        for (TTQoSTestSize size : values()) {
            if (size.megabytes == megabytes) {
                return size;
            }
        }
        return ONE_MB;
    }
}
