package com.raltatia.sdk.framework;

import android.content.ContentValues;

import java.util.Locale;

/**
 * The Wi-Fi visibility table: the access points of the Wi-Fi scans.
 */
class TNAT_DBTABLE_WifiVisibility {

    static final String DATABASE_TABLE = "WifiVisibility";
    static final String CREATE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, scan_time INTEGER, bssid TEXT, ssid TEXT, level INTEGER,"
            + " frequency INTEGER, location TEXT, capabilities TEXT, location_age INTEGER, location_up_to_date INTEGER,"
            + " channel_width INTEGER, wifi_standard INTEGER, information_elements TEXT)";

    /** One information element of a scan result: its id, extension id and Base64 bytes. */
    static final class TUScanResultInfoElement {
        private final int id;
        private final int idExt;
        private final String bytes;

        TUScanResultInfoElement(int id, int idExt, String bytes) {
            this.id = id;
            this.idExt = idExt;
            this.bytes = bytes;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "[%d,%d,%s]", id, idExt, bytes);
        }
    }

    public static ContentValues createContentValues(long scanTimeSeconds, String bssid, String ssid, int level, int frequency,
                                                    String location, String capabilities, int locationAge, int locationUpToDate,
                                                    int channelWidth, int wifiStandard, String informationElements) {
        ContentValues cv = new ContentValues();
        cv.put("scan_time", scanTimeSeconds);
        cv.put("bssid", bssid);
        cv.put("ssid", ssid);
        cv.put("level", level);
        cv.put("frequency", frequency);
        cv.put("location", location);
        cv.put("capabilities", capabilities);
        cv.put("location_age", locationAge);
        cv.put("location_up_to_date", locationUpToDate);
        cv.put("channel_width", channelWidth);
        cv.put("wifi_standard", wifiStandard);
        cv.put("information_elements", informationElements);
        return cv;
    }
}
