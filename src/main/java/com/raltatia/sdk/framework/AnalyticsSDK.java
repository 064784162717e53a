package com.raltatia.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * The measurement SDK as the host application uses it.
 */
public interface AnalyticsSDK {

    /** The SDK of this process. */
    static AnalyticsSDK getInstance() {
        return Holder.INSTANCE;
    }

    void initialize(Context context, String apiKey) throws TUException;

    void setConfig(SDKConfig sdkConfig) throws TUException;

    Boolean isDataCollectionEnabled(Context context);

    String getRunningState(Context context);

    String getResettableId(Context applicationContext);

    void userConsent(Context context, boolean consentGiven);

    boolean registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter);

    boolean unRegisterReceiver(Context context, BroadcastReceiver broadcastReceiver);

    void startDataCollection(Context context);

    void stopDataCollection(Context applicationContext);

    void setStringParameter(String dataString, Context context);

    final class Holder {
        static final AnalyticsSDK INSTANCE = new SDKStandard();

        private Holder() {}
    }
}
