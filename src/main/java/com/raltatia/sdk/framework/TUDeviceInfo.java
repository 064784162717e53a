/*
 * Collects facts about the device, platform and app state and returns each as a string or an
 * integer code from TUEnums or T_StaticDefaultValues, so callers get a defined fallback value when
 * a lookup fails or the platform is too old. Many methods read Build fields, system services or
 * files directly and catch their own exceptions. getDeviceId, isTimeForNewDeviceID and
 * setupNewDeviceID manage the ID and its creation time, which are stored through TUDeviceID. The
 * nested TUDevicePreferences reads, writes and removes string values in the configuration
 * shared-preferences file. Root detection combines a release-key tag check, a scan of fixed su
 * paths and an installed-package search, and caches the verdict in a static field.
 */
package com.raltatia.sdk.framework;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccInfo;
import android.telephony.euicc.EuiccManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Exposes only static members; the public no-argument constructor has no state to set up.
 */
class TUDeviceInfo {

    /**
     * DEVICE_BOARD, DEVICE_BRAND, DEVICE_HARDWARE_ID and DEVICE_HOST are the keys getDeviceDetails
     * switches on. DEVICE_RADIO has no case there, so passing it yields the error code string.
     */
    public static final String DEVICE_BOARD = "BOARD";
    public static final String DEVICE_RADIO = "RADIO";
    public static final String DEVICE_BRAND = "BRAND";
    public static final String DEVICE_HARDWARE_ID = "HARDWARE_ID";
    public static final String DEVICE_HOST = "HOST";
    /**
     * Cached verdict of isRooted. It starts at the not-performed code, and isRooted runs its
     * checks only while it still holds that code, then stores 0, 1 or 2 here. Because the field is
     * static, the value lasts as long as the class stays loaded.
     */
    private static int ROOT_STATUS = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static final String TAG = "TUDeviceInfo";

    public TUDeviceInfo() {}

    // Check Existence of root related packages
    private static boolean doesPackageExist(PackageManager pm, String targetPackage) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so that
        // exception is the negative answer rather than an error. Other exceptions propagate to
        // rootingAppsOnDevice, which catches them.
        try {
            pm.getPackageInfo(targetPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getAppStandByBucket(Context context){
        // A null context and platforms below P both give NOT_PERFORMED, since getAppStandbyBucket
        // exists only from P. A null service gives ERROR directly. Any exception is logged and
        // falls through to the ERROR return after the if block.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                if (usageStatsManager == null) return TUEnums.AppStandByBucket.ERROR.getValue();
                return getAppStandByBucketEnum(usageStatsManager.getAppStandbyBucket());
            }catch (Exception e) {
                TNAT_SDK_Logger.w(TAG,"Error retrieving App standby bucket");
            }
        }else{
            return TUEnums.AppStandByBucket.NOT_PERFORMED.getValue();
        }
        return TUEnums.AppStandByBucket.ERROR.getValue();
    }

    public static int getAppStandByBucketEnum(int appStandByBucket){
        // Translates the platform bucket constants into the SDK's enum values; for example,
        // STANDBY_BUCKET_RARE becomes AppStandByBucket.RARE. Any bucket value not listed here maps
        // to UNKNOWN.
        switch (appStandByBucket) {
            case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
                return TUEnums.AppStandByBucket.ACTIVE.getValue();
            case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
                return TUEnums.AppStandByBucket.WORKING_SET.getValue();
            case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
                return TUEnums.AppStandByBucket.FREQUENT.getValue();
            case UsageStatsManager.STANDBY_BUCKET_RARE:
                return TUEnums.AppStandByBucket.RARE.getValue();
            case UsageStatsManager.STANDBY_BUCKET_RESTRICTED:
                return TUEnums.AppStandByBucket.RESTRICTED.getValue();
            default:
                return TUEnums.AppStandByBucket.UNKNOWN.getValue();
        }
    }

    public static String getBuildNumber() {
        // Build.DISPLAY is the build ID string intended for display to the user.
        return Build.DISPLAY;
    }

    public static String getChipset() {
        String chipset = null;

        // Looks for the first line of /proc/cpuinfo whose lowercased text starts with "hardware"
        // and keeps what follows the first colon, trimmed; for "Hardware\t: ABC123" the result is
        // "ABC123". If the line has no colon, indexOf returns -1, so the substring starts at 0 and
        // the whole trimmed line is kept.
        File cpuInfoFile = new File("/proc/cpuinfo");
        if (cpuInfoFile.exists() && cpuInfoFile.canRead()) {
            FileInputStream fileInputStream = null;
            BufferedReader bufferedReader = null;
            try {

                fileInputStream = new FileInputStream(cpuInfoFile);
                bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.toLowerCase().startsWith("hardware")) {
                        chipset = line.substring(line.indexOf(":") + 1).trim();
                        break;
                    }
                }
            } catch (Exception exception) {
                // A read failure is logged and leaves chipset null, so the Build.HARDWARE fallback
                // below still runs.
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low,TAG,"Error acccessing CPU info",exception);

            } finally {
                // Closes the reader before the underlying stream. Both are closed in finally, so
                // the file is released after a break or an exception as well.
                TUUtilityFunctions.ioStreamSafeClose(bufferedReader);
                TUUtilityFunctions.ioStreamSafeClose(fileInputStream);
            }
        }

        // Only an unreadable file or a missing hardware line reaches this fallback. A hardware
        // line with nothing after the colon leaves an empty string, which is returned as is. A
        // Build.HARDWARE value of "unknown" is treated the same as no value.
        if (chipset == null) {
            chipset = Build.HARDWARE;

            if ((chipset == null) || (chipset.equals("unknown"))) {
                return T_StaticDefaultValues.getDefaultErrorCodeString();
            }
        }

        return chipset;
    }

    public static String getDeviceCountry() {
        // Accepts only a two-character A–Z country code, checked by byte length and then
        // isAlphaString. An empty country from a language-only locale, or a numeric region such as
        // "419", returns the error code string.
        String country = Locale.getDefault().getCountry();

        if ((country.getBytes().length == 2) && isAlphaString(country)) {
            return country;
        }
        return T_StaticDefaultValues.getDefaultErrorCodeString();
    }

    /**
     * Get Details about the device based on string ID
     */
    public static String getDeviceDetails(String detailKey) {
        try {
            // A null detailKey makes the string switch throw NullPointerException, which the catch
            // below logs before the error code string is returned. Any unmatched key skips the
            // switch and reaches the same return.
            switch (detailKey) {
                case DEVICE_BOARD:
                    return Build.BOARD;
                case DEVICE_BRAND:
                    return Build.BRAND;
                case DEVICE_HARDWARE_ID:
                    return Build.ID;
                case DEVICE_HOST:
                    return Build.HOST;
            }
        } catch (Exception ex) {
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG, "Error getting device detail " + detailKey + " " + ex.getMessage(),
                    ex
            );
        }
        return T_StaticDefaultValues.getDefaultErrorCodeString();
    }


    /*
     * Determine whether the device has active eSIM Profile
     * Assumption: Device has SIM inserted
     */
    public static int getDeviceHasActiveESIM(Context context) {
        // Returns NOT_PERFORMED for a null context and, through the final return, for platforms
        // below P. On P and above, ACTIVE means only that getEuiccInfo returned a non-null object.
        // A missing EuiccManager service gives UNKNOWN, and any thrown exception gives ERROR.
        if (context == null) {
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG, "Null Context passed to getDeviceSupportsESIM",
                    null
            );
            return TUEnums.ESIM_STATE.NOT_PERFORMED.getValue();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                try{
                    EuiccManager euiccManager =
                            (EuiccManager) context.getSystemService(Context.EUICC_SERVICE);
                    if (euiccManager == null) return TUEnums.ESIM_STATE.UNKNOWN.getValue();
                    EuiccInfo euiccInfo = euiccManager.getEuiccInfo();
                    return(euiccInfo != null)
                            ? TUEnums.ESIM_STATE.ACTIVE.getValue()
                            : TUEnums.ESIM_STATE.NOT_ACTIVE.getValue();
                }catch (Exception e){
                    TULog.warnSystemException(TAG, e,"getMobileDataAllowed");
                    return TUEnums.ESIM_STATE.ERROR.getValue();
                }
            }
        }
        return TUEnums.ESIM_STATE.NOT_PERFORMED.getValue();
    }

    /**
     * Returns the device ID for the current App
     **/
    public static String getDeviceId(Context context) {

        // Emulator should get emulator string as ID
        if (isDeviceEmulator()) {

            // Emulators always get the fixed ID ANDROID_EMULATOR. The preference is rewritten only
            // when it holds something else, so repeated calls skip a needless write. This branch
            // runs before the enableDeviceID check, so it applies even when device IDs are
            // disabled.
            if (!"ANDROID_EMULATOR".equals(TUDeviceID.getDeviceIDPreference(context))) {
                TUDeviceID.setDeviceIDPreference(context, "ANDROID_EMULATOR");
            }

            return "ANDROID_EMULATOR";
        }

        // No point in storing to preferences if device ID is disabled
        if (!TNAT_INTERNAL_Globals.getConfiguration().enableDeviceID) {

            // With device IDs disabled, the stored ID is replaced by the default ID and the
            // creation time is reset to 0, but only if the stored value differs. If IDs are
            // enabled again, both later paths produce a fresh ID: the zero-period path sees the
            // default ID, and isTimeForNewDeviceID sees a creation time of 0.
            if (!T_StaticDefaultValues.getDefaultDeviceID().equals(TUDeviceID.getDeviceIDPreference(context))) {
                TUDeviceID.setDeviceIdCD(context, 0);
                TUDeviceID.setDeviceIDPreference(context, T_StaticDefaultValues.getDefaultDeviceID());
            }

            return T_StaticDefaultValues.getDefaultDeviceID();
        }

        long deviceIdCD = TUDeviceID.getDeviceIdCD(context);
        // The refresh frequency is treated as minutes. A value of 60 gives 60 * 60 * 1000 =
        // 3,600,000 ms, and a value of 0 turns off time-based renewal.
        long deviceResetIdMilliseconds = TUDeviceID.getDeviceIDRefreshFrequency(context) * 60 * 1000L;

        // If time period is set to zero, return just what you have
        if (deviceResetIdMilliseconds == 0L) {
            // With renewal off, the stored ID is kept indefinitely. A new one is created only when
            // nothing is stored or the stored value equals the default ID, as written by the
            // disabled branch above.
            String deviceID = TUDeviceID.getDeviceIDPreference(context);

            // Get new device ID if old one is erroneous
            if ((deviceID == null) || (T_StaticDefaultValues.getDefaultDeviceID().equals(deviceID))) {
                // New device ID needed
                deviceID = setupNewDeviceID(context);
                return deviceID;
            } else {
                // Old device ID to be used
                return deviceID;
            }
        }
        // Get new device ID if needed
        else {
            // Refresh the ID when it is due, otherwise return the stored one
            return isTimeForNewDeviceID(deviceIdCD, deviceResetIdMilliseconds, context) ? setupNewDeviceID(context) : TUDeviceID.getDeviceIDPreference(context);
        }
    }

    /**
     * Returns the language related to the device
     **/
    public static String getDeviceLanguage() {
        // Locale can report the legacy codes iw, in and ji. They are rewritten to he, id and yi
        // before the same two-letter A–Z check used for the country; for example, "in" is returned
        // as "id".
        String language = Locale.getDefault().getLanguage();

        // Remap deprecated values
        if (language.equalsIgnoreCase("IW")) {
            language = "he";
        } else if (language.equalsIgnoreCase("IN")) {
            language = "id";
        } else if (language.equalsIgnoreCase("JI")) {
            language = "yi";
        }

        // A three-letter code such as "fil" fails the byte-length test and returns the error code
        // string.
        if ((language.getBytes().length == 2) && isAlphaString(language)) {
            return language;
        }
        return T_StaticDefaultValues.getDefaultErrorCodeString();
    }

    /**
     * Returns the device manufacturer
     **/
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Returns the device model
     **/
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns the name of the Operating System
     **/
    public static String getDeviceOperatingSystem() {
        // The result is "Android_" followed by Build.VERSION.RELEASE exactly as reported, with no
        // parsing.
        return ("Android_" + Build.VERSION.RELEASE);
    }

    /**
     * Returns the radio from the {@link android.os.Build}
     **/
    public static String getDeviceRadioVersion() {
        try {
            // getRadioVersion can return null when the radio version is unavailable. A non-null
            // value may hold several comma-separated entries, and each becomes one element of the
            // array string. A null value and a thrown exception both yield a one-element default
            // struct holding the error code string.
            String radioVersion = Build.getRadioVersion();
            if (radioVersion != null) {
                return TUUtilityFunctions.getArrayAsArrayString(radioVersion.split(","));
            }

        } catch (Exception ex) {
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG, "Error getting device radio version " + ex.getMessage(),
                    ex
            );
        }
        return T_StaticDefaultValues.getDefaultStructString(1, T_StaticDefaultValues.getDefaultErrorCodeString());
    }

    /**
     * Returns if the device supports 6Ghz Wi-Fi Band
     **/
    public static int getDeviceSupports6Ghz(TUWifiManager tuWifiManager) {
        // Set to NOT_PERFORMED for no 6Ghz support (< Android 11)
        int support6Ghz = TUEnums.SIX_GHZ_BAND_SUPPORT.NOT_PERFORMED.getValue();
        // The order of checks decides the result. A null manager gives NOT_PERFORMED, a manager
        // without an attached WifiManager gives UNKNOWN, and a TUWifiManagerException from the
        // query also gives UNKNOWN. Only a successful query yields SUPPORTED or UNSUPPORTED.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return support6Ghz;
        }

        if (tuWifiManager == null){
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG, "Null TUWifiManager passed to getDeviceSupports6Ghz",
                    null
            );
            return support6Ghz;
        } else if (!tuWifiManager.hasWifiManager()){
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG, "TUWifiManager has no attached WifiManager in getDeviceSupports6Ghz",
                    null
            );
            // Set to UNKNOWN if there is no WifiManager instance in TUWifiManager
            support6Ghz = TUEnums.SIX_GHZ_BAND_SUPPORT.UNKNOWN.getValue();
            return support6Ghz;
        }

        try{
            support6Ghz =
                    (tuWifiManager.is6GHzBandSupported())
                            ? TUEnums.SIX_GHZ_BAND_SUPPORT.SUPPORTED.getValue()
                            : TUEnums.SIX_GHZ_BAND_SUPPORT.UNSUPPORTED.getValue();
        } catch (TUWifiManagerException tuWifiManagerException){
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.high,
                    TAG, "TUWifiManagerException during getDeviceSupports6Ghz: "
                            + tuWifiManagerException.getMessage(),
                    tuWifiManagerException
            );
            support6Ghz = TUEnums.SIX_GHZ_BAND_SUPPORT.UNKNOWN.getValue();
        }

        return support6Ghz;
    }

    /**
     * Returns which Wi-Fi bands the device supports, as an array string of four values
     **/
    @SuppressLint("DefaultLocale")
    public static String getDeviceWifiBandsSupported(TUWifiManager tuWifiManager) {

        // Every fallback is a four-element array string. A null manager gives four NOT_PERFORMED
        // values; a missing WifiManager or a TUWifiManagerException from the query gives four
        // ERROR values. Other exception types are not caught here. String.format uses the default
        // locale, which the lint suppression above accepts.
        if (tuWifiManager == null){
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG, "Null TUWifiManager passed to getDeviceWifiBandsSupported",
                    null
            );
            return String.format("[%d,%d,%d,%d]",
                    TUEnums.WIFI_BAND_SUPPORT.NOT_PERFORMED.getValue(),
                    TUEnums.WIFI_BAND_SUPPORT.NOT_PERFORMED.getValue(),
                    TUEnums.WIFI_BAND_SUPPORT.NOT_PERFORMED.getValue(),
                    TUEnums.WIFI_BAND_SUPPORT.NOT_PERFORMED.getValue()
            );
        } else if (!tuWifiManager.hasWifiManager()){
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG, "TUWifiManager has no attached WifiManager in getDeviceWifiBandsSupported",
                    null
            );
            return String.format("[%d,%d,%d,%d]",
                    TUEnums.WIFI_BAND_SUPPORT.ERROR.getValue(),
                    TUEnums.WIFI_BAND_SUPPORT.ERROR.getValue(),
                    TUEnums.WIFI_BAND_SUPPORT.ERROR.getValue(),
                    TUEnums.WIFI_BAND_SUPPORT.ERROR.getValue()
            );
        }

        try{
            return tuWifiManager.getDeviceWifiBandsSupported();
        } catch (TUWifiManagerException tuWifiManagerException){
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.high,
                    TAG, "TUWifiManagerException during getDeviceWifiBandsSupported: "
                            + tuWifiManagerException.getMessage(),
                    tuWifiManagerException
            );
        }
        return String.format("[%d,%d,%d,%d]",
                TUEnums.WIFI_BAND_SUPPORT.ERROR.getValue(),
                TUEnums.WIFI_BAND_SUPPORT.ERROR.getValue(),
                TUEnums.WIFI_BAND_SUPPORT.ERROR.getValue(),
                TUEnums.WIFI_BAND_SUPPORT.ERROR.getValue()
        );
    }

    /**
     * Returns the installer application ID (name) e.g. "com.android.vending"
     **/
    public static String getHostAppInstaller(final Context context) {
        return TUUtilityFunctions.getAppInstallerName(context);
    }

    public static int getLocationAccuracy(final Context context) {
        // Fine permission is checked first, so an app holding both permissions reports
        // FINE_ACCURACY. Holding neither reports ERROR, as there is no separate no-permission
        // value.
        if (TUUtilityFunctions.checkPermissionString(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return (TUEnums.LOCATION_AVAILABILITY.FINE_ACCURACY.getValue());
        } else if (TUUtilityFunctions.checkPermissionString(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return (TUEnums.LOCATION_AVAILABILITY.COARSE_ACCURACY.getValue());
        } else {
            return (TUEnums.LOCATION_AVAILABILITY.ERROR.getValue());
        }
    }

    /**
     * Returns the phone type
     **/
    public static int getPhoneType() {
        TelephonyManager telephonyManager;
        try {
            // If the shared TelephonyManager cannot be obtained, ERROR is returned before any
            // query. A phone type outside the four handled constants leaves the switch and reaches
            // the UNKNOWN return at the end.
            telephonyManager = TUTelephonyManager.getInstance().getTelephonyManager();
        } catch (TUTelephonyManagerException e) {
            return TUEnums.PHONE_TYPE.ERROR.getValue();
        }
        try {
            switch (telephonyManager.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_CDMA:
                    return TUEnums.PHONE_TYPE.PHONE_TYPE_CDMA.getValue();
                case TelephonyManager.PHONE_TYPE_GSM:
                    return TUEnums.PHONE_TYPE.PHONE_TYPE_GSM.getValue();
                case TelephonyManager.PHONE_TYPE_NONE:
                    return TUEnums.PHONE_TYPE.PHONE_TYPE_NONE.getValue();
                case TelephonyManager.PHONE_TYPE_SIP:
                    return TUEnums.PHONE_TYPE.PHONE_TYPE_SIP.getValue();
            }
        } catch (Exception ex) {
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG, "Error getting phone type " + ex.getMessage(),
                    ex
            );
            return TUEnums.PHONE_TYPE.ERROR.getValue();
        }

        return TUEnums.PHONE_TYPE.UNKNOWN.getValue();
    }

    /**
     * Returns String parameter by key, null if not found
     **/
    public static String getStringParameter(final Context context, final String preferenceKey) {
        // Returns null when the key is absent or the preferences read throws.
        return TUDevicePreferences.getStringParamter(context, preferenceKey);
    }

    /**
     * Returns the device's TAC (Type Allocation Code).
     *
     * @param context the application context
     * @return the TAC, or a default code if it is unavailable
     */
    public static String getTAC(Context context) {
        // Starts as the not-performed code, which is returned unchanged on P and below because
        // getTypeAllocationCode needs Q. With more than one slot, the TAC is read for the data
        // SIM's slot from TUConfiguration; otherwise the default-slot overload is used. A null TAC
        // or any exception, including one from a null context, becomes the error code string.
        String deviceTAC = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                TelephonyManager telephonyManager =
                        context.getSystemService(TelephonyManager.class);

                deviceTAC =
                        TUConfiguration.getSlotCount(context) > 1
                                ? telephonyManager.getTypeAllocationCode(TUConfiguration.getDataSIM(context).getSlotID())
                                : telephonyManager.getTypeAllocationCode();

                if (deviceTAC == null) {
                    deviceTAC = T_StaticDefaultValues.getDefaultErrorCodeString();
                }
            }
        } catch (Exception ex) {
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG, "Getting TAC has failed",
                    ex
            );
            deviceTAC = T_StaticDefaultValues.getDefaultErrorCodeString();
        }

        return deviceTAC;
    }

    /**
     * Returns the total time since last boot (in milliseconds)
     **/
    public static long getTotalTimeSinceLastBootMillis() {
        // elapsedRealtime counts from boot and keeps running during deep sleep, unlike
        // uptimeMillis.
        return (SystemClock.elapsedRealtime());
    }

    /**
     * Gets the default HTTP user agent of the device
     **/
    public static String getUserAgent() {
        // System.getProperty returns null when http.agent is unset, so callers can receive null.
        return System.getProperty("http.agent");
    }

    /*
     * Checks is string is alpha only in [A-Z] range
     */
    private static boolean isAlphaString(String text) {
        // Bytes 65 to 90 are ASCII A to Z, and the text is uppercased first so lowercase letters
        // pass. Any other character returns false, including non-ASCII letters whose encoded bytes
        // fall outside the range. An empty string returns true because the loop never runs.
        byte[] bytes = text.toUpperCase().getBytes();

        for (byte a : bytes) {
            if (a > 90 || a < 65) {
                return false;
            }
        }

        return true;
    }

    /*
     * Checks whether device is an emulator
     */
    private static boolean isDeviceEmulator() {
        // Matches the uppercased model against emulator substrings. The manufacturer, by contrast,
        // is compared exactly and is case-sensitive.
        String model = Build.MODEL;
        model = model.toUpperCase();
        return model.contains("ANDROID SDK BUILT") //x86
                || model.contains("SDK_GPHONE") //Google
                || model.contains("ANDYWIN") //andy
                || model.contains("EMULATOR")
                || Build.MANUFACTURER.equals("Genymotion") //Genymotion
                ;
    }

    /*
     * Checks if the kernel is signed with the release key
     */
    private static boolean isKernelNotSignedWithReleaseKey() {
        // Any tag string other than exactly "release-keys", such as "test-keys", counts as a
        // rooting indicator. The whole lowercased string is compared, not a substring.
        return !(Build.TAGS.toLowerCase().equals("release-keys"));
    }

    /*
     * Check whether the device needs a new device ID
     */
    private static boolean isTimeForNewDeviceID(long deviceIDCreationMilliseconds, long deviceResetIdMilliseconds, Context context) {

        // A creation time of 0 means no creation time was recorded, or the disabled branch of
        // getDeviceId reset it, so a new ID is due at once.
        if (deviceIDCreationMilliseconds == 0L) {
            return true;
        }

        // For periods of at least 86,400,000 ms, which is a frequency of 1440 minutes or more,
        // TUUtilityFunctions.isTimeToRefreshId is asked first using the raw frequency. If it
        // returns false, the elapsed-time checks below still apply.
        if (deviceResetIdMilliseconds >= 86400000) {
            if (TUUtilityFunctions.isTimeToRefreshId(deviceIDCreationMilliseconds,
                        TUDeviceID.getDeviceIDRefreshFrequency(context))) {
                    return true;
                }
        }

        // Example: an ID created at 1,000,000 with a 3,600,000 ms period expires at 4,600,000, and
        // any current time past that triggers renewal.
        long timeOffsetMilliseconds = deviceIDCreationMilliseconds + deviceResetIdMilliseconds;

        // ID has expired
        if (timeOffsetMilliseconds < System.currentTimeMillis()) {
            return true;
        }

        // Detect clock moved backwards
        if (deviceIDCreationMilliseconds > System.currentTimeMillis()) {
            return true;
        }

        // Even when the ID has neither expired nor been backdated, a missing stored ID forces a
        // new one.
        return TUDeviceID.getDeviceIDPreference(context) == null;
    }

    /*
     * Check if the device is rooted
     * 1. Not rooted
     * 2. Rooted
     */
    public static int isRooted(Context context) {
        // Test should be performed once per app start, not run multiple times
        if (ROOT_STATUS == T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
            // Each indicator adds one point. If the first two checks already scored 2, the ||
            // short-circuits and skips the package search, but the third point is still added.
            // Scores map to ROOT_STATUS as 0 → 1, 1 → 0, and 2 or 3 → 2; for example, test-keys
            // tags alone give 1 point and status 0.
            try {
                int rootingProbability = 0;

                if (isKernelNotSignedWithReleaseKey()) {
                    rootingProbability++;
                }

                if (isSuAtKnownPath()) {
                    rootingProbability++;
                }

                // Search for specific packages only if there are fewer than two positive indicators
                if (rootingProbability > 1 || rootingAppsOnDevice(context)) {
                    rootingProbability++;
                }

                if (rootingProbability == 1) {
                    ROOT_STATUS = 0;
                } else if (rootingProbability > 1) {
                    ROOT_STATUS = 2;
                } else {
                    ROOT_STATUS = 1;
                }

            } catch (Exception exception) {
                // An exception stores 0, the same value that a single indicator produces.
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low,TAG,"Rooted Device check threw exception", exception);
                // fall back to an inconclusive result to avoid stalling the process
                ROOT_STATUS = 0;
            }
        }
        return ROOT_STATUS;
    }

    /**
     * Returns whether network slicing configuration is supported
     **/
    public static int isSlicingSupported() {
        // Slicing capability queries need S, so older platforms return NOT_PERFORMED. The
        // capability name is passed as a string literal. A failure to obtain the TelephonyManager,
        // or any exception from the query, gives ERROR.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return TUEnums.SLICING_SUPPORT.NOT_PERFORMED.getValue();
        }
        TelephonyManager telephonyManager;
        try {
            telephonyManager = TUTelephonyManager.getInstance().getTelephonyManager();
        } catch (TUTelephonyManagerException e) {
            return TUEnums.SLICING_SUPPORT.ERROR.getValue();
        }
        try {
            return (telephonyManager.isRadioInterfaceCapabilitySupported(
                    "CAPABILITY_SLICING_CONFIG_SUPPORTED"))
                    ? TUEnums.SLICING_SUPPORT.YES.getValue()
                    : TUEnums.SLICING_SUPPORT.NO.getValue();
        } catch (Exception ex) {
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG, "Error getting slicing supported " + ex.getMessage(),
                    ex
            );
            return TUEnums.SLICING_SUPPORT.ERROR.getValue();
        }
    }

    /*
     * Checks for the su binary at predefined paths.
     */
    private static boolean isSuAtKnownPath() {
        // The path list is rebuilt on every call, and the scan stops at the first path that
        // exists.
        final String[] PATHS_THAT_COULD_HOLD_SU = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su",
                "/system/su",
                "/system/xbin/mu",
                "/system/usr/we-need-root/su-backup",
                "/system/bin/.ext/.su",
        };

        for (String filePath : PATHS_THAT_COULD_HOLD_SU) {
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    // Remove String parameter by key
    public static void removeStringParameter(final Context context, final String preferenceKey) {
        // Removes the key directly, without the location check that setStringParameter applies.
        TUDevicePreferences.removeStringParameter(context, preferenceKey);
    }

    /**
     * Lists known root apps to check whether any of them are installed on the device
     */
    private static boolean rootingAppsOnDevice(Context context) {
        // Each package name is checked through doesPackageExist, and the loop returns on the first
        // installed match. Any failure, including the NullPointerException from a null context, is
        // logged and reported as no root apps.
        ArrayList<String> ROOT_APPS = new ArrayList<>(Arrays.asList(

                "eu.chainfire.supersu",  // SuperSu
                "com.noshufou.android.su", // superuser
                "com.jmz.soft.twrpmanager", // TWRP Manager
                "cyanogenmod.platform", // CyanogenMod apk library
                "com.cyanogenmod.lockclock", // Lockclock
                "com.cyanogenmod1.rom", // CyanogenMod ROM
                "com.ramdroid.appquarantine", // AppQuarantine
                "com.thirdparty.superuser", // Thirdparty superuser
                "com.koushikdutta.superuser", // Superuser
                "com.koushikdutta.rommanager", // ROM manager
                "com.zachspong.temprootremovejb", // Temp Root Remover
                "com.kingoapp.apk", // KingoApp
                "com.mgyun.shua.su", // Shua su
                "com.bitcubate.android.su" , // daemonsu
                "superuser" // superuser
                ));

        try {
            PackageManager pm = context.getPackageManager();
            for (String packageItem : ROOT_APPS) {
                if (doesPackageExist(pm, packageItem))
                    return true;
            }
            return false;
        } catch (Exception ex) {
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG,
                    "Getting pckgs from PM failed.",
                    ex
            );
            return false;
        }
    }

    // Set String parameter by key
    public static void setStringParameter(final Context context, final String preferenceKey, final String value) {
        // Reorders the arguments to value, key, context, which is the order the nested
        // setStringParamter expects. That call can turn into a removal, as described there.
        TUDevicePreferences.setStringParamter(value, preferenceKey, context);
    }

    /**
     * Creates a new device ID
     */
    private static String setupNewDeviceID(Context context) {
        // Add new device ID
        String deviceID = TUDeviceID.createNewDeviceID();

        // Save creation date and device ID
        TUDeviceID.setDeviceIdCD(context, System.currentTimeMillis());
        // The creation time is written before the ID itself. isTimeForNewDeviceID measures the
        // ID's age from this timestamp.
        TUDeviceID.setDeviceIDPreference(context, deviceID);

        return deviceID;
    }

    /**
     ** Device parameters that are derived from Settings (not from Build class)
     */
    public static class TUDevicePreferences {

        private TUDevicePreferences() {
            // Instances not required
        }

        // Return device related string parameter from shared preferences
        private static String getStringParamter(final Context context, final String parameterName) {
            // Reads from the configuration preferences file named by TUConfiguration. The result
            // stays null when the key is missing or when any step throws, such as a call with a
            // null context.
            String parameterValue = null;

            try {
                SharedPreferences preferences =
                        context.getSharedPreferences(TUConfiguration.getConfigurationPreferenceFileName(context), Context.MODE_PRIVATE);
                parameterValue = preferences.getString(parameterName, null);

            } catch (Exception ex) {
                TULog.utilitiesLog(
                        TUBaseLogCode.WARNING.low,
                        TAG, "Get String Parameter failed:" + ex.getMessage(),
                        ex
                );
            }

            return parameterValue;
        }

        // Remove device related string parameter from shared preferences
        public static void removeStringParameter(final Context context, final String parameterName) {
            // Uses commit, so the removal is written synchronously before the method returns.
            // Failures are logged, and the method then returns normally.
            try {
                SharedPreferences preferences =
                        context.getSharedPreferences(TUConfiguration.getConfigurationPreferenceFileName(context), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(parameterName);
                editor.commit();

            } catch (Exception ex) {
                TULog.utilitiesLog(
                        TUBaseLogCode.WARNING.low,
                        TAG, "Removing ID failed." + ex.getMessage(),
                        ex
                );
            }
        }

        // Set and save device related string parameter
        private static void setStringParamter(final String parameterValue,
                                              final String parameterName, final Context context) {

            try {
                // The value is stored only when the current location lies inside the optional-data
                // location filter from TUDSCConfiguration, or when TUGooglePlayLocationServices
                // reports location as available. Otherwise the key is removed, so a set call can
                // erase a previously stored value. Any exception is logged and nothing is written.
                if (TUUtilityFunctions.isCurrentLocationInRange(TUDSCConfiguration.getATuUpdater(context).getOptionalDataLocationFilter(), false) ||
                        TUGooglePlayLocationServices.isLocationAvailable()) {
                    SharedPreferences preferences =
                            context.getSharedPreferences(TUConfiguration.getConfigurationPreferenceFileName(context), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putString(parameterName, parameterValue);
                    editor.commit();
                } else {
                    removeStringParameter(context, parameterName);
                }
            } catch (Exception ex) {
                TULog.utilitiesLog(
                        TUBaseLogCode.WARNING.low,
                        TAG, "Set ID Failed " + ex.getMessage(),
                        ex
                );

            }
        }
    }

    /**
     * Interface for a Resettable ID Listener callback
     */
    public interface ResettableIdListener {
        /**
         * A single callback whose only argument is the new identifier string.
         */
        void onResettableIdChanged(final String id);
    }
    /**
     * Returns the same fixed key string on every call.
     */
    public static String getStringParamPrefKey () { return "app_config0";}
}
