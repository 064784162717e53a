package com.raltatia.sdk.framework;

import android.content.Context;

/**
 * Retries a deployment key check that failed without an explicit refusal, after growing delays.
 */
class TNAT_SDK_Token_Check {

    private static final String RETRY_ATTEMPTS_KEY = "DKCheckRetryAttempts";
    /** Milliseconds before the 1st, 2nd and 3rd retry. */
    private static final int[] RETRY_DELAYS = {5000, 30000, 120000};

    public static int[] getCountList() {
        return RETRY_DELAYS;
    }

    public static int getRetryAttempts(Context context) {
        try {
            String stored = TUConfiguration.getValueFromPreferenceKey(context, RETRY_ATTEMPTS_KEY);
            return stored == null ? 0 : Integer.parseInt(stored);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void resetRetryAttempts(Context context) {
        TUConfiguration.setValueFromPreferenceKey(context, RETRY_ATTEMPTS_KEY, "0");
    }

    public static void retryRequestToValidateDepKey(final TUInitialization_Object initializationObject) {
        final Context context = initializationObject.getContext() != null
                ? initializationObject.getContext() : TNAT_INTERNAL_Globals.getContext();
        int attempts = getRetryAttempts(context);
        TUConfiguration.setValueFromPreferenceKey(context, RETRY_ATTEMPTS_KEY, String.valueOf(attempts + 1));
        TNAT_SDK_HandlerThread.postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                TURegistration.isTokenValidNonBlocking(context, initializationObject.getDeploymentKey(),
                        initializationObject.isFromInit(), true, true);
            }
        }, RETRY_DELAYS[Math.min(attempts, RETRY_DELAYS.length - 1)]);
    }
}
