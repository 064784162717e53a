/*
 * Coordinates this SDK with other apps on the device that embed it, and manages a periodic
 * JobScheduler job. Each app registers sdkRunningReceiver, records its registration time, and can
 * broadcast a request. Requests and replies carry the sender's timestamp, and the app that
 * registered earlier keeps running. The later app sets shouldStartSDK to false and, once
 * initTimeoutPassed is set, stops its SDK, cancels its pending job, or calls setAndroidOStop. All
 * of this state lives in static fields shared by these methods.
 */
package com.raltatia.sdk.framework;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

class TUOreoUtilities {


    /**
     * One fixed id is used to schedule, query and cancel the job, so all three act on the same
     * job.
     */
    private static final int JOB_ID = 11195028;

    public static final int JOB_SHUTDOWN_DELAY = 30000;
    public static final String REQUEST_SDK_RUNNING_ACTION = "REQUEST_SDK_RUNNING_ACTION";
    public static final String REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA = "REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA";
    public static final String REQUEST_SDK_RUNNING_PACKAGE_EXTRA = "REQUEST_SDK_RUNNING_PACKAGE_EXTRA";
    public static final String REQUEST_SDK_RUNNING_TS_EXTRA = "REQUEST_SDK_RUNNING_TS_EXTRA";
    public static final String RESPONSE_SDK_RUNNING_ACTION = "RESPONSE_SDK_RUNNING_ACTION";
    public static final int SEARCH_FOR_SISTER_APP_TIMEOUT = 3000;
    private static JobFinisherListener jobFinisherListener = null;
    private static boolean initTimeoutPassed;
    private static boolean isRegisterSDKRunningReceiverRegistred;
    private static long sdkInitTimestamp;
    private static boolean shouldStartSDK = true;
    private static BroadcastReceiver sdkRunningReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Skips broadcasts sent by this same package.
            if (intent.getStringExtra(TUOreoUtilities.REQUEST_SDK_RUNNING_PACKAGE_EXTRA) != null && intent.getStringExtra(TUOreoUtilities.REQUEST_SDK_RUNNING_PACKAGE_EXTRA).equals(context.getPackageName())) {
                return;
            }
            if (intent.getAction().equals(TUOreoUtilities.REQUEST_SDK_RUNNING_ACTION)) {
                // A request with no timestamp falls back to our own, which is not smaller, so it
                // gets a reply instead of making us yield. Otherwise the older registration wins:
                // a sender stamped 1000 against our 2000 makes this app give way.
                if (intent.getLongExtra(TUOreoUtilities.REQUEST_SDK_RUNNING_TS_EXTRA, TUOreoUtilities.sdkInitTimestamp) < TUOreoUtilities.sdkInitTimestamp) {
                    TUOreoUtilities.unregSisterAppSDKRunningReceiver(context);
                    TUOreoUtilities.shouldStartSDK = false;
                    // Before initTimeoutPassed is set, only shouldStartSDK is cleared; the stop
                    // steps below run only after it is set.
                    if (TUOreoUtilities.initTimeoutPassed) {
                        if (TNAT_EXTERNAL_Globals.isRunning()) {
                            try {
                                TNAT_SDK_Helper.fullStop(false, true);
                            } catch (TUException ex) {
                                ex.printStackTrace();
                            }
                        } else if (TUOreoUtilities.isPendingSDKJob(context, false)) {
                            TUOreoUtilities.cancelSDKJob(context);
                        } else {
                            TNAT_EXTERNAL_Globals.setAndroidOStop(true);

                        }
                    }
                } else {
                    // A newer requester gets our reply, which carries our earlier timestamp, so
                    // that app gives way on its side.
                    TUOreoUtilities.sendBroadcastResponseTo3rdPartyIfShouldStart(context);
                }
            } else if (intent.getAction().equals(TUOreoUtilities.RESPONSE_SDK_RUNNING_ACTION) && intent.getLongExtra(TUOreoUtilities.REQUEST_SDK_RUNNING_TS_EXTRA, TUOreoUtilities.sdkInitTimestamp) < TUOreoUtilities.sdkInitTimestamp) {
                TUOreoUtilities.unregSisterAppSDKRunningReceiver(context);
                TUOreoUtilities.shouldStartSDK = false;
                if (TUOreoUtilities.initTimeoutPassed) {
                    if (TNAT_EXTERNAL_Globals.isRunning()) {
                        try {
                            TNAT_SDK_Helper.fullStop(false, true);
                        } catch (TUException ex2) {
                            ex2.printStackTrace();
                        }
                    } else if (TUOreoUtilities.isPendingSDKJob(context, false)) {
                        TUOreoUtilities.cancelSDKJob(context);
                    } else {
                        TNAT_EXTERNAL_Globals.setAndroidOStop(true);
                    }
                }
            }
        }
    };

    @TargetApi(26)
    public static void cancelSDKJob(Context context) {
        try {
            // Acts only on API 26 and above. The receiver is unregistered only when a JobScheduler
            // was obtained.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                if (jobScheduler != null) {
                    jobScheduler.cancel(JOB_ID);
                    unregSisterAppSDKRunningReceiver(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JobFinisherListener getJobFinisherListener() {
        return jobFinisherListener;
    }

    @TargetApi(26)
    public static boolean isPendingSDKJob(Context context, boolean isEvenIfItsIdle) {
        try {
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            if (jobScheduler != null) {
                JobInfo jobInfo = jobScheduler.getPendingJob(JOB_ID);
                if (jobInfo == null) {
                    return false;
                }
                if (isEvenIfItsIdle) {
                    return jobInfo.toString().contains(AnaSDKService.class.getName());
                }
                return true;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return true;
    }

    public static boolean isShouldStartSDK() {
        return shouldStartSDK;
    }

    public static void registerSisterAppSDKRunningReceiver(Context context) {
        // Registers at most once until unregistered, and is skipped when isNatRelease is true. The
        // timestamp set here is the one the receiver compares.
        if (!TNAT_SDK_SystemConfiguration.isNatRelease() && !isRegisterSDKRunningReceiverRegistred) {
            shouldStartSDK = true;
            IntentFilter oreoSDKRunningIntentFilter = new IntentFilter(REQUEST_SDK_RUNNING_ACTION);
            oreoSDKRunningIntentFilter.addAction(RESPONSE_SDK_RUNNING_ACTION);
            // Uses the application context and the main SDK handler, so onReceive runs on that
            // handler's thread.
            context.getApplicationContext().registerReceiver(sdkRunningReceiver, oreoSDKRunningIntentFilter, null, TNAT_SDK_HandlerThread.getMainSDKHandler());
            sdkInitTimestamp = System.currentTimeMillis();
            isRegisterSDKRunningReceiverRegistred = true;
        }
    }

    @TargetApi(26)
    public static void schedulePeriodicJob(Context context, Class<?> serviceClass) {
        long periodMs = 900000;
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler != null) {
            // Cancels any job with this id first, so scheduling again leaves a single periodic
            // job.
            jobScheduler.cancel(JOB_ID);
            ComponentName componentName = new ComponentName(context, serviceClass);
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName);
            // 15 minute interval
            builder.setPeriodic(periodMs);
            jobScheduler.schedule(builder.build());
        }
    }

    public static void sendBroadcastResponseTo3rdPartyIfShouldStart(Context context) {
        Intent intent = new Intent(RESPONSE_SDK_RUNNING_ACTION);
        intent.putExtra(REQUEST_SDK_RUNNING_PACKAGE_EXTRA, context.getPackageName());
        intent.putExtra(REQUEST_SDK_RUNNING_TS_EXTRA, sdkInitTimestamp);
        // Adds whether the SDK is running. The receiver in this class reads only the package and
        // timestamp extras.
        intent.putExtra(REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA, TNAT_EXTERNAL_Globals.isRunning());
        context.sendBroadcast(intent);
    }

    public static void sendBroadcastToFind3rdPartyAppWithSDK(Context context) {
        Intent intent = new Intent(REQUEST_SDK_RUNNING_ACTION);
        intent.putExtra(REQUEST_SDK_RUNNING_PACKAGE_EXTRA, context.getPackageName());
        intent.putExtra(REQUEST_SDK_RUNNING_TS_EXTRA, sdkInitTimestamp);
        context.sendBroadcast(intent);
    }

    public static void setInitTimeoutPassed(boolean initTimeoutPassed) {
        TUOreoUtilities.initTimeoutPassed = initTimeoutPassed;
    }

    public static void setJobFinisherListener(JobFinisherListener jobFinisherListener) {
        TUOreoUtilities.jobFinisherListener = jobFinisherListener;
    }

    public static void unregSisterAppSDKRunningReceiver(Context context) {
        // The flag guard matters because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered. The timestamp is also reset to 0.
        if (isRegisterSDKRunningReceiverRegistred) {
            sdkInitTimestamp = 0;
            context.getApplicationContext().unregisterReceiver(sdkRunningReceiver);
            isRegisterSDKRunningReceiverRegistred = false;
        }
    }

    /**
     * Listener kept in one static field through setJobFinisherListener; setting a new one replaces
     * the old.
     */
    public interface JobFinisherListener {
        void activeTestFinished();

        void activeTestStarted();

        void exportFinished(boolean z);

        void passiveTestStart();
    }
}
