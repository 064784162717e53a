package com.raltatia.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * The SDK's view of the phone: one instance for the process, with the listener set-up of the
 * platform version (PhoneStateListener before Android 12, TelephonyCallback from it on).
 */
abstract class TUTelephonyManager {

    private static TUTelephonyManager instance;

    protected Context context;
    protected TelephonyManager telephonyManager;
    protected int subId = -1;

    TUTelephonyManager() {
        this.context = TNAT_INTERNAL_Globals.getContext();
    }

    public static synchronized TUTelephonyManager getInstance() {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                instance = new TUTelephonyManagerCompat31();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                instance = new TUTelephonyManagerCompat28();
            } else {
                instance = new TUTelephonyManagerCompat17();
            }
        }
        if (instance.context == null) {
            instance.context = TNAT_INTERNAL_Globals.getContext();
        }
        return instance;
    }

    public abstract TelephonyManager getTelephonyManager() throws TUTelephonyManagerException;

    public abstract TUConnectionTechnology getActualNetworkType();

    public abstract int getCallState();

    public abstract TUEnums.DisplayedNetwork getDisplayNetworkType();

    public abstract TUEnums.NR_STATE getNrState();

    public abstract ServiceState getServiceState();

    public abstract TUServiceStateData getServiceStateData();

    public abstract SignalStrength getSignalStrength(long timestamp);

    public abstract void resetServiceState();

    public abstract void startListeners();

    public abstract void stopListeners();

    public abstract void updateListenersOnAppState();

    public abstract boolean updateSubscriptionId(int subId);
}
