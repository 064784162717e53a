package com.raltatia.sdk.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tracks whether the host application is in the foreground, from the activities it starts and
 * stops. Returning to the foreground resumes the SDK and runs an OnEnteringForeground test.
 */
class TNAT_SDK_BackgroundCheck implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "TNAT_SDK_BackgroundCheck";

    private static volatile int appState = TUEnums.APP_STATE.BACKGROUND.getValue();
    private static volatile long lastAppStateChangeMillis = System.currentTimeMillis();
    private static int startedActivities = 0;

    public static int getAppState() {
        return appState;
    }

    public static boolean isBackground() {
        return appState == TUEnums.APP_STATE.BACKGROUND.getValue();
    }

    /** Reads the state from the process importance first. */
    public static boolean isBackGround(Context context) {
        setAppState(context);
        return isBackground();
    }

    /**
     * Takes the state from the importance of this process (used before any activity callback).
     */
    public static void setAppState(Context context) {
        try {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            boolean background = info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && startedActivities == 0;
            updateState(background);
        } catch (Exception e) {
            TNAT_SDK_Logger.w(TAG, "Cannot read the app state: " + e.getMessage());
        }
    }

    /**
     * @param runForegroundTest on entering the foreground, also run the OnEnteringForeground test
     */
    public static void onAppStateChange(boolean isBackground, boolean runForegroundTest) {
        updateState(isBackground);
        if (!isBackground && runForegroundTest && TNAT_EXTERNAL_Globals.isRunning()) {
            TNAT_SDK_Helper.startQOSTest(TNAT_SDK_TEST_TRIGGER_ENUM.OnEnteringForeground, System.currentTimeMillis());
        }
    }

    /** Seconds between the last change of the app state and the given QoS start (seconds). */
    public static long getTimeSinceLastAppState(Context context, long qosStartSeconds) {
        return Math.max(0L, qosStartSeconds - lastAppStateChangeMillis / 1000L);
    }

    public static boolean shouldStopLocationUpdatesOnBackground(int state) {
        return state == TUEnums.APP_STATE.BACKGROUND.getValue()
                && TNAT_INTERNAL_Globals.getConfiguration().turnOffBackgroundCollection;
    }

    public static void registerSDKInApplication(Context context, TNAT_SDK_BackgroundCheck callbacks) {
        if (context != null && context.getApplicationContext() instanceof Application && callbacks != null) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(callbacks);
            TNAT_INTERNAL_Globals.setRegistered(true);
        }
    }

    public static void unRegisterSDKInApplication(Context context, TNAT_SDK_BackgroundCheck callbacks) {
        if (context != null && context.getApplicationContext() instanceof Application && callbacks != null) {
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(callbacks);
            TNAT_INTERNAL_Globals.setRegistered(false);
        }
    }

    private static void updateState(boolean background) {
        int newState = background ? TUEnums.APP_STATE.BACKGROUND.getValue() : TUEnums.APP_STATE.FOREGROUND.getValue();
        if (newState != appState) {
            appState = newState;
            lastAppStateChangeMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            final Context context = activity.getApplicationContext();
            TNAT_SDK_HandlerThread.postTask(new Runnable() {
                @Override
                public void run() {
                    boolean wasBackground = isBackground();
                    try {
                        TNAT_SDK_Helper.resumeOperations(context, TNAT_INTERNAL_Globals.getDeploymentToken());
                    } catch (Exception e) {
                        TNAT_SDK_Logger.w(TAG, "Cannot resume on foreground: " + e.getMessage());
                    }
                    synchronized (TNAT_SDK_BackgroundCheck.class) {
                        if (startedActivities == 0) {
                            // the last activity stopped meanwhile; resumeOperations may have
                            // marked the app foreground, so it goes back to the background
                            updateState(true);
                            return;
                        }
                        updateState(false);
                    }
                    if (wasBackground && TNAT_EXTERNAL_Globals.isRunning()) {
                        TNAT_SDK_Helper.startQOSTest(TNAT_SDK_TEST_TRIGGER_ENUM.OnEnteringForeground, System.currentTimeMillis());
                    }
                }
            });
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (TNAT_SDK_BackgroundCheck.class) {
            if (startedActivities > 0 && --startedActivities == 0) {
                onAppStateChange(true, false);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
