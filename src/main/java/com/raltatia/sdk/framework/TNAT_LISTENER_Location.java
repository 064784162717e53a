package com.raltatia.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

class TNAT_LISTENER_Location {

    //-----------------------------------------------** Variables, Constants & Interfaces **-----------------------------------------------//

    private static final String TAG = "TNAT_LISTENER_Location";

    /**
     * Location broadcasts in the first 10 seconds after the receiver is registered are ignored, so
     * that replayed or initial fixes do not start QoS tests.
     */
    private static final long OFFSET = 10000;
    private static boolean receiverRegistered = false;
    private static long startTime;
    private static boolean isInitialized = false;
    /**
     * Broadcast Receiver, which will receive location change.
     */
    private static BroadcastReceiver newLocationReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            TNAT_SDK_Logger.i(TAG, "new Location Received");
            if (!isLocationFromStart()) {
                return;
            }

            try {
                TNAT_SDK_Helper.startQOSTest(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange, 0);

            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, "NEW Location Received Error.", e);
            }
        }
    };

    /**
     * Default constructor.
     */
    public TNAT_LISTENER_Location() {
    }

    public static void connectToLocationServices(boolean background) {
        TNAT_SDK_Logger.i(TAG, "connect To Location Services ");

        // When background location is restricted, the last fix is reused and updates stop
        // completely, with no receiver and no listener.
        if (TNAT_SDK_BackgroundCheck.shouldStopLocationUpdatesOnBackground(TNAT_SDK_BackgroundCheck.getAppState())) {
            TNAT_SDK_Logger.i(TAG, "STOPPING LOCATION RECEIVER: BG LOCATION RESTRICTION");

            TUGooglePlayLocationServices.useStaleLocation();

            // we stop the location services
            removeLocationServices();
            return;

        } else {
            // A status of 3 is reset only on a foreground connect.
            if (!background && TUGooglePlayLocationServices.isLocationUpToDate() == 3) {
                TUGooglePlayLocationServices.resetLocationUpToDate();
            }
        }
        setUpNewLocationReceiver();

        // The configured intervals are in seconds and are converted to milliseconds, so 60 gives
        // 60000.
        long aT = TNAT_INTERNAL_Globals.getConfiguration().locationActiveUpdateTime * 1000L;
        long pT = TNAT_INTERNAL_Globals.getConfiguration().locationPassiveUpdateTime * 1000L;


        // The background interval replaces only the active interval, and only on API levels above
        // 22; the passive interval stays the same.
        if (background && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            aT = TNAT_INTERNAL_Globals.getConfiguration().locationUpdateTimeBackground * 1000L;
        }

        TNAT_SDK_Logger.d(TAG, "Init GooglePlayServ - BG:" + background + ",A:" + aT + ", P:" + pT);

        setUpLocationServices();

        if (TNAT_INTERNAL_Globals.getLocListener() != null) {
            TNAT_INTERNAL_Globals.getLocListener().connectToLocationServicesAndStart(
                    TNAT_INTERNAL_Globals.getContext(),
                    TNAT_INTERNAL_Globals.getConfiguration().locationUpdateDistance,
                    aT,
                    pT,
                    TTNATLocationRequestType.getLocationRequestType(TNAT_INTERNAL_Globals.getConfiguration().locationRequestType),
                    TNAT_INTERNAL_Globals.getConfiguration().runTestsOnPassiveLocationUpdate,
                    background ? TNAT_INTERNAL_Globals.getConfiguration().locationTestTimeDelta : TNAT_INTERNAL_Globals.getConfiguration().foregroundLocationTestTimeDelta);

            // Remains false when no location listener exists, for example after a
            // restricted-background removal, because setUpLocationServices has not run again
            // since.
            isInitialized = true;
        }
    }

    public static String getFormatedLastKnownLocationInfo() {
        return new StringBuilder().append("[")
                .append(TNAT_LISTENER_Location.getLastKnownLatitude())
                .append(",")
                .append(TNAT_LISTENER_Location.getLastKnownLongitude())
                .append(",")
                .append(TNAT_LISTENER_Location.getLastKnownAltitude())
                .append(",")
                .append(TNAT_LISTENER_Location.getLastKnownHorizontalAccuracy())
                .append(",")
                .append(TNAT_LISTENER_Location.getLastKnownVerticalAccuracy())
                .append("]").toString();
    }

    private static double getLastKnownAltitude() {
        return TUGooglePlayLocationServices.getLastKnownAltitude();
    }

    private static double getLastKnownHorizontalAccuracy() {
        return TUGooglePlayLocationServices.getLastKnownHorizontalAccuracy();
    }

    /**
     * <method_description> This method return last location provider latitude. </method_description>
     * <br/>
     *
     * @return Latitude
     */
    public static double getLastKnownLatitude() {
        return TUGooglePlayLocationServices.getLastKnownLatitude();
    }

    /**
     * <method_description> This method return last location provider longitude. </method_description>
     * <br/>
     *
     * @return Longitude
     */
    public static double getLastKnownLongitude() {
        return TUGooglePlayLocationServices.getLastKnownLongitude();
    }

    private static double getLastKnownVerticalAccuracy() {
        return TUGooglePlayLocationServices.getLastKnownVerticalAccuracy();
    }

    public static int getLastLocationAge() {
        return TUGooglePlayLocationServices.getLastLocationAge();
    }

    public static int getUpToDateLocation() {
        return TUGooglePlayLocationServices.isLocationUpToDate();
    }

    public static boolean isIsInitialized() {
        return isInitialized;
    }

    private static boolean isLocationFromStart() {
        return System.currentTimeMillis() > startTime;
    }

    public static boolean locationAccuracyCheckForHAIL() {

        // A limit of 0 turns that check off. Age and accuracy fail when the current value is
        // strictly greater than the limit.
        if (TNAT_INTERNAL_Globals.getConfiguration().minimumHAILLocationAge != 0
                && TNAT_INTERNAL_Globals.getConfiguration().minimumHAILLocationAge < TNAT_LISTENER_Location.getLastLocationAge()) {
            return false;
        }

        if (TNAT_INTERNAL_Globals.getConfiguration().minimumHAILLocationAccuracy != 0
                && TNAT_INTERNAL_Globals.getConfiguration().minimumHAILLocationAccuracy < TNAT_LISTENER_Location.getLastKnownHorizontalAccuracy()) {
            return false;
        }

        // Up-to-date status 1 is required only when the availability flag is enabled.
        return !TNAT_INTERNAL_Globals.getConfiguration().useLocationAvailabilityFlagHAIL
                || TNAT_LISTENER_Location.getUpToDateLocation() == 1;
    }

    public static boolean locationAccuracyCheckForQOS() {

        if (TNAT_INTERNAL_Globals.getConfiguration().minimumLocationAge != 0
                && TNAT_INTERNAL_Globals.getConfiguration().minimumLocationAge < TNAT_LISTENER_Location.getLastLocationAge()) {
            return false;
        }

        if (TNAT_INTERNAL_Globals.getConfiguration().minimumLocationAccuracy != 0
                && TNAT_INTERNAL_Globals.getConfiguration().minimumLocationAccuracy < TNAT_LISTENER_Location.getLastKnownHorizontalAccuracy()) {
            return false;
        }

        return !TNAT_INTERNAL_Globals.getConfiguration().useLocationAvailabilityFlag
                || TNAT_LISTENER_Location.getUpToDateLocation() == 1;
    }

    /**
     * <method_description> This method removes location listener and location manager. </method_description>
     * <br/>
     */
    public static void removeLocationServices() {
        TNAT_SDK_Logger.i(TAG, "Removing location services");

        removeNewLocationReceiver();

        if (TNAT_INTERNAL_Globals.getLocListener() != null) {
            TNAT_INTERNAL_Globals.getLocListener().stopLocationUpdates();
            TNAT_INTERNAL_Globals.setLocListener(null);
        }
        isInitialized = false;
    }

    /**
     * Removes BroadcastReceiver.
     */
    private static void removeNewLocationReceiver() {
        if (receiverRegistered && newLocationReceived != null) {
            TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(newLocationReceived);
            receiverRegistered = false;
        }
    }

    public static void setUpLocationServices() {
        if (TNAT_INTERNAL_Globals.getLocListener() == null) {
            TNAT_INTERNAL_Globals.setLocListener(new TUGooglePlayLocationServices());
        }
    }

    /**
     * Setup Broadcast Receiver, that will receive update if location is changed.
     */
    private static void setUpNewLocationReceiver() {
        if (!receiverRegistered) {
            // startTime is set only when the receiver is first registered, so a reconnect while it
            // is still registered does not restart the 10 second quiet window.
            startTime = System.currentTimeMillis() + OFFSET;
            IntentFilter locationIntentFilter = new IntentFilter(
                    TUSDKCallbacks.getLocationChangedAction());
            TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(
                    newLocationReceived, locationIntentFilter);
            receiverRegistered = true;
        }
    }

}
