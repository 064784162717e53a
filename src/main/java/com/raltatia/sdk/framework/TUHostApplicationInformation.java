package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The host application's package and version.
 */
class TUHostApplicationInformation {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /** "versionName (versionCode)", or the error code. */
    public static String getAppVersionBuild(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }
    }
}
