/*
 * Collects cellular signal strength, service state and display network info through one
 * PhoneStateListener registered with the system TelephonyManager. startListeners creates the
 * listener if needed and registers it with an event mask built from the subscription id, SDK
 * level, multi-SIM state and phone permission. stopListeners unregisters it and clears the field.
 * The outer getters read the listener's latest values and fall back to UNKNOWN, NOT_PERFORMED or
 * null while no listener exists. Listener callbacks store what they receive and can trigger
 * connectivity checks and secondary cell change triggers. updateListenersOnAppState restarts
 * everything when location permission and the static registration flag disagree.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

/**
 * TelephonyManager for SDK Version 17 (4.2) & higher.
 *
 * Using a PhoneStateListener to retrieve the {@link SignalStrength}.
 */
class TUTelephonyManagerCompat17 extends TUTelephonyManager {

    /**
     * Null until startListeners runs, and null again after a successful stopListeners; every
     * getter checks it before reading listener state.
     */
    private TU_PhoneStateListener phoneStateListener = null;

    public TUTelephonyManagerCompat17() {}

    @Override
    public TUConnectionTechnology getActualNetworkType() {
        return phoneStateListener == null ? TUConnectionTechnology.UNKNOWN : phoneStateListener.actualNetworkType;
    }

    @Override
    public int getCallState() {
        try {
            return getTelephonyManager().getCallState();
        } catch (TUTelephonyManagerException e) {
            // A failure to obtain the telephony service is reported as the default error code
            // instead of an exception.
            return T_StaticDefaultValues.getDefaultErrorCode();
        }
    }

    @Override
    public TUEnums.DisplayedNetwork getDisplayNetworkType() {
        return phoneStateListener == null ? TUEnums.DisplayedNetwork.UNKNOWN : phoneStateListener.displayNetworkType;
    }

    @Override
    public TUEnums.NR_STATE getNrState() {
        return phoneStateListener == null ? TUEnums.NR_STATE.NOT_PERFORMED : phoneStateListener.nrState;
    }

    @Override
    public ServiceState getServiceState() {
        // Null both when no listener exists and when the listener has not yet received a service
        // state.
        return phoneStateListener == null ? null : phoneStateListener.serviceState;
    }

    @Override
    public TUServiceStateData getServiceStateData() {
       return new TUServiceStateData(getServiceState(), getNrState(), getDisplayNetworkType(), getActualNetworkType());
    }

    @Override
    public SignalStrength getSignalStrength(long timestamp) {
        // Returns a signal strength only if one arrived at or after the given timestamp; see
        // getCellularSignalStrength.
        return phoneStateListener == null ? null : phoneStateListener.getCellularSignalStrength(timestamp);
    }

    @Override
    public TelephonyManager getTelephonyManager() throws TUTelephonyManagerException {

        // Fetched lazily and reused until resetServiceState sets it back to null.
        if(telephonyManager == null) {

            try {
                telephonyManager = (TelephonyManager) context.
                        getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, "TUTelephonyManager",
                        "Exception while getting telephony service: " + e.getMessage(), e);

                // DeadSystemException is recognized by its class name text and gets its own
                // message; any other exception gets a generic message with the original message
                // appended. Both branches throw.
                if(e.getClass().toString().contains("DeadSystemException")) {
                    throw new TUTelephonyManagerException("DeadSystemException was thrown by TUTelephonyManager.");
                } else {
                    throw new TUTelephonyManagerException("An Exception was thrown by TUTelephonyManager. Exception: " + e.getMessage());
                }
            }
        }

        return telephonyManager;
    }

    @Override
    public void resetServiceState() {
        telephonyManager = null;
        if (phoneStateListener != null) {
            phoneStateListener.resetServiceState();
        }
    }

    @Override
    public void startListeners() {
        try {
            if (phoneStateListener == null) {
                // An existing listener is reused, so its stored values carry over into a restart.
                phoneStateListener = new TU_PhoneStateListener();
            }
            // The exact event bits come from TUUtilityFunctions; the result depends on
            // subscription, SDK level, multi-SIM state and phone permission.
            int flag = TUUtilityFunctions.getPhoneStateListenerEvents(subId,
                    Build.VERSION.SDK_INT,
                    TUConfiguration.isMultiSimActive(context),
                    TUUtilityFunctions.checkPhonePermissionAvailability(context));
            TelephonyManager manager = getTelephonyManager();
            manager.listen(phoneStateListener, flag);
        } catch (SecurityException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                    "TUTelephonyManager", "Start PhoneStateListener failed due to permission: " + e.getMessage(), e);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                    "TUTelephonyManager", "Start PhoneStateListener failed: " + e.getMessage(), e);
            // Any other failure unregisters and clears the listener, so the next start creates a
            // new one.
            stopListeners();
        }
    }

    @Override
    public void stopListeners() {
        //methods of this class can get called in different order combinations and may cause
        //a nullpointer exception... e.g. stop & update listeners
        if(phoneStateListener == null) {
            return;
        }

        try {
            TelephonyManager manager = getTelephonyManager();
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            // Cleared only after the unregister call succeeds; if listen throws, the field keeps
            // the listener.
            phoneStateListener = null;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                    "Stop PhoneStateListener failed: " + e.getMessage(), e);
        }
    }

    @Override
    public void updateListenersOnAppState() {
        // Restarts only when the static registration flag disagrees with the current location
        // permission, for example when permission was granted after the listener started.
        if (TUUtilityFunctions.isPhoneStateCellLocationRegistered
                != TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, true)) {
            stopListeners();
            startListeners();
        }
    }

    @Override
    public boolean updateSubscriptionId(int subId) {
        // Acts only when a listener exists and the id really changes; returns true even if the
        // reflective write fails, because this.subId is updated either way.
        if(phoneStateListener != null && this.subId != subId) {
            try {
                // get the mSubId field
                Field mSubId = PhoneStateListener.class.getDeclaredField("mSubId");
                // Reflection writes the platform listener's private mSubId so the registered
                // listener takes the new id without being registered again.
                mSubId.setAccessible(true);
                mSubId.set(phoneStateListener, subId);
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, "TUTelephonyManager", "Setting mSubId in PhoneStateListener failed", e);
            }

            this.subId = subId;
            return true;
        }
        return false;
    }

    /**
     * PhoneStateListener (deprecated) to get the Signal Strength and the service state
     * from the telephony manager.
     */
    public static class TU_PhoneStateListener extends PhoneStateListener {

        private static final String TAG = "TU_PhoneStateListener";
        /**
         * The context is taken from the globals once, when the listener is constructed.
         */
        private final Context context = TNAT_INTERNAL_Globals.getContext();

        /**
         * True until the first cell location callback, or the first service state callback when
         * cell location is not registered; keeps the initial callbacks sent on registration from
         * triggering connectivity checks.
         */
        private boolean isFromStart = true;

        private TU_PhoneStateListener() { }

        private SignalStrength signal = null;
        private long signalTimestamp = 0L;
        private ServiceState serviceState = null;

        private TUEnums.DisplayedNetwork displayNetworkType = TUEnums.DisplayedNetwork.UNKNOWN;
        private TUConnectionTechnology actualNetworkType = TUConnectionTechnology.UNKNOWN;
        private TUEnums.NR_STATE nrState = TUEnums.NR_STATE.NOT_PERFORMED;

        /**
         * @param timestamp Timestamp
         * @return Cellular Signal strength, or null if none was received since the timestamp
         */
        private SignalStrength getCellularSignalStrength(long timestamp) {
            // Example: a signal stored at 1000 is returned for timestamp 900 and for 1000, but a
            // query with 1100 gets null; after a reset the stored time is 0, so every positive
            // timestamp gets null.
            if (timestamp > this.signalTimestamp) {
                return null;
            } else {
                return this.signal;
            }
        }

        @Override
        public void onCellLocationChanged(CellLocation cellLocation) {

            // The first callback only ends the start phase.
            if(!this.isFromStart) {
                // Call connectivity establishment-triggered result submission
                TUConnectivityState videoCurrentConnectionMetaId =
                        TUConnectionInformation.getConnectivityState(context);

                if(!TUUtilityFunctions.isWifiConnectionType(videoCurrentConnectionMetaId)) {
                    // For a non-WiFi state, builds a result container stamped with the current
                    // time and passes it to the connectivity check.
                    TUConnection_Result_Container constructedReturnContainer = TUConnectivityReceiver.insertCurrentConnectionDataToObject(context,
                            System.currentTimeMillis(), videoCurrentConnectionMetaId);
                    TUConnectivityReceiver.checkConnectivityState(context, constructedReturnContainer);
                }
            }
            this.isFromStart = false;
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            displayNetworkType = TUEnums.DisplayedNetwork.getType(telephonyDisplayInfo.getOverrideNetworkType());
            actualNetworkType = TUConnectionTechnology.fromMobileTechnology(telephonyDisplayInfo.getNetworkType());
            // Reset to UNKNOWN on every display update; it becomes CONNECTED only for an LTE
            // network shown as NR_NSA.
            nrState = TUEnums.NR_STATE.UNKNOWN;

            if(actualNetworkType == TUConnectionTechnology.LTE && displayNetworkType == TUEnums.DisplayedNetwork.NR_NSA) {
                nrState = TUEnums.NR_STATE.CONNECTED;
            }

            // Only while the last known connection is mobile; passes true, unlike the service
            // state path, which passes false.
            if (TUUtilityFunctions.isMobileConnectionType(TNAT_INTERNAL_Globals.getLastConnType())) {
                TUServiceStateData data = new TUServiceStateData(serviceState, nrState, displayNetworkType, actualNetworkType);
                TNAT_SDK_Helper.checkAndInsertSecondaryCellChangeTrigger(data, true, TNAT_INTERNAL_Globals.getLastKnownConnectionId());
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            this.serviceState = serviceState;

            // Service-state-based NR detection is gated on Android Q (API 29) or higher.
            if(TUUtilityFunctions.isMobileConnectionType(TNAT_INTERNAL_Globals.getLastConnType())
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                TUEnums.NR_STATE state = TUServiceState.findNrStatus(serviceState, TUEnums.NR_STATE.NOT_PERFORMED, true);
                //use NR_STATE for decision, pass other info as NOT_PERFORMED / UNKNOWN Enums
                TUServiceStateData data = new TUServiceStateData(serviceState, state, TUEnums.DisplayedNetwork.NOT_PERFORMED, TUConnectionTechnology.UNKNOWN);
                TNAT_SDK_Helper.checkAndInsertSecondaryCellChangeTrigger(data, false, TNAT_INTERNAL_Globals.getLastKnownConnectionId());
            }

            TUConnectivityState connectionType = TUConnectionInformation.getConnectivityState(context);

            // After the start phase, a check runs only when the connectivity state differs from
            // the last known type.
            if(!isFromStart && connectionType != TNAT_INTERNAL_Globals.getLastConnType()) {
                if(!TUUtilityFunctions.isWifiConnectionType(connectionType)) {
                    TUConnection_Result_Container constructedReturnContainer = TUConnectivityReceiver.insertCurrentConnectionDataToObject(context,
                            System.currentTimeMillis(), connectionType);
                    TUConnectivityReceiver.checkConnectivityState(context, constructedReturnContainer);
                }
            } else if (isFromStart && !TUUtilityFunctions.isPhoneStateCellLocationRegistered) {
                this.isFromStart = false;
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // The arrival time is stored so getCellularSignalStrength can judge freshness.
            this.signalTimestamp = System.currentTimeMillis();
            this.signal = signalStrength;
        }

        /**
         * Restores the constructor defaults but leaves isFromStart and the registration unchanged.
         */
        public void resetServiceState() {
            this.signal = null;
            this.signalTimestamp = 0L;
            this.serviceState = null;
            this.displayNetworkType = TUEnums.DisplayedNetwork.UNKNOWN;
            this.actualNetworkType = TUConnectionTechnology.UNKNOWN;
            this.nrState = TUEnums.NR_STATE.NOT_PERFORMED;
        }
    }
}
