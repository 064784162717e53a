package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * Access to the WifiManager: the current Wi-Fi connection and the bands the device supports.
 */
class TUWifiManager {

    private static TUWifiManager instance;
    private final WifiManager wifiManager;

    private TUWifiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized TUWifiManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new TUWifiManager(context);
        }
        return instance;
    }

    public boolean hasWifiManager() {
        return wifiManager != null;
    }

    public WifiInfo getConnectionInfo() throws TUWifiManagerException {
        try {
            return wifiManager.getConnectionInfo();
        } catch (Exception e) {
            throw new TUWifiManagerException("No Wi-Fi connection information: " + e.getMessage());
        }
    }

    public boolean is6GHzBandSupported() throws TUWifiManagerException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            throw new TUWifiManagerException("6 GHz support is known from Android 11 on.");
        }
        return wifiManager.is6GHzBandSupported();
    }

    /** @return "[2.4 GHz,5 GHz,6 GHz,60 GHz]" support as 1/0 */
    public String getDeviceWifiBandsSupported() throws TUWifiManagerException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            throw new TUWifiManagerException("Band support is known from Android 12 on.");
        }
        return "[" + (wifiManager.is24GHzBandSupported() ? 1 : 0) + "," + (wifiManager.is5GHzBandSupported() ? 1 : 0) + ","
                + (wifiManager.is6GHzBandSupported() ? 1 : 0) + "," + (wifiManager.is60GHzBandSupported() ? 1 : 0) + "]";
    }
}
