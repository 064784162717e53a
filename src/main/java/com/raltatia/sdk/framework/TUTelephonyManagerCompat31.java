/*
 * Collects the same telephony data as the listener-based managers, but through the
 * TelephonyCallback API of Android 12 and higher. Four small callback classes each forward one
 * event type to a single anonymous delegate, and the delegate writes into this instance's fields.
 * The getters then return those fields directly. startListeners always registers the service state
 * and display info callbacks, and registers cell location only with location permission, recording
 * the result in a static flag. It registers call state only with phone permission. Each
 * registration uses a new CallbackExecutor that runs the callback inline. stopListeners
 * unregisters all four, and updateListenersOnAppState toggles only the cell location callback.
 */
package com.raltatia.sdk.framework;

import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import java.util.concurrent.Executor;

/**
 * TelephonyManager for SDK Version 31 (12) & higher.
 *
 * Using {@link TelephonyCallback} to retrieve the {@link ServiceState}.
 */
class TUTelephonyManagerCompat31 extends TUTelephonyManagerCompat28 {

    /**
     * Written by the delegate on each service state callback and cleared by resetServiceState;
     * null until the first callback.
     */
    private ServiceState serviceState = null;

    private TUEnums.DisplayedNetwork displayedNetworkType = TUEnums.DisplayedNetwork.UNKNOWN;
    private TUConnectionTechnology actualNetworkType = TUConnectionTechnology.UNKNOWN;
    private TUEnums.NR_STATE nrState = TUEnums.NR_STATE.NOT_PERFORMED;

    /**
     * Shared by the cell location and service state handlers; whichever runs first ends the start
     * phase, since both set it to false unconditionally.
     */
    private boolean isFromStart = true;

    /**
     * Keeps the not-performed code until the call state callback delivers a value, and that
     * callback is only registered when phone permission is available.
     */
    private int callState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

    /**
     * One delegate serves all four callback objects; as an anonymous inner class it reads and
     * writes this instance's fields.
     */
    public TelephonyCallbackDelegate delegate =  new TelephonyCallbackDelegate() {
        @Override
        public void cellLocationChanged(CellLocation location) {
            if(!isFromStart) {
                // Call connectivity establishment-triggered result submission
                TUConnectivityState videoCurrentConnectionMetaId =
                        TUConnectionInformation.getConnectivityState(context);

                if(!TUUtilityFunctions.isWifiConnectionType(videoCurrentConnectionMetaId)) {
                    TUConnection_Result_Container constructedReturnContainer = TUConnectivityReceiver.insertCurrentConnectionDataToObject(context,
                            System.currentTimeMillis(), videoCurrentConnectionMetaId);
                    TUConnectivityReceiver.checkConnectivityState(context, constructedReturnContainer);
                }
            }
            isFromStart = false;
        }

        @Override
        public void displayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            // Maps the raw network type with fromRepNumber; NR state starts as UNKNOWN and becomes
            // CONNECTED only for LTE shown as NR_NSA.
            actualNetworkType = TUConnectionTechnology.fromRepNumber(telephonyDisplayInfo.getNetworkType());
            displayedNetworkType = TUEnums.DisplayedNetwork.getType(telephonyDisplayInfo.getOverrideNetworkType());
            nrState = TUEnums.NR_STATE.UNKNOWN;

            if(actualNetworkType == TUConnectionTechnology.LTE && displayedNetworkType == TUEnums.DisplayedNetwork.NR_NSA) {
                nrState = TUEnums.NR_STATE.CONNECTED;
            }

            // The secondary cell change trigger fires only while the last known connection is
            // mobile, using the freshly stored display values.
            if(TUUtilityFunctions.isMobileConnectionType(TNAT_INTERNAL_Globals.getLastConnType())) {
                TUServiceStateData data = new TUServiceStateData(serviceState, nrState, displayedNetworkType, actualNetworkType);
                TNAT_SDK_Helper.checkAndInsertSecondaryCellChangeTrigger(data, true, TNAT_INTERNAL_Globals.getLastKnownConnectionId());
            }
        }

        @Override
        public void onCallStateChanged(int i) {
            callState = i;
        }

        @Override
        public void serviceStateChanged(ServiceState serviceState) {
            TUTelephonyManagerCompat31.this.serviceState = serviceState;

            TUConnectivityState connectionType = TUConnectionInformation.getConnectivityState(context);

            // After the start phase, a connectivity check runs only for a changed, non-WiFi
            // connectivity state, stamped with the current time.
            if (!isFromStart && connectionType != TNAT_INTERNAL_Globals.getLastConnType()) {
                if (!TUUtilityFunctions.isWifiConnectionType(connectionType)) {
                    TUConnection_Result_Container constructedReturnContainer = TUConnectivityReceiver.insertCurrentConnectionDataToObject(context,
                            System.currentTimeMillis(), connectionType);
                    TUConnectivityReceiver.checkConnectivityState(context, constructedReturnContainer);
                }
            }
            TUTelephonyManagerCompat31.this.isFromStart = false;
        }
    };

    /**
     * Created once per instance and reused, so the same references are passed to register and
     * unregister.
     */
    private final TU_TelephonyCallBackDisplayInfoListener displayInfoListener = new TU_TelephonyCallBackDisplayInfoListener(delegate);
    private final TU_TelephonyCallBackServiceStateListener serviceStateListener = new TU_TelephonyCallBackServiceStateListener(delegate);
    private final TU_TelephonyCallBackCellLocationListener cellLocationListener = new TU_TelephonyCallBackCellLocationListener(delegate);
    private final TU_TelephonyCallBackCallStateListener callStateListener = new TU_TelephonyCallBackCallStateListener(delegate);

    public TUTelephonyManagerCompat31() {}

    @Override
    public TUConnectionTechnology getActualNetworkType() {
        return actualNetworkType;
    }

    @Override
    public int getCallState() {
        return callState;
    }

    @Override
    public TUEnums.DisplayedNetwork getDisplayNetworkType() {
        return displayedNetworkType;
    }

    @Override
    public TUEnums.NR_STATE getNrState() {
        return nrState;
    }

    @Override
    public ServiceState getServiceState() { return this.serviceState; }

    @Override
    public TUServiceStateData getServiceStateData() {
        // Builds the snapshot from the four stored fields at call time.
        return new TUServiceStateData(serviceState, nrState, displayedNetworkType, actualNetworkType);
    }

    /**
     * Resets the stored {@link ServiceState}, network types, NR state and call state,
     * and drops the cached TelephonyManager.
     */
    @Override
    public void resetServiceState() {
        this.serviceState = null;
        this.displayedNetworkType = TUEnums.DisplayedNetwork.UNKNOWN;
        this.actualNetworkType = TUConnectionTechnology.UNKNOWN;
        this.nrState = TUEnums.NR_STATE.NOT_PERFORMED;
        this.callState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.telephonyManager = null;
    }

    /**
     * Starting ServiceState, cellLocation, call & display info listeners using TelephonyCallback.
     */
    @Override
    public void startListeners() {
        try {
            // A TUTelephonyManagerException here skips all registrations and is only logged by the
            // matching catch below.
            TelephonyManager telephonyManager = getTelephonyManager();

            // register listeners
            telephonyManager.registerTelephonyCallback(new CallbackExecutor(), serviceStateListener);
            // The static flag records whether cell location was registered;
            // updateListenersOnAppState later compares it with the current permission.
            if(TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, true)) {
                telephonyManager.registerTelephonyCallback(new CallbackExecutor(), cellLocationListener);
                TUUtilityFunctions.isPhoneStateCellLocationRegistered = true;
            } else {
                TUUtilityFunctions.isPhoneStateCellLocationRegistered = false;
            }

            // Without phone permission the call state callback is skipped, so getCallState keeps
            // its default code.
            if(TUUtilityFunctions.checkPhonePermissionAvailability(context)) {
                telephonyManager.registerTelephonyCallback(new CallbackExecutor(), callStateListener);
            }
            telephonyManager.registerTelephonyCallback(new CallbackExecutor(), displayInfoListener);
        } catch (SecurityException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                    "TUTelephonyManager", "Start Telephony Callback Listener failed due to permission: " + e.getMessage(), e);
        } catch (TUTelephonyManagerException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                    "TUTelephonyManager", "Start Telephony Callback Listener failed due to service: " + e.getMessage(), e);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                    "TUTelephonyManager", "Start Telephony Callback Listener failed: " + e.getMessage(), e);
            // Failures other than permission and service errors unregister all four callbacks
            // through stopListeners.
            stopListeners();
        }
    }

    @Override
    public void stopListeners() {
        try {
            TelephonyManager tm = getTelephonyManager();
            // All four are unregistered, including any that were never registered; an exception
            // from any call skips the rest and is only logged.
            tm.unregisterTelephonyCallback(serviceStateListener);
            tm.unregisterTelephonyCallback(cellLocationListener);
            tm.unregisterTelephonyCallback(callStateListener);
            tm.unregisterTelephonyCallback(displayInfoListener);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                    "Stop Telephony Callback Listener failed: " + e.getMessage(), e);
        }
    }

    @Override
    public void updateListenersOnAppState() {
        boolean isPermAvailable = TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, true);

        // Registers or unregisters only the cell location callback when the permission no longer
        // matches the registration state, then updates the static flag to match.
        if(TUUtilityFunctions.isPhoneStateCellLocationRegistered != isPermAvailable) {
            TelephonyManager tm;
            try {
                tm = getTelephonyManager();
                if(isPermAvailable) {
                    // A new executor is created for each registration, as in startListeners.
                    tm.registerTelephonyCallback(new CallbackExecutor(), cellLocationListener);
                } else {
                    tm.unregisterTelephonyCallback(cellLocationListener);
                }
                // The flag changes only after the register or unregister call succeeds; after a
                // failure the mismatch remains and the next call tries again.
                TUUtilityFunctions.isPhoneStateCellLocationRegistered = isPermAvailable;
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                        "Register cellLocation TelephonyCallback failed: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Executor for the implementation of the TelephonyManager Callback.
     * Runs callbacks on the calling thread and reports any error.
     */
    public static class CallbackExecutor implements Executor {

        private CallbackExecutor() {}

        @Override
        public void execute(Runnable command) {
            try {
                // Runs the callback on the thread that dispatches it; a Throwable is logged and
                // handed to the SDK uncaught exception handler instead of propagating back into
                // the dispatch.
                command.run();
            } catch (AbstractMethodError e) {
                // AbstractMethodError gets its own log message but is otherwise handled the same
                // way as any other Throwable.
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, "TUTelephonyManager",
                        "AbstractMethodError in TelephonyCallback Runnable: " + e.getMessage(), null);
                TNAT_SDK_UncaughtExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), e);
            } catch (Throwable e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, "TUTelephonyManager",
                        "Throwable in TelephonyCallback Runnable: " + e.getMessage(), null);
                TNAT_SDK_UncaughtExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), e);
            }
        }
    }

    /**
     * Implementation of {@link TelephonyCallback.ServiceStateListener}
     */
    public static class TU_TelephonyCallBackServiceStateListener extends TelephonyCallback
            implements TelephonyCallback.ServiceStateListener {

        private final TelephonyCallbackDelegate delegate;

        public TU_TelephonyCallBackServiceStateListener(TelephonyCallbackDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            TNAT_SDK_Logger.i("TUTelephonyManager", "Received Service State Info" );
            // Only logs and forwards; all state handling lives in the delegate.
            this.delegate.serviceStateChanged(serviceState);
        }
    }

    /**
     * Implementation of {@link TelephonyCallback.CallStateListener}
     */
    public static class TU_TelephonyCallBackCallStateListener extends TelephonyCallback
            implements TelephonyCallback.CallStateListener {

        private final TelephonyCallbackDelegate delegate;

        public TU_TelephonyCallBackCallStateListener(TelephonyCallbackDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onCallStateChanged(int i) {
            TNAT_SDK_Logger.i("TUTelephonyManager", "Received Call State Info " + i);
            // The raw call state integer is forwarded unchanged and stored as callState.
            this.delegate.onCallStateChanged(i);
        }
    }

    /**
     * Implementation of {@link TelephonyCallback.CellLocationListener}
     */
    public static class TU_TelephonyCallBackCellLocationListener extends TelephonyCallback implements TelephonyCallback.CellLocationListener {

        private final TelephonyCallbackDelegate delegate;

        public TU_TelephonyCallBackCellLocationListener(TelephonyCallbackDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onCellLocationChanged(CellLocation cellLocation) {
            TNAT_SDK_Logger.i("TUTelephonyManager", "Received Service State Info" );
            // Forwards to the delegate, which ignores the location itself and uses the event only
            // to trigger connectivity checks.
            this.delegate.cellLocationChanged(cellLocation);
        }
    }

    /**
     * Implementation of {@link TelephonyCallback.DisplayInfoListener}
     */
    public static class TU_TelephonyCallBackDisplayInfoListener extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {

        private final TelephonyCallbackDelegate delegate;

        public TU_TelephonyCallBackDisplayInfoListener(TelephonyCallbackDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            TNAT_SDK_Logger.i("TUTelephonyManager", "Received Display Info" );
            // Forwards the display info so the delegate can update the network types and NR state.
            this.delegate.displayInfoChanged(telephonyDisplayInfo);
        }
    }

    /**
     * Delegate interface for the implementation of the {@link TelephonyCallback}
     */
    public interface TelephonyCallbackDelegate {
        /**
         * One method per callback type; the outer class supplies the only implementation shown, as
         * its delegate field.
         */
        void cellLocationChanged(CellLocation cellLocation);
        void displayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo);
        void onCallStateChanged(int i);
        void serviceStateChanged(ServiceState serviceState);
    }
}
