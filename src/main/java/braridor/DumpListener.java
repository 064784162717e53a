/*
 * Callback contract for one dump run: onStart and onStop bracket it, onResult reports how it
 * ended, and onError receives DumpError failures.
 */
package braridor;

import errors.DumpError;

import org.json.JSONException;

public interface DumpListener {
    public void onStart();
    public void onResult(ResultCode resultCode) throws JSONException;
    public void onError(DumpError error);
    public void onStop();

    public static enum ResultCode {
        SUCCESS,
        REACHED_LIMIT_STRING_LENGTH,
        REACHED_LIMIT_ELEMENT_SIZE,
        CONFIGURATION_NOT_PROVIDED
    }
}
