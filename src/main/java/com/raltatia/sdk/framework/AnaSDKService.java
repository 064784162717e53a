package com.raltatia.sdk.framework;

import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Runs the SDK under JobScheduler on newer platforms and as a sticky started service on N_MR1 and
 * below; a job ends either when a listener event matches jobType or when a 30 second timeout
 * fires.
 */
public class AnaSDKService extends TUJobService {

    public static final String TAG = "AnaSDKService";

    private static final short JOB_FINISH_REQUEST = 0;
    private static final short SDK_START_REQUEST = 1;
    private static final short SDK_EXPORT_REQUEST = 2;

    // Control variables
    private boolean isStopFlag = false;

    private boolean stopReceiverRegistred = false;
    private JobParameters parameters = null;
    private boolean isJobRunning = false;
    private boolean exportCompletedReceived = false;
    private boolean activeTestRequested = false;
    /**
     * Tells the listener which event should end the job: an SDK start, a background export, or
     * nothing, in which case the job ends at once.
     */
    private short jobType = JOB_FINISH_REQUEST;

    /**
     * Set when a stop broadcast arrives so that onDestroy does not issue a second fullStop for a
     * stop that was already requested.
     */
    private final BroadcastReceiver stoSDKReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                unregisterStopReceiver(context);
                isStopFlag = true;
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * After an initialization that this job or start command requested, starts the SDK and lets
     * the job end once the start has produced its first test.
     */
    private final BroadcastReceiver initializationCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            TUBroadcastManager.getInstance(context).unregisterReceiver(this);
            TNAT_SDK_HandlerThread.postTask(new Runnable() {
                @Override
                public void run() {
                    if (intent.getBooleanExtra(T_StaticDefaultValues.getNatInitializationComplete_SuccessExtra(), false)) {
                        if (!TNAT_EXTERNAL_Globals.isRunning()) {
                            jobType = SDK_START_REQUEST;
                            TNAT_SDK_Helper.start(true);
                        }
                        finishJobWithDelay(30000, false);
                    } else {
                        finishJob();
                    }
                }
            });
        }
    };

    /**
     * These callbacks end the job early: once the work that jobType names has happened, finishJob
     * runs before the 30 second timeout.
     */
    private TUOreoUtilities.JobFinisherListener listener = new TUOreoUtilities.JobFinisherListener() {
        @Override
        public void activeTestStarted() {
            // An active test that starts after an export has finished makes the job wait for it,
            // giving a new 30 second window that ignores activeTestRequested.
            if (exportCompletedReceived) {
                exportCompletedReceived = false;
                activeTestRequested = true;
                finishJobWithDelay(30000, true);
            }
        }

        @Override
        public void activeTestFinished() {
            if (jobType == SDK_START_REQUEST || activeTestRequested) {
                finishJob();
            }
        }

        @Override
        public void exportFinished(boolean hasFailed) {
            // exportCompletedReceived is set even when the export failed, so a later test event
            // can still end the job.
            if (jobType == SDK_EXPORT_REQUEST && !hasFailed) {
                finishJob();
            }
            exportCompletedReceived = true;
        }

        @Override
        public void passiveTestStart() {
            if (jobType == SDK_START_REQUEST || exportCompletedReceived) {
                finishJob();
            }
        }
    };

    @Override
    public boolean onStartJob(final JobParameters params) {
        parameters = params;
        TNAT_SDK_HandlerThread.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    isJobRunning = true;
                    TUOreoUtilities.setJobFinisherListener(listener);
                    TUOreoUtilities.registerSisterAppSDKRunningReceiver(getApplicationContext());
                    if (TNAT_EXTERNAL_Globals.isInitialized()) {
                        if (TNAT_INTERNAL_Globals.getContext() == null) {
                            TNAT_INTERNAL_Globals.setContext(getApplicationContext());
                        }
                        // Only a foreground app start the SDK is not running starts it here; a
                        // running SDK in the background exports its data instead.
                        TNAT_INTERNAL_Globals.setIsAppStart(true);

                        if (!TNAT_EXTERNAL_Globals.isRunning()) {
                            jobType = SDK_START_REQUEST;
                            TNAT_SDK_Helper.start(true);
                        } else {
                            if (TNAT_SDK_BackgroundCheck.getAppState() == TUEnums.APP_STATE.BACKGROUND.getValue()) {
                                jobType = SDK_EXPORT_REQUEST;
                                TNAT_SDK_Helper.exportDB(false, false, false);
                            } else {
                                jobType = JOB_FINISH_REQUEST;
                            }
                        }
                        // This is the upper bound on job length if no listener event comes; with
                        // JOB_FINISH_REQUEST the job finishes at once.
                        finishJobWithDelay(30000, false);
                    } else {
                        TNAT_INTERNAL_Globals.setIsAppStart(false);
                        // With the SDK not initialized, the job waits 3 seconds for other apps
                        // with the SDK to answer before it decides whether to initialize.
                        initDelayOreo();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                        // Even after a failure the job has to be released, or the scheduler would
                        // keep it open.
                        finishJob();
                    } catch (Exception f) {
                    }
                }
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means the system does not reschedule a job that it stopped.
        return false;
    }

    @Override
    public void onDestroy() {
        try {
            // The teardown runs only on the pre-Oreo started-service path; on newer versions the
            // job controls the lifecycle.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                final boolean stopRequested = isStopFlag;
                TNAT_SDK_HandlerThread.postTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!stopRequested) {
                                if (TNAT_EXTERNAL_Globals.isInitialized()) {
                                    if (TNAT_EXTERNAL_Globals.isRunning()) {
                                        // If SDK is running
                                        TNAT_SDK_Helper.fullStop(true, true);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
                unregisterStopReceiver(getApplicationContext());

                isStopFlag = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Above N_MR1 the service is job-driven and ignores start commands; below that it
        // registers for stop broadcasts and starts or initializes the SDK.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            try {
                registerStopReceiver(getApplicationContext());

                TNAT_SDK_HandlerThread.postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (!TNAT_EXTERNAL_Globals.isInitialized()) {
                            try {
                                TNAT_INTERNAL_Globals.setIsAppStart(false);
                                registerInitializationCompleteReceiver(getApplicationContext());
                                TNAT_SDK_Helper.fullInitialize(TUConfiguration.getLastRetrievedDK(getApplicationContext()), getApplication(), true, true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                TNAT_SDK_Helper.checkInitialization();
                                if (TNAT_INTERNAL_Globals.getContext() == null) {
                                    TNAT_INTERNAL_Globals.setContext(getApplicationContext());
                                }
                                TNAT_INTERNAL_Globals.setIsAppStart(true);

                                TNAT_SDK_Helper.start(true);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                return START_NOT_STICKY;
            }

            // START_STICKY asks the system to recreate the service after it is killed, so the SDK
            // restarts on older platforms.
            return START_STICKY;
        }
    }

    private void finishJob() {
        try {
            // Resets every control flag first so that a stale callback or a delayed timeout cannot
            // call jobFinished a second time.
            TUOreoUtilities.setJobFinisherListener(null);
            isJobRunning = false;
            exportCompletedReceived = false;
            activeTestRequested = false;
            jobType = 0;
            jobFinished(parameters, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void finishJobWithDelay(long timer, final boolean override) {
        // jobType 0 is JOB_FINISH_REQUEST, which has no work to wait for.
        if (jobType == 0) {
            finishJob();
        } else {
            TNAT_SDK_HandlerThread.postTaskDelayed(new Runnable() {
                public void run() {
                    // When activeTestRequested is set, only the overriding timeout set by
                    // activeTestStarted may end the job; isJobRunning keeps a job that has already
                    // finished from being finished twice.
                    if (isJobRunning && (!activeTestRequested || override)) {
                        finishJob();
                    }
                }
            }, timer);
        }
    }

    private void initDelayOreo() {
        TUOreoUtilities.setInitTimeoutPassed(false);
        TUOreoUtilities.sendBroadcastToFind3rdPartyAppWithSDK(getApplicationContext());

        TNAT_SDK_HandlerThread.postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TUOreoUtilities.isShouldStartSDK()) {
                        registerInitializationCompleteReceiver(getApplicationContext());
                        TNAT_SDK_Helper.fullInitialize(
                                TUConfiguration.getLastRetrievedDK(getApplicationContext()),
                                getApplication(),
                                true,
                                true
                        );
                    } else {
                        TNAT_INTERNAL_Preference.setSDKRunStatus(getApplicationContext(), "NOT_STARTED");
                        TUOreoUtilities.cancelSDKJob(getApplicationContext());
                        finishJob();
                    }

                    // Marks the decision window as closed whichever branch was taken, though not
                    // when an exception is thrown.
                    TUOreoUtilities.setInitTimeoutPassed(true);
                } catch (Exception e) {
                    finishJob();
                    TNAT_INTERNAL_Preference.setSDKRunStatus(getApplicationContext(), "NOT_STARTED");
                }
            }
        }, 3000);
    }

    private void registerInitializationCompleteReceiver(Context context) {
        TUBroadcastManager.getInstance(context).registerReceiver(initializationCompleteReceiver,
                new IntentFilter(T_StaticDefaultValues.getNatInitializationComplete()));
    }

    /**
     * Register receiver STOP_SDK
     */
    private void registerStopReceiver(Context context) {
        // The flag guards against double registration, and unregisterStopReceiver uses it to guard
        // against double unregistration.
        if (!stopReceiverRegistred) {
            IntentFilter intentFilter = new IntentFilter(T_StaticDefaultValues.getStopAction());
            TUBroadcastManager.getInstance(context)
                    .registerReceiver(stoSDKReceiver, intentFilter);
            stopReceiverRegistred = true;
        }
    }

    /**
     * Unregister receiver STOP_SDK
     */
    private void unregisterStopReceiver(Context context) {
        if (stopReceiverRegistred) {
            TUBroadcastManager.getInstance(context).unregisterReceiver(stoSDKReceiver);
            stopReceiverRegistred = false;
        }
    }
}
