/*
 * Collects static helpers for an SDK: permission checks whose results are cached in static flags,
 * captive-portal detection, archiving an exported SQLite database into a zip in the app's files
 * directory, general zip creation, time and version arithmetic, array-to-string formatting, JSON
 * array parsing, and comparison of current device facts against a saved Bundle. Static fields hold
 * shared state: the target SDK version, several permission flags, and the last archive hash.
 * Several permission checks recompute only while their flag is false, so a true result stays true
 * for the life of the process. Archiving runs under one lock and chains export, duplicate
 * detection, zip creation or append, and temp-file cleanup. Most methods catch exceptions, log
 * them, and return a default instead of throwing.
 */
package com.raltatia.sdk.framework;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the class is package-private, so its state is shared across all
 * callers in the process and is reachable only from classes in this package.
 */
class TUUtilityFunctions {

    /**
     * The same name is used as a path under getFilesDir() and as the openFileOutput() name, so
     * both resolve to one file. Because the name contains "TEMPZIP", the temp-file sweep matches
     * it and deletes it unless it is passed as the exception path.
     */
    public static final String ARCHIVE = "TEMPZIP.zip";
    /**
     * Positions in the four-element array built by getAllPermissionGrantedStatus; callers read
     * each permission's state at these fixed offsets.
     */
    public static final int PERMISSION_GRANTED_INDEX_COARSE_LOC = 0;
    public static final int PERMISSION_GRANTED_INDEX_FINE_LOC = 1;
    public static final int PERMISSION_GRANTED_INDEX_PHONE_STATE = 2;
    public static final int PERMISSION_GRANTED_INDEX_BG_LOC = 3;

    private static final String TAG = "TUUtilityFunctions";
    /**
     * Upper bound, in milliseconds, on how long turnOffRunningService polls for the pending job to
     * go away.
     */
    private static final long TIMEOUT = 10000L;
    // Jan 31 2017
    private static final long jan312017 = 1485823139000L;
    // Jan 31 2200
    private static final long jan312200 = 7260712739000L;
    /**
     * Probe endpoint for the walled-garden check; isWalledGardenConnection treats any status other
     * than HTTP 204 as proof of a captive portal.
     */
    private static final String mWalledGardenUrl = "http://clients3.google.com/generate_204";
    private static final int WALLED_GARDEN_SOCKET_TIMEOUT_MS = 10000;

    /**
     * Lazily filled by getTargetSdkVersion, which queries the package manager only while this
     * value is <= 0 and keeps the first positive result.
     */
    private static int targetSdkVersion = T_StaticDefaultValues.getDefaultErrorCode();
    private static int compileSdkVersion = T_StaticDefaultValues.getDefaultErrorCode();
    /**
     * In-memory copy of the "export_hash" preference; null means it has not been read yet in this
     * process.
     */
    private static String lastFileHash = null;
    /**
     * Permission flags below are latches for their check methods: once set to true they are never
     * re-evaluated, while false is re-evaluated on the next call.
     */
    private static boolean locationPermission = false;
    private static boolean locationBackgroundPermission = false;
    private static boolean storagePermission = false;
    private static boolean phonePermission = false;
    private static boolean accessWifiStatePermission = false;
    private static boolean accessNetworkStatePermission = false;
    /**
     * Set by getPhoneStateListenerEvents to record whether LISTEN_CELL_LOCATION was included in
     * the last computed event mask.
     */
    public static boolean isPhoneStateCellLocationRegistered = false;
    /**
     * Lock that serializes archiveExistingDBFile, so two archive runs never rename or rewrite the
     * shared zip at the same time.
     */
    private static final Object syncArchive = new Object();
    private static Boolean isFineLocationAvailable = null;

    /**
     * Throws unless running under JUnit, so only tests can clear the cached fine-location value.
     */
    public static void resetFineLocationAvailable(){
        if(!TNAT_INTERNAL_Globals.isJUnitTest()){
            throw new UnsupportedOperationException();
        }
        isFineLocationAvailable = null;
    }

    /**
     * Stores the runtime grant result once; checkNetworkStatePermissionAvailability returns this
     * field without checking again, so it reads false until this setter has run.
     */
    public static void setHasAccessNetworkPermission(final Context context) {accessNetworkStatePermission = checkPermissionString(context, Manifest.permission.ACCESS_NETWORK_STATE);}

    /**
     * Same pattern as the network-state setter: hasWifiStatePermission and
     * hasPermissionsForWifiScan only read this cached value.
     */
    public static void setHasAccessWifiPermission(final Context context) {
        accessWifiStatePermission = checkPermissionString(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    /**
     * For hosts targeting 29 or later, fine location is required; below 29, coarse or fine is
     * enough. Both paths go through checkAdvancedLocationPermissionAvailability, so the
     * background-stop rule also applies, and the cached Wi-Fi state flag must be true as well.
     * Example: target 28, only coarse granted, Wi-Fi flag true gives true; the same grants with
     * target 30 give false.
     */
    public static boolean hasPermissionsForWifiScan(Context context) {
        return ((TUUtilityFunctions.getTargetSdkVersion(context) >= Build.VERSION_CODES.Q && // Only apply ACCESS_FINE_LOCATION permission for 29+ hosts
                TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, true)) || // ACCESS_FINE_LOC for targetSDK>=29
                (TUUtilityFunctions.getTargetSdkVersion(context) < Build.VERSION_CODES.Q && // Else apply (ACCESS_COARSE || ACCESS_FINE)_LOC for targetSDK< 29
                        TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, false))) &&
                TUUtilityFunctions.hasWifiStatePermission();
    }

    public static boolean hasWifiStatePermission() {
        return accessWifiStatePermission;
    }


    /**
     * Not cached. After the grant check, a granted permission still yields false when
     * TNAT_SDK_BackgroundCheck reports that location updates should stop for the current app
     * state; a missing grant returns false without consulting that rule.
     */
    public static boolean checkAdvancedLocationPermissionAvailability(final Context aContext, final boolean checkForFineLocationOnly) {
        boolean isPermissionEnabled = false;
        if (checkForFineLocationOnly) {
            isPermissionEnabled = advancedCheckforPermission(aContext, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            isPermissionEnabled = advancedCheckforPermission(aContext, Manifest.permission.ACCESS_COARSE_LOCATION) || advancedCheckforPermission(aContext, Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if(isPermissionEnabled){
            return !TNAT_SDK_BackgroundCheck.shouldStopLocationUpdatesOnBackground(TNAT_SDK_BackgroundCheck.getAppState());
        }
        return isPermissionEnabled;
    }

    /**
     * On API 23 and above, only the first Wi-Fi network found in getAllNetworks is examined and
     * the method returns from inside the loop. In walled-garden mode it sends a live HTTP probe
     * over that network; otherwise it reads the captive-portal capability. On API 21-22 it returns
     * the capability of the first connected network of any type. Below 21, with no
     * ConnectivityManager, with no networks, or on any exception, the result is false.
     */
    @SuppressLint("MissingPermission")
    public static boolean checkIfOnCaptivePortal(Context context, boolean isWalledGarden) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null)
                return false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network currentDefaultNetwork = cm.getBoundNetworkForProcess();
                Network[] allNetworks = cm.getAllNetworks();

                // An empty network list means there is nothing to test, so the method reports no
                // portal rather than looping.
                if (allNetworks == null || allNetworks.length == 0)
                    return false;

                for (Network net : allNetworks) {
                    NetworkInfo ni = cm.getNetworkInfo(net);
                    if (ni == null)
                        continue;
                    if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (isWalledGarden) {
                            // http 204 checks the traditional captive portal
                            StrictMode.ThreadPolicy oldThreadPolicy = turnOffNetworkPolicyStrictMode();
                            cm.bindProcessToNetwork(net);
                            // The request runs on the calling thread, which is why the thread
                            // policy was relaxed just before; the call can block for up to the
                            // connect and read timeouts.
                            boolean result = isWalledGardenConnection();
                            // Restores the binding captured before the loop; when nothing was
                            // bound, that value is null, and binding to null returns the process
                            // to default routing.
                            cm.bindProcessToNetwork(currentDefaultNetwork);
                            // Puts back the caller's thread policy so network access on this
                            // thread is again governed by its original StrictMode rules.
                            turnStrictModeBackToDefaults(oldThreadPolicy);
                            return result;
                        } else {
                            // capability check for the captive portal
                            Network network = cm.getActiveNetwork();
                            // A null capabilities object, for example when there is no active
                            // network, is read as no portal.
                            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                            return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
                        }
                    }
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The API 21-22 path performs no HTTP probe and ignores isWalledGarden; it decides
                // from the first network whose NetworkInfo reports connected.
                Network[] allNetworks = cm.getAllNetworks();
                for (Network net : allNetworks) {
                    NetworkInfo ni = cm.getNetworkInfo(net);
                    if (ni == null)
                        continue;
                    if (ni.isConnected()) {
                        NetworkCapabilities nc = cm.getNetworkCapabilities(net);
                        return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);

                    }
                }
            }
        } catch (Exception ex) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error in checkIfOnCaptivePortal(): ", ex);
        }
        return false;
    }

    /**
     * Returns true only when a response arrives and its status is not 204. Network errors and
     * timeouts are logged and reported as false, meaning no portal. The connection is always
     * disconnected in the finally block.
     */
    private static boolean isWalledGardenConnection() {

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(mWalledGardenUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so a portal that answers with a 3xx status is seen as
            // that status instead of the redirected page's status.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
            urlConnection.setReadTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
            // Caching is disabled so a stored 204 cannot hide a portal that has appeared since.
            urlConnection.setUseCaches(false);

            urlConnection.getInputStream();

            // Any response other than 204 means the user is in a captive portal
            ioStreamSafeClose(urlConnection.getInputStream());
            // Any non-204 code counts as a portal: for example, 302 from a login redirect or 200
            // from an injected page both give true.
            return urlConnection.getResponseCode() != 204;
        } catch (Exception x) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Error during isWalledGardenConnection: " + x.getMessage(), x);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Three paths by API level and host target. On API 23+ with target 23+, it uses the runtime
     * grant from checkSelfPermission. On API 23+ with a lower target, it asks the support-library
     * PermissionChecker through reflection; if that class cannot be used, it probes the feature
     * itself. Below API 23, it uses checkPermissionString. Any exception in the first or probe
     * path returns false.
     */
    @SuppressLint("MissingPermission")
    public static boolean advancedCheckforPermission(Context context, String permission) {
        // Starts as true, so on the legacy-target path any permission the probes do not cover
        // counts as granted.
        boolean isPermissionAccepted = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                try {
                    isPermissionAccepted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                } catch (Exception ex) {
                    TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, permission + " is FALSE due to exception:" + ex.getMessage(), ex);
                    return false;
                }
            }else{
                boolean advisedCheckResult = true;
                boolean betterCheckFunctionality = true;
                try {
                    // Any reflection failure, such as the class being absent, is caught here and
                    // switches to the functional probes below instead of failing the check.
                    advisedCheckResult = verifyWithPermissionCheckerClass(context, permission);
                } catch (Exception ex){
                    betterCheckFunctionality = false;
                }

                if(!betterCheckFunctionality){
                    //Try to verify with the ACTUAL functionality
                    try {
                        if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                                permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
                            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                            if(locationManager == null){  //locationManager == null means location permission "failed"
                                return false;
                            }

                            // A null last-known network location is treated as denial, so a device
                            // that has the permission but no cached fix also reads as not granted.
                            Location currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if(currentLocation == null){
                                return false;
                            }

                        } else if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){

                            // Storage permissions are judged only by whether the external storage
                            // directory exists.
                            File storageLoc = Environment.getExternalStorageDirectory();
                            if(!storageLoc.exists()){
                                return false;
                            }
                        } else if(permission.equals(Manifest.permission.READ_PHONE_STATE)){
                            try {
                                TUTelephonyManager tuTeleManager = TUTelephonyManager.getInstance();
                                TelephonyManager teleManager = tuTeleManager.getTelephonyManager();
                                // Phone-state access is judged by whether the telephony manager
                                // returns a software version; null or a wrapper exception means
                                // denied.
                                String deviceSoftwareVersion = teleManager.getDeviceSoftwareVersion();
                                if(deviceSoftwareVersion == null){
                                    return false;
                                }
                            } catch (TUTelephonyManagerException e){
                                return false;
                            }
                        }

                    } catch(Exception e){
                        return false;
                    }
                }
                // When PermissionChecker worked, its answer is used. When it failed but every
                // probe passed, this is still the initial true.
                isPermissionAccepted = advisedCheckResult;
            }
        } else {
            isPermissionAccepted = checkPermissionString(context, permission);
        }

        return isPermissionAccepted;
    }

    /**
     * The support-library class is loaded by name, so there is no compile-time dependency on it.
     * The static method is invoked with a null receiver. All reflection exceptions propagate so
     * the caller can tell that the class is absent from a real denial.
     */
    private static boolean verifyWithPermissionCheckerClass(Context context, String permission) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class c = Class.forName("android.support.v4.content.PermissionChecker");
        Method m = c.getMethod("checkSelfPermission", Context.class, String.class);
        return ((int)m.invoke(null, context, permission)) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks every entry in order and throws a TUException for the first one that is missing, with
     * a manifest hint in the message. The location permission-group name is accepted when either
     * coarse or fine location passes checkLocationPermissionManifest. Any other name passes when
     * checkPermissionString is true.
     */
    public static void checkMandatoryPermissions(Context aContext, String[] mandatoryPermissions) throws TUException {
        for (String permission : mandatoryPermissions) {
            // <uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION"/> or
            // <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"/>

            if (permission.equals(Manifest.permission_group.LOCATION)) {
                if(!checkLocationPermissionManifest(aContext)){
                    throw new TUException("Missing Permission: <uses-permission android:name=\""
                            + Manifest.permission.ACCESS_COARSE_LOCATION
                            + "\"/> or <uses-permission android:name=\""
                            + Manifest.permission.ACCESS_FINE_LOCATION
                            + "\"/> Please add it to the AndroidManifest.xml");
                }
            } else {
                if (!checkPermissionString(aContext, permission)) {
                    throw (new TUException("Missing Permission: <uses-permission android:name=\"" + permission + "\" /> Please add it to the AndroidManifest.xml"));
                }
            }
        }
    }

    /**
     * Any exception while reading package info counts as missing, which makes
     * checkMandatoryPermissions throw.
     */
    private static boolean checkLocationPermissionManifest(Context aContext) {
        try {
            // on Android 5.1 or less - checks the granted state of either of the two,
            // on Android 6 and above - checks the manifest request of either of the two
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                return checkPermissionRequested(aContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION});
            } else {
                return checkPermissionString(aContext, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                        checkPermissionString(aContext, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Single-permission form of the same split: a manifest request is enough on API 23+, while
     * older releases use the grant check.
     */
    private static boolean checkPermissionManifest(Context context, String permission) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            return checkPermissionRequested(context, new String[]{permission});
        } else {
            return checkPermissionString(context, permission);
        }
    }

    /**
     * Returns true as soon as any requested name in the app's manifest equals any of the given
     * names. An app that requests no permissions has a null requestedPermissions array; the
     * resulting exception is logged and the method returns false.
     */
    public static boolean checkPermissionRequested(Context context, String[] permissionToCheck) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String appPermission : info.requestedPermissions) {
                for (String checkedPermission : permissionToCheck) {
                    if (appPermission.equals(checkedPermission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Check permission requested exc: " + e.getMessage(), e);
            return false;
        }
        return false;
    }


    /**
     * Covers both an IPC caller and the app itself. If the grant query throws, the method falls
     * back to the manifest list, so an exception yields true whenever the permission is declared.
     */
    public static boolean checkPermissionString(Context aContext, String permission) {
        try {
            if (aContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return checkPermissionRequested(aContext, new String[]{permission});
        }
    }

    /**
     * Takes Object so one finally-block helper closes any of four stream families. Null and
     * unrecognized types are ignored. Close failures are logged and never thrown, so callers can
     * pass streams that are half-opened or already closed.
     */
    public static void ioStreamSafeClose(Object streamReader) {
        if (streamReader != null) {
            try {
                if (streamReader instanceof InputStream) {
                    ((InputStream) streamReader).close();
                } else if (streamReader instanceof OutputStream) {
                    ((OutputStream) streamReader).close();
                } else if (streamReader instanceof Writer) {
                    ((Writer) streamReader).close();
                } else if (streamReader instanceof Reader) {
                    ((Reader) streamReader).close();
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error closing stream.", e);
            }
        }
    }

    /**
     * Streams src into dst in 1 KiB chunks and overwrites dst. Returns false on any exception, and
     * a partially written dst is left in place in that case. Both streams are closed in finally
     * regardless of the outcome.
     */
    public static boolean copy(File src, File dst) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean result = true;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dst);
            byte[] buf = new byte[TUNumbers.ONE_KIB];
            int read = 0;
            // read returns -1 at end of file; the loop also ends on 0, which happens only with an
            // empty buffer.
            while ((read = fis.read(buf)) > 0) {
                fos.write(buf, 0, read);
            }
        } catch (Exception e) {
            result = false;
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error while copying file(" + src.getAbsolutePath() + ") to" + dst.getAbsolutePath(), e);
        } finally {
            ioStreamSafeClose(fos);
            ioStreamSafeClose(fis);
        }
        return result;
    }

    /**
     * Pipeline under syncArchive. First the database is exported to "<dbName>_<seconds>.sqlite";
     * for example, dbName "TNData" at 1600000000600 ms gives TNData_1600000001.sqlite. If the
     * existing archive's hash equals the stored export hash, it is deleted and rebuilt. Otherwise
     * the export is appended, and addFilesToExistingZip drops TNData_ entries older than
     * compareTS, which must therefore be in the same seconds unit. Returns true only when every
     * step succeeds and the export copy is deleted.
     */
    public static boolean archiveExistingDBFile(Context context, String dbName, long compareTS) {
        synchronized (syncArchive) {
            // Initialise file objects
            File archiveFile = new File(context.getFilesDir() + "/" + ARCHIVE);
            File dbFile = context.getDatabasePath(dbName);
            // Rounded to the nearest second, so the file name carries a seconds value that
            // addFilesToExistingZip later parses back out for comparison.
            long currentTime = getCurrentTimeSecondsRounded(System.currentTimeMillis());
            String destinationPath = context.getFilesDir() + "/" + dbName + "_" + String.valueOf(currentTime) + ".sqlite";
            File destinationFile = new File(destinationPath);
            // Export database to the file storage
            Long continuation = TNAT_DB_Helper.performSynchronizedDBOperation(
                    null, null, TAG, null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.EXPORT, new File[]{dbFile, destinationFile}, null);
            // The export step must report exactly 1; any other result aborts and clears leftover
            // temp files while keeping the archive.
            if (continuation != 1) {
                cleanUpTempDBFiles(context, archiveFile.getAbsolutePath());
                return false;
            }

            // Guards against an export that reported success but produced no file.
            if (!destinationFile.exists()) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error while archiving - " + destinationFile.getAbsolutePath() + " doesn't exist!", null);
                cleanUpTempDBFiles(context, archiveFile.getAbsolutePath());
                return false;
            }
            // Compress
            if (archiveFile.exists()) {
                // A matching hash means the archive is identical to the last recorded export, so
                // it is removed and a fresh archive is built below. If that delete fails, the
                // method returns without cleaning temp files.
                if (isFileDuplicate(context, archiveFile)) {
                    if (!archiveFile.delete()) {
                        TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Cannot delete duplicated file.", null);
                        return false;
                    }
                }
            }

            // Re-checked after the possible delete, so a removed duplicate falls into the create
            // branch rather than the append branch.
            if (!archiveFile.exists()) {
                try {
                    // On failure zip() returns "Failed" instead of the archive name; prefixing the
                    // files directory turns that into a path that normally does not exist, so the
                    // isFile check below reports the failure.
                    String filePath = zip(new String[]{destinationFile.getAbsolutePath()}, ARCHIVE, context);
                    filePath = context.getFilesDir() + "/" + filePath;
                    File zippedFile = new File(filePath);
                    if (!zippedFile.isFile() || !zippedFile.exists()) {
                        TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
                                "Zipped File is file: " + zippedFile.isFile() + " Zipped File Exists: " + zippedFile.exists(), null);
                        return false;
                    }
                } catch (Exception e) {
                    TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error while creating " + ARCHIVE + " in " + destinationFile.getAbsolutePath(), e);
                    // A null exception path removes every matching temp file, including the
                    // archive itself, because its name contains TEMPZIP.
                    cleanUpTempDBFiles(context, null);
                    return false;
                }
            } else {
                try {
                    addFilesToExistingZip(archiveFile, destinationFile, compareTS);
                } catch (Exception e) {
                    TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error while adding file " + destinationFile.getAbsolutePath() + " to " + archiveFile.getAbsolutePath() + " m:" + e.getMessage(), e);
                    cleanUpTempDBFiles(context, null);
                    return false;
                }
            }

            // Clean up destination file.
            if (!destinationFile.delete()) {
                // The export copy matches the TNData_ cleanup pattern, so the sweep below also
                // tries to remove it while keeping the archive.
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error trying to delete file: " + destinationFile.getAbsolutePath(), null);
                cleanUpTempDBFiles(context, archiveFile.getAbsolutePath());
                return false;
            }

            // Even on success, every stray TNData_, .tuttmp or TEMPZIP file except the archive is
            // removed.
            cleanUpTempDBFiles(context, archiveFile.getAbsolutePath());
            TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG, "Archiving DB was successful", null);
            return true;
        }
    }

    /**
     * The exception path is compared as an exact absolute-path string, so callers must pass
     * getAbsolutePath() of the file they want to keep.
     */
    public static boolean cleanUpTempDBFiles(Context context, String exceptionPath) {
        ArrayList<String> allTmpDBFiles = getAllTempDBPathsInFilesFolder(context);
        if (exceptionPath == null) {
            return deleteAllTempFiles(allTmpDBFiles);
        } else {
            return deleteAllTempFilesWithException(allTmpDBFiles, exceptionPath);
        }
    }

    /**
     * The names are matched by substring anywhere in the file name, not by prefix. A null listing,
     * such as an unreadable directory, yields an empty list.
     */
    private static ArrayList<String> getAllTempDBPathsInFilesFolder(Context context) {
        ArrayList<String> tmpFiles = new ArrayList<>();
        File folder = context.getFilesDir();
        File[] content = folder.listFiles();
        if (content != null) {
            for (File file : content) {
                // These three markers cover the exported database copies, the rename temp used
                // during append, and the archive zip.
                if (file.getName().contains("TNData_") || file.getName().contains(".tuttmp") || file.getName().contains("TEMPZIP")) {
                    tmpFiles.add(file.getAbsolutePath());
                }
            }
        }
        return tmpFiles;
    }

    /**
     * Attempts every delete even after a failure and returns false if any failed; an empty list
     * returns true.
     */
    public static boolean deleteAllTempFiles(ArrayList<String> allTmpDBFiles) {
        try {
            boolean success = true;
            for (String path : allTmpDBFiles) {
                File file = new File(path);
                if (!file.delete()) {
                    success = false;
                }
            }
            return success;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same as deleteAllTempFiles, but the path equal to exceptionPath is skipped and does not
     * affect the result.
     */
    public static boolean deleteAllTempFilesWithException(ArrayList<String> allTmpDBFiles, String exceptionPath) {
        try {
            boolean success = true;
            for (String path : allTmpDBFiles) {
                File file = new File(path);
                String currentPath = file.getAbsolutePath();
                if (!currentPath.equals(exceptionPath)) {
                    if (!file.delete()) {
                        success = false;
                    }
                }
            }
            return success;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hashes the archive on disk and compares it with the stored export hash. A match is logged
     * and reported so the caller can discard and rebuild the archive.
     */
    public static boolean isFileDuplicate(Context context, File archiveFile) {
        boolean duplicateDetected = false;
        String currentHash = getLastFileHash(context);
        String existingHash = TUHashFactory.createFileHash(archiveFile);
        if (existingHash.equals(currentHash)) {
            duplicateDetected = true;
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Duplicate DB file detected in archive #1", null);
        }
        return duplicateDetected;
    }

    /**
     * Reads the preference only on the first call, or while nothing has been stored, and serves
     * later calls from memory.
     */
    public static String getLastFileHash(Context context) {
        if (lastFileHash == null) {
            lastFileHash = TUConfiguration.getValueFromPreferenceKey(context, "export_hash");
        }
        return (lastFileHash != null) ? lastFileHash : "";
    }

    /**
     * Updates memory and the preference together so a later process start sees the same value that
     * this process compares against.
     */
    public static void setLastFileHash(Context context, String value) {
        lastFileHash = value;
        TUConfiguration.setValueFromPreferenceKey(context, "export_hash", value);
    }

    /**
     * Renames the archive to "<archive>.tuttmp", then streams its entries into a new file at the
     * original path and appends destinationFile as the last entry. Three kinds of entries are
     * skipped: one with the same name as the new file, so re-adding replaces it; TNData_ entries
     * whose embedded timestamp is below compareTS; and entries with a compressed size of 0. The
     * temp file is deleted only when the whole copy succeeds.
     */
    public static void addFilesToExistingZip(File archivePath, File destinationFile, long compareTS) throws TUException, IOException {
        File currentArchive = archivePath;
        File toBeAdded = destinationFile;
        InputStream in = null;
        ZipInputStream zis = null;
        ZipOutputStream zos = null;
        File tmpArchive;
        try {
            tmpArchive = new File(currentArchive.getAbsolutePath() + ".tuttmp");

            // First move existing file to temp
            if (tmpArchive.exists()) {
                if (!tmpArchive.delete()) {
                    TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "File " + tmpArchive.getAbsoluteFile() + " could not be deleted", null);
                }
            }

            // The archive cannot be read and rewritten at the same path at once, so the rename
            // must succeed. On failure a TUException is thrown with the existence state of both
            // files.
            if (!currentArchive.renameTo(tmpArchive)) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Could not rename the file " + currentArchive.getAbsolutePath() + " to " + tmpArchive.getAbsolutePath(), null);
                throw new TUException("Could not rename the file " + currentArchive.getAbsolutePath() + " to " + tmpArchive.getAbsolutePath() + ", zipFile exist:" + currentArchive.exists() + " temp exist:" + tmpArchive.exists());
            }
            byte[] buf = new byte[TUNumbers.ONE_KIB];

            zis = new ZipInputStream(new FileInputStream(tmpArchive));
            zos = new ZipOutputStream(new FileOutputStream(currentArchive));

            ZipEntry entry = zis.getNextEntry();
            while (entry != null) {
                String name = entry.getName();
                // true means the entry will be copied; the checks below can only turn it false.
                boolean notInFiles = !toBeAdded.getName().equals(name);

                if (notInFiles && name.contains("TNData_")) {
                    try {
                        // The text between "TNData_" and ".sqlite" is parsed as the seconds value
                        // written by archiveExistingDBFile. For "TNData_1600000001.sqlite" with
                        // compareTS 1600000100, the entry is older and is dropped. A name without
                        // ".sqlite" makes substring throw, and that entry is kept.
                        long existingFileTS = Long.parseLong(name.substring(name.lastIndexOf("TNData_") + 7, name.lastIndexOf(".sqlite")));
                        if (existingFileTS < compareTS) {
                            TULog.utilitiesLog(TUBaseLogCode.DEBUG.high, TAG, "Duplicate DB file detected in archive.", null);
                            notInFiles = false;
                        }
                    } catch (Exception e) {
                        TULog.utilitiesLog(TUBaseLogCode.DEBUG.high, TAG, "Exception during attempt to skip possible duplicate DB file.", e);
                    }
                }
                // Add ZIP entry to output stream.
                if (entry.getCompressedSize() != 0) {
                    // Copy the entry only if it is not the file being added
                    if (notInFiles) {
                        // Only the name is carried over; sizes and CRC are recomputed by the
                        // output stream as the bytes are written.
                        zos.putNextEntry(new ZipEntry(name));
                        // Transfer bytes from the ZIP file to the output file
                        int len;
                        // zis.read returns data only for the current entry and signals its end
                        // with -1, so this copies exactly one entry's contents.
                        while ((len = zis.read(buf)) > 0) {
                            zos.write(buf, 0, len);
                        }
                        zos.closeEntry();
                    }
                }
                // An unreadable entry ends the copy of the existing entries
                entry = null;
                try {
                    entry = zis.getNextEntry();
                } catch (Exception e) {
                }
            }

            // Adding new file
            TULog.utilitiesLog(TUBaseLogCode.INFO.high, TAG, "Adding file " + toBeAdded.getAbsoluteFile() + " into zip: " + currentArchive.getAbsolutePath(), null);
            in = new FileInputStream(toBeAdded);
            // The new file is always written after the surviving entries.
            zos.putNextEntry(new ZipEntry(toBeAdded.getName()));

            int len;
            while ((len = in.read(buf)) > 0) {
                zos.write(buf, 0, len);
            }
            // Complete the entry
            zos.closeEntry();
        } finally {
            // Clean up
            ioStreamSafeClose(in);
            ioStreamSafeClose(zis);
            ioStreamSafeClose(zos);
        }
        // Reached only when no exception escaped, so on failure the .tuttmp file remains for the
        // caller's cleanup.
        if (!tmpArchive.delete()) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "File " + tmpArchive.getAbsoluteFile() + " could not be deleted", null);
        }
    }

    /**
     * Reports 0 when no archive exists, so callers cannot tell a missing archive from an empty
     * one.
     */
    public static long getArchiveZipFileSize(Context context) {
        File archiveFile = new File(context.getFilesDir() + "/" + ARCHIVE);
        if (archiveFile.exists()) {
            return archiveFile.length();
        } else {
            return 0;
        }
    }

    /**
     * Deletes the database only if its file exists; a failed delete or an exception is logged, not
     * thrown.
     */
    public static void deleteDatabase(Context context) {
        try {
            if (context.getDatabasePath("TNData").exists() && !context.deleteDatabase("TNData")) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "SDK init fail: DB was not deleted.", null);
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "SDK init fail: Exception.", e);
        }
    }

    /**
     * Non-recursive, case-sensitive suffix match on "." plus the extension. A non-directory or
     * unreadable directory yields an empty list.
     */
    public static ArrayList<File> findFilesWithExtension(File directory, String extension) {
        ArrayList<File> foundFiles = new ArrayList<>();
        if (!directory.isDirectory()) {
            return foundFiles;
        }
        File[] content = directory.listFiles();
        if (content == null) {
            return foundFiles;
        }
        for (File file : content) {
            if (file.getName().endsWith("." + extension)) {
                foundFiles.add(file);
            }
        }
        return foundFiles;
    }

    /**
     * Public addresses are returned as text. Site-local (private-range) and link-local addresses
     * are replaced by the not-performed code, so private addresses are never reported.
     */
    public static String anonymizePrivateIPRange(InetAddress address) {
        if ((!address.isSiteLocalAddress())
                && (!address.isLinkLocalAddress())) {
            return address.getHostAddress();
        }
        return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    }

    /**
     * Latches true. Unlike checkAdvancedLocationPermissionAvailability, it does not apply the
     * background-stop rule, so it can stay true while the advanced check returns false.
     */
    public static boolean checkLocationPermissionAvailability(Context context) {
        if (!locationPermission) {
            locationPermission = advancedCheckforPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    advancedCheckforPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return locationPermission;
    }

    /**
     * On API 29 and above the runtime grant is checked; on older releases being listed in the
     * manifest is enough. The result latches like the other flags, and an exception leaves the
     * previous value.
     */
    public static boolean checkBackgroundLocationPermissionAvailability(Context context){
        try {
            if(!locationBackgroundPermission){
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                    //Check the permission state
                    locationBackgroundPermission = advancedCheckforPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                } else {
                    //Otherwise go based on the manifest request
                    locationBackgroundPermission = checkPermissionRequested(context, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION});
                }
            }
        } catch (Exception e){
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Check BG permission requested exc: " + e.getMessage(), e);
        }

        return locationBackgroundPermission;
    }

    /**
     * Meaningful only after setHasAccessNetworkPermission has run; until then it is false.
     */
    public static boolean checkNetworkStatePermissionAvailability() {
        return accessNetworkStatePermission;
    }

    /**
     * A null context skips the check and returns the cached value, which is false unless an
     * earlier call set it.
     */
    public static boolean checkPhonePermissionAvailability(Context context) {
        if (!phonePermission && context != null) {
            phonePermission = advancedCheckforPermission(context, Manifest.permission.READ_PHONE_STATE);
        }
        return phonePermission;
    }

    /**
     * When neither storage permission is declared in the manifest, storage counts as available.
     * When one is declared, a grant of either is required. The result latches once true.
     */
    public static boolean checkStoragePermissionAvailability(Context context) {
        if (!storagePermission) {
            if (checkPermissionRequested(context, new String[]{(Manifest.permission.WRITE_EXTERNAL_STORAGE)}) ||
                    checkPermissionRequested(context, new String[]{(Manifest.permission.READ_EXTERNAL_STORAGE)})) {
                storagePermission = advancedCheckforPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        advancedCheckforPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                storagePermission = true;
            }
        }
        return storagePermission;
    }

    /**
     * The 24L makes the whole product long. For example, 30 days gives 2,592,000,000 ms, which
     * would overflow int arithmetic.
     */
    public static long getDaysInMillis(int ts) {
        return ts * 24L * 60 * 60 * 1000;
    }

    /**
     * The current wall-clock time must fall inside a fixed window of epoch milliseconds, bounds
     * included; a clock outside it counts as unstable.
     */
    public static boolean checkSystemTimeStability() {
        long nowTime = System.currentTimeMillis();
        return isBetweenNumber(nowTime, jan312017, jan312200);
    }

    private static boolean isBetweenNumber(long num, long lower, long higher) {
        return num >= lower && num <= higher;
    }

    /**
     * Reads the last configuration refresh time as epoch milliseconds through the global context,
     * so it depends on that context having been set.
     */
    public static long getLastDSCPullTime() {
        Context context = TNAT_INTERNAL_Globals.getContext();
        return TNAT_SDK_ConfigurationContainer.getUpdateManager(context, false, false).getLastRefreshTime().getTime();
    }

    /**
     * Half-up rounding of milliseconds to seconds: 1499 gives 1, 1500 gives 2, 1234567 gives 1235.
     */
    public static long getCurrentTimeSecondsRounded(long currentTimeMillis) {
        long pattern = 1000;
        long timeOffset = 500;
        long millis = currentTimeMillis % pattern;
        long res;
        if (millis >= timeOffset) {
            res = currentTimeMillis / pattern + 1;
        } else {
            res = currentTimeMillis / pattern;
        }
        return res;
    }

    /**
     * getBytes uses the platform default charset, so the same text can hash differently if that
     * charset differs.
     */
    public static String getSHA256OfString(String originalString) {
        byte[] bytes = originalString.getBytes();
        String hash = TUHashFactory.sha256HashAString(bytes);
        return hash;
    }


    /**
     * The STOP status is persisted before the stop broadcast is sent, so receivers that read it
     * see the new state. The job is cancelled last. The location reason extra is attached only
     * when requested.
     */
    public static void turnOffService(final Context context, boolean shouldCheckForLocation) {
        TNAT_INTERNAL_Preference.setSDKRunStatus(context, "STOP");
        Intent i = new Intent(T_StaticDefaultValues.getStopAction());
        if(shouldCheckForLocation){
            i.putExtra(T_StaticDefaultValues.getStopActionReason(), TUGooglePlayLocationServices.isStoppingDueToInvalidLocation);
        }
        TUBroadcastManager.getInstance(context).sendBroadcast(i);
        TUOreoUtilities.cancelSDKJob(context);
    }

    /**
     * Cancels the SDK job and waits up to TIMEOUT for the pending job to finish.
     * @param context
     * @return true
     */
    public static boolean turnOffRunningService(final Context context) {

        TUOreoUtilities.cancelSDKJob(context);

        boolean status = true;
        long timeToWaitStopOperationComplete = System.currentTimeMillis() + TIMEOUT;
        // Polls every 250 ms, so roughly 40 checks at most within TIMEOUT; the loop ends either
        // when no job is pending or when the deadline passes.
        while (TUOreoUtilities.isPendingSDKJob(context, true) && System.currentTimeMillis() < timeToWaitStopOperationComplete) {
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                continue;
            }
        }
        return status;
    }

    /**
     * Queries the package manager only until a positive value has been cached. On failure the
     * stored value stays unchanged and is returned as is.
     */
    public static int getTargetSdkVersion(Context context) {
        if (targetSdkVersion <= 0) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                targetSdkVersion = info.applicationInfo.targetSdkVersion;

            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error retrieving host app targetSDKversion: " + e.getMessage(), e);
            }
        }
        return targetSdkVersion;
    }

    /**
     * Seconds east of UTC at the current instant, including daylight saving; for example, UTC+5:30
     * gives 19800. An exception leaves -1.
     */
    public static int getCurrentTimeZone() {
        int currTimeZone = -1;
        try {
            TimeZone tz = TimeZone.getDefault();
            long timeMillis = System.currentTimeMillis();
            long timeTimeZoneOffset = tz.getOffset(timeMillis) / 1000;
            currTimeZone = (int) timeTimeZoneOffset;
        } catch (Exception ex) {
        }

        return currTimeZone;
    }

    /**
     * Recursively zips the directory's contents and skips destZipFile itself, so the output can
     * live inside the directory being archived. Failures opening the output are printed and
     * rethrown; the walk swallows its own errors.
     */
    public static void zipDirectory(File srcDirectory, File destZipFile) throws FileNotFoundException {
        ZipOutputStream zos = null;
        try {
            try {
                zos = new ZipOutputStream(new FileOutputStream(destZipFile));
                zip(srcDirectory, srcDirectory, zos, destZipFile);

            } catch (Exception e) {
                TULoggerImpl.outputToConsoleLog(e);
                throw e;
            }
        } finally {
            TUUtilityFunctions.ioStreamSafeClose(zos);
        }
    }

    /**
     * Entry names are paths relative to base; for example, base /a/b and file /a/b/c/d.txt give
     * "c/d.txt". Directories add no entries of their own, so empty ones are dropped. An exception
     * stops the remaining files at the current level, while deeper levels catch their own errors.
     */
    private static void zip(File directory, File base, ZipOutputStream zos, File excludedFile) {
        FileInputStream in = null;
        try {
            File[] files = directory.listFiles();
            if(files == null){
                TULog.utilitiesLog(TUBaseLogCode.INFO.high, TAG, "There is no file to archive", null);
                return;
            }

            byte[] buffer = new byte[8192];

            for (File file : files) {
                if(file.getAbsolutePath().equals(excludedFile.getAbsolutePath())){
                    TULog.utilitiesLog(TUBaseLogCode.INFO.high, TAG, "Excluding files", null);
                    continue;
                }
                if (file.isDirectory()) {
                    zip(file, base, zos, excludedFile);
                } else {
                    in = new FileInputStream(file);
                    String name = file.getPath().substring(base.getPath().length() + 1);
                    // putNextEntry on ZipOutputStream closes the previous entry, so no explicit
                    // closeEntry is needed between files.
                    zos.putNextEntry(new ZipEntry(name));
                    int count;
                    while (-1 != (count = in.read(buffer))) {
                        zos.write(buffer, 0, count);
                    }
                    ioStreamSafeClose(in);
                }
            }
        } catch (Exception ex) {
            TULog.utilitiesLog(TUBaseLogCode.INFO.high, TAG, ex.getMessage(), ex);
        } finally {
            TUUtilityFunctions.ioStreamSafeClose(in);
        }
    }

    /**
     * Writes through openFileOutput in private mode, which replaces any existing file of that name
     * in the files directory. Each entry is named after the text after the last '/'. Returns
     * zipFileName on success and "Failed" on any exception; two inputs with the same base name
     * make the second putNextEntry throw.
     */
    public static String zip(String[] files, String zipFileName, Context context) {
        ZipOutputStream out = null;
        FileInputStream fi = null;
        BufferedInputStream origin = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(context.openFileOutput(zipFileName, Context.MODE_PRIVATE)));
            byte[] data = new byte[2048];
            for (String file : files) {
                fi = new FileInputStream(file);
                origin = new BufferedInputStream(fi, 2048);
                out.putNextEntry(new ZipEntry(file.substring(file.lastIndexOf("/") + 1)));
                int count;
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                ioStreamSafeClose(fi);
                ioStreamSafeClose(origin);
            }
            return zipFileName;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Zip failed: " + e.getMessage(), e);
            return "Failed";
        } finally {
            ioStreamSafeClose(out);
            ioStreamSafeClose(origin);
            ioStreamSafeClose(fi);
        }
    }

    /**
     * Recreates the file from scratch and writes one entry named "payload_<epoch seconds>" holding
     * the UTF-8 bytes. Returns null on failure or when the finished file is empty, removing the
     * empty file.
     */
    public static File zip(String payload, String zipFileName, Context context) {
        File zipFile = new File(context.getFilesDir(), zipFileName);
        ZipOutputStream zos = null;
        try {
            // A stale file that cannot be deleted, or a file that cannot be created, aborts before
            // any stream is opened.
            if ((zipFile.exists() && !zipFile.delete()) || !zipFile.createNewFile()) {
                return null;
            }
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            zos.putNextEntry(new ZipEntry("payload_" + System.currentTimeMillis() / 1000));
            zos.write(payload.getBytes("UTF-8"));
            zos.closeEntry();
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Zipping payload failed: " + e.getMessage(), e);
            return null;
        } finally {
            ioStreamSafeClose(zos);
        }
        // Checked after the stream is closed in finally, so the length includes the zip's closing
        // records.
        if (zipFile.length() > 0) {
            return zipFile;
        }
        if (zipFile.exists()) {
            zipFile.delete();
        }
        return null;
    }

    /**
     * Resolves an explicit intent against the installed package, so this is true when the service
     * class is declared in the manifest, whether or not it is running.
     */
    public static boolean isServiceAvailable(Context mContext, Class<?> serviceClassPassed) {
        Intent mServiceIntent = new Intent(mContext, serviceClassPassed);
        PackageManager mPM = mContext.getPackageManager();
        List<ResolveInfo> rInfo = mPM.queryIntentServices(mServiceIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return rInfo.size() > 0;
    }

    /**
     * true only when a running service with exactly this class name reports foreground; a running
     * background instance gives false, and any exception gives false.
     */
    public static boolean isForegroundServiceRunning(Context mContext, String serviceClassNamePassed) {
        boolean isServiceRunning = false;
        try {
            //Checking for running service in the foreground
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (serviceClassNamePassed.equals(service.service.getClassName())) {
                        if (service.foreground)
                            isServiceRunning = true;
                    }
                }
            }
        } catch (Exception ex) {
            isServiceRunning = false;
        }

        return isServiceRunning;
    }

    /**
     * fromTS is a creation time in epoch milliseconds; toTS is an interval in minutes. A creation
     * time in the future returns false. The interval is rounded to whole days, and both the
     * creation time and now are truncated to midnight UTC. The result is true when the whole-day
     * gap is at least the rounded interval; for example, created on day D at 23:00 UTC and checked
     * on D+1 at 01:00 with toTS 1440 gives a gap of 1 day and true.
     */
    public static boolean isTimeToRefreshId(long fromTS, long toTS) {
        long now = System.currentTimeMillis();
        if (fromTS > now) {
            return false;
        }
        // First get UTC dates from TS
        Date fromUTCDate = new Date(now);
        Date toUTCDate = new Date(fromTS);
        // toTS is given in minutes, rounded to whole days
        long day = 1440;
        // Rounds half-up to whole days of 1440 minutes: 2000 gives remainder 560 and rounds down
        // to 1440, while 2200 gives remainder 760 and rounds up to 2880.
        long r = toTS % (day);
        if (r != 0) {
            // Determine if we need to round up o down
            if (r < (day / 2)) {
                toTS = day * (toTS / day);
            } else {
                // Round up
                toTS = day * (toTS / day + 1);
            }
        } else {
            toTS = day * (toTS / day);
        }
        // Minutes to milliseconds, so it can be compared with the difference of midnight
        // timestamps.
        long toTSInMillis = toTS * 60L * 1000L;

        // Get only year/month/day in milliseconds
        // Now get the diff
        SimpleDateFormat formatUTCDay = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // Formatting and parsing both in UTC makes the round trip strip the time of day at UTC
        // midnight, whatever the device zone.
        formatUTCDay.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat parserUTC = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        parserUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        long toTSInDays;
        long fromTSInDays;
        try {
            fromTSInDays = parserUTC.parse(formatUTCDay.format(toUTCDate)).getTime();
            toTSInDays = parserUTC.parse(formatUTCDay.format(fromUTCDate)).getTime();
        } catch (Exception ex) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Parsing UTC date string failed. " + ex.getMessage(), ex);
            return false;
        }

        // Creation day must not be after the current day
        if (toTSInDays < fromTSInDays) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "creationTS:" + fromTS + "/" + fromTSInDays + " currentTS:"
                    + now + "/" + toTSInDays + " diff[minutes]: " + (toTSInDays - fromTSInDays) / 60000L, null);
            return false;
        }

        // Calculate difference
        long difference = toTSInDays - fromTSInDays;

        // Finally compare
        if (toTSInMillis <= difference) {
            // The gap between two UTC midnights is a whole number of days, so this compares whole
            // days against the rounded interval.
            return true;
        }
        return false;
    }

    /**
     * Returns the epoch milliseconds of midnight UTC on the UTC day that contains timeTS, or 0 if
     * parsing fails.
     */
    public static long getTimeInUTCMillis(long timeTS) {
        // Get time without any time zone - i.e. UTC
        long finalTime = 0L;

        SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        desiredFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(timeTS);
        try {
            finalTime = desiredFormat.parse(desiredFormat.format(date.getTime())).getTime();
        } catch (ParseException ex) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Parsing UTC date failed. " + ex.getMessage(), ex);
        }
        return finalTime;
    }

    /**
     * The result is in seconds, not milliseconds, floored to the minute: 125,000 ms gives 2
     * minutes, which is 120.
     */
    public static long getUnixTimeRoundedToMinutes(long currentTimeMillis) {
        return (currentTimeMillis / 60000 * 60);
    }

    /**
     * Finds the first dot-separated part that differs and compares it as an integer, so "1.9.0" to
     * "1.10.0" is an increase. If one version is a prefix of the other, the longer one is higher:
     * "1.2" to "1.2.0" is true. Equal strings give false, and a non-numeric differing part throws
     * NumberFormatException.
     */
    public static boolean versionStringIncreased(String oldVersion, String newVersion) {
        String delims = "\\.";
        String[] oldComponents = oldVersion.split (delims);
        String[] newComponents = newVersion.split (delims);
        int i = 0;
        for (; i < oldComponents.length && i < newComponents.length && oldComponents[i].equals(newComponents[i]); i++);
        if (i < oldComponents.length && i < newComponents.length) {
            Integer oldComponent = Integer.valueOf(oldComponents[i]);
            Integer newComponent = Integer.valueOf(newComponents[i]);
            return (int) Math.signum (oldComponent.compareTo (newComponent)) < 0;
        }
        return (int) Math.signum (oldComponents.length - newComponents.length) < 0;
    }

    /**
     * Mirror of versionStringIncreased using the same parsing: true only when the new version is
     * lower, with a longer old version counting as higher.
     */
    public static boolean versionStringDecreased (String oldVersion, String newVersion) {
        String delims = "\\.";
        String[] oldComponents = oldVersion.split (delims);
        String[] newComponents = newVersion.split (delims);
        int i = 0;
        for (; i < oldComponents.length && i < newComponents.length && oldComponents[i].equals(newComponents[i]); i++);
        if (i < oldComponents.length && i < newComponents.length) {
            Integer oldComponent = Integer.valueOf(oldComponents[i]);
            Integer newComponent = Integer.valueOf(newComponents[i]);
            return (int) Math.signum (oldComponent.compareTo (newComponent)) > 0;
        }
        return (int) Math.signum (oldComponents.length - newComponents.length) > 0;
    }

    /**
     * Stored in the file shared across SDK instances, so every instance sees the same recorded
     * version.
     */
    public static void setSDKVersionPreference(Context context, String version) {
        String fileName = TUConfiguration.getMultiSDKPreferenceFileName(context);
        TUConfiguration.setValueFromPreferenceKey(context, fileName, "sdk_vrs", version);
    }

    /**
     * Falls back to currentVersion when nothing is stored, and maps an empty stored value to
     * "0.0.0" so the version comparators get numeric parts.
     */
    public static String getSDKVersionPreference(Context context, String currentVersion) {
        String fileName = TUConfiguration.getMultiSDKPreferenceFileName(context);
        String version = TUConfiguration.getValueFromPreferenceKey(context, fileName, "sdk_vrs");
        if (version == null) {
            version = currentVersion;
        }
        if (version.equals("")) {
            version = "0.0.0";
        }
        return version;
    }

    public static String getSetAsArrayString(Set<?> set) {
        String arrayValue;
        if (set == null) {
            arrayValue = T_StaticDefaultValues.getDefaultEmptyArrayString();
        } else {
            arrayValue = getArrayAsArrayString(set.toArray());
        }
        return arrayValue;
    }

    public static String getListAsArrayString(List<?> list) {
        if (list == null) {
            return T_StaticDefaultValues.getDefaultEmptyArrayString();
        } else {
            return getArrayAsArrayString(list.toArray());
        }
    }

    /**
     * Arrays.toString output with all whitespace removed: {1, 2} becomes "[1,2]".
     */
    public static String getArrayAsString(int[] array) {
        String arrayValue;
        if (array == null) {
            arrayValue = T_StaticDefaultValues.getDefaultEmptyArrayString();
        } else {
            arrayValue = Arrays.toString(array).replaceAll("\\s+","");
        }
        return arrayValue;
    }

    public static String getArrayAsString(long[] array) {
        String arrayValue;
        if (array == null) {
            arrayValue = T_StaticDefaultValues.getDefaultEmptyArrayString();
        } else {
            arrayValue = Arrays.toString(array).replaceAll("\\s+","");
        }
        return arrayValue;
    }

    /**
     * Produces "[a,b,...]" with the separator added before every element except the first. A null
     * element, one whose text is "null", or one containing '[', ',' or ']' becomes the error code,
     * so the result splits cleanly on commas. For example, {"a", null, "b,c"} becomes
     * "[a,<error>,<error>]".
     */
    public static String getArrayAsArrayString(Object[] array) {
        String strArrayValue;
        if ((array == null) || (array.length == 0)) {
            strArrayValue = T_StaticDefaultValues.getDefaultEmptyArrayString();
        } else {
            StringBuilder arrayBuilder = new StringBuilder("[");
            String coma = "";
            for (Object value : array) {
                arrayBuilder.append(coma);
                String strValue = T_StaticDefaultValues.getDefaultErrorCodeString();
                if (value != null) {
                    strValue = value.toString();
                    if (strValue.equals("null") || strValue.matches("(?s).*[\\[,\\]].*")) {
                        strValue = T_StaticDefaultValues.getDefaultErrorCodeString();
                    }
                }
                arrayBuilder.append(strValue);
                coma = ",";
            }
            arrayBuilder.append("]");
            strArrayValue = arrayBuilder.toString();
        }
        return strArrayValue;
    }

    /**
     * Unlike getArrayAsArrayString, element text is inserted verbatim without filtering, so nested
     * brackets and commas are kept; a null element becomes the empty-array string.
     */
    public static String getArrayOfArraysAsString(List<?> list) {
        String strArrayValue;
        if ((list == null) || (list.size() == 0)) {
            strArrayValue = T_StaticDefaultValues.getDefaultEmptyArrayString();
        } else {
            StringBuilder arrayBuilder = new StringBuilder("[");
            String coma = "";
            for (Object value : list) {
                arrayBuilder.append(coma);
                String strValue = T_StaticDefaultValues.getDefaultEmptyArrayString();
                if (value != null) {
                    strValue = value.toString();
                }
                arrayBuilder.append(strValue);
                coma = ",";
            }
            arrayBuilder.append("]");
            strArrayValue = arrayBuilder.toString();
        }
        return strArrayValue;
    }

    public static boolean isMobileConnectionType(TUConnectivityState aState) {
        return (aState == TUConnectivityState.MOBILE) || (aState == TUConnectivityState.MOBILE_ROAMING);
    }

    public static boolean isWifiConnectionType(TUConnectivityState aState) {
        return (aState == TUConnectivityState.WIFI) || (aState == TUConnectivityState.WIFI_ROAMING);
    }

    /**
     * Ethernet counts as active alongside Wi-Fi and mobile, including their roaming variants;
     * every other state is inactive.
     */
    public static boolean isActiveConnectionType(TUConnectivityState aState) {
        return isWifiConnectionType(aState) || isMobileConnectionType(aState) || aState == TUConnectivityState.ETHERNET;
    }

    /**
     * Uses the physical size from getRealSize and always reports the larger side first, so the
     * value does not change with orientation. Sides that are 0 or negative become the error code,
     * and a missing service or display gives a pair of error codes.
     */
    public static String getScreenResolution(Context context) {
        String defaultResolution = T_StaticDefaultValues.getDefaultStructString(2, T_StaticDefaultValues.getDefaultErrorCodeString());
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return defaultResolution;
            }
            Display display = wm.getDefaultDisplay();
            if (display == null) {
                return defaultResolution;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getRealSize(size);
            int max = Math.max(size.x,size.y);
            int min = Math.min(size.x,size.y);
            if (max <= 0)
                max = T_StaticDefaultValues.getDefaultErrorCode();
            if (min <= 0)
                min = T_StaticDefaultValues.getDefaultErrorCode();
            return "[" + max + "," + min + "]";
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "getScreenResolution failed: " + e.getMessage(), e);
            return defaultResolution;
        }
    }

    /**
     * Reads the static VERSION field by reflection. The default is the not-performed code,
     * replaced by the error code when any exception occurs during the lookup.
     */
    public static String getExoPlayerVersion() {
        String exoPlayerVersion = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        try {
            Class<?> exoPlayerClass = ExoPlayerLibraryInfo.class;
            Field f = exoPlayerClass.getField("VERSION");
            exoPlayerVersion = (String) f.get(exoPlayerClass);
        } catch (Exception e) {
            exoPlayerVersion = T_StaticDefaultValues.getDefaultErrorCodeString();
        }
        return exoPlayerVersion;
    }

    /**
     * Both -1 and Integer.MAX_VALUE become the SDK error code; every other value passes through
     * unchanged.
     */
    public static int normalizeIfError(int aNumber) {
        List<Integer> errorCodes = new ArrayList<>(Arrays.asList(-1, Integer.MAX_VALUE));
        int value = aNumber;
        if (errorCodes.contains(aNumber)) {
            value = T_StaticDefaultValues.getDefaultErrorCode();
        }
        return value;
    }


    /**
     * Integer.MAX_VALUE is the value Android's cell APIs use for "unavailable", so only that value
     * is mapped to the error code.
     */
    public static int sanitizeSignalStrengthValues(int signalStrength) {
        int value = signalStrength;
        if (signalStrength == Integer.MAX_VALUE) {
            value = T_StaticDefaultValues.getDefaultErrorCode();
        }
        return value;
    }

    /**
     * Keeps only inner arrays of exactly two strings and skips other lengths. The first exception
     * stops parsing, but the pairs collected before it are returned.
     */
    public static ArrayList<String[]> getVideoDecoderParams(JSONArray aArrayVideoDecoderParams) {
        ArrayList<String[]> videoDecoders = new ArrayList<>();
        if (aArrayVideoDecoderParams != null) {
            try {
                for (int i = 0; i < aArrayVideoDecoderParams.length(); i++) {
                    JSONArray decoderParams = aArrayVideoDecoderParams.getJSONArray(i);
                    if (decoderParams.length() == 2) {
                        String[] decoderInfo = new String[2];
                        decoderInfo[0] = decoderParams.getString(0);
                        decoderInfo[1] = decoderParams.getString(1);
                        videoDecoders.add(decoderInfo);
                    }
                }
            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, " JSONException getting Decoder Params: ", e);
            }
        }
        return videoDecoders;
    }

    /**
     * Keeps inner arrays of exactly four numbers in the order used by isCurrentLocationInRange:
     * latitude, longitude, latitude extent, longitude extent. An exception ends parsing and keeps
     * the earlier entries.
     */
    public static ArrayList<Double[]> getLocationArrayFromJSONString(JSONArray locationArray) {
        ArrayList<Double[]> locationFilterParameters = new ArrayList<>();
        if (locationArray != null) {
            try {
                for (int i = 0; i < locationArray.length(); i++) {
                    JSONArray decoderParams = locationArray.getJSONArray(i);
                    if (decoderParams.length() == 4) {
                        Double[] decoderInfo = new Double[4];
                        decoderInfo[0] = decoderParams.getDouble(0);
                        decoderInfo[1] = decoderParams.getDouble(1);
                        decoderInfo[2] = decoderParams.getDouble(2);
                        decoderInfo[3] = decoderParams.getDouble(3);
                        locationFilterParameters.add(decoderInfo);
                    }
                }
            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, " JSONException getting Location Filter: ", e);
            }
        }
        return locationFilterParameters;
    }

    /**
     * optString fills a missing or null slot with an empty string instead of throwing.
     */
    public static ArrayList<String> getArrayFromJSONString(JSONArray jArrStrings) {
        ArrayList<String> arrayStrings = new ArrayList<>();

        if (jArrStrings != null) {
            try {
                for (int i = 0; i < jArrStrings.length(); i++) {
                    arrayStrings.add(jArrStrings.optString(i));
                }
            } catch (Exception ex) {
                TNAT_SDK_Logger.e(TAG, " Exception parsing JSONArray into ArrayList: ", ex);
            }
        }
        return arrayStrings;
    }

    /**
     * Every string must parse as an int; a bad value throws NumberFormatException out of this
     * method.
     */
    public static ArrayList<Integer> getListOfIntsFromListOfStrings(ArrayList<String> listOfStringIds) {
        ArrayList<Integer> listOfIntIds = new ArrayList<>();

        if (listOfStringIds.size() > 0) {
            for (String id : listOfStringIds) {
                listOfIntIds.add(Integer.valueOf(id));
            }
        }

        return listOfIntIds;
    }

    /**
     * optInt turns a non-numeric slot into 0, so malformed entries appear as zeros rather than
     * being skipped.
     */
    public static ArrayList<Integer> getListOfIntsFromJSONArray(JSONArray jArrStrings) {
        ArrayList<Integer> arrayInts = new ArrayList<>();
        if (jArrStrings != null) {
            try {
                for (int i = 0; i < jArrStrings.length(); i++) {
                    arrayInts.add(jArrStrings.optInt(i));
                }
            } catch (Exception ex) {
                TNAT_SDK_Logger.e(TAG, " Exception parsing JSONArray into ArrayList: ", ex);
            }
        }
        return arrayInts;
    }

    /**
     * The device info counts as changed if any one of seven saved values differs from the current
     * one; the checks short-circuit in the order written.
     */
    public static boolean hasDeviceInfoChanged(final Context context, Bundle backup) {
        return !isAppVersionSame(backup) || !isOSVersionSame(backup) || !isDeviceLanguageSame(backup)
                || !isDeviceLanguageLocaleSame(backup) || !isTotalStorageSame(context, backup)
                || !isDeviceRootStateSame(context, backup) || !isUserAgentSame(backup);
    }

    /**
     * A current app version that could not be read (the error code) counts as unchanged, so a
     * failed lookup never reports a change.
     */
    private static boolean isAppVersionSame(Bundle backup) {
        String prev = backup.getString("TD14");
        String current = TUHostApplicationInformation.getAppVersionBuild(TNAT_INTERNAL_Globals.getContext());
        return current.equals(T_StaticDefaultValues.getDefaultErrorCodeString()) ||
                current.equals(prev);
    }

    private static boolean isOSVersionSame(Bundle backup) {
        return backup.getString("D3").equals(TUDeviceInfo.getDeviceOperatingSystem());
    }

    private static boolean isDeviceLanguageSame(Bundle backup) {
        return backup.getString("TD16").equals(TUDeviceInfo.getDeviceLanguage());
    }

    private static boolean isDeviceLanguageLocaleSame(Bundle backup) {
        return backup.getString("TD17").equals(TUDeviceInfo.getDeviceCountry());
    }

    /**
     * Only the first element of the storage metrics is compared with the saved total.
     */
    private static boolean isTotalStorageSame(final Context context, Bundle backup) {
        long[] storage = TUDeviceMetrics.getDeviceStorage(context);
        return backup.getLong("TD12") == storage[0];
    }

    private static boolean isDeviceRootStateSame(final Context context, Bundle backup) {
        return backup.getInt("TD21") == TUDeviceInfo.isRooted(context);
    }

    private static boolean isUserAgentSame(Bundle backup) {
        return backup.getString("TD26").equals(TUDeviceInfo.getUserAgent());
    }

    /**
     * Requires the version to parse with a major of at least 2 and a minor of at least 9; for
     * example, "2.11.8" is true and "2.8.4" is false. A missing library, an error code, or a parse
     * failure gives false.
     */
    public static boolean isExoPlayerLibraryAvailable() {
        try {
            String exoPlayerVersion = getExoPlayerVersion();
            if (exoPlayerVersion.equals(T_StaticDefaultValues.getDefaultTestNotPerformedCodeString()) ||
                exoPlayerVersion.equals(T_StaticDefaultValues.getDefaultErrorCodeString())) {
                return false;
            }

            String[] versionSplit = exoPlayerVersion.split("\\.");
            if (Integer.parseInt(versionSplit[0]) >= 2 && Integer.parseInt(versionSplit[1]) >= 9) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks only that the named class can be loaded.
     */
    public static boolean isExoPlayerLibAvailable(final String exoPlayerSubClassName) {
        try {
            Class<?> exoPlayerSubClass = Class.forName(exoPlayerSubClassName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * true when the saved signature differs, including when the bundle has no signature stored.
     */
    public static boolean wasDSCUpdated(String previousSignature, Bundle backupBundle) {
        return  !previousSignature.equals(backupBundle.getString("TD27"));
    }

    /**
     * Renames shared-preference XML files to the names currently in use, then for SDK id 16
     * removes one configuration key. The QoS prefix is tested before the general "NAT.SDK" prefix
     * because QoS names also contain it; reversing the order would rename QoS files to the main
     * preference file. Rename results are ignored, and any exception, such as a null file list, is
     * logged as a warning.
     */
    public static void updateSharedPreferenceFiles(final Context aContext) {
        TNAT_SDK_Logger.i("TUUtilityFunctions","Handling shared preference update");
        try {
            File appDataPath = new File(aContext.getApplicationInfo().dataDir, "shared_prefs");
            File[] spFiles = appDataPath.listFiles();
            String sharedPreferencePrefix = "NAT.SDK";
            String sharedPreferenceQoSPrefix = "NAT.SDK:QoSTests";
            String sharedPreferenceBytesHistoricalsPrefix = "NAT.BytesHistoricals";
            String sharedPreferenceTPHistoricalsPrefix = "NAT.TPHistoricals";
            String sharedPreferenceTAIPrefix = "NAT.ApplicationExitInfo";
            for (File spfile : spFiles) {
                if (spfile.getName().contains(sharedPreferenceQoSPrefix)) {
                    spfile.renameTo(new File(appDataPath, TNAT_SDK_QoSTEST_Preference.getNATSQoSTestDKPreferenceFile() + ".xml"));
                } else if (spfile.getName().contains(sharedPreferencePrefix)) {
                    spfile.renameTo(new File(appDataPath, TNAT_INTERNAL_Preference.getNATSDKPreferenceFile() + ".xml"));
                } else if (spfile.getName().contains(sharedPreferenceBytesHistoricalsPrefix)) {
                    spfile.renameTo(new File(appDataPath, TTQOSThrottlingDetectionSummary.getBytesHistoricalsPreferenceFile() + ".xml"));
                } else if (spfile.getName().contains(sharedPreferenceTPHistoricalsPrefix)) {
                    spfile.renameTo(new File(appDataPath, TTQOSThrottlingDetectionSummary.getTPHistoricalsPreferenceFile() + ".xml"));
                } else if (spfile.getName().contains(sharedPreferenceTAIPrefix) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    spfile.renameTo(new File(appDataPath, TUApplicationExitInfo.getExitInfoPreferences() + ".xml"));
                }
            }

            if (TNAT_SDK_SystemConfiguration.getSdkId() == 16) {
                String prefName = TUConfiguration.getConfigurationPreferenceFileName(aContext);
                SharedPreferences.Editor et = aContext.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
                // Removes this single key; commit writes synchronously before the method returns.
                et.remove(TUConversions.decodeToString("Y29tLnR1dGVsYXRlY2hub2xvZ2llcy5MYXN0X1NES19GYWlsX1RpbWU="));
                et.commit();
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.w(TAG,"Error updating shared preference");
        }
    }

    /**
     * On API 23+ the result is GRANTED when the permission is granted at runtime, DENIED when it
     * is not granted but is declared, and NOT_AVAILABLE when it is not declared. Older releases
     * use the manifest-based state, and any exception gives ERROR. The global context must already
     * be set.
     */
    private static int getPermissionState(String permission) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                boolean isPermissionGranted = TNAT_INTERNAL_Globals.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                if (!isPermissionGranted) {
                    if (!checkPermissionManifest(TNAT_INTERNAL_Globals.getContext(), permission)) {
                        return TUEnums.PERMISSION_GRANTED_STATE.NOT_AVAILABLE.getValue();
                    }
                    return TUEnums.PERMISSION_GRANTED_STATE.DENIED.getValue();
                }
                return TUEnums.PERMISSION_GRANTED_STATE.GRANTED.getValue();
            }catch (Exception e){
                return TUEnums.PERMISSION_GRANTED_STATE.ERROR.getValue();
            }
        } else {
            return getPermissionStateManifest(permission);
        }


    }

    /**
     * Used on releases where a declared permission is granted at install, so being requested is
     * reported as GRANTED.
     */
    private static int getPermissionStateManifest(String permission){
        try{
            boolean isPermissionRequested = checkPermissionManifest(TNAT_INTERNAL_Globals.getContext(), permission);
            if(!isPermissionRequested){
                return TUEnums.PERMISSION_GRANTED_STATE.NOT_AVAILABLE.getValue();
            }
            //A requested permission counts as granted, the runtime state is not checked here
            return TUEnums.PERMISSION_GRANTED_STATE.GRANTED.getValue();
        } catch (Exception e){
            return TUEnums.PERMISSION_GRANTED_STATE.ERROR.getValue();
        }
    }

    /**
     * Manifest-based background state, downgraded to DENIED when the caller says background use is
     * not in effect. In getAllPermissionGrantedStatus that flag means coarse or fine location is
     * granted, so a declared background permission without foreground location reads as DENIED.
     */
    public static int getManifestBackgroundPermissionState(boolean bgPermissionRequested){
        int bgPermissionState = getPermissionStateManifest(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        if(!bgPermissionRequested) {
            if(bgPermissionState == TUEnums.PERMISSION_GRANTED_STATE.GRANTED.getValue()) {
                return TUEnums.PERMISSION_GRANTED_STATE.DENIED.getValue();
            }
        }
        return bgPermissionState;
    }

    /**
     * Fine takes precedence: fine granted gives PRECISE even if coarse is not granted, coarse
     * alone gives APPROXIMATE, and anything else gives UNKNOWN.
     */
    public static int getLocationAccuracyAuthorization(int permissionStateCourse, int permissionStateFine){
        if(TUEnums.PERMISSION_GRANTED_STATE.GRANTED.getValue() == permissionStateFine){
            return TUEnums.LOCATION_ACCURACY.PRECISE.getValue();
        } else if(TUEnums.PERMISSION_GRANTED_STATE.GRANTED.getValue() == permissionStateCourse) {
            return TUEnums.LOCATION_ACCURACY.APPROXIMATE.getValue();
        }

        return TUEnums.LOCATION_ACCURACY.UNKNOWN.getValue();
    }

    /**
     * Each slot is pre-filled with NOT_PERFORMED and then overwritten, so every slot ends up
     * holding a real state.
     */
    public static int[] getAllPermissionGrantedStatus(){
        int[] allPermissionsGrantedStatus = new int[4]; // coarse location + fine location + READ PHONE STATE + Bg location
        allPermissionsGrantedStatus[PERMISSION_GRANTED_INDEX_COARSE_LOC] = TUEnums.PERMISSION_GRANTED_STATE.NOT_PERFORMED.getValue();
        allPermissionsGrantedStatus[PERMISSION_GRANTED_INDEX_FINE_LOC] = TUEnums.PERMISSION_GRANTED_STATE.NOT_PERFORMED.getValue();
        allPermissionsGrantedStatus[PERMISSION_GRANTED_INDEX_PHONE_STATE] = TUEnums.PERMISSION_GRANTED_STATE.NOT_PERFORMED.getValue();
        allPermissionsGrantedStatus[PERMISSION_GRANTED_INDEX_BG_LOC] = TUEnums.PERMISSION_GRANTED_STATE.NOT_PERFORMED.getValue();

        allPermissionsGrantedStatus[PERMISSION_GRANTED_INDEX_COARSE_LOC] = getPermissionState(Manifest.permission.ACCESS_COARSE_LOCATION);
        allPermissionsGrantedStatus[PERMISSION_GRANTED_INDEX_FINE_LOC] = getPermissionState(Manifest.permission.ACCESS_FINE_LOCATION);
        allPermissionsGrantedStatus[PERMISSION_GRANTED_INDEX_PHONE_STATE] = getPermissionState(Manifest.permission.READ_PHONE_STATE);
        // From API 29 background location is checked like the others; before that, it is derived
        // from the manifest and the foreground location grants.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            allPermissionsGrantedStatus[PERMISSION_GRANTED_INDEX_BG_LOC] = getPermissionState(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            boolean bgRequested = allPermissionsGrantedStatus[PERMISSION_GRANTED_INDEX_COARSE_LOC] == TUEnums.PERMISSION_GRANTED_STATE.GRANTED.getValue() ||
                                  allPermissionsGrantedStatus[PERMISSION_GRANTED_INDEX_FINE_LOC] == TUEnums.PERMISSION_GRANTED_STATE.GRANTED.getValue();
            allPermissionsGrantedStatus[PERMISSION_GRANTED_INDEX_BG_LOC] = getManifestBackgroundPermissionState(bgRequested);
        }

        return allPermissionsGrantedStatus;
    }

    /**
     * Returns the installer package name, an empty string when the platform reports none, and the
     * error code when the lookup throws.
     */
    public static String getAppInstallerName(Context context) {
        String appInstaller = T_StaticDefaultValues.getDefaultErrorCodeString();
        try {
            PackageManager pm = context.getPackageManager();
            appInstaller = pm.getInstallerPackageName(context.getPackageName());
            if(appInstaller == null){
                appInstaller = "";
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Getting installer for host app failed.", e);
        }

        return appInstaller;
    }

    /**
     * Clears the refresh time and stores a zero expiry and a fixed marker signature, so the next
     * configuration check is not blocked by the previous fetch's timing.
     */
    public static void allowDSCFetchAfterSDKUpgrade(Context context) {
        TUDSCUpdateManager updateManager = new TUDSCUpdateManager(context);
        updateManager.resetLastRefreshTime();

        TUConfiguration.setValueFromPreferenceKey(context, "LastDSCExpiryTime", String.valueOf(0));
        TUConfiguration.setValueFromPreferenceKey(context, "LastSuccessfulDSCSignature", "sdk_upgrade");
    }

    /**
     * Each ID is the String.hashCode of the object's JSON text, so the same content serialized the
     * same way gives the same ID. An empty input gives an empty list. Any parse error, including a
     * non-object element, discards the partial list and returns an empty one.
     */
    public static List<String> getListOfUIDs(String systemConfigs) {
        try {
            if (systemConfigs.length() > 0) {
                JSONArray configs = new JSONArray(systemConfigs);
                ArrayList<String> configIDList = new ArrayList<>();
                if (configs.length() > 0) {
                    for (int i = 0; i < configs.length(); i++) {
                        JSONObject configuration = configs.getJSONObject(i);
                        String configID = String.valueOf(configuration.toString().hashCode());
                        configIDList.add(configID);
                    }
                }
                return configIDList;
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.e("TNAT_SDK_AutomationConfiguration", "Error retrieving config IDs", e);
        }
        return new ArrayList<>();
    }

    /**
     * Builds a PhoneStateListener event mask: service state is always included. Cell location is
     * added only when the advanced fine-location check passes, and that outcome is recorded in the
     * static flag. Display-info changes are added only for a host target of exactly R with the
     * signal test enabled. Signal strengths are added for targets below P unless this is a pre-Q
     * test with sdkVersion -1. The targetSdkVersion parameter hides the static field of the same
     * name.
     */
    @SuppressLint("InlinedApi")
    public static int getPhoneStateListenerEvents(int sdkVersion, int targetSdkVersion, boolean isPreQTest, boolean isSignalStrengthTestConfigEnabled) {
        isPhoneStateCellLocationRegistered = false;
        final Context context = TNAT_INTERNAL_Globals.getContext();
        int events = PhoneStateListener.LISTEN_SERVICE_STATE;
        boolean isFineLocationPermAvailable = TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, true);

        if (isFineLocationPermAvailable) {
            isPhoneStateCellLocationRegistered = true;
            events = events | PhoneStateListener.LISTEN_CELL_LOCATION;
        }
        if (targetSdkVersion == Build.VERSION_CODES.R && isSignalStrengthTestConfigEnabled) {
            events = events | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
        }
        if (targetSdkVersion < Build.VERSION_CODES.P && (!isPreQTest || sdkVersion != -1)) {
            events = events | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
        }
        return events;
    }

    /**
     * Returns a uniformly random integer within interval ± percentage, bounds included; for
     * example, 100 with 20 gives offset 20 and a value from 80 to 120, which is 41 possible
     * values. A percentage of 0 returns the interval unchanged, and the offset's absolute value
     * makes a negative percentage behave like a positive one.
     */
    public static int getRandomInterval(int interval, int percentage) {
        if (percentage == 0) {
            return interval;
        }
        int offset = (int) Math.abs((double) interval * (double) percentage / 100.0);
        int lowerThreshold = interval - offset;
        int upperThreshold = interval + offset;
        int boundedInterval = new Random().nextInt(upperThreshold - lowerThreshold + 1) + lowerThreshold;
        return boundedInterval;
    }

    /**
     * Accepts 1 to 3 characters that are all Unicode digits. ASCII digits are kept and other digit
     * scripts are converted to their ASCII value, so "٣١٠" becomes "310". Any non-digit, such as
     * in "31a", gives the error code. Inputs that are null, empty, or longer than 3 give the error
     * code unless they already equal the error or not-performed code.
     */
    public static String validateMccMncFormat(String input) {
        if (input != null && input.length() <= 3 && input.length() > 0 ) {
            StringBuilder output = new StringBuilder();
            for (int i = 0; i < input.length(); i++) {
                char cChar = input.charAt(i);
                if (Character.isDigit(cChar)) {
                    if (cChar >= '0' && cChar <= '9') {
                        output.append(cChar);
                    } else {
                        int intVal = Character.getNumericValue(cChar);
                        if (intVal >= 0) {
                            output.append(intVal);
                        }
                    }
                } else {
                    return T_StaticDefaultValues.getDefaultErrorCodeString();
                }
            }
            return output.toString();
        } else if (input!=null && input.equals(T_StaticDefaultValues.getDefaultErrorCodeString()) || (input!=null && input.equals(T_StaticDefaultValues.getDefaultTestNotPerformedCodeString()))) {
            return input;
        }
        return T_StaticDefaultValues.getDefaultErrorCodeString();
    }

    /**
     * A null list is false and an empty list returns resultIfEmpty. An invalid last-known location
     * is false. Filters are checked in order: the first match returns true, and the first
     * malformed filter (wrong length or invalid coordinates) returns false even if a later filter
     * would match.
     */
    public static boolean isCurrentLocationInRange(ArrayList<Double[]> locationFilters, boolean resultIfEmpty) {
        if (locationFilters == null) {
            return false;
        }
        try {
            if (locationFilters.isEmpty()) {
                return resultIfEmpty;
            }
            Location lastKnownLocation = TUGooglePlayLocationServices.getLastKnownLocation();
            if (!TUGooglePlayLocationServices.validLocation(lastKnownLocation)) {
                return false;
            }
            for (Double[] filter : locationFilters) {
                if (filter.length != 4) {
                    return false;
                }
                double latitude = filter[0];
                double longitude = filter[1];
                double extentLatitude = filter[2];
                double extentLongitude = filter[3];
                if (!TUGooglePlayLocationServices.validLatitudeAndLongitude(latitude, longitude)
                        || !TUGooglePlayLocationServices.validLatitudeAndLongitude(extentLatitude, extentLatitude)) {
                    return false;
                }
                if (TUGooglePlayLocationServices.locationInRange(lastKnownLocation, latitude, longitude, extentLatitude, extentLongitude)) {
                    return true;
                }
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "isCurrentLocationInRange error", e);
        }
        return false;
    }

    /**
     * The specific subclasses are tested before SQLiteException because they all extend it; moving
     * the general check up would hide them. Non-SQLite errors and null map to NOT_DB_ERROR.
     */
    public static TUDBError getDBError(Throwable e) {
        if (e instanceof SQLiteFullException) {
            return TUDBError.DB_DISK_FULL;
        }
        if (e instanceof SQLiteDiskIOException) {
            return TUDBError.DB_DISK_IO_ERROR;
        }
        if (e instanceof SQLiteDatabaseCorruptException) {
            return TUDBError.DB_DISK_MALFORMED;
        }
        if (e instanceof SQLiteCantOpenDatabaseException) {
            return TUDBError.DB_CANTOPEN;
        }
        if (e instanceof SQLiteReadOnlyDatabaseException) {
            return TUDBError.DB_READ_ONLY;
        }
        if (e instanceof SQLiteDatabaseLockedException) {
            return TUDBError.DB_LOCKED;
        }
        if (e instanceof SQLiteConstraintException) {
            return TUDBError.DB_SQL_CONSTRAINT_EXCEPTION;
        }
        if (e instanceof SQLiteException) {
            return TUDBError.DB_SQL_EXCEPTION;
        }
        return TUDBError.NOT_DB_ERROR;
    }

    /**
     * Returns the app's Linux uid, or 0 when the context is null or the lookup fails.
     */
    public static int getUidFromName(Context context) {
        int uid = 0;
        try {
            ApplicationInfo appInfo = null;
            if (context != null) {
                String packageName = context.getPackageName();
                appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            }
            if (appInfo != null) {
                uid = appInfo.uid;
            }
        } catch (Exception e) {
        }
        return uid;
    }

    /**
     * Fetches the package info when none is passed. From API 28 it uses the long version code,
     * otherwise the int versionCode. Any exception gives the error code.
     */
    public static int getAppVersion(Context context, PackageInfo info) {
        try {
            if (info == null) {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                // Lower 32 bits of the long version code
                return (int) (info.getLongVersionCode() & 0xffffffffL);
            }
            return info.versionCode;
        } catch (Exception e) {
            return T_StaticDefaultValues.getDefaultErrorCode();
        }
    }

    public static void removePackageInfoPrefs(Context context) {
        TUConfiguration.removeValueFromPreferenceKey(context, "AppSDKTargetVersion");
        TUConfiguration.removeValueFromPreferenceKey(context, "VersionNameAndVersionCode");
    }

    /**
     * Stops the handler thread and flushes the network queue before shutting down the executors.
     * shutdown() refuses new tasks but does not wait for queued ones to finish.
     */
    public static void suspendThreads() {
        TNAT_SDK_HandlerThread.shutDown();
        // Flush pending SDK operations of the current repetition cycle.
        TUNetworkQueue_Controller.flushOperationsQueue();
        TNAT_INTERNAL_Globals.getDbThreadExecutor().shutdown();
        TNAT_INTERNAL_Globals.getGeneralThreadExecutor().shutdown();
    }

    /**
     * Replaces only the calling thread's policy with one that permits network access and logs
     * violations. The returned previous policy must be passed to turnStrictModeBackToDefaults on
     * the same thread.
     */
    public static StrictMode.ThreadPolicy turnOffNetworkPolicyStrictMode()
    {
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.getThreadPolicy();
        StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder();
        threadPolicyBuilder.permitNetwork().penaltyLog();
        StrictMode.setThreadPolicy(threadPolicyBuilder.build());
        return oldThreadPolicy;
    }

    /**
     * A null policy leaves the current one in place.
     */
    public static void turnStrictModeBackToDefaults(StrictMode.ThreadPolicy oldThreadPolicy) {
        if(oldThreadPolicy != null)
            StrictMode.setThreadPolicy(oldThreadPolicy);
    }
}
