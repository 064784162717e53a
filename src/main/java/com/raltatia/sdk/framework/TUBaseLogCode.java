package com.raltatia.sdk.framework;

/**
 * Log codes: each level has a low and a high code; the hundreds tell the level apart
 * (error 1xx, warning 2xx, info 3xx, debug 4xx).
 */
class TUBaseLogCode {

    static final class Level {
        final int low;
        final int high;

        Level(int low, int high) {
            this.low = low;
            this.high = high;
        }
    }

    static final Level ERROR = new Level(100, 199);
    static final Level WARNING = new Level(200, 299);
    static final Level INFO = new Level(300, 399);
    static final Level DEBUG = new Level(400, 499);

    static boolean isError(int code) {
        return code >= ERROR.low && code <= ERROR.high;
    }

    static boolean isWarning(int code) {
        return code >= WARNING.low && code <= WARNING.high;
    }

    static boolean isInfo(int code) {
        return code >= INFO.low && code <= INFO.high;
    }
}
