package com.raltatia.sdk.framework;

/**
 * Raised by the SDK when no WifiManager or Wi-Fi information can be obtained.
 */
class TUWifiManagerException extends Exception {

    public TUWifiManagerException(String message) {
        super(message);
    }
}
