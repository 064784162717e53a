package com.raltatia.sdk.framework;

/**
 * Raised by the SDK when no TelephonyManager can be obtained.
 */
class TUTelephonyManagerException extends Exception {

    public TUTelephonyManagerException(String message) {
        super(message);
    }
}
