package com.raltatia.sdk.framework;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded exits of the host process (Android 11 on).
 */
class TUActivityManager {

    private static final TUActivityManager instance = new TUActivityManager();

    public static TUActivityManager getInstance() {
        return instance;
    }

    public List<TUApplicationExitInfo> getApplicationExitInfo() {
        List<TUApplicationExitInfo> exits = new ArrayList<>();
        Context context = TNAT_INTERNAL_Globals.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ApplicationExitInfo info : activityManager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 0)) {
                exits.add(new TUApplicationExitInfo(info));
            }
        }
        return exits;
    }
}
