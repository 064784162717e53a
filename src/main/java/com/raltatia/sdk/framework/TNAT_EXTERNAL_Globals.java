package com.raltatia.sdk.framework;

/**
 * The SDK state flags the public side and the service look at.
 */
class TNAT_EXTERNAL_Globals {

    public static volatile boolean initializationReceiverIsRegistered = false;
    private static volatile boolean initialized = false;
    private static volatile boolean running = false;
    private static volatile boolean androidOStop = false;

    public static boolean isInitialized() { return initialized; }

    public static void setisInitialized(boolean value) { initialized = value; }

    public static boolean isRunning() { return running; }

    public static void setRunning(boolean value) { running = value; }

    public static boolean isAndroidOStopFlag() { return androidOStop; }

    public static void setAndroidOStop(boolean value) { androidOStop = value; }
}
