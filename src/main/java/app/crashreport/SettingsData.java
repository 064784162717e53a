/*
 * AutoValue value type pairing a settings record with a session id.
 */
package app.crashreport;

import com.google.auto.value.AutoValue;

import reportmodel.SettingsRecord;

@AutoValue
public abstract class SettingsData {

    public abstract SettingsRecord getSettings();
    public abstract String getSessionId();
}
