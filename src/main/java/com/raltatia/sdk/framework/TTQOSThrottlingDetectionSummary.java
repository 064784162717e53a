package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

/**
 * Daily summaries per technology and NR state of the bytes moved and of the throughputs measured,
 * kept until a successful export has sent the data they describe.
 */
class TTQOSThrottlingDetectionSummary {

    private static final String TAG = "TTQOSThrottlingDetectionSummary";
    private static final String BYTES_FILE = "NAT.BytesHistoricals";
    private static final String TP_FILE = "NAT.TPHistoricals";
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    public static String getBytesHistoricalsPreferenceFile() {
        return BYTES_FILE;
    }

    public static String getTPHistoricalsPreferenceFile() {
        return TP_FILE;
    }

    public static synchronized void updateBytesHistoricalsData(int technology, int nrState, long timeInUTCMillis, long deltaTxBytes, long deltaRxBytes) {
        if (deltaTxBytes < 0 && deltaRxBytes < 0) {
            return;
        }
        update(BYTES_FILE, key(technology, nrState, timeInUTCMillis), "tx", Math.max(0, deltaTxBytes), "rx", Math.max(0, deltaRxBytes), timeInUTCMillis);
    }

    public static synchronized void updateTPHistoricalsData(int technology, int nrState, long timeInUTCMillis, double downloadKbps, double uploadKbps, long qosStartSeconds) {
        update(TP_FILE, key(technology, nrState, timeInUTCMillis), "dl", Math.max(0, downloadKbps), "ul", Math.max(0, uploadKbps), qosStartSeconds * 1000L);
    }

    /**
     * Drops the summaries of days before today.
     */
    public static synchronized void purgeOldHistoricals() {
        long today = System.currentTimeMillis() / DAY_MILLIS;
        for (String file : new String[]{BYTES_FILE, TP_FILE}) {
            SharedPreferences preferences = preferences(file);
            if (preferences == null) {
                continue;
            }
            SharedPreferences.Editor editor = preferences.edit();
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                try {
                    long day = Long.parseLong(entry.getKey().substring(entry.getKey().lastIndexOf('_') + 1));
                    if (day < today) {
                        editor.remove(entry.getKey());
                    }
                } catch (Exception e) {
                    editor.remove(entry.getKey());
                }
            }
            editor.apply();
        }
    }

    private static String key(int technology, int nrState, long timeInUTCMillis) {
        return technology + "_" + nrState + "_" + (timeInUTCMillis / DAY_MILLIS);
    }

    /**
     * Adds both values to their sums and counts one more sample.
     */
    private static void update(String file, String key, String firstName, double first, String secondName, double second, long lastMillis) {
        SharedPreferences preferences = preferences(file);
        if (preferences == null) {
            return;
        }
        try {
            JSONObject summary = new JSONObject(preferences.getString(key, "{}"));
            summary.put(firstName, summary.optDouble(firstName, 0) + first);
            summary.put(secondName, summary.optDouble(secondName, 0) + second);
            summary.put("n", summary.optInt("n", 0) + 1);
            summary.put("last", lastMillis);
            preferences.edit().putString(key, summary.toString()).apply();
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Cannot update " + file, e);
        }
    }

    private static SharedPreferences preferences(String file) {
        Context context = TNAT_INTERNAL_Globals.getContext();
        return context == null ? null : context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
