package com.raltatia.sdk.framework;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class SDKStandard implements AnalyticsSDK {

    private static final String TAG = SDKStandard.class.getName();
    private static final int UNINITIALIZTION_DELAY = 1000;
    /**
     * 259200000 = 3 * 24 * 60 * 60 * 1000. It still fits in an int, but the sum at its use is done
     * in long because the other operand is a long time.
     */
    private static final int DEFAULT_SDK_EXPIRY_TIME = 259200000;//3 Days in milliseconds
    private static final int SDK_SERVICE_INIT_TIMEOUT = 5000;

    public static final String SDK_STATUS_UNKNOWN = "Unknown";
    /*SDK initialzed but scheduler not confirmed */
    public static final String SDK_STATUS_SCHEDULED = "Scheduled";
    public static final String SDK_STATUS_RUNNING = "Running";
    public static final String SDK_STATUS_NOT_RUNNING = "Not Running";
    public static final String SDK_STATUS_STARTING = "Starting";
    public static final String SDK_STATUS_STOPPING = "Stopping";

    private static final int[] retryCountList = {2000, 4000};
    private static Class sdkService = AnaSDKService.class;
    /**
     * Volatile because the flag is read and written from the handler thread, from receivers and
     * from the caller of stopDataCollection.
     */
    private static volatile boolean initAlreadyRequested = false;
    private static boolean isDataCollectionEnabled = false;
    private SDKConfig config = SDKConfig.builder().build();

    private static final BroadcastReceiver initializationReceiver = new BroadcastReceiver() {

        // called when we have been initialized
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first makes the receiver fire once per initialization, even if the
            // handling below throws.
            unregisterInitializationReceiver(context);

            try {
                boolean statusSuccess = intent.getBooleanExtra(
                        T_StaticDefaultValues.getNatInitializationComplete_SuccessExtra(), false);
                if (statusSuccess) {
                    TNAT_EXTERNAL_Globals.setisInitialized(true);
                    //go ahead and start the sdk
                    startDataCollectionService(context);
                } else {
                    //unregister the sister app sdkRunningReceiver
                    TUOreoUtilities.unregSisterAppSDKRunningReceiver(context);
                    TNAT_INTERNAL_Preference.setSDKRunStatus(context, "NOT_STARTED");
                }
                // Clearing the initializing id (-1) frees the slot so another SDK can initialize.
                // The same step follows every end state of an init attempt.
                TUConfiguration.setInitializingSDKId(TNAT_INTERNAL_Globals.getContext(), -1);
                //Return the deployment Key Status
                broadcastInitializeComplete(context, statusSuccess);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private static boolean dkIsRegistered = false;
    private static final BroadcastReceiver dkeyReceived = new BroadcastReceiver() {
        private void retryRegistrationRequest(TUInitialization_Object tutInitObject) {
            try {
                TUInitialization_Object initObject = new TUInitialization_Object(tutInitObject.getContext(),
                        tutInitObject.getDeploymentKey(),
                        tutInitObject.getAPIKey(),
                        tutInitObject.shouldBroadcast(),
                        tutInitObject.getReferrer(),
                        tutInitObject.isFromInit(),
                        tutInitObject.isFromService());
                registrationRetry(initObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            // We need to use the "instanceof" test here, since the call will fail if
            // the registered object was of the wrong super class (Serializable)
            Serializable o = extras.getSerializable(TUSDKCallbacks.getDeploymentKeyReceivedSuccessExtra());

            try {
                if (o instanceof TUInitialization_Object) {
                    TUInitialization_Object tutInitObject = (TUInitialization_Object) o;
                    if (tutInitObject.wasSuccessFull()) {
                        resetRetryAttempts(tutInitObject.getContext());
                        TUConfiguration.setLastUsedAPIKey(context, tutInitObject.getAPIKey());

                        // On success, the stored retry count is already reset and the API key is
                        // saved. A later commonAPIInitialize with the same key can then skip the
                        // deployment-key request.
                        initSDK(context, tutInitObject.getDeploymentKey());

                    } else {
                        int MAX_RETRY_COUNT = retryCountList.length;
                        int totalRetrys = getRetryAttempts(tutInitObject.getContext());
                        // Retries are capped at retryCountList.length, two with the current table.
                        // After that the count is reset and initialization gives up instead of
                        // looping.
                        if (totalRetrys < MAX_RETRY_COUNT) {
                            //Lets retry
                            retryRegistrationRequest(tutInitObject);
                            // Returning here skips the unregister at the end, so this receiver
                            // stays registered to get the result of the retried registration.
                            return;
                        } else {
                            resetRetryAttempts(tutInitObject.getContext());
                            //Cant continue with the init!
                            initAlreadyRequested = false;
                            TNAT_INTERNAL_Preference.setSDKRunStatus(context, "NOT_STARTED");
                            broadcastInitializeComplete(context, tutInitObject.wasSuccessFull());
                            TUConfiguration.setInitializingSDKId(context, -1);
                        }
                    }
                } else {
                    //Not sure what to do! Unregister and return ...
                    unRegisterDeploymentKeyReceiver(context);
                    TUConfiguration.setInitializingSDKId(context, -1);
                    // A payload of the wrong type ends the attempt. Both receivers are dropped so
                    // no half-started init keeps listening.
                    if (TNAT_EXTERNAL_Globals.initializationReceiverIsRegistered) {
                        unregisterInitializationReceiver(context);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Always unregister the deployment key receiver
            unRegisterDeploymentKeyReceiver(context);
        }
    };


    private static boolean unInitializeIsRegistered = false;
    /**
     * These hold the arguments of this SDK's own uninitialize request, so the response receiver
     * can resume with them after the other SDKs stop. They are set just before the broadcast is
     * sent.
     */
    private static volatile String pendingUninitializeKey;
    private static volatile String pendingUninitializeReferrer;
    private static volatile boolean pendingUninitializeIsDeploymentKey;
    private static final BroadcastReceiver unInitializeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                String sdkPackage = intent.getStringExtra(TUSDKCallbacks.getUninitializeAlternateSDK_PACKAGE_EXTRA());
                if (!sdkPackage.equals(context.getPackageName())) {
                    return;//only respond to responses meant for this package
                }
                //Unregister this receiver
                unRegisterSDKUnregisteredReceiver(context);
                // Use the values this SDK sent with its own uninitialize request
                final String key = pendingUninitializeKey;
                final String referrer = pendingUninitializeReferrer;
                final boolean isDeploymentKey = pendingUninitializeIsDeploymentKey;
                // A null key means this SDK never sent an uninitialize request, so a response
                // carries nothing to resume.
                if (key == null) {
                    return;
                }

                // A different SDK ran last, so its stored preferences are wiped before this one
                // starts over. With the same SDK, only the status is marked as starting.
                if (TNAT_SDK_SystemConfiguration.getSdkId() !=
                        TUConfiguration.getIdOfLastRunningSDK(context)) {
                    clearPreferencesForMultiSDK(context);
                } else {
                    TNAT_INTERNAL_Preference.setSDKRunStatus(context, "STARTING");
                }

                //Delay the init
                TNAT_SDK_HandlerThread.postTaskDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isDeploymentKey) {
                                commonAPIInitialize(key, referrer, context);
                            } else {
                                initializeWithDK(context, key);
                            }
                        } catch (Exception ignored) {
                            //Do nothing for now, as there is nothing we can do at this point
                        }
                    }
                }, UNINITIALIZTION_DELAY);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Broadcast to all receivers that sdk initialization has been completed.
     *
     * @param success -> if initialization was successful
     */
    private static void broadcastInitializeComplete(Context context, boolean success) {
        Intent broadcastMessage = new Intent("SdkDeploymentKeyBroadcast");
        broadcastMessage.putExtra("SdkDeploymentKeyStatusExtra", success);

        TUBroadcastManager broadcaster = TUBroadcastManager.getInstance(context, context.getMainLooper());
        if (broadcaster != null) {
            broadcaster.sendBroadcast(broadcastMessage);
        }
    }

    private static boolean checkSDKSameVariant(Context context) {
        //If the SDK is running, we need to check if the SDK service is part of the package or not
        return isSDKServiceRunning(context, true, true);
    }

    /**
     * Clears all the NAT and DSC related preferences.
     *
     * @param context {@link android.content.Context} to get/set preferences.
     */
    private static void clearPreferencesForMultiSDK(Context context) {
        TNAT_INTERNAL_Preference.clearNATDSCPreferences(context);
        TUConfiguration.clearConfigurationPreferences(context);
        TUCPPSharedPreferences.clearCPPDSCPreferences(context);
    }

    /**
     * Internal method called from Init SDK with DK overload to initialize the SDK.
     *
     * @param context {@link android.content.Context} to perform certain functions.
     */
    private static void initializeWithDK(final Context context, final String key) {
        if (!shouldStartSDK(context)) {
            return;//break here
        }
        initSDK(context, key);
    }

    private static void initSDK(Context context, final String dKey) {
        //reset the flag to false
        initAlreadyRequested = false;
        //checking system time to make sure it is stable.
        if (!TUUtilityFunctions.checkSystemTimeStability()) {
            TNAT_INTERNAL_Preference.setSDKRunStatus(context, "NOT_STARTED");
            broadcastInitializeComplete(context, false);
            return;
        }
        // An empty or null key keeps whatever deployment key was stored before, and fullInitialize
        // uses that stored value.
        if (dKey != null && !dKey.equals("")) {
            //We have a valid DK, so we can save it.
            TUConfiguration.setLastRetrievedDK(context, dKey);
        }

        // Register internal initialization receiver
        registerInitializationReceiver(context);
        TNAT_SDK_Helper.fullInitialize(TUConfiguration.getLastRetrievedDK(context),context, true, false);

    }

    /**
     * Internal method called from Init SDK with APIKey overload to initialize the SDK.
     *
     * @param context {@link android.content.Context} to perform certain functions.
     * @param apiKey  the APIKey to register to perform DK-related functions.
     */
    private static void commonAPIInitialize(final String apiKey, final String referrer, Context context) {
        //first check if the SDK should start or not.
        if (!shouldStartSDK(context)) {
            return; //Stop here
        }
        String tmpApiKey = TUConfiguration.getLastUsedAPIKey(context);
        String dKey = TUConfiguration.getLastRetrievedDK(context);
        // A stored deployment key is reused only when the API key matches the last one used. A
        // changed key forces a new registration.
        if (tmpApiKey != null && tmpApiKey.equals(apiKey) && dKey != null && !dKey.equals("")) {
            //No need to retrieve deployment key, simply initialize.
            initSDK(context, dKey);
        } else {
            // The flag is set before the time check below, and an unstable clock clears it again.
            // Otherwise it stays set until initSDK or stopDataCollection clears it.
            if (initAlreadyRequested) {
                return; // break here
            }
            //Checking system time stability
            initAlreadyRequested = true;
            if (!TUUtilityFunctions.checkSystemTimeStability()) {
                initAlreadyRequested = false;
                TNAT_INTERNAL_Preference.setSDKRunStatus(context, "NOT_STARTED");
                broadcastInitializeComplete(context, false);
                return;
            }
            // We have a valid API Key
            // Register a receiver for DK retrieval
            registerDeploymentKeyReceiver(context);
            // SDK was not initialized previously, or the API key has changed. Re-retrieve DK
            if (referrer != null) {
                // We have a referrer.
                TURegistration.registerDevicesWithAPIKey(context, apiKey, referrer);
            } else {
                // We do not have a referrer
                TURegistration.registerDevicesWithRegistrationID(context, apiKey);
            }
        }
    }

    /**
     * To check if SDK should continue the initialization process.
     * Checks for existing SDKs.
     *
     * @param context {@link android.content.Context} to perform certain functions.
     * @return false if initialization process should terminate/return.
     */
    private static boolean shouldStartSDK(Context context) {
        // stop if already active
        if (isSDKServiceRunning(context, true, false)) {
            // Another SDK's service is active, so this one backs off. For the same SDK, it only
            // backs off when the same variant is already running.
            if (TUConfiguration.getIdOfLastRunningSDK(context) != TNAT_SDK_SystemConfiguration.getSdkId()) {
                TUConfiguration.setInitializingSDKId(context, -1);
                return false;
            } else {
                if (checkSDKSameVariant(context)) {
                    TUConfiguration.setInitializingSDKId(context, -1);
                    return false;//Stop here
                }
            }
        }
        return true;
    }

    private static void registerDeploymentKeyReceiver(Context context) {
        // The registered flags make register and unregister idempotent. A second register will not
        // add the receiver twice, and unregister is a no-op when nothing is registered.
        if (!dkIsRegistered) {
            IntentFilter filter = new IntentFilter(TUSDKCallbacks.getDeploymentKeyReceivedAction());
            TUBroadcastManager.getInstance(context).registerReceiver(dkeyReceived, filter);
            dkIsRegistered = true;
        }
    }

    /**
     * Unregisters the {@link #dkeyReceived} BroadcastReceiver.
     *
     * @param context {@link android.content.Context} to perform certain functions.
     */
    private static void unRegisterDeploymentKeyReceiver(Context context) {
        try {
            if (dkIsRegistered) {
                TUBroadcastManager.getInstance(context).unregisterReceiver(dkeyReceived);
                dkIsRegistered = false;
            }
        } catch (Exception ignored) {
            // No handling
        }
    }

    /**
     * Unregisters the {@link #unInitializeReceiver} BroadcastReceiver.
     *
     * @param context {@link android.content.Context} to perform certain functions.
     */
    private static void unRegisterSDKUnregisteredReceiver(Context context) {
        // This receiver is registered on the Context itself, not the internal broadcast manager,
        // because the responses come from other apps.
        if (unInitializeIsRegistered && unInitializeReceiver != null) {
            context.unregisterReceiver(unInitializeReceiver);
            unInitializeIsRegistered = false;
        }
    }

    /**
     * Registers a BroadcastReceiver to receive responses from other Sdks to uninitialize during
     * this SDK's initialization.
     *
     * @param context {@link android.content.Context} to perform certain functions.
     */
    private static void registerSDKUnregisteredReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter(TUSDKCallbacks.getUninitializeAlternateSDKResponseAction());
            // Responses are delivered on the SDK handler thread, so the receiver runs on the same
            // thread as the posted init tasks.
            context.registerReceiver(unInitializeReceiver, filter, null, TNAT_SDK_HandlerThread.getMainSDKHandler());
            unInitializeIsRegistered = true;
        } catch (Exception e) {
            System.out.println("Unexpected exception during BroadcastReceiver registration.");
        }
    }

    /**
     * Initializes the SDK on Oreo and above after a delay.
     */
    private void initDelayOreo(final Context appContext, final String key, final boolean isDeploymentKey) {
        // The flag is false while other apps are probed, and set true after the 3000 ms wait
        // whatever the outcome, even when the start is declined.
        TUOreoUtilities.setInitTimeoutPassed(false);
        TUOreoUtilities.sendBroadcastToFind3rdPartyAppWithSDK(appContext);
        // Run after a certain period of time
        TNAT_SDK_HandlerThread.postTaskDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    // The result of the sister-app probe decides here. With no go-ahead, the run
                    // status is reset and the sister-app receiver is dropped.
                    if (TUOreoUtilities.isShouldStartSDK()) {
                        if (!isDeploymentKey) {
                            try {
                                commonAPIInitialize(key, config.getReferrer(), appContext);
                            } catch (Exception e) {
                                //Do Nothing
                                e.getMessage();
                                TUOreoUtilities.unregSisterAppSDKRunningReceiver(appContext);
                            }

                        } else {
                            initializeWithDK(appContext, key);
                        }
                    } else {
                        TNAT_INTERNAL_Preference.setSDKRunStatus(appContext, "NOT_STARTED");
                        TUOreoUtilities.unregSisterAppSDKRunningReceiver(appContext);
                    }

                    TUOreoUtilities.setInitTimeoutPassed(true); //initialization triggered already
                } catch (Exception e) {
                    TNAT_INTERNAL_Preference.setSDKRunStatus(appContext, "NOT_STARTED");
                }

            }
        }, 3 * 1000); //3 seconds
    }

    private static int getRetryAttempts(Context context) {

        // The retry count is stored as a decimal string. A missing value is written back as "0". A
        // value that is not a number makes parseInt throw.
        String retryCount = TUConfiguration.getValueFromPreferenceKey(context, "GetDKFromKeyRetryAttempts");
        int retryAttempts = 0;
        if (retryCount == null) {
            //initialize the retryCount to 0 and do not start anything
            TUConfiguration.setValueFromPreferenceKey(context, "GetDKFromKeyRetryAttempts", "" + retryAttempts);
        } else {
            retryAttempts = Integer.parseInt(retryCount);
        }
        return retryAttempts;
    }

    private static void resetRetryAttempts(Context context) {
        TUConfiguration.setValueFromPreferenceKey(context, "GetDKFromKeyRetryAttempts", "" + 0);
        // The registration error code is reset together with the count, so a new cycle starts
        // clean.
        TURegistration.resetErrorCode();
    }

    private static void increaseRetryAttemptCount(Context context) {
        int retryAttempts = 0;
        String retryCount = TUConfiguration.getValueFromPreferenceKey(context, "GetDKFromKeyRetryAttempts");

        if (retryCount != null) {
            retryAttempts = Integer.parseInt(retryCount);
        }
        retryAttempts = retryAttempts + 1;
        TUConfiguration.setValueFromPreferenceKey(context, "GetDKFromKeyRetryAttempts", "" + retryAttempts);
    }

    /******
     * retry attempts around 2000 and 4000 ms
     *****/

    private static void registrationRetry(final TUInitialization_Object tutInitObject) {
        final int totalRetrys = getRetryAttempts(tutInitObject.getContext());
        TNAT_SDK_HandlerThread.postTaskDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    increaseRetryAttemptCount(tutInitObject.getContext());

                    if (tutInitObject.getReferrer() != null) {
                        TURegistration.registerDevicesWithAPIKey(tutInitObject.getContext(), tutInitObject.getAPIKey(), tutInitObject.getReferrer());
                    } else {
                        //call without referrer
                        TURegistration.registerDevicesWithRegistrationID(tutInitObject.getContext(), tutInitObject.getAPIKey());
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }, retryCountList[totalRetrys]); //resend after 2-4 seconds
    }


    /******
     * Common method to send the UNITIALIZE broadcast
     *****/
    private static void sendUninitializeBroadcastCommon(Context context, String key, String referrer, boolean isDeploymentKey) {
        Intent broadcastMessage = new Intent(TUSDKCallbacks.getUninitializeAlternateSDKRequestAction());
        broadcastMessage.putExtra(TUSDKCallbacks.getUninitializeAlternateSDK_KEY_EXTRA(), key);
        broadcastMessage.putExtra(TUSDKCallbacks.getUninitializeAlternateSDK_REFERRER_EXTRA(), referrer);
        broadcastMessage.putExtra(TUSDKCallbacks.getUninitializeAlternateSDK_IS_DK_EXTRA(), isDeploymentKey);
        broadcastMessage.putExtra(TUSDKCallbacks.getUninitializeAlternateSDK_PACKAGE_EXTRA(), context.getPackageName());
        // The request names this package and only this package's receiver acts on it, so it is
        // delivered to this package alone and the key is not broadcast to other apps.
        broadcastMessage.setPackage(context.getPackageName());
        context.sendBroadcast(broadcastMessage);
    }

    /**
     * Returns uninitialized running sdk according to priority level.
     *
     * @param context       {@link android.content.Context} to perform certain functions.
     * @param lastSDKRunId  Id of last running sdk.
     * @param currentSDKRun Id of current SDK initialization attempt.
     * @return true if previously initialized sdk is a lower priority than
     * current sdk initialization attempt.
     */
    private static boolean runningSdkIsLowPriority(Context context, int lastSDKRunId,
                                                   int currentSDKRun) {
        ArrayList<String> priorityList = TUConfiguration.getSortedPriorityList(context);
        int lastSdkRunPriority = priorityList.indexOf(String.valueOf(lastSDKRunId));
        int currentSDKRunPriority = priorityList.indexOf(String.valueOf(currentSDKRun));

        // Lower indexes in the sorted list are higher priority. indexOf gives -1 for an id that is
        // not in the list, so an unlisted current SDK compares as higher than any listed one, and
        // an unlisted last SDK compares as higher than any listed current SDK.
        return lastSdkRunPriority > currentSDKRunPriority;
    }

    /**
     * Checks if a SDK with higher priority exists, so that current SDK may end.
     *
     * @param context {@link android.content.Context} to perform certain functions.
     * @return true if the current SDK should go ahead with its initialization, false otherwise.
     */
    private static boolean checkSDKPriority(final Context context, String key, String referrer, boolean isDeploymentKey, boolean refresh) {

        // Refreshes the priority data before any reads below depend on it.
        TUConfiguration.checkIfPrioritySDKAvailable(context);
        int sdkId = TNAT_SDK_SystemConfiguration.getSdkId();

        //if initialized SDK is -1, (null), set initialization SDK.
        if (TUConfiguration.getIdOfInitializingSDK(context) == -1) {
            TUConfiguration.setInitializingSDKId(context, sdkId);
        }

        String lastTime;
        //check if the current SDK has failed init previously
        lastTime = TUConfiguration.getLastTimeThisSDKFailedInit(context);
        if (lastTime != null && !lastTime.equals("")) {
            long lastFailureTime = Long.parseLong(lastTime);
            // A failed init blocks this SDK for 172800000 ms, which is 48 hours (2 * 24 * 60 * 60
            // * 1000). After that the failure time is cleared below.
            long failureExpiryDate = lastFailureTime + 172800000L;
            //check expiry date of failed initialization
            if (System.currentTimeMillis() < failureExpiryDate) {
                if (TUConfiguration.getIdOfInitializingSDK(context) == sdkId) {
                    //set initalizing SDK to null
                    TUConfiguration.setInitializingSDKId(context, -1);
                }
                return false; //stop here
            }
            //if the failure has expired, set failure
            //time to default ("").
            TUConfiguration.setLastTimeThisSDKFailedInit(context, "");
        }

        // The current id is recorded in the attempt list before the priority check, so the sorted
        // priority list includes it.
        addCurrentIdToInitListIfNotAlready(context, sdkId);

        if (!TUConfiguration.isSDKTopPriority(context, sdkId, TUConfiguration.getIdOfInitializingSDK(context))) {
            int lastSDKRun = TUConfiguration.getIdOfLastRunningSDK(context);
            //check if sdk that used to run before is low priority or not
            if ((lastSDKRun != -1 &&
                    !runningSdkIsLowPriority(context, lastSDKRun, sdkId))) {
                // A higher priority SDK ran before; only take over once its behaviour time has expired
                long lastTopSdkBehaviourTime =
                        TUConfiguration.getLastTopSDKBehaviourTime(context);
                // A higher-priority SDK is only overridden when it has a recorded time (not -1)
                // and 3 days have passed since it. Then the attempt list and last-running id are
                // reset.
                if (lastTopSdkBehaviourTime != -1 &&
                        System.currentTimeMillis() >= (lastTopSdkBehaviourTime + DEFAULT_SDK_EXPIRY_TIME)) {
                    TUConfiguration.setSDKInitAttemptList(context, new ArrayList<String>());
                    TUConfiguration.setIdOfLastRunningSDK(context, -1);
                    addCurrentIdToInitListIfNotAlready(context, sdkId);
                } else {
                    //set initalizing SDK to null
                    if (TUConfiguration.getIdOfInitializingSDK(context) == sdkId) {
                        TUConfiguration.setInitializingSDKId(context, -1);
                    }
                    return false;
                }
            } else {
                //add current sdk if not on priority list
                addCurrentIdToInitListIfNotAlready(context, sdkId);
            }
        }
        int idOfInitializingSDK = TUConfiguration.getIdOfInitializingSDK(context);
        // This SDK proceeds when it holds the initializing slot or the slot is free. Any other
        // holder makes it wait.
        if (sdkId == idOfInitializingSDK || idOfInitializingSDK == -1) {
            // Refreshing this time marks this SDK as top, which starts the 3-day window other SDKs
            // wait on.
            TUConfiguration.setLastTopSDKBehaviourTime(context, System.currentTimeMillis()); //we are top, so reset time!

            //set current sdk in progress
            TUConfiguration.setInitializingSDKId(context, sdkId);

            if (!isSDKServiceRunning(context, false, false)) {
                int sdkIdPrefStoreIndex = TUConfiguration.getIdOfLastRunningSDK(context);
                // Preferences are only cleared when a different SDK ran last, no service is
                // running, and the caller asked for a refresh.
                if (sdkId != sdkIdPrefStoreIndex && sdkIdPrefStoreIndex != -1 && refresh) {
                    //Clear out everything as the SDK has switched but nothing was running.
                    clearPreferencesForMultiSDK(context);
                }
                return true; // go ahead and start the SDK
            } else {
                //check for same variant of SDK
                if (TUConfiguration.getIdOfLastRunningSDK(context) == sdkId) {//same SDK
                    if (checkSDKSameVariant(context)) {//same sdk variant - return
                        // from here
                        TUConfiguration.setInitializingSDKId(context, -1);
                        return false;
                    } else {//sdk variant is different -- attempt to restart the service for NEW VARIANT
                        // API level 26 is Oreo. There the running service is turned off directly,
                        // and that result decides whether init goes on. Below it, other SDKs are
                        // asked to stop and init continues.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                            return TUUtilityFunctions.turnOffRunningService(context);
                        } else {
                            //broadcast all the other SDKs to stop
                            sendUninitializeBroadcast(context, key, referrer, isDeploymentKey);
                        }
                        return true;
                    }
                } else {//attempt to stop other sdks
                    ArrayList<String> sdkPrioList = TUConfiguration.getSortedPriorityList(context);
                    // An empty priority list leaves nobody to ask, so the slot is released. Either
                    // way init waits here: it resumes from the uninitialize response, not from
                    // this return.
                    if (!sdkPrioList.isEmpty()) {
                        pendingUninitializeKey = key;
                        pendingUninitializeReferrer = referrer;
                        pendingUninitializeIsDeploymentKey = isDeploymentKey;
                        // register receiver for sdk unregistered response
                        registerSDKUnregisteredReceiver(context);
                        //broadcast all the other SDKs to stop
                        sendUninitializeBroadcast(context, key, referrer, isDeploymentKey);
                    } else {
                        TUConfiguration.setInitializingSDKId(context, -1);
                    }
                    return false;
                }
            }
        } else { //sdk not on top priority (not this sdk) so lets wait
            return false; // from here
        }
    }

    private static void addCurrentIdToInitListIfNotAlready(Context context, int sdkId) {
        ArrayList<String> sdkPriorityList = TUConfiguration.getSDKInitAttemptList(context);
        // Ids are stored as strings. The sorted list is only rebuilt when the id was not yet
        // present.
        if (!sdkPriorityList.contains(String.valueOf(sdkId))) {
            sdkPriorityList.add(String.valueOf(sdkId));
            TUConfiguration.setSDKInitAttemptList(context, sdkPriorityList);
            TUConfiguration.updateSortedPriorityList(context);
        }
    }

    private static void sendUninitializeBroadcast(final Context context, final String key,
                                                  final String referrer, final boolean isDeploymentKey) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            //There will be a situation where the where the OREO sdk was started and within another sister
            //apps start the SDK, and then issue a kill command.
            //On the next bring to Foreground if we issue a broadcast from New SDK, it is possible to wipe out the
            //current uninitialization.
            //A delay of 3.2 seconds to the UNINITIALIZATION BROADCAST should prevent this issue
            TNAT_SDK_HandlerThread.postTaskDelayed(new Runnable() {

                @Override
                public void run() {
                    sendUninitializeBroadcastCommon(context, key, referrer, isDeploymentKey);
                }
            }, UNINITIALIZTION_DELAY + 2200);
        } else {
            //For versions below lets' keep it to 50 ms, which will be good.
            TNAT_SDK_HandlerThread.postTaskDelayed(new Runnable() {

                @Override
                public void run() {
                    sendUninitializeBroadcastCommon(context, key, referrer, isDeploymentKey);
                }
            }, 50);
        }
    }

    private static boolean isSDKServiceRunning(Context context, boolean useSDKRunningStatus, boolean checkSDKId) {
        boolean shouldCheck;

        // Below Oreo, running services are inspected. From Oreo on, a pending SDK job counts as
        // running.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            shouldCheck = isMyServiceRunning(sdkService, context, useSDKRunningStatus, checkSDKId);
        } else {
            shouldCheck = TUOreoUtilities.isPendingSDKJob(context, useSDKRunningStatus);
        }
        return shouldCheck;
    }

    /**
     * Checks the running services for the SDK service. Returns true when the running services
     * cannot be read.
     */
    private static boolean isMyServiceRunning(Class<?> serviceClass, Context context,
                                              boolean useSDKRunningStatus, boolean checkSDKId) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When running services cannot be read (null manager, exception, null list), the service
        // is treated as running, so the callers stop initialization rather than start a second
        // instance.
        if (manager == null) {
            return true;
        }
        List<ActivityManager.RunningServiceInfo> runningServices;
        try {
            runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        } catch (Exception e) {
            return true;
        }
        if (runningServices == null) {
            return true;
        }

        // An empty service list means "not running" on API 26 and above, but "running" below it,
        // so older versions also stop on an empty list.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            if (runningServices.isEmpty()) {
                return false;
            }

        } else {

            if (runningServices.isEmpty()) {
                return true;
            }
        }

        for (ActivityManager.RunningServiceInfo service : runningServices) {
            //check if the right variant of SDKService is running
            if (checkSDKId) {
                if (service.service.getClassName().contains(serviceClass.getName()) &&
                        service.service.getPackageName().contains(context.getPackageName())) {
                    return true;
                }
            } else {
                if ((service.service.getClassName().contains(serviceClass.getSimpleName())
                        || service.service.getClassName().contains(T_StaticDefaultValues.ALT_SERVICE_NAME))
                        && (!useSDKRunningStatus || service.service.getPackageName().contains(context.getPackageName())))

                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called from InitializeSDK function to start the DataCollection service.
     *
     * @param context {@link android.content.Context} to perform certain functions.
     */
    public static void startDataCollectionService(Context context) {
        // Below Oreo, the service is started directly. From Oreo on, a periodic job is scheduled
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startSDKService(context);
        } else {
            TUOreoUtilities.schedulePeriodicJob(context, sdkService);
        }
    }

    /**
     * Registers the hidden initialize Receiver, if it is not registered.
     *
     * @param context {@link android.content.Context} to perform certain functions.
     */
    public static void registerInitializationReceiver(Context context) {
        if (!TNAT_EXTERNAL_Globals.initializationReceiverIsRegistered) {
            IntentFilter filter = new IntentFilter(T_StaticDefaultValues.getNatInitializationComplete());
            TUBroadcastManager.getInstance(context).registerReceiver(initializationReceiver, filter);
            TNAT_EXTERNAL_Globals.initializationReceiverIsRegistered = true;
        }
    }

    /**
     * Starts the sdk.
     *
     * @param context {@link android.content.Context} to start SDKService.
     */
    private static void startSDKService(Context context) {
        try {
            context.startService(new Intent(context.getApplicationContext(), sdkService));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Unregisters the hidden initialize Receiver. if it is registered.
     *
     * @param context {@link android.content.Context} to perform certain functions.
     */
    public static void unregisterInitializationReceiver(Context context) {
        try {
            if (TNAT_EXTERNAL_Globals.initializationReceiverIsRegistered) {
                TUBroadcastManager.getInstance(context).unregisterReceiver(initializationReceiver);
                TNAT_EXTERNAL_Globals.initializationReceiverIsRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initialize(Context context, String apiKey) throws TUException {
        this.initialize(apiKey, context, AnaSDKService.class);
    }

    /**
     * Starts the SDK.
     *
     * @param apiKey      String value for Api key.
     * @param context     {@link android.content.Context} to start operations.
     * @param sdkService1 {@link java.lang.Class} for services to run.
     * @throws TUException custom exception if errors occurred.
     */
    public void initialize(String apiKey, Context context, Class sdkService1) throws TUException {
        // Only an Application context is accepted, so the context kept for later tasks outlives
        // any activity.
        if (!(context instanceof Application)) {
            throw new TUException("Context passed into SDK is missing or not an application context.");
        }
        // The class must be AnaSDKService or a subclass, and also have the simple name
        // AnaSDKService, so a subclass must reuse that name.
        if (sdkService1 == null || !(AnaSDKService.class.isAssignableFrom(sdkService1))) {
            throw new TUException("The Service passed is NULL or is not extending AnaSDKService.class.");
        }
        if (!sdkService1.getSimpleName().equals("AnaSDKService")) {
            throw new TUException(String.format("The service name must be AnaSDKService but instead it is %s.", sdkService1.getSimpleName()));
        }
        // The static service class is replaced before the API key checks. A later call that throws
        // still leaves this class in place for all static checks.
        SDKStandard.sdkService = sdkService1;
        if (apiKey == null) {
            broadcastInitializeComplete(context, false);
            throw new TUException("Missing API key. Please initialize with a valid API key.");
        }
        if (apiKey.equalsIgnoreCase("Your TUT API Key")) {
            broadcastInitializeComplete(context, false);
            throw new TUException("Your TUT API Key is an invalid API key. Please initialize with a valid API key.");
        }
        if (!TUUtilityFunctions.isServiceAvailable(context, SDKStandard.sdkService)) {
            broadcastInitializeComplete(context, false);
            throw new TUException(String.format(Locale.ENGLISH,
                    "Missing %s declaration. Please add the '%s' to your app manifest.",
                    SDKStandard.sdkService.getSimpleName(), SDKStandard.sdkService.getName()));
        }
        // Permissions are checked before the environment check, so a missing mandatory permission
        // is reported even where the SDK would not run.
        TUUtilityFunctions.checkMandatoryPermissions(context, TNAT_SDK_SystemConfiguration.getAllRequiredPermissions());

        // Unlike the deployment-key path, an incompatible environment here also broadcasts a
        // failed status.
        if (!TUConfiguration.isEnvironmentCompatibleWithSDK()) {
            broadcastInitializeComplete(context, false);
            return;
        }

        // Storing the key and reading preferences run on the SDK thread so the caller is not
        // blocked, and before the start that startDataCollection posts to the same thread.
        TNAT_SDK_HandlerThread.postTask(new StoreAndStartDataCollectionIfEnabled(context, apiKey, this.config.getReferrer()));
    }

    public void initializeWithDeploymentKey(String key, Application application) throws TUException {
        // The deployment-key path always resets the service class to the default, and drops any
        // subclass passed to the earlier initialize.
        sdkService = AnaSDKService.class;
        if (application == null) {
            throw new TUException("Missing application reference. Please initialize with application reference.");
        }
        if (key == null) {
            broadcastInitializeComplete(application.getApplicationContext(), false);
            throw new TUException("Missing API key. Please initialize with a valid API key.");
        }
        if (key.equalsIgnoreCase("Your TUT Deployment Key")) {
            broadcastInitializeComplete(application.getApplicationContext(), false);
            throw new TUException("Your TUT API Key is an invalid API key. Please initialize with a valid API key.");
        }
        if (!TUUtilityFunctions.isServiceAvailable(application.getApplicationContext(), sdkService)) {
            broadcastInitializeComplete(application.getApplicationContext(), false);
            throw new TUException(String.format(Locale.ENGLISH,
                    "Missing %s declaration. Please add the '%s' to your app manifest.",
                    sdkService.getSimpleName(), sdkService.getName()));
        }
        TUUtilityFunctions.checkMandatoryPermissions(application.getApplicationContext(),
                TNAT_SDK_SystemConfiguration.getAllRequiredPermissions());

        if (!TUConfiguration.isEnvironmentCompatibleWithSDK()) {
            return;
        }

        // Posted at the front of the queue, so it runs before already-queued SDK tasks. A null
        // referrer means the request carries no referrer.
        TNAT_SDK_HandlerThread.postTaskAtFrontOfQueue(new InitWithAPIorDKRunnable(application.getApplicationContext(), null, key, true));

    }

    @Override
    public void setConfig(SDKConfig sdkConfig) throws TUException {
        if (sdkConfig == null) {
            throw new TUException("SDKConfig is null. Please add valid SDKConfig.");
        }
        // The config is only accepted before either initialization receiver is registered. Once
        // initialize has begun, a new referrer would not reach the request already in flight.
        if (TNAT_EXTERNAL_Globals.initializationReceiverIsRegistered || dkIsRegistered) {
            throw new TUException("SDK has already been initialized. Please set the configuration " +
                    "before calling initialize methods.");
        }
        this.config = sdkConfig;
    }

    @Override
    public Boolean isDataCollectionEnabled(Context context) {
        return TNAT_INTERNAL_Globals.getIsDataCollectionEnabled();
    }

    @Override
    public String getRunningState(Context context) {

        boolean anaserviceRunning = isSDKServiceRunning(context, true, true);
        String tmpVal = TNAT_INTERNAL_Preference.getSDKStatus(context);

        // "STOP" has priority: a service that is still alive reports Stopping. Otherwise, a live
        // service counts as Running only after the service itself set the running flag.
        if ("STOP".equals(tmpVal)) {
            if (anaserviceRunning) {
                return SDK_STATUS_STOPPING;
            } else {
                return SDK_STATUS_NOT_RUNNING;
            }
        } else {
            if (anaserviceRunning) {
                if (TNAT_EXTERNAL_Globals.isRunning()) {//Service entered onCreate()
                    return SDK_STATUS_RUNNING;
                } else { // pending sdk job from last initialization
                    return SDK_STATUS_SCHEDULED;
                }
            } else {
                // The status is read a second time here. In this branch the service is known not
                // to be running, so the Unknown branch below cannot be reached.
                if ("STARTING".equals(TNAT_INTERNAL_Preference.getSDKStatus(context))) {
                    return SDK_STATUS_STARTING;
                } else if (anaserviceRunning) {
                    return SDK_STATUS_UNKNOWN;
                } else {
                    return SDK_STATUS_NOT_RUNNING;
                }
            }
        }
    }

    @Override
    public String getResettableId(Context applicationContext) {
        return TNAT_INTERNAL_Globals.getResettableId();
    }

    @Override
    public void userConsent(final Context context, final boolean consentGiven) {

        // The consent change jumps ahead of queued tasks, so tasks queued before it already see
        // the new setting.
        TNAT_SDK_HandlerThread.postTaskAtFrontOfQueue(new Runnable() {

            @Override
            public void run() {
                try {
                    //Set the user Consent flag and store it in preference
                    TNAT_SDK_AutomationConfiguration.setDataCollectionAllowed(context, consentGiven);
                    //Now clear out the preference string field if user consent is not provided
                    if (!consentGiven) {
                        //The user has not provided consent, sp clear out the preference key
                        TUDeviceInfo.removeStringParameter(context, TUDeviceInfo.getStringParamPrefKey());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });// end handlerThread
    }

    @Override
    public boolean registerReceiver(Context context, final BroadcastReceiver receiver, final IntentFilter intentFilter) {
        if (context == null || receiver == null || intentFilter == null) {
            throw new RuntimeException("All arguments must be initialized: Context is null:="
                    + (context == null ? "true" : "false")
                    + " BroadcastReceiver is null:="
                    + (receiver == null ? "true" : "false")
                    + " IntentFilter is null:="
                    + (intentFilter == null ? "true" : "false")
            );
        }
        // A null broadcaster returns false instead of throwing, unlike the argument checks above.
        TUBroadcastManager broadcaster = TUBroadcastManager.getInstance(context, context.getApplicationContext().getMainLooper());

        if (broadcaster != null) {
            broadcaster.registerReceiver(receiver, intentFilter);
            return true;
        }

        return false;
    }

    @Override
    public boolean unRegisterReceiver(Context context, final BroadcastReceiver broadcastReceiver) {
        if (context == null || broadcastReceiver == null) {
            throw new RuntimeException("All arguments must be initialized: Context is null:="
                    + (context == null ? "true" : "false")
                    + " BroadcastReceiver is null:="
                    + (broadcastReceiver == null ? "true" : "false")
            );
        }

        TUBroadcastManager broadcaster = TUBroadcastManager.getInstance(context, context.getApplicationContext().getMainLooper());
        if (broadcaster != null) {
            broadcaster.unregisterReceiver(broadcastReceiver);
            return true;
        }
        return false;
    }

    @Override
    public void startDataCollection(final Context context) {
        TNAT_SDK_HandlerThread.postTaskAtFrontOfQueue(new InitializeAndStartDataCollection(context));
    }

    @Override
    public void stopDataCollection(final Context applicationContext) {

        TNAT_SDK_HandlerThread.postTask(new Runnable() {

            @Override
            public void run() {
                try {
                    TUConfiguration.setDataCollectionEnabled(applicationContext, false);
                    // The flag is turned off first. The service is stopped only when this app's
                    // variant is running, and the full stop runs only once the internal context
                    // exists.
                    if (isSDKServiceRunning(applicationContext, true, true)) {
                        TUUtilityFunctions.turnOffService(applicationContext, false);
                        if (TNAT_INTERNAL_Globals.getContext() != null) {
                            TNAT_SDK_Helper.fullStop(true, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Cleared on the calling thread at once, before the queued stop runs, so a new initialize
        // is not blocked by an older pending request.
        initAlreadyRequested = false;
    }

    @Override
    public void setStringParameter(final String dataString, final Context context) {

        // Check for empty/null string
        if (!TUConfiguration.isEnvironmentCompatibleWithSDK() || dataString == null ||
                dataString.length() == 0) {
            return;//Just don't do anything
        }
        // Strings longer than 36 characters are dropped silently, as are null and empty ones.
        if (dataString.length() > 36) {
            return;//Don't even save this string
        }
        try {
            final Thread initThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    TUDeviceInfo.setStringParameter(context, TUDeviceInfo.getStringParamPrefKey(), dataString);
                }
            });
            // The write runs on its own thread. Failures go to the SDK's uncaught handler, not to
            // the caller.
            initThread.setUncaughtExceptionHandler(TNAT_SDK_UncaughtExceptionHandler.getInstance());
            initThread.start();

        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }

    public class InitializeAndStartDataCollection implements Runnable {
        public Context applicationContext;

        public InitializeAndStartDataCollection(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        @Override
        public void run() {
            // Collection is marked enabled before the key check, so a later initialize will start
            // collecting even when no key is stored yet.
            TUConfiguration.setDataCollectionEnabled(applicationContext, true);

            String sdkAPIKey = TUConfiguration.getSDKApiKey(this.applicationContext);
            String sdkReferrer = TUConfiguration.getSDKReferrer(this.applicationContext);

            // Without a stored API key, nothing starts. The exception is only created and printed,
            // never thrown to the caller.
            if ((null != sdkAPIKey))
                try {
                    InitWithAPIorDKRunnable initWithAPIorDKRunnable = new InitWithAPIorDKRunnable(this.applicationContext, sdkReferrer, sdkAPIKey, false);
                    TNAT_SDK_HandlerThread.postTaskAtFrontOfQueue(initWithAPIorDKRunnable);
                } catch (Exception e) {
                }
            else {
                try {
                    throw new TUException("Missing API key. Please initialize with a valid API key.");
                } catch (TUException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public class InitWithAPIorDKRunnable implements Runnable {

        public Context appContext;
        public String referrer;
        public String key;
        public boolean isDeploymentKey;

        public InitWithAPIorDKRunnable(Context appContext, String referrer, String key, boolean isDeploymentKey) {
            this.appContext = appContext;
            this.referrer = referrer;
            this.key = key;
            this.isDeploymentKey = isDeploymentKey;
        }

        @Override
        public void run() {
            try {
                // This flag stops a second deployment-key request while one is pending. It is set
                // in commonAPIInitialize. It is cleared in initSDK, after retries run out, and in
                // stopDataCollection.
                if (initAlreadyRequested) {
                    return;
                }
                if (!checkSDKPriority(appContext, key, referrer, isDeploymentKey, true)) {
                    return;
                }
                // STARTING is written only after the priority check passes, which is the state
                // getRunningState reports as Starting.
                TNAT_INTERNAL_Preference.setSDKRunStatus(this.appContext, "STARTING");

                // API 25 and below initialize at once. From Oreo on, sister apps are probed first
                // and init follows 3 seconds later.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) //below OREO
                {
                    if (!this.isDeploymentKey) {
                        commonAPIInitialize(key, referrer, appContext);
                    } else {
                        initializeWithDK(appContext, key);
                    }
                } else {
                    TUOreoUtilities.registerSisterAppSDKRunningReceiver(appContext);
                    initDelayOreo(appContext, key, isDeploymentKey);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public class StoreAndStartDataCollectionIfEnabled implements Runnable {
        private String sdkApiKey;
        private String sdkReferrer;
        private Context appContext;

        public StoreAndStartDataCollectionIfEnabled(Context appContext, String sdkApiKey, String sdkReferrer) {
            this.appContext = appContext;
            this.sdkApiKey = sdkApiKey;
            this.sdkReferrer = sdkReferrer;
        }

        @Override
        public void run() {
            //Check whether data collection is enabled
            TNAT_INTERNAL_Globals.setIsDataCollectionEnabled(TUConfiguration.getDataCollectionEnabled(appContext));
            //Now save the key and referrer
            TUConfiguration.setSDKApiKey(appContext, sdkApiKey);
            TUConfiguration.setSDKReferrer(appContext, sdkReferrer);

            //Now lets do DC matters
            if (TNAT_INTERNAL_Globals.getIsDataCollectionEnabled()) {
                //If true start data collection
                InitializeAndStartDataCollection initializeAndStartDataCollection = new InitializeAndStartDataCollection(appContext);
                TNAT_SDK_HandlerThread.postTaskAtFrontOfQueue(initializeAndStartDataCollection);
            }
        }
    }
}
