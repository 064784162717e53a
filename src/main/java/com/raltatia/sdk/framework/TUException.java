package com.raltatia.sdk.framework;

/**
 * Raised by the SDK when a call cannot be served (missing service, permission, key or state).
 */
public class TUException extends Exception {

    public TUException(String message) {
        super(message);
    }
}
