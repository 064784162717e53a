package com.raltatia.sdk.framework;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's own thread for its lifecycle work (initialization, start, stop, timers).
 */
class TNAT_SDK_HandlerThread {

    private static HandlerThread thread;
    private static Handler handler;

    public static synchronized Handler getMainSDKHandler() {
        if (handler == null) {
            thread = new HandlerThread("TNAT_SDK_HT");
            thread.setUncaughtExceptionHandler(TNAT_SDK_UncaughtExceptionHandler.getInstance());
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static Looper getMainSDKLooper() {
        return getMainSDKHandler().getLooper();
    }

    public static void postTask(Runnable task) {
        getMainSDKHandler().post(task);
    }

    public static void postTaskAtFrontOfQueue(Runnable task) {
        getMainSDKHandler().postAtFrontOfQueue(task);
    }

    public static void postTaskDelayed(Runnable task, long delayMillis) {
        getMainSDKHandler().postDelayed(task, delayMillis);
    }

    public static synchronized void shutDown() {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }
}
