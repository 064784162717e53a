/*
 * Reads Android device state for the SDK: battery, CPU load, RAM, storage, doze and power-saver
 * state, data-saver restrictions, user interaction and battery-optimisation exemption. Each public
 * method handles its own failures, logging them through TULog and returning a fallback instead of
 * throwing: the shared default error code, 0, or an ERROR or NOT_PERFORMED enum value. Results
 * come back as Bundles keyed by the constants below, as a two-element long array, or as small
 * integer codes. Memory and storage totals pass through getRoundedDeviceMetrics before they are
 * returned. Two static fields carry state between calls: the CPU stats access flag and the
 * timestamp that rate-limits isStorageSpaceSufficient.
 */
package com.raltatia.sdk.framework;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TUDeviceMetrics {

    public static final String MEMORY_TOTAL = "MEMORY_TOTAL";
    public static final String MEMORY_FREE = "MEMORY_FREE";
    public static final String BATTERY_LEVEL = "BATTERY_LEVEL";
    public static final String BATTERY_TEMPERATURE = "BATTERY_TEMPERATURE";
    public static final String BATTERY_STATE = "BATTERY_STATE";
    /**
     * Rounding step for reported totals; getRoundedDeviceMetrics rounds to the nearest multiple of
     * this value.
     */
    public static final Long DEVICE_METRICS_ROUND_FIGURE = 100 * TUNumbers.ONE_MIB;
    private static final String TAG = "TUDeviceMetrics";
    /**
     * Bundle key for used RAM, written by getDeviceMemory alongside the public keys.
     */
    private static final String MEMORY_USED = "MEMORY_USED";
    private static boolean hasAccessToCPUStatsFile = true; // true by default until read attempt
    // The minimum time after which storage metrics are sampled again
    private static final long STORAGE_CHECK_TIMEOUT = 10 * 60 * 1000;
    // The minimum amount of free storage (data partition) required before the storage
    // check fails
    private static final long MIN_STORAGE_SPACE = 20 * 1000 * 1000;
    // This is the last time that Storage Metrics were taken. This is used for rate limiting
    public static long lastStorageCheckTimestamp = 0;

    public TUDeviceMetrics() {
    }

    /**
     * Picks a unit by dividing the input by 1024, 1048576 and 1073741824 and taking the first
     * quotient that exceeds 1, formatted to at most two decimals with the suffix shown; e.g.
     * 3000000 gives mb ≈ 2.86, so the result is "2.86 GB". Returns null for the error code or if
     * formatting throws.
     */
    private static String formatRAMintoString(double totalRAM) {
        if (totalRAM == T_StaticDefaultValues.getDefaultErrorCode()) {
            return null;
        }

        String bytesAvailable = null;
        try {
            DecimalFormat decF = new DecimalFormat("#.##");
            double kb = (totalRAM / 1024);
            double mb = (totalRAM / 1048576);
            double gb = (totalRAM / 1073741824);

            if (gb > 1) {
                bytesAvailable = decF.format(gb) + " TB";
            } else if (mb > 1) {
                bytesAvailable = decF.format(mb) + " GB";
            } else if (kb > 1) {
                bytesAvailable = decF.format(kb) + " MB";
            } else {
                bytesAvailable = decF.format(totalRAM) + " KB";
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, e.getMessage(), e);
        }

        return bytesAvailable;
    }

    /**
     * Returns an empty Bundle if no battery broadcast is available, and a partly filled one if an
     * exception occurs after the level is stored.
     */
    public static Bundle getDeviceBattery(Context context) {
        Bundle result = new Bundle();
        try {
            // A null receiver registers nothing; Android just returns the last sticky
            // ACTION_BATTERY_CHANGED intent, so this reads the current battery state without
            // listening for updates.
            Intent iBatteryIntent = context.registerReceiver(null, new IntentFilter(Intent
                    .ACTION_BATTERY_CHANGED));
            if (iBatteryIntent == null) {
                return result;
            }
            int level = iBatteryIntent.getIntExtra("level", T_StaticDefaultValues
                    .getDefaultErrorCode());
            int scale = iBatteryIntent.getIntExtra("scale", T_StaticDefaultValues
                    .getDefaultErrorCode());
            int status = iBatteryIntent.getIntExtra("status", T_StaticDefaultValues
                    .getDefaultErrorCode());
            int temp = iBatteryIntent.getIntExtra("temperature",
                    T_StaticDefaultValues.getDefaultErrorCode());
            // Level is a fraction of scale, not a percentage: level 45 with scale 100 stores 0.45.
            float batteryPct = (float) level / (float) scale;

            result.putDouble(BATTERY_LEVEL, batteryPct);
            result.putInt(BATTERY_TEMPERATURE, temp);
            // A missing status extra is treated as unknown so it goes through the same mapping as
            // BATTERY_STATUS_UNKNOWN.
            if (status == T_StaticDefaultValues.getDefaultErrorCode()) {
                status = BatteryManager.BATTERY_STATUS_UNKNOWN;
            }
            // Platform status codes are translated into TUDeviceBatteryState values; any status
            // not listed here is stored unchanged.
            switch (status) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    status = TUDeviceBatteryState.TUDeviceBatteryStateUnknown.getValue();
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    status = TUDeviceBatteryState.TUDeviceBatteryStateCharging.getValue();
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    status = TUDeviceBatteryState.TUDeviceBatteryStateDischarging.getValue();
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    status = TUDeviceBatteryState.TUDeviceBatteryStateNotCharging.getValue();
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    status = TUDeviceBatteryState.TUDeviceBatteryStateFull.getValue();
                    break;
            }
            result.putInt(BATTERY_STATE, status);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Err retrieving battery level, "
                    + "status & temperature", e);
        }

        return result;
    }

    public static double getDeviceCPU() {
        /*
           Returns a rough average CPU utilisation over 360 milliseconds, and if obtaining the rough
           average fails then the exception is handled and the method returns the default error
           code.
        */

        RandomAccessFile tmp = null;
        // Once /proc/stat has been found missing, every later call returns the error code at once
        // instead of retrying the open and the 360 ms wait.
        if (!hasAccessToCPUStatsFile) {
            return T_StaticDefaultValues.getDefaultErrorCode();
        }

        String load = null;
        try {
            tmp =
                    new RandomAccessFile("/proc/stat", "r");
            // The first line of /proc/stat is the aggregate "cpu" line of cumulative tick
            // counters; " +" splitting copes with the run of spaces after the label.
            load = tmp.readLine();

            String[] toks = load.split(" +");

            // Field 4 is the idle counter; fields 1–3 and 5–7 are summed as busy time.
            long idle1 = Long.parseLong(toks[4]);
            long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]
            ) + Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);

            // Blocks the calling thread for 360 ms so the counters can advance between the two
            // readings.
            Thread.sleep(360);

            // Rewinds to read the same line again, giving the second snapshot without reopening
            // the file.
            tmp.seek(0);
            load = tmp.readLine();

            tmp.close();

            toks = load.split(" +");
            long idle2 = Long.parseLong(toks[4]);
            long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]
            ) + Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);

            // Busy share of the ticks elapsed between snapshots: cpu1=1000, idle1=4000, cpu2=1090,
            // idle2=4270 gives 90 / 360 = 0.25.
            double sampleCPU = (double) (cpu2 - cpu1);
            double sampleTotal = (double) ((cpu2 + idle2) - (cpu1 + idle1));
            double cpuPct = sampleCPU / sampleTotal;

            // Rejects impossible ratios, including NaN from zero elapsed ticks.
            if (cpuPct < 0 || cpuPct > 1 || Double.isNaN(cpuPct) || Double.isInfinite(cpuPct)) {
                return T_StaticDefaultValues.getDefaultErrorCode();
            }
            BigDecimal bd = BigDecimal.valueOf(cpuPct);
            // Rounded half-up to two decimals, so 0.255 becomes 0.26.
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bd.doubleValue();
        } catch (Exception e) {
            // Only a missing file disables later reads; other failures, such as a parse error or
            // interrupted sleep, leave the flag set and the next call tries again.
            if (e instanceof FileNotFoundException) {
                // Set a flag to avoid repeat reads
                hasAccessToCPUStatsFile = false;
            }

            // Try to close the file one last time (NOOP if already closed)
            if (tmp != null) {
                try {
                    tmp.close();
                } catch (IOException ex) {
                    TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG, ex.getMessage(), ex);
                }
            }

            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, e.getMessage(), e);
            return T_StaticDefaultValues.getDefaultErrorCode();
        }
    }

    /**
     * Free and used bytes are reported as read, while the total is rounded; if the ActivityManager
     * is missing or throws, all three stay at the error code.
     */
    public static Bundle getDeviceMemory(Context context) {

        long freeRAM = T_StaticDefaultValues.getDefaultErrorCode();
        long usedRAM = T_StaticDefaultValues.getDefaultErrorCode();
        long totalRAM = T_StaticDefaultValues.getDefaultErrorCode();
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memInfo);

                totalRAM = memInfo.totalMem;
                freeRAM = memInfo.availMem;

                // Used memory is derived rather than read: total 4000 with 1500 available gives
                // 2500.
                usedRAM = totalRAM - freeRAM;
            }
        } catch (Exception e) {
            String errorMessage = "getDeviceMemory " + "failed: " + e.getMessage();
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, errorMessage, e);
        }

        Bundle deviceMemory = new Bundle();
        deviceMemory.putLong(MEMORY_FREE, freeRAM);
        deviceMemory.putLong(MEMORY_USED, usedRAM);
        // The error code passes through getRoundedDeviceMetrics unchanged.
        deviceMemory.putLong(MEMORY_TOTAL, getRoundedDeviceMetrics(totalRAM));
        return deviceMemory;
    }

    /**
     * Returns {total, free} in bytes: the data partition, plus non-emulated primary external
     * storage and each extra /storage mount when storage permission is held. Each source is tried
     * separately, so one failing path does not drop the others.
     */
    public static long[] getDeviceStorage(Context context) {
        long totalStorage = 0L;
        long freeStorage = 0L;
        String errorPrefix = "Internal data storage not accessible: ";
        try {
            totalStorage =
                    getTotalMemoryForPath(Environment.getDataDirectory().toString());
            freeStorage = getFreeMemoryForPath(Environment.getDataDirectory().toString());
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
                    errorPrefix + e.getMessage(), e);
        }

        // If file permissions arent set, the SDK will fall back on the internal storage lookup
        if (TUUtilityFunctions.checkStoragePermissionAvailability(context)) {

            errorPrefix = "Accessing proc/mounts failed: ";
            List<String> m = null;
            try {
                // On failure m stays null and the SD card loop below is skipped.
                m = getSDPaths();
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, errorPrefix + e.getMessage(), e);
            }

            errorPrefix = "Getting primary storage size failed: ";
            try {
                if (Build.VERSION.SDK_INT >= Build
                        .VERSION_CODES.LOLLIPOP) {   // Lollipop+
                    // From Lollipop the platform reports emulation directly; emulated primary
                    // storage is skipped here.
                    if (!Environment.isExternalStorageEmulated()) {
                        // Primary storage may be non-emulated
                        totalStorage += getTotalMemoryForPath(Environment
                                .getExternalStorageDirectory().getAbsolutePath());
                        freeStorage += getFreeMemoryForPath(Environment
                                .getExternalStorageDirectory().getAbsolutePath());
                    }
                } else {
                    // Before Lollipop emulation is inferred from the path name.
                    if (!Environment.getExternalStorageDirectory().getAbsoluteFile().toString()
                            .contains("emulated")) { // Skip emulated primary storage
                        totalStorage += getTotalMemoryForPath(Environment
                                .getExternalStorageDirectory().getAbsolutePath());
                        freeStorage += getFreeMemoryForPath(Environment
                                .getExternalStorageDirectory().getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
                        errorPrefix + e.getMessage(), e);
            }

            if (m != null) {
                if (m.size() != 0) {
                    errorPrefix = "External SD card path not accessible: ";
                    for (String sdPath : m) {
                        try {
                            totalStorage += getTotalMemoryForPath(sdPath);
                            freeStorage += getFreeMemoryForPath(sdPath);
                        } catch (Exception e) {
                            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
                                    errorPrefix + e.getMessage(), e);
                        }
                    }
                }
            }
        }

        // Zero means no source gave a size, so it is reported as the error code rather than as an
        // empty device.
        if (totalStorage == 0L) {
            totalStorage = T_StaticDefaultValues.getDefaultErrorCode();
        }
        if (freeStorage == 0L) {
            freeStorage = T_StaticDefaultValues.getDefaultErrorCode();
        }
        // Only the total is rounded; free storage is returned in exact bytes.
        totalStorage = getRoundedDeviceMetrics(totalStorage);

        return new long[]{totalStorage, freeStorage};
    }

    /**
     * Truncates the value read from /proc/meminfo to a long; the parser returns the error code
     * itself when reading fails.
     */
    public static long getDeviceTotalRAM() {
        try {
            Double totalRAM = parseSystemFileForTotalRAM();
            return totalRAM.longValue();
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, e.getMessage(), e);
            return T_StaticDefaultValues.getDefaultErrorCode();
        }
    }

    /**
     * Returns null when the parse yields the error code, because formatRAMintoString treats that
     * value as missing.
     */
    public static String getDeviceTotalRAMasString() {
        try {
            Double totalRAM = parseSystemFileForTotalRAM();
            return formatRAMintoString(totalRAM);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns 1 before Marshmallow, when doze does not exist; 2 when the device is not idle; 3 in
     * idle mode; 0 if PowerManager is unavailable or the call throws.
     */
    public static int getDozeState(Context context) {
        int dozeValue = 0;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                PowerManager pMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pMgr != null) {
                    dozeValue = pMgr.isDeviceIdleMode() ? 3 : 2;
                }
            } else {
                dozeValue = 1;
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Ex in getDozeState method", e);
        }
        return dozeValue;
    }

    /*
    Given a path, return number of free bytes
     */
    private static long getFreeMemoryForPath(String path) {
        long availableBytes;
        if (new File(path).isDirectory()) {
            StatFs stat_fs = new StatFs(path);
            long available_blocks = stat_fs.getAvailableBlocksLong();
            long block_size = stat_fs.getBlockSizeLong();
            // Free bytes count only the blocks available to apps: 1000 blocks of 4096 bytes give
            // 4096000.
            availableBytes = available_blocks * block_size;
            return availableBytes;
        } else {
            return 0L;
        }
    }

    /**
     * Codes: 0 undetermined, 1 no battery saver, 2 battery saver on, 3 metered network with
     * background data restricted, 4 the same with battery saver on as well.
     */
    public static int getNetworkRestrictions(Context context) {
        int restrictionValue = 0; // 0 means value is not determined

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PowerManager pMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pMgr != null) {
                    // 1 means battery saver mode is off
                    restrictionValue = pMgr.isPowerSaveMode() ? 2 : 1;
                }

            } else {
                // 1 means default as battery saver mode is not present
                restrictionValue = 1;
            }

            // Android N
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                ConnectivityManager cMgr =
                        (ConnectivityManager) context.getSystemService(Context
                                .CONNECTIVITY_SERVICE);
                if (cMgr != null) {
                    // 3 is the value of ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED,
                    // meaning Data Saver is blocking this app's background data; it only counts on
                    // a metered network.
                    if (cMgr.isActiveNetworkMetered() && cMgr.getRestrictBackgroundStatus() == 3) {
                        // Keeps the battery-saver information while adding the restriction: 2
                        // becomes 4, and 1 or 0 becomes 3.
                        restrictionValue = restrictionValue == 2 ? 4 : 3;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception discards partial results so the caller never sees a half-computed
            // code.
            restrictionValue = 0;
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Ex in getNetworkRestrictions method",
                    e);
        }
        return restrictionValue;
    }

    /**
     * Rounds to the nearest multiple of DEVICE_METRICS_ROUND_FIGURE, half up; 0 and the two
     * sentinel codes are returned untouched so they stay recognisable.
     */
    public static long getRoundedDeviceMetrics(long deviceMetric) {
        long val = deviceMetric;
        if (val == 0) {
            return val;
        }
        if (val == T_StaticDefaultValues.getDefaultErrorCode() || val == T_StaticDefaultValues
                .getDefaultTestNotPerformedCode()) {
            return val;
        }
        try {
            long sig = DEVICE_METRICS_ROUND_FIGURE;
            // Integer division drops the remainder after adding half a step: 1.4 steps become 1
            // step, 1.5 steps become 2, and anything under half a step becomes 0.
            val = ((val + (sig / 2)) / sig) * sig;
        } catch (Exception e) {
            // Do not change val
        }

        return val;
    }

    /**
     * Parses /proc/mounts for extra storage volumes and returns an empty list when the file does
     * not exist; read errors propagate to the caller, while a close failure is only logged.
     */
    private static List<String> getSDPaths() throws IOException {

        BufferedReader bufferedReader = null;
        List<String> pathsReturned = new ArrayList<>();
        try {
            File mountFile = new File("/proc/mounts");
            if (mountFile.exists()) {
                bufferedReader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(mountFile), "UTF-8"));
                String probableStorage = bufferedReader.readLine();
                while (probableStorage != null) {
                    // Only lines whose mount point starts with /storage/ are candidates; the
                    // leading space stops the device field from matching.
                    if (probableStorage.contains(" /storage/")) {
                        final String[] split_data = probableStorage.split(" ");
                        // In /proc/mounts the second space-separated field is the mount point.
                        final String mountPoint = split_data[1];

                        // The primary external directory is excluded because getDeviceStorage adds
                        // it separately, so it is never counted twice.
                        if (!mountPoint.equals(Environment.getExternalStorageDirectory()
                                .getAbsolutePath())) {
                            // Emulated and "self" mounts are skipped, and a mount point seen twice
                            // is added once.
                            if (!mountPoint.contains("emulated") &&
                                    !mountPoint.contains("self") &&
                                    !pathsReturned.contains(mountPoint)) {
                                pathsReturned.add(mountPoint);
                            }
                        }
                    }

                    probableStorage = bufferedReader.readLine();
                }
            }
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG, "Exception while " +
                            "closing BufferedReader.", null);
                }
            }
        }

        return pathsReturned;
    }

    /**
     * Same directory check as getFreeMemoryForPath, but counts every block, including those
     * reserved from apps.
     */
    private static long getTotalMemoryForPath(String path) {
        long totalBytes;
        if (new File(path).isDirectory()) {
            StatFs stat_fs = new StatFs(path);
            long blockCount = stat_fs.getBlockCountLong();
            long block_size = stat_fs.getBlockSizeLong();
            totalBytes = blockCount * block_size;
        } else {
            totalBytes = 0L;
        }

        return totalBytes;
    }

    /**
     * Codes: 0 unknown, 1 screen on, 2 screen off; from Marshmallow, if the app is marked
     * inactive, 1 becomes 3 and 2 becomes 4.
     */
    public static int getUserInteraction(Context context) {
        int userInteraction = 0;
        boolean isScreenOn = false;
        boolean isInactive = false;

        try {
            PowerManager pMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pMgr != null) {
                // isInteractive exists only above KitKat; older releases use isScreenOn.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    isScreenOn = pMgr.isInteractive();
                } else {
                    isScreenOn = pMgr.isScreenOn();
                }
                userInteraction = isScreenOn ? 1 : 2;
            }

            // Android M
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                UsageStatsManager uMgr =
                        (UsageStatsManager) context.getSystemService(Context
                                .USAGE_STATS_SERVICE);
                if (uMgr != null) {
                    // When PowerManager was unavailable, userInteraction stays 0 and neither
                    // branch runs, so inactivity is never reported without a screen reading.
                    if (isScreenOn) {
                        isInactive = uMgr.isAppInactive(context.getPackageName());
                        userInteraction = isInactive ? 3 : userInteraction;
                    } else if (userInteraction == 2) {
                        isInactive = uMgr.isAppInactive(context.getPackageName());
                        userInteraction = isInactive ? 4 : userInteraction;
                    }
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Ex in getUserInteraction " +
                    "method", e);
        }

        return userInteraction;
    }

    /**
     * Returns ERROR when PowerManager is missing or the query throws, otherwise YES or NO for this
     * package.
     */
    public static int isIgnoringBatteryOptimization(Context context) {
        // when android M is present, this method will return either one of three possible values
        // defined in TUEnums.IGNORING_BATTERY_OPTIMIZATION_STATE
        // but when sdk < M then nothing to asses, hence NOT_PERFORMED will be used
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return TUEnums.IGNORING_BATTERY_OPTIMIZATION_STATE.NOT_PERFORMED.getValue();
        }

        try {
            PowerManager pMgr =
                    (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pMgr == null ? TUEnums.IGNORING_BATTERY_OPTIMIZATION_STATE.ERROR
                    .getValue() : pMgr
                    .isIgnoringBatteryOptimizations(context.getPackageName()) ? TUEnums.IGNORING_BATTERY_OPTIMIZATION_STATE
                    .YES.getValue() : TUEnums.IGNORING_BATTERY_OPTIMIZATION_STATE
                    .NO.getValue();
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Ex in " +
                    "isIgnoringBatteryOptimization method", e);
        }
        return TUEnums.IGNORING_BATTERY_OPTIMIZATION_STATE.ERROR.getValue();
    }

    /**
     * Rate-limited: unless forced, a call within STORAGE_CHECK_TIMEOUT (600000 ms) of the last
     * check returns true without measuring. With the last check at 1000000, a call at 1600000
     * returns true at once, while one at 1600001 measures again.
     */
    public static boolean isStorageSpaceSufficient(boolean force, long currentMillis) {
        if (!force && lastStorageCheckTimestamp != 0) {
            // Only re-check storage after the timeout window since last check
            if (currentMillis <= lastStorageCheckTimestamp + STORAGE_CHECK_TIMEOUT) {
                return true;
            }
        }
        // The timestamp is stored before measuring, so later calls inside the window return true
        // even if this check fails.
        lastStorageCheckTimestamp = currentMillis;

        // If the free storage cannot be obtained, the check passes
        long freeStorage = -1;


        String errorPrefix = "Cannot validate sufficient data storage space: ";
        try {
            // getFreeMemoryForPath returns 0 when the data directory is not a directory, which
            // fails the check below; only an exception leaves -1 and passes.
            freeStorage = getFreeMemoryForPath(Environment.getDataDirectory().toString());
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
                    errorPrefix + e.getMessage(), e);
        }

        // Fails below 20000000 bytes of available space on the data partition.
        if (freeStorage != -1 && freeStorage < MIN_STORAGE_SPACE) {
            final String message = "Low data storage space to safely run SDK: "
                    + freeStorage + ", Req:" + MIN_STORAGE_SPACE;
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
                    message, null);
            return false;
        } else {
            return true;
        }

    }

    // Kilobytes Returned
    private static Double parseSystemFileForTotalRAM() {
        double totalRAM = T_StaticDefaultValues.getDefaultErrorCode();
        RandomAccessFile memoryFile = null;
        try {
            memoryFile = new RandomAccessFile("/proc/meminfo", "r");
            String memLine = memoryFile.readLine();
            // Closed straight after the one read; the catch closes it again only when a failure
            // happens before this point.
            memoryFile.close();

            Pattern pat = Pattern.compile("(\\d+)");
            Matcher m = pat.matcher(memLine);
            String stringRAM = "";
            while (m.find()) {
                stringRAM = m.group(1);
            }

            // If the line has no digits the parse throws, and the catch returns the error code.
            totalRAM = Double.parseDouble(stringRAM);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, e.getMessage(), e);
            if (memoryFile != null) {
                try {
                    memoryFile.close();
                } catch (IOException ex) {
                    TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG, ex.getMessage(), ex);
                }
            }
        }

        return totalRAM;
    }

}
