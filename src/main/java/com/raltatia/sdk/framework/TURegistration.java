/*
 * Validates a deployment key in two stages and obtains new keys from a registration server. A
 * blocking check first compares the key's middle segment with a hash of its other two segments and
 * the app package, and then asks a remote server. A successful online check caches the key and its
 * expiry in static fields and shared preferences. The non-blocking variant runs the same check on
 * a shared executor and may announce the result by local broadcast. Failures add numeric codes to
 * a shared error string that later calls extend.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static and shared by every caller, so concurrent checks on different threads read
 * and write the same cached key, expiry and error string.
 */
class TURegistration {

    private static final String TAG = "TURegistration";
    private static final int MAX_HEADER_DATE_DIFFERENCE = 24 * 60 * 60; // 24h
    /**
     * Key that last passed the online check; while it matches and the cached expiry is not past,
     * the online request is skipped.
     */
    private static String lastCheckedDeploymentKey = "";
    /**
     * Holds the sentinel until the first read, which loads the stored expiry in seconds; after
     * that it changes only through setDeploymentKeyExpirationTimeSeconds.
     */
    private static long dkExpirationTime = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    /**
     * Concatenation of failure codes; setErrorCode stops replacing it once its length passes
     * MAX_ERROR_CODE_LENGTH.
     */
    private static String errorCode = "";
    private static int MAX_ERROR_CODE_LENGTH = 41;

    public TURegistration() {}

    /**
     * Returns true and starts one background check when no check is pending and the wall clock is
     * past the cached expiry. A call made while the flag is set takes the other branch, clears the
     * flag and returns false, so a key that stays expired starts a new check at most every second
     * call.
     */
    public static boolean checkDKTimeIfExpired(Context context) {
        long currentlyCheckedTime = System.currentTimeMillis();
        if (!isDKCheckAlreadyRequested
                && currentlyCheckedTime > getDKExpiryTimeInMilliseconds(context)) {
            if (!isDKCheckAlreadyRequested) {
                isDKCheckAlreadyRequested = true;
                TNAT_SDK_Helper.registerDKValidationCompleteReceiver(context);
                // The arguments mark the check as coming from init, with no completion broadcast
                // and not from a token.
                isTokenValidNonBlocking(
                        context,
                        TNAT_INTERNAL_Globals.getDeploymentToken(),
                        true, false,
                        false);
            }
            return true;
        }
        isDKCheckAlreadyRequested = false;
        return false;
    }

    /**
     * Guards checkDKTimeIfExpired against queuing a second check; it is also reset from outside
     * through the setter below.
     */
    private static boolean isDKCheckAlreadyRequested = false;

    public static void setIsDKCheckAlreadyRequested(boolean isDKCheckAlreadyRequested) {
        TURegistration.isDKCheckAlreadyRequested = isDKCheckAlreadyRequested;
    }

    /**
     * Reads the flag that the online check stores after an HTTP 4xx answer. A missing value means
     * false, but if reading throws, the initial true is returned.
     */
    public static boolean getDKCheckExplicitFailure(Context context) {
        boolean DKFailure = true;
        try {
            String stringValue = TUConfiguration.getValueFromPreferenceKey(
                    context,
                    "GetDKExpired");
            if (stringValue != null) {
                DKFailure = Boolean.valueOf(stringValue);
            } else {
                DKFailure = false;
            }
        } catch (Exception e) {
        }
        return DKFailure;
    }

    /**
     * Converts the cached expiry from seconds, so 1700000000 becomes 1700000000000 for comparison
     * with System.currentTimeMillis().
     */
    public static long getDKExpiryTimeInMilliseconds(Context context) {
        return getDkExpirationTime(context) * 1000;
    }

    /**
     * A stored value of zero counts as absent, and the default error code is returned in its
     * place, as it is after an exception.
     */
    public static long getDKLastCheckTimeSeconds(Context context) {
        try {
            long ret =
                    TUConfiguration.getLongForPreferenceKey(
                            context,
                            "DK_LAST_TIME");

            if (0 != ret) {
                return ret;
            }
        } catch (Exception e) {
            TULog.utilitiesLog(
                    TUBaseLogCode.ERROR.low,
                    TAG,
                    e.getMessage(),
                    e);
        }
        return T_StaticDefaultValues.getDefaultErrorCode();
    }

    /**
     * Returns 0 when the preference is missing or empty, or when the text does not parse as a
     * long.
     */
    public static long getDeploymentKeyExpirationTimeInSeconds(Context context) {
        long expirationTime = 0;
        try {
            String stringValue = TUConfiguration.getValueFromPreferenceKey(
                    context,
                    "GetDKExpirationTime");
            if ((stringValue != null) && !stringValue.equals("")) {
                expirationTime = Long.parseLong(stringValue);
            }
        } catch (Exception e) {
            TULog.utilitiesLog(
                    TUBaseLogCode.ERROR.low,
                    TAG,
                    e.getMessage(),
                    e);
        }
        return expirationTime;
    }

    /**
     * Loads the value from preferences lazily and only once; a stored value of 0 is cached too,
     * which makes every later comparison with the current time report expiry.
     */
    public static long getDkExpirationTime(Context context) {
        if (dkExpirationTime == T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
            dkExpirationTime = getDeploymentKeyExpirationTimeInSeconds(context);
        }
        return dkExpirationTime;
    }

    private static String getErrorCode() {
        return errorCode;
    }

    /**
     * Defaults to false when the preference is absent or reading it throws.
     */
    public static boolean getTimeServerToleranceFailure(final Context context) {
        boolean timeFailure = false;
        try {
            String stringValue = TUConfiguration.getValueFromPreferenceKey(
                    context,
                    "TimeToleranceFailure");
            if (stringValue != null) {
                timeFailure = Boolean.valueOf(stringValue);
            }
        } catch (Exception e) {
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.high,
                    TAG,
                    e.getMessage(),
                    e);
        }
        return timeFailure;
    }

    /**
     * Runs on the calling thread and does network I/O in the online stage. A key that fails the
     * offline format or hash test is removed from preferences before any request is made, while an
     * online failure leaves the stored key in place.
     */
    public static boolean isTokenValidBlocking(
            Context context,
            String deploymentKey, boolean isFromInit) {
        if (!offlineDeploymentTokenTest(context, deploymentKey)) {
            TUConfiguration.removeValueFromPreferenceKey(context,
                    "DeploymentKey");
            return false;
        }
        if (!onlineDeploymentTokenTest(context, deploymentKey, isFromInit)) {
            return false;
        }
        // Reached only when both stages pass.
        TUConfiguration.setCheckedDeploymentKey(context, deploymentKey);
        return true;
    }

    /**
     * Wraps the arguments in an initialization object and hands it to TokenCheckRunnable on the
     * shared executor. The result arrives only through a broadcast, and only when shouldBroadcast
     * is true. If the executor rejects the task, the exception is printed and no check runs.
     */
    public static void isTokenValidNonBlocking(Context context,
                                        String depKey, boolean isFromInit,
                                        boolean shouldBroadcast, boolean isFromToken) {
        TUInitialization_Object tutObject =
                new TUInitialization_Object(
                        context,
                        depKey,
                        null,
                        shouldBroadcast,
                        null,
                        isFromInit, isFromToken);
        try {
            TNAT_INTERNAL_Globals.getGeneralThreadExecutor()
                    .execute(new TokenCheckRunnable(tutObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects exactly three hyphen-separated parts, with the middle one equal, ignoring case, to
     * TUEncryption.hashAString of the first, the third and the package name. For example,
     * "a-b-c-d" splits into four parts and records 6851, then 6757 on the common exit.
     */
    private static boolean offlineDeploymentTokenTest(Context context, String key) {
        try {
            if (key == null) {
                // A null key adds code 6951 with a short text and returns at once, without the
                // trailing 6757.
                setErrorCode(getErrorCode() + String.valueOf(6951) + " DK is null");
                return false;
            }
            String[] partsOfTheKey = key.split("-");
            if (partsOfTheKey.length == 3) {
                String firstPartSDKID = partsOfTheKey[0];
                String secondPartEnc = partsOfTheKey[1];
                String thirdPartValidDate = partsOfTheKey[2];

                String createdSecondPart =
                        TUEncryption.hashAString(
                                firstPartSDKID,
                                thirdPartValidDate,
                                context.getPackageName());

                if (createdSecondPart != null && secondPartEnc.toLowerCase().equals(createdSecondPart.toLowerCase())) {
                    return true;
                }
            } else {
                setErrorCode(getErrorCode() + String.valueOf(6851));
            }
        } catch (Exception e) {
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG,
                    "Offline_DK_Check failed: " + e.getMessage(),
                    e);
        }
        // Every failure path except the null key reaches this line, including a hash mismatch and
        // any exception.
        setErrorCode(getErrorCode() + " " + String.valueOf(6757));
        return false;
    }

    //Checks if deployment token is valid.
    public static boolean onlineDeploymentTokenTest(Context context, String key, boolean isFromInit) {

        // This local errorCode flags an HTTP 4xx answer and hides the static error string, which
        // is why the success path writes TURegistration.errorCode explicitly.
        boolean isValidToken = false, errorCode = false;
        BufferedReader bf = null;
        try {
            long tmpDkExpirationTime = getDkExpirationTime(context);
            long currentTimeSeconds = System.currentTimeMillis() / 1000;

            //Skip the online check if this key was already checked and has not expired yet
            if (lastCheckedDeploymentKey.equals(key) && tmpDkExpirationTime >= currentTimeSeconds) {
                return true;
            }

            String charEncoding = "UTF-8";
            String timeDate = null;
            String timeDateSignature = null;

            //Check Token online
            URL urlRequest;
            boolean isTestCheckOkay = false;
            boolean isTimeCheckOkay = false;
            URLConnection urlConnection;

            // Credential version 4 and algorithm version 1 are fixed; the other values come from
            // the app, the OS and the SDK build.
            String DEPLOYMENT_TEST_POST = "deploymentKey=%s&credentialVersion=%d&algorithmVersion=%d&appVersion=%d&os=android&osVersion=%s&sdkVersion=%s&apiVersion=%d";

            DEPLOYMENT_TEST_POST = String.format(
                    Locale.ENGLISH,
                    DEPLOYMENT_TEST_POST,
                    key,
                    4,
                    1,
                    TUUtilityFunctions.getAppVersion(context, null),
                    Build.VERSION.RELEASE,
                    TNAT_SDK_SystemConfiguration.getSDKVersion(),
                    Build.VERSION.SDK_INT);

            urlRequest = new URL(TUDSCConfiguration.getATuUpdater(context).getLatestDeploymentCheckUrl()
                    + "?" + DEPLOYMENT_TEST_POST);

            urlConnection = urlRequest.openConnection();

            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(true);

            ((URLConnection) urlConnection).setRequestProperty("Authorization", "YOUR_AUTHORIZATION_TOKEN");
            if (!(urlConnection instanceof HttpsURLConnection)) {
                ((HttpURLConnection) urlConnection).setRequestMethod("GET");
            } else {
                ((HttpsURLConnection) urlConnection).setRequestMethod("GET");
            }

            // The cast to HttpURLConnection assumes an http or https URL; any other scheme throws
            // and ends in the generic catch with no code added.
            int statusCode = ((HttpURLConnection) urlConnection).getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {

                //Check time and signature if received valid time

                long utcSeconds = urlConnection.getDate() / 1000;

                timeDate = ((URLConnection) urlConnection).getHeaderField("uTimeSecondsSalt");
                // Without this header the time check stays false and the request fails with 5197,
                // even on a 200 reply.
                if (timeDate != null) {
                    // The decoded header replaces the expiry in a local variable; it is persisted
                    // only if the whole check passes.
                    tmpDkExpirationTime = Long.parseLong(TUConversions.decodeToString(timeDate));
                    //Compare time difference between the server date and the current system time (not trusted)
                    currentTimeSeconds = System.currentTimeMillis() / 1000;

                    // Passes when the local clock and the server Date differ by less than the
                    // configured tolerance in seconds.
                    isTimeCheckOkay =
                            (Math.abs(currentTimeSeconds - utcSeconds) < TNAT_INTERNAL_Globals
                                    .getConfiguration().validTimeTolerance);
                }

                if (!isTimeCheckOkay) {
                    setErrorCode(getErrorCode() + String.valueOf(5197));
                    // The tolerance failure is persisted only when the retry counter has reached
                    // the length of the retry schedule, that is on the last attempt.
                    if (TNAT_SDK_Token_Check.getRetryAttempts(TNAT_INTERNAL_Globals.getContext()) == TNAT_SDK_Token_Check.getCountList().length) {
                        TULog.utilitiesLog(TUBaseLogCode.INFO.high,
                                TAG,
                                "Deployment Key Check Delta Timestamp Error",
                                null);
                        setDKTimestampToleranceFailure(context, true);
                    }
                } else {

                    // The server-supplied expiry must still be in the future by the local clock,
                    // or the check fails with 4896.
                    if (tmpDkExpirationTime < currentTimeSeconds) {
                        TULog.utilitiesLog(TUBaseLogCode.INFO.high,
                                TAG,
                                "Deployment Key Check Timestamp Expired",
                                null);
                        setErrorCode(getErrorCode() + String.valueOf(4896));
                    } else {

                        //Check token signature, if token signature is okay and has pass message, then test is okay.

                        InputStream inputStream = urlConnection.getInputStream();
                        bf = new BufferedReader(new InputStreamReader(inputStream, charEncoding));

                        String line;
                        StringBuilder builder = new StringBuilder();
                        // readLine drops line breaks, so the body is joined without them before
                        // the signature check; the signature must match that joined text.
                        while ((line = bf.readLine()) != null) {
                            builder.append(line);
                        }
                        String returnString = builder.toString();

                        timeDateSignature = urlConnection.getHeaderField("Signature");

                        // The signature covers the body, the key and the raw time header, and the
                        // Signature header must match them before the body's contents are trusted.
                        if (TUSecurity.checkSignature(returnString, key, timeDate, timeDateSignature)) {
                            // Any body that contains the substring "pass" counts as a pass,
                            // whether or not it parses as JSON.
                            if (returnString.contains("pass")) {

                                isTestCheckOkay = true;

                                //Update sdk priority list
                                JSONObject result;
                                String sdkIdList;
                                try {
                                    result = new JSONObject(returnString);
                                    JSONArray tmpIds = (JSONArray) result.get("prioritizedSdkIds");
                                    sdkIdList = tmpIds.toString();
                                    // Removes the square brackets of the array text, so [3,1,2] is
                                    // stored as "3,1,2".
                                    sdkIdList = sdkIdList.substring(1, sdkIdList.length() - 1);
                                } catch (Exception e) {
                                    // When the body has no usable prioritizedSdkIds array, the
                                    // list stored at initialization is used as the priority list
                                    // instead.
                                    sdkIdList = TUConfiguration.getValueFromPreferenceKey(
                                            context,
                                            TUConfiguration.getMultiSDKPreferenceFileName(context),
                                            "InitializationSDKIdList");
                                }

                                TUConfiguration.setValueFromPreferenceKey(
                                        context,
                                        TUConfiguration.getMultiSDKPreferenceFileName(context),
                                        "PrioritySDKIdList",
                                        sdkIdList);
                                // Re-sorts the priority list so the newly stored order takes
                                // effect.
                                TUConfiguration.updateSortedPriorityList(
                                        context);

                                //Reset Negative Cache
                                TUConfiguration.setLastTimeThisSDKFailedInit(context, "");

                            } else {
                                setErrorCode(getErrorCode() + String.valueOf(9508));
                            }
                            //Signature is NOT valid
                        } else {
                            TULog.utilitiesLog(TUBaseLogCode.INFO.high,
                                    TAG,
                                    "DK check signature mismatch",
                                    null);
                            setErrorCode(getErrorCode() + String.valueOf(9518));
                        }
                    }
                }
                //HTTP ERROR CODE 403
            } else if (statusCode == 403) {
                TULog.utilitiesLog(TUBaseLogCode.INFO.high,
                        TAG,
                        "DK Check Server Error 403",
                        null);
                // Only 4xx answers set this flag, which leads to the explicit-failure and
                // negative-cache handling after the try block; 5xx and other statuses just return
                // false.
                errorCode = true;
                setErrorCode(getErrorCode() + String.valueOf(5112));

                //HTTP ERROR CODE 400
            } else if (statusCode == 400) {
                TULog.utilitiesLog(TUBaseLogCode.INFO.high,
                        TAG,
                        "DK Check Error - incorrect param",
                        null);
                errorCode = true;
                setErrorCode(getErrorCode() + String.valueOf(5113));

                //HTTP ERROR CODE 4XX
            } else if (statusCode > 400 && statusCode < 500) {
                TULog.utilitiesLog(TUBaseLogCode.INFO.high,
                        TAG,
                        "DK Check Error - server error",
                        null);
                errorCode = true;
                setErrorCode(getErrorCode() + String.valueOf(5114));
            }

            //If test is okay, update values and return true
            if (isTestCheckOkay) {
                // Only this branch updates the cached key, clears the error string and persists
                // expiry, explicit failure and last-check time. The time saved is the one read
                // after the header check.
                lastCheckedDeploymentKey = key;
                TURegistration.errorCode = "";

                //Save dkExpiration time
                setDeploymentKeyExpirationTimeSeconds(
                        context, tmpDkExpirationTime);
                setDKCheckExplicitFailure(context, false);
                setDKLastCheckTimeSeconds(
                        context, currentTimeSeconds);

                isValidToken = true;
            } else {
                isValidToken = false;
            }
        } catch (MalformedURLException e) {
            isValidToken = false;
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG,
                    "Deployment Key Check Error: " + e.getMessage(),
                    e);
            setErrorCode(getErrorCode() + String.valueOf(5636));
        } catch (UnknownHostException enu) {
            isValidToken = false;
            TULog.utilitiesLog(
                    TUBaseLogCode.INFO.high,
                    TAG,
                    "Deployment Key Check Error: " + enu.getMessage(),
                    enu);
            setErrorCode(getErrorCode() + String.valueOf(5651));
        } catch (IOException e1) {
            isValidToken = false;
            TULog.utilitiesLog(
                    TUBaseLogCode.INFO.high,
                    TAG,
                    "Deployment Key Check Unknown Server Error: " + e1.getMessage(),
                    e1);
            setErrorCode(getErrorCode() + String.valueOf(5668));

        }  catch (TUException e1) {
            isValidToken = false;
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG,
                    "Deployment Key Check Error: " + e1.getMessage(),
                    e1);
            setErrorCode(getErrorCode() + String.valueOf(5686));

        } catch (Exception e) {
            isValidToken = false;
            TULog.utilitiesLog(
                    TUBaseLogCode.ERROR.low,
                    TAG,
                    "Exception in DK Check: " + e.getMessage(),
                    e);
        } finally {

            if (bf != null) {
                try {
                    bf.close();
                } catch (final Exception e) {
                    TULog.utilitiesLog(
                            TUBaseLogCode.WARNING.low,
                            TAG,
                            "DK Check Error while closing BR: " + e.getMessage(),
                            e);
                }
            }
        }

        // Runs after the finally block, once the reader is closed, and only for 4xx answers.
        if (errorCode) {
            setDKCheckExplicitFailure(context, errorCode);
            // When more than one init attempt is recorded, stores the failure time, clears the
            // attempt list and re-sorts the priority list.
            if (TUConfiguration.getSDKInitAttemptList(context).size() > 1) {
                String currentTime = String.valueOf(System.currentTimeMillis());
                TUConfiguration.setLastTimeThisSDKFailedInit(context, currentTime);
                TUConfiguration.setSDKInitAttemptList(context, new ArrayList<String>());
                TUConfiguration.updateSortedPriorityList(context);
            }
        }

        return isValidToken;
    }

    /**
     * The referrer selects the request body; a null referrer sends the key as a registration key,
     * just as registerDevicesWithRegistrationID does.
     */
    public static void registerDevicesWithAPIKey(Context context, String apiKey, String referrer) {
        retrieveDeploymentKeyGivenKey(context, apiKey, referrer);
    }

    public static void registerDevicesWithRegistrationID(Context context, String registrationID) {
        retrieveDeploymentKeyGivenKey(context, registrationID, null);
    }

    public static void resetErrorCode() {
        errorCode = "";
    }

    /**
     * Runs the blocking registration on the calling thread and then always broadcasts the outcome,
     * unless the broadcast itself throws.
     */
    private static void retrieveDeploymentKeyGivenKey(Context context, String key, String referrer) {
        TUInitialization_Object tutInitObject = new TUInitialization_Object(
                context,
                null,
                key,
                false,
                referrer, true, false);

        try {
            String depKey = retrieveDeploymentKeyGivenKeyBlocking(
                    context,
                    tutInitObject.getAPIKey(),
                    tutInitObject.getReferrer());

            // The blocking call returns either a key that passed the format check or the default
            // error string, so this comparison alone decides success.
            if (depKey.equals(T_StaticDefaultValues.getDefaultErrorCodeString())) {
                tutInitObject.setWasSuccessFull(false);
            } else {
                tutInitObject.setWasSuccessFull(true);
                tutInitObject.setDepKey(depKey);
            }
            sendDeploymentKeyReceivedBroadcast(tutInitObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendDeploymentKeyReceivedBroadcast(TUInitialization_Object tutInitObject) {
        Intent intent = new Intent(TUSDKCallbacks.getDeploymentKeyReceivedAction());
        intent.putExtra(TUSDKCallbacks.getDeploymentKeyReceivedSuccessExtra(), tutInitObject);
        TUBroadcastManager.getInstance(tutInitObject.getContext()).sendBroadcast(intent);
    }

    private static void sendDKValidationCompleteBroadcast(TUInitialization_Object tutInitObject) {
        Intent intent = new Intent(TUSDKCallbacks.getDKValidationCompleteAction());
        intent.putExtra(TUSDKCallbacks.getDKValidationSuccessExtra(), tutInitObject);
        TUBroadcastManager.getInstance(tutInitObject.getContext()).sendBroadcast(intent);
    }

    /**
     * Posts a form body over a connection with 10-second connect and read timeouts. It returns the
     * key read from a response header, or the default error string on any failure.
     */
    public static String retrieveDeploymentKeyGivenKeyBlocking(
            Context context,
            String key,
            String referrer) {

        String depKey = "";
        boolean UrlSuccess = false;
        HttpURLConnection con = null;
        OutputStream os = null;
        BufferedWriter bw = null;
        try {

            String DepUrl = TUDSCConfiguration.getATuUpdater(context).getLatestRegistrationUrl();

            DepUrl = String.format(
                    Locale.ENGLISH,
                    "%s?os=android&osVersion=%s&sdkVersion=%s&apiVersion=%d",
                    DepUrl,
                    Build.VERSION.RELEASE,
                    TNAT_SDK_SystemConfiguration.getSDKVersion(),
                    Build.VERSION.SDK_INT);

            URL url = new URL(DepUrl);

            // Both branches yield the same HttpURLConnection reference; the https branch only adds
            // a cast to the subclass.
            if (!url.getProtocol().toLowerCase().equals("https")) {
                con = (HttpURLConnection) url.openConnection();
            } else {
                con = (HttpsURLConnection) url.openConnection();
            }
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_TOKEN");
            con.setRequestMethod("POST");

            String REGISTRATION_POST;

            // With a referrer the body carries apiKey, packageName and referrer; without one it
            // carries only registrationKey. Both then get the app and OS fields appended below.
            if (referrer == null) {
                REGISTRATION_POST = "registrationKey=%s";
                REGISTRATION_POST = String.format(Locale.ENGLISH, REGISTRATION_POST, key);
            } else {
                REGISTRATION_POST = "apiKey=%s&packageName=%s&referrer=%s";
                REGISTRATION_POST = String.format(Locale.ENGLISH, REGISTRATION_POST, key, context.getPackageName(), referrer);
            }

            REGISTRATION_POST = String.format(
                    Locale.ENGLISH,
                    "%s&appVersion=%d&os=android&osVersion=%s&sdkVersion=%s",
                    REGISTRATION_POST,
                    TUUtilityFunctions.getAppVersion(context, null),
                    Build.VERSION.RELEASE,
                    TNAT_SDK_SystemConfiguration.getSDKVersion());

            os = con.getOutputStream();
            bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            bw.write(REGISTRATION_POST);

            // The writer is closed before connect() so the whole body is flushed before the
            // response code is read.
            bw.close();
            os.close();

            con.connect();

            int statusCode = con.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {

                // A missing header leaves depKey null, and the matches call below throws; that
                // ends in the generic catch with code 1869.
                depKey = con.getHeaderField(
                        TUConversions.decodeToString("VFVURUxBLURFUExPWU1FTlRLRVk="));

                boolean isDepKeyFormatValid = true;
                // Requires three alphanumeric groups joined by hyphens, each possibly empty, so
                // "AB12-cd34-EF56" passes and "AB12-cd34" fails with 1808.
                if (!depKey.matches("[0-9a-zA-Z]*-[0-9a-zA-Z]*-[0-9a-zA-Z]*")) {
                    isDepKeyFormatValid = false;
                    setErrorCode(getErrorCode() + String.valueOf(1808));
                } else {
                    // A well-formed key clears the whole shared error string, including codes left
                    // by earlier token checks.
                    errorCode = "";
                }
                con.getInputStream().close();

                UrlSuccess = isDepKeyFormatValid;
            } else if (statusCode == 403) {

                setErrorCode(getErrorCode() + String.valueOf(5103));

                con.getErrorStream().close();
            } else {
                TULog.utilitiesLog(
                        TUBaseLogCode.WARNING.low,
                        TAG,
                        "Registration Error Unknown server error:" + statusCode,
                        null);

                setErrorCode(getErrorCode() + String.valueOf(5177));
                con.getErrorStream().close();
            }
        } catch (MalformedURLException e) {
            TULog.utilitiesLog(
                    TUBaseLogCode.DEBUG.low,
                    TAG,
                    "Registration Error: " + e.getMessage(),
                    e);
            setErrorCode(getErrorCode() + String.valueOf(1836));
        } catch (UnknownHostException enu) {
            TULog.utilitiesLog(
                    TUBaseLogCode.DEBUG.low,
                    TAG,
                    "Registration Error: " + enu.getMessage(),
                    enu);
            setErrorCode(getErrorCode() + String.valueOf(1851));
        } catch (IOException e1) {
            TULog.utilitiesLog(
                    TUBaseLogCode.DEBUG.low,
                    TAG,
                    "Registration Error: " + e1.getMessage(),
                    e1);
            setErrorCode(getErrorCode() + String.valueOf(1868));
        } catch (Exception e) {
            TULog.utilitiesLog(
                    TUBaseLogCode.DEBUG.low,
                    TAG,
                    "Registration Error: " + e.getMessage(),
                    e);
            setErrorCode(getErrorCode() + String.valueOf(1869));
        } finally {
            // Disconnects first and then closes the streams again; each close failure is only
            // logged.
            if (con != null) {
                try {
                    con.disconnect();
                } catch (final Exception e) {
                    TULog.utilitiesLog(
                            TUBaseLogCode.WARNING.low,
                            TAG,
                            e.getMessage(),
                            e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (final Exception e) {
                    TULog.utilitiesLog(
                            TUBaseLogCode.WARNING.low,
                            TAG,
                            e.getMessage(),
                            e);
                }
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (final Exception e) {
                    TULog.utilitiesLog(
                            TUBaseLogCode.WARNING.low,
                            TAG,
                            "Error while retrieving DK: " + e.getMessage(),
                            e);
                }
            }
        }

        if (UrlSuccess) {
            return depKey;
        } else {
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }
    }

    /**
     * Updates the in-memory cache before writing the preference, so the new value is used even if
     * the write throws.
     */
    public static void setDeploymentKeyExpirationTimeSeconds(Context context, long keyDate) {
        try {
            dkExpirationTime = keyDate;
            String stringKeyDate;
            stringKeyDate = String.valueOf(dkExpirationTime);

            TUConfiguration.setValueFromPreferenceKey(
                    context,
                    "GetDKExpirationTime",
                    stringKeyDate
            );
        } catch (Exception e) {
            TULog.utilitiesLog(
                    TUBaseLogCode.ERROR.low,
                    TAG,
                    e.getMessage(),
                    e);
        }
    }

    /**
     * Stores the time in seconds; getDKLastCheckTimeSeconds later treats a stored 0 as absent.
     */
    public static void setDKLastCheckTimeSeconds(Context context, long dkLastCheckTime) {
        try {
            TUConfiguration.setLongForPreferenceKey(
                    context,
                    "DK_LAST_TIME",
                    dkLastCheckTime);
        } catch (Exception e) {
            TULog.utilitiesLog(
                    TUBaseLogCode.ERROR.low,
                    TAG,
                    e.getMessage(),
                    e);
        }
    }

    /**
     * Stored as the text "true" or "false" and read back with Boolean.valueOf in
     * getDKCheckExplicitFailure.
     */
    public static void setDKCheckExplicitFailure(Context context, boolean isFailure) {
        try {

            TUConfiguration.setValueFromPreferenceKey(
                    context,
                    "GetDKExpired",
                    String.valueOf(isFailure));
        } catch (Exception e) {
            TULog.utilitiesLog(
                    TUBaseLogCode.ERROR.low,
                    TAG,
                    e.getMessage(),
                    e);
        }
    }

    public static void setDKTimestampToleranceFailure(final Context context, final boolean isFailure) {
        try {
            TUConfiguration.setValueFromPreferenceKey(
                    context,
                    "TimeToleranceFailure",
                    String.valueOf(isFailure));
        } catch (Exception e) {
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.high,
                    TAG,
                    e.getMessage(),
                    e);
        }
    }

    /**
     * Callers pass the old string with a code appended, so codes build up. Once the stored string
     * is longer than 41 characters, new codes are only logged. For example, after "6851" a failed
     * hash makes it "6851 6757". resetErrorCode starts the string over.
     */
    private static void setErrorCode(String newCode) {
        TULog.utilitiesLog(
                TUBaseLogCode.WARNING.low,
                TAG,
                "Token check failed with errorCode " + newCode,
                null);
        if (errorCode.length() <= MAX_ERROR_CODE_LENGTH) {
            errorCode = newCode;
        }
    }

    // Runs the blocking token check and broadcasts the result when requested
    public static class TokenCheckRunnable implements Runnable {

        private TUInitialization_Object tutObject;

        public TokenCheckRunnable(TUInitialization_Object tutObject) {
            this.tutObject = tutObject;
        }

        /**
         * Runs the whole blocking check on the executor thread, records the result and broadcasts
         * it only when the object asks for a broadcast.
         */
        @Override
        public void run() {
            boolean isSuccess = TURegistration.isTokenValidBlocking(
                    tutObject.getContext(),
                    tutObject.getDeploymentKey(),
                    tutObject.isFromInit());
            this.tutObject.setWasSuccessFull(isSuccess);

            try {
                if (tutObject.shouldBroadcast()) {
                    sendDKValidationCompleteBroadcast(tutObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
