package com.raltatia.sdk.framework;

import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * One recorded exit of the host process (Android 11 on), and the times of the ANRs already
 * logged, so each is logged once.
 */
class TUApplicationExitInfo {

    private static final String PREFERENCE_FILE = "NAT.ApplicationExitInfo";
    private static final String SDK_PACKAGE = "com.raltatia.sdk";

    private final ApplicationExitInfo exitInfo;

    TUApplicationExitInfo(ApplicationExitInfo exitInfo) {
        this.exitInfo = exitInfo;
    }

    public static String getExitInfoPreferences() {
        return PREFERENCE_FILE;
    }

    public static ArrayList<Long> getANRTimestamps(Context context) {
        ArrayList<Long> timestamps = new ArrayList<>();
        String stored = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).getString("ANRTimestamps", "");
        for (String value : stored.split(",")) {
            if (!value.isEmpty()) {
                timestamps.add(Long.parseLong(value));
            }
        }
        return timestamps;
    }

    public static void setANRTimestamps(Context context, ArrayList<Long> timestamps) {
        StringBuilder builder = new StringBuilder();
        for (Long timestamp : timestamps) {
            builder.append(builder.length() == 0 ? "" : ",").append(timestamp);
        }
        context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).edit().putString("ANRTimestamps", builder.toString()).apply();
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public String getReason() {
        return exitInfo.getReason() == ApplicationExitInfo.REASON_ANR ? "REASON_ANR" : String.valueOf(exitInfo.getReason());
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public long getTimestamp() {
        return exitInfo.getTimestamp();
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public boolean hasTrace() {
        try (InputStream trace = exitInfo.getTraceInputStream()) {
            return trace != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the ANR trace shows a thread in this SDK's code. */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public boolean traceIncludesTutela() {
        try (InputStream trace = exitInfo.getTraceInputStream()) {
            if (trace == null) {
                return false;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(trace));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(SDK_PACKAGE)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public String toString() {
        return exitInfo.toString();
    }
}
