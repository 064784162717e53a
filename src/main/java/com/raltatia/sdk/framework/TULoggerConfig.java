/*
 * Holds the fixed settings for one SDK logger: the Android context, the deployment key, the
 * version strings, and three file locations. The file locations are worked out once in the
 * constructor from the app's files directory and the reporting name. Equality and hash code both
 * go through toString, so two configs match when their key, name and version strings match,
 * whatever their context.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

import strings.StringBuilderHelper;
import util.ErrorMessageFormatter;

import java.io.File;

class TULoggerConfig {


    private final static String DINFOSUFFIX = ".tdinfo";
    private final static String LOGFOLDERNAME = "TLogs";
    private final static String LOGSUFFIX = ".tlog";

    private final Context context;
    private final String deploymentKey;
    private final String dbVer;
    private final String gps_version;
    private final File mainDeviceInfoFile;
    private final File mainLogDirectory;
    private final File mainLogFile;
    private final String sdkReportingName;
    private final String sdkVer;

    public TULoggerConfig(Context ctx, String deploymentKey, String sdkReportingNam, String sdkVersion, String dbVersion, String gpsVersion) {
        this.context = ctx;
        this.deploymentKey = deploymentKey;
        this.sdkReportingName = sdkReportingNam;
        this.sdkVer = sdkVersion;
        this.dbVer = dbVersion;
        this.gps_version = gpsVersion;
        // The directory has to be derived before the two files below, because both are created
        // inside it. deriveMainLogDirectory reads context and sdkReportingName, so those fields
        // must be assigned first.
        this.mainLogDirectory = deriveMainLogDirectory();
        this.mainDeviceInfoFile = new File(this.mainLogDirectory, ErrorMessageFormatter.concat(this.sdkReportingName, DINFOSUFFIX));
        this.mainLogFile = new File(this.mainLogDirectory, ErrorMessageFormatter.concat(this.sdkReportingName, LOGSUFFIX));
    }

    /**
     * Builds the path from the files directory, then TLogs, then the pieces passed to
     * appendAndBuild (the reporting name and a closing slash). Only a File object is made; nothing
     * is created on disk here.
     */
    private File deriveMainLogDirectory() {
        String path = StringBuilderHelper.appendAndBuild(new StringBuilder().append(this.context.getFilesDir().getAbsolutePath())
                .append("/").append(LOGFOLDERNAME).append("/"), this.sdkReportingName, "/");
        return new File(path);
    }

    /**
     * Compares only the toString text, which covers deploymentKey, sdkReportingName, sdkVer, dbVer
     * and gps_version. The context and the file fields take no part, and a null field prints as
     * null, so two configs with null in the same field still match.
     */
    public boolean equals(Object otherObject) {
        if (otherObject == null) {
            return false;
        }
        if (otherObject instanceof TULoggerConfig) {
            return toString().equals(otherObject.toString());
        }
        return false;
    }

    public final Context getContext() {
        return this.context;
    }

    public final String getDbVer() {
        return this.dbVer;
    }

    public final String getDeploymentKey() {
        return this.deploymentKey;
    }

    public final String getGPSVersion() {
        return this.gps_version;
    }

    public File getMainDeviceInfoFile() {
        return this.mainDeviceInfoFile;
    }

    public final File getMainLogDirectory() {
        return this.mainLogDirectory;
    }

    public final File getMainLogFile() {
        return this.mainLogFile;
    }

    public final String getSdkReportingName() {
        return this.sdkReportingName;
    }

    public final String getSdkVer() {
        return this.sdkVer;
    }

    /**
     * Hashes the same toString text that equals compares, so equal configs always give equal hash
     * codes.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return StringBuilderHelper.appendAndBuild(new StringBuilder("TULC: [deploymentKey=" + this.deploymentKey +
                        ", sdkReportingName=" + this.sdkReportingName + ", sdkVer=" + this.sdkVer +
                        ", dbVer=" + this.dbVer + ", gps_version="), this.gps_version, "]");
    }
}
