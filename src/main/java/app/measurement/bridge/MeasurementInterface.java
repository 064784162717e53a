/*
 * Binder-style contract, extending IInterface, for a measurement service. It covers registering
 * and removing listeners, logging, dispatching and encoding events, reading and setting user and
 * conditional properties, fetching app identifiers, resetting data and setting consent. Results
 * come back either as return values or through a MeasurementCallback argument, and some methods,
 * such as getAppInstanceId and queryUserProperties, use both.
 */
package app.measurement.bridge;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface MeasurementInterface extends IInterface {
    void registerListener(MeasurementCallback listener);
    void setUserProperty(UserProperty property, MeasurementCallback callback);
    void logEvent(long eventTime, String eventName, String source, String appId);
    void getGmpAppId(MeasurementCallback callback);
    List<UserProperty> getUserProperties(String userId, String appId, String filter, boolean includePersistent);
    void resetAnalyticsData(MeasurementCallback callback);
    List<ConditionalProperty> getConditionalUserProperties(String condition, String appId, MeasurementCallback callback);
    void dispatchEvent(EventParcel event, MeasurementCallback callback);
    void unregisterListener(MeasurementCallback listener);
    List<ConditionalProperty> queryConditionalProperties(String userId, String appId, String condition);
    void setConditionalProperty(ConditionalProperty property, MeasurementCallback callback);
    List<UserProperty> queryUserProperties(String appId, String userId, boolean includePersistent, MeasurementCallback callback);
    byte[] computeEventBytes(EventParcel event, String callbackId);
    String getAppInstanceId(MeasurementCallback callback);
    void setConsent(Bundle consent, MeasurementCallback callback);
}
