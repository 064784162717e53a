package com.raltatia.sdk.framework;

/**
 * Holds the flag that makes running active tests give up (SDK stop, export, connection change).
 */
class TTQoSTestConfiguration {

    private static volatile boolean stopRunningTestsFlag = false;

    public static boolean isStopRunningTestsFlag() {
        return stopRunningTestsFlag;
    }

    public static void setStopRunningTestsFlag(boolean stop) {
        stopRunningTestsFlag = stop;
    }
}
