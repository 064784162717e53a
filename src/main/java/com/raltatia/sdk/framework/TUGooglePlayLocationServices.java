/*
 * Tracks the device location through Google Play Services and keeps the latest fix in static
 * fields that the rest of the SDK reads. connectToLocationServicesAndStart stores the settings and
 * checks permission. buildApiClient then takes one of two paths: a FusedLocationProviderClient
 * started at once, or a GoogleApiClient whose onConnected starts updates. Both paths feed
 * updateLocation, which drops mock fixes, rounds coordinates, stores and persists the fix, then
 * either broadcasts a location change or stops the SDK for an out-of-range fix. Without
 * permission, useStaleLocation restores a stored fix instead, and stopLocationUpdates runs before
 * each restart.
 */
package com.raltatia.sdk.framework;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.ConnectionResult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;


import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;


import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Implements both GoogleApiClient listener interfaces, which matter only on the older path, where
 * buildApiClient registers this instance as the client's connection and failure listener.
 */
class TUGooglePlayLocationServices implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Compared with GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE, the version of
     * the Play Services library compiled into the app, not the installed one. Every method here
     * makes the same comparison, so all of them take the same branch for the life of the process.
     */
    private static final int FUSED_LOCATION_PROVIDER_CLIENT = 11717000;

    /**
     * Values kept in locationUpToDate and returned by isLocationUpToDate; 0 means no availability
     * report has arrived yet.
     */
    public static final int LOC_FRESH = 1;
    private static final int LOC_OLD = 2;
    public static final int LOC_BG_RESTRICTED = 3;

    private static final String TAG = "TUGoogleLocationService";

    /**
     * Static lock, so it is shared by all instances even though the client fields it guards belong
     * to each instance.
     */
    private static final Object buildGoogleAPiClientObject = new Object();
    private GoogleApiClient googleApiClient = null;
    private FusedLocationProviderClient fusedLocationProviderClient = null;
    private Executor executor = null;
    private Context context = null;

    /**
     * Refilled from the current settings by createLocationRequest each time buildApiClient
     * succeeds, and passed to whichever requestLocationUpdates variant the path uses.
     */
    private LocationRequest locationRequest = new LocationRequest();
    /**
     * Used only on the GoogleApiClient path: it stops startLocationUpdates from registering twice
     * and lets stopLocationUpdates remove only what was registered.
     */
    private boolean requestingLocationUpdates = false;
    /**
     * Smallest displacement for the request; these defaults are replaced by the arguments to
     * connectToLocationServicesAndStart.
     */
    private long updateDistance = 20;
    // time intervals in milliseconds
    private long updateTimePassive = 10000;
    /**
     * Serves as the request interval and, unless runTestsOnPassiveLocationUpdate is set, as the
     * minimum gap between change broadcasts.
     */
    private long updateTimeActive = 900000; // 15 min in milliseconds

    /**
     * Counts real fixes dropped because they lay within 500 m of the last mock fix; a new mock fix
     * resets it to 0.
     */
    private int validLocationCounter = 0;
    private TULocationRequestType requestType = TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * Chooses which interval, passive or active, gates broadcasts in updateLocation.
     */
    private boolean runTestsOnPassiveLocationUpdate = false;
    /**
     * When positive, an extra minimum gap in seconds that passesLocationDeltaTime checks after the
     * interval check.
     */
    private int locationTestDelta = 0;

    /**
     * The static fix fields start at the error code, so isLocationAvailable is false until a fix
     * is stored. The Actual fields hold unrounded coordinates, and lastKnownLat and lastKnownLng
     * hold the rounded ones.
     */
    private static double lastKnownLat = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownActualLat = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownLng = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownActualLng = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownAltitude = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownSpeed = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownBearing = T_StaticDefaultValues.getDefaultErrorCode();
    // horizontal accuracy is an emulated value (external + internal rounding). internal error is recorded in var horizontalAccuracyDev
    private static double lastKnownHorizontalAccuracy = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownVerticalAccuracy = T_StaticDefaultValues.getDefaultErrorCode();

    /**
     * Static connection flags, read through isConnected() and isConnecting() by other classes.
     */
    private static boolean isConnecting = false;
    private static boolean isConnected = false;

    /**
     * Elapsed-realtime nanoseconds taken from the fix itself; getLastLocationAge uses it only when
     * no wall-clock time was recorded.
     */
    private static long lastLocationChange = 0;

    /**
     * Wall-clock milliseconds when the fix was processed, restored by setLocationFromString when
     * present; getLastLocationAge prefers it.
     */
    private static long lastLocationChangeInDeviceTime = 0;
    private static int locationUpToDate = 0;

    /**
     * The same callback is registered on both paths. Results go to updateLocation, availability
     * reports set locationUpToDate, and stopLocationUpdates removes it by identity.
     */
    private LocationCallback locationCallback =  new LocationCallback()
    {
        @Override
        public void onLocationResult( LocationResult locationResult)
        {
            // Only the newest location of a batched result is processed; earlier ones in the batch
            // are skipped.
            updateLocation( locationResult.getLastLocation());
        }

        @Override
        public void onLocationAvailability( LocationAvailability locationAvailability)
        {
            // An unavailable report marks the location LOC_OLD, an available one LOC_FRESH.
            TUGooglePlayLocationServices.locationUpToDate = !locationAvailability.isLocationAvailable() ? LOC_OLD : LOC_FRESH;
            TULog.utilitiesLog( TUBaseLogCode.DEBUG.low, TAG, "Location up to date = " + locationUpToDate, null );
        }
    };

    /**
     * Once updateLocation stops the SDK for an out-of-range fix, every later fix is dropped until
     * connectToLocationServicesAndStart clears the flag.
     */
    public static boolean isStoppingDueToInvalidLocation = false;

    /**
     * Last fix from a mock provider; real fixes near it are held back by updateLocation.
     */
    private static Location lastFakeLocation = null;

    /**
     * Static lock, so fixes from the success listener and from the callback cannot interleave
     * their writes to the static fields.
     */
    private static final Object updateLocationObject = new Object(); //lock
    /**
     * elapsedRealtime milliseconds of the last change broadcast; 0 means the timer has not
     * started.
     */
    private static long lastLocationUpdateBroadcast = 0;

    public TUGooglePlayLocationServices()
    {
    }

    /**
     * Needs context to be set first, which connectToLocationServicesAndStart does. On the newer
     * path the client is fetched once and counted as connected with no connect step. On the older
     * path a GoogleApiClient is built with the SDK main handler, so its callbacks run on that
     * thread, and isConnected stays false until onConnected.
     */
    private void buildApiClient()
    {
        synchronized ( buildGoogleAPiClientObject )
        {
            try
            {
                if ( GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE >= FUSED_LOCATION_PROVIDER_CLIENT )
                {
                    if ( fusedLocationProviderClient == null )
                        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient( context);
                    isConnecting = false;
                    isConnected = true;
                }
                else
                {
                    if ( googleApiClient == null )
                    {
                        isConnected = false;
                        GoogleApiClient.Builder builder = new GoogleApiClient.Builder( context);
                        builder.addConnectionCallbacks( this );
                        builder.addOnConnectionFailedListener( this );
                        builder.addApi( LocationServices.API );
                        Handler mainSDKHandler = TNAT_SDK_HandlerThread.getMainSDKHandler();
                        // Throws when the handler is missing; the catch below then leaves no
                        // client and isConnected false.
                        Preconditions.checkNotNull( mainSDKHandler, "Handler must not be null" );
                        builder.setHandler( mainSDKHandler );
                        googleApiClient = builder.build();
                    }
                    else
                        isConnected = googleApiClient.isConnected();
                }
                // Runs on both paths, so a restart with new settings updates the request before
                // startLocationUpdates uses it; an exception above skips it.
                createLocationRequest();
            }
            catch ( Exception e )
            {
                TULog.utilitiesLog( TUBaseLogCode.WARNING.high, TAG, "Failed to retrieve Google Play Service client", e );
                isConnected = false;
            }
        }
    }

    /**
     * Maps the stored settings onto the request: the active time as interval, the passive time as
     * fastest interval, the distance as smallest displacement, and the priority from requestType.
     */
    private void createLocationRequest()
    {
        if ( locationRequest == null )
            locationRequest = new LocationRequest();

        locationRequest.setInterval( updateTimeActive );
        locationRequest.setFastestInterval( updateTimePassive );
        locationRequest.setSmallestDisplacement( updateDistance );
        locationRequest.setPriority( requestType.getLocationRequestPriority() );
    }

    /**
     * Reads the installed Play Services package. Above Android 8.1 it uses getLongVersionCode and
     * keeps the low 32 bits, which is the plain versionCode. Any failure, such as the package not
     * being installed, returns -1.
     */
    public static int getDeviceGooglePlayServicesVersion(Context context)
    {
        try
        {
            return (int)(Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1
                    ? context.getPackageManager().getPackageInfo( "com.google.android.gms", 0 ).getLongVersionCode() & 0xffffffffL
                    : context.getPackageManager().getPackageInfo( "com.google.android.gms", 0 ).versionCode );
        }
        catch ( Exception ignore )
        {
            return -1; // Play Services isn't available
        }
    }

    /**
     * Formats as "[speed,bearing]", for example "[12.5,270.0]"; values never received show as
     * their default codes.
     */
    public static  String getFormatedLastKnownSpeedDirectionInfo()
    {
        return "[" + getLastKnownSpeed() + "," + getLastKnownBearing() + "]";
    }

    public static double getLastKnownAltitude()
    {
        return lastKnownAltitude;
    }

    private static double getLastKnownBearing()
    {
        return lastKnownBearing;
    }

    public static double getLastKnownHorizontalAccuracy()
    {
        return lastKnownHorizontalAccuracy;
    }

    public static double getLastKnownLatitude()
    {
        return lastKnownLat;
    }

    /**
     * Builds a Location with an empty provider and only the rounded latitude and longitude set;
     * the time, accuracy and the other fields stay unset.
     */
    public static Location getLastKnownLocation()
    {
        Location result = new Location( "" );
        result.setLatitude( getLastKnownLatitude() );
        result.setLongitude( getLastKnownLongitude() );
        return result;
    }

    public static double getLastKnownLongitude()
    {
        return lastKnownLng;
    }

    private static double getLastKnownSpeed()
    {
        return lastKnownSpeed;
    }

    public static double getLastKnownVerticalAccuracy()
    {
        return lastKnownVerticalAccuracy;
    }

    /**
     * Age in whole seconds. Wall-clock time is preferred. Otherwise the fix's elapsed-realtime
     * nanoseconds are used, so a fix 5,000,000,000 ns old gives 5. A negative result, for example
     * after the clock is set back, returns the error code.
     */
    public static int getLastLocationAge()
    {
        int age;
        if ( lastLocationChangeInDeviceTime > 0 )
        {
            // This is the real time. It drifts when the user switches manually or tzChange

            age = (int)( ( System.currentTimeMillis() - lastLocationChangeInDeviceTime ) / 1000 );
        }
        else
        {
            age = (int)( ( SystemClock.elapsedRealtimeNanos() - lastLocationChange ) / 1000000000);
        }
        return age < 0 ? T_StaticDefaultValues.getDefaultErrorCode() : age;
    }

    public static boolean isConnected()
    {
        return isConnected;
    }

    public static boolean isConnecting()
    {
        return isConnecting;
    }

    /**
     * True once both rounded coordinates differ from the error code, that is, once a fix or a
     * stored location has been loaded.
     */
    public static boolean isLocationAvailable()
    {
        return ( (lastKnownLat != T_StaticDefaultValues.getDefaultErrorCode()) && ( lastKnownLng != T_StaticDefaultValues.getDefaultErrorCode() ) );
    }

    /**
     * In the background without background location permission this reports LOC_BG_RESTRICTED,
     * whatever the last availability report said.
     */
    public static int isLocationUpToDate() {
        return TNAT_SDK_BackgroundCheck.isBackground()
                && !TUUtilityFunctions.checkBackgroundLocationPermissionAvailability( TNAT_INTERNAL_Globals.getContext() ) ?
                LOC_BG_RESTRICTED :
                locationUpToDate;
    }

    /**
     * Every bound is inclusive, and longitude is compared as a plain number, so a box with minLng
     * 170 and maxLng -170 matches no location.
     */
    public static boolean locationInRange(Location location, double minLat, double minLng, double maxLat, double maxLng)
    {
        return (minLat <= location.getLatitude() && location.getLatitude() <= maxLat) && (minLng <= location.getLongitude() && location.getLongitude() <= maxLng);
    }

    /**
     * Decides whether enough time has passed since the last broadcast. With updateTimeInMillis
     * 900000 and a gap of 899500, the one-second tolerance passes because 899500 ≥ 899000. If
     * locationTestDelta is 900, 899500/1000 = 899 is not above 900, so the result is false.
     */
    private  boolean passesLocationDeltaTime( long now, long updateTimeInMillis  )
    {
        boolean result;
        long deltaDateInMillis = now - lastLocationUpdateBroadcast;

        if ( deltaDateInMillis < updateTimeInMillis - 1000 )  // -1 sec as tolerance
            result = false;
        else if ( locationTestDelta > 0 )
            result = deltaDateInMillis / 1000 > locationTestDelta;
        else
            result = true;
        return result;
    }

    /**
     * Rounds half-up to locationDecimalPrecision decimal places; with precision 2, 51.50735
     * becomes 51.51. Any exception returns the value unchanged.
     */
    private double reduceLocationGranularity( double value)
    {
        try
        {
            return BigDecimal.valueOf( value ).setScale( TNAT_INTERNAL_Globals.getConfiguration().locationDecimalPrecision, BigDecimal.ROUND_HALF_UP ).doubleValue();
        }
        catch ( Exception e )
        {
            return  value;
        }
    }

    /**
     * Back to 0, meaning no availability report is known.
     */
    public static void resetLocationUpToDate()
    {
        locationUpToDate = 0;
    }

    /**
     * The action string comes from TUSDKCallbacks and is sent through TUBroadcastManager with no
     * extras; receivers read the static getters instead.
     */
    private static void sendLocationChangeBroadcast(Context context)
    {
        Intent intent = new Intent();
        intent.setAction( TUSDKCallbacks.getLocationChangedAction()  );
        TUBroadcastManager.getInstance( context ).sendBroadcast( intent );
    }

    /**
     * Fields are assigned one at a time. If a key is missing, the fields before it are already
     * overwritten and the later ones keep their old values. lastLocationChangeInDeviceTime is
     * optional, and the Actual coordinates are never restored. Parse errors are only logged.
     */
    public static void setLocationFromString(String json)
    {
        try
        {
            JSONObject obj = new JSONObject( json );
            lastKnownLat = obj.getDouble( "lastKnownLat" );
            lastKnownLng = obj.getDouble( "lastKnownLng" );
            lastKnownSpeed = obj.getDouble( "lastKnownSpeed" );
            lastKnownAltitude = obj.getDouble( "lastKnownAltitude" );
            lastKnownBearing = obj.getDouble( "lastKnownBearing" );
            lastKnownHorizontalAccuracy = obj.getDouble( "lastKnownHorizontalAccuracy" );
            lastKnownVerticalAccuracy = obj.getDouble( "lastKnownVerticalAccuracy" );
            lastLocationChange = obj.getLong( "lastLocationChange" );
            if ( obj.has( "lastLocationChangeInDeviceTime" ) )
                lastLocationChangeInDeviceTime = obj.getLong( "lastLocationChangeInDeviceTime" );
        }
        catch ( JSONException e )
        {
            TNAT_SDK_Logger.w( TAG, "Error retrieving stale location: " + e.getMessage() );
        }
    }

    /**
     * Uses the calling thread's looper, or the SDK main looper when the thread has none. The newer
     * path asks for the last location and its availability asynchronously, then requests
     * continuous updates. The older path reads the last location synchronously and requests
     * updates at most once per registration.
     */
    @SuppressLint( "MissingPermission" )
    private void startLocationUpdates()
    {
        try
        {
            Looper looper = Looper.myLooper();
            if ( looper == null )
                looper = TNAT_SDK_HandlerThread.getMainSDKLooper();

            if ( GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE >= FUSED_LOCATION_PROVIDER_CLIENT )
            {
                if ( fusedLocationProviderClient == null )
                    return;
                // Created once per instance. It posts each task at the front of the SDK handler
                // queue, so the last-location result is handled before tasks already waiting.
                if ( executor == null )
                    executor = new Executor()
                    {
                        @Override
                        public void execute( Runnable command )
                        {
                            try
                            {
                                TNAT_SDK_HandlerThread.postTaskAtFrontOfQueue( command ); // put last location command on first call
                            }
                            catch ( Exception e )
                            {
                                TULog.utilitiesLog( TUBaseLogCode.ERROR.high, "TUGoogleLocationService",
                                        "Error getting last location: " + GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE + ", "
                                                + e.getMessage(), e );
                            }
                        }
                    };
                // get last known location
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener( executor, new OnSuccessListener< Location >()
                {
                    @Override
                    public void onSuccess( Location location )
                    {
                        updateLocation( location );
                    }
                    } );
                // ask whether the current location is fresh
                fusedLocationProviderClient.getLocationAvailability(
                ).addOnSuccessListener( executor, new OnSuccessListener< LocationAvailability >() {
                    @Override
                    public void onSuccess( LocationAvailability locationAvailability )
                    {
                        TUGooglePlayLocationServices.locationUpToDate = !locationAvailability.isLocationAvailable() ? LOC_OLD : LOC_FRESH;
                        TULog.utilitiesLog( TUBaseLogCode.DEBUG.low, TAG, "Location up to date = " + locationUpToDate, null );
                    }
                } );
                // With no looper only the one-shot queries above run and no continuous updates are
                // registered.
                if ( looper != null )
                    fusedLocationProviderClient.requestLocationUpdates( locationRequest, locationCallback, looper );
            }
            else
            {
                // getLastLocation can give null, for example before any fix exists; updateLocation
                // ignores null.
                updateLocation( LocationServices.FusedLocationApi.getLastLocation( googleApiClient ) );
                if ( isConnected && !requestingLocationUpdates )
                {
                    if ( looper != null )
                    {
                        LocationServices.FusedLocationApi.requestLocationUpdates( googleApiClient, locationRequest, locationCallback, looper );
                        requestingLocationUpdates = true;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            TULog.utilitiesLog( TUBaseLogCode.ERROR.high, TAG, ErrorMessageBuilder.appendMessage( e,
                    new StringBuilder( "Error start location updates: " ) ), e );
        }
    }

    /**
     * The steps run under the static lock in a fixed order: drop the fix if stopped, null or mock;
     * store the rounded and checked fields; persist them; then check the range. The range check
     * reads the fields just stored, so it must come after them.
     */
    private void updateLocation(Location location)
    {
        synchronized ( updateLocationObject )
        {
            // Checked before anything else, so fixes arriving while fullStop runs change no state.
            if ( isStoppingDueToInvalidLocation ) // no updates until next start
                return;

            try
            {
                if ( location == null )
                    return;

                int varAPICheck = Build.VERSION.SDK_INT;
                // A mock fix is remembered and resets the counter, and none of its values are
                // stored.
                if ( location.isFromMockProvider() )
                {
                    lastFakeLocation = location;
                    validLocationCounter = 0;
                    return;
                }
                else if ( lastFakeLocation != null && location.distanceTo( lastFakeLocation ) < 500 )
                {
                    if ( validLocationCounter < 5 )
                    {
                        validLocationCounter++;
                        return;
                    }
                    lastFakeLocation = null;
                }

                double horizontalAccuracyDev;
                // Time of processing, not of the fix; only the broadcast timing uses it.
                long locationDate = SystemClock.elapsedRealtime();

                // An out-of-range latitude stores the test-not-performed code in both the rounded
                // and the actual field; longitude below is handled the same way.
                if ( location.getLatitude() >= -90.0d && location.getLatitude() <= 90.0d )
                {
                    lastKnownActualLat = location.getLatitude();
                    // A negative precision turns rounding off and stores the full value.
                    lastKnownLat = TNAT_INTERNAL_Globals.getConfiguration().locationDecimalPrecision >= 0 ? reduceLocationGranularity( lastKnownActualLat ) :
                            lastKnownActualLat;
                }
                else
                    lastKnownLat = lastKnownActualLat = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

                if ( location.getLongitude() >= -180.0d && location.getLongitude() <= 180.0d)
                {
                    lastKnownActualLng = location.getLongitude();
                    lastKnownLng =  TNAT_INTERNAL_Globals.getConfiguration().locationDecimalPrecision >= 0 ? reduceLocationGranularity( lastKnownActualLng ) :
                            lastKnownActualLng;
                }
                else
                    lastKnownLng = lastKnownActualLng = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

                if ( location.hasAltitude() )
                    lastKnownAltitude = location.getAltitude();
                else
                    lastKnownAltitude = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

                if ( location.hasSpeed() )
                    lastKnownSpeed = Double.isNaN( lastKnownSpeed = location.getSpeed() ) ? T_StaticDefaultValues.getDefaultErrorCode() : lastKnownSpeed;
                else
                    lastKnownSpeed = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

                if ( location.hasBearing() )
                    lastKnownBearing = Double.isNaN( lastKnownBearing = location.getBearing() ) ? T_StaticDefaultValues.getDefaultErrorCode() : lastKnownBearing;
                else
                    lastKnownBearing = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

                // Missing accuracy gives the test-not-performed code, and a negative or NaN value
                // gives the error code, since NaN fails the ≥ 0 test. Otherwise, when rounding is
                // active and both coordinates are valid, the rounding offset is added: 10 m
                // accuracy with a 300 m shift reports 310 m.
                if ( !location.hasAccuracy() )
                    lastKnownHorizontalAccuracy = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                else if ( !( (lastKnownHorizontalAccuracy = location.getAccuracy() ) >= 0.0d ) )
                    lastKnownHorizontalAccuracy = T_StaticDefaultValues.getDefaultErrorCode();
                else if ( TNAT_INTERNAL_Globals.getConfiguration().locationDecimalPrecision >= 0 && lastKnownHorizontalAccuracy >= 0.0d &&
                        isLocationAvailable() && lastKnownLat != T_StaticDefaultValues.getDefaultTestNotPerformedCode() && lastKnownLng != T_StaticDefaultValues.getDefaultTestNotPerformedCode() )
                {
                    // rounding moves the reported location, so the rounding distance is added to the accuracy

                    Location realLocation = new Location( "Actual Loc" );
                    realLocation.setLatitude( lastKnownActualLat );
                    realLocation.setLongitude( lastKnownActualLng );

                    Location roundedLocation = new Location( "Rounded Loc" );
                    roundedLocation.setLatitude( lastKnownLat );
                    roundedLocation.setLongitude( lastKnownLng );

                    horizontalAccuracyDev = realLocation.distanceTo( roundedLocation );
                    lastKnownHorizontalAccuracy += horizontalAccuracyDev;
                }

                // Vertical accuracy exists only above API 25. Zero or NaN becomes the error code.
                // When it is unavailable the previous value stays.
                if ( varAPICheck > Build.VERSION_CODES.N_MR1 && location.hasVerticalAccuracy() )
                {
                    lastKnownVerticalAccuracy = location.getVerticalAccuracyMeters();
                    lastKnownVerticalAccuracy = lastKnownVerticalAccuracy == 0.0d || Double.isNaN( lastKnownVerticalAccuracy ) ? T_StaticDefaultValues.getDefaultErrorCode() : lastKnownVerticalAccuracy;
                }

                // The fix's own elapsed time, while the device time below is the time of
                // processing.
                lastLocationChange = location.getElapsedRealtimeNanos();
                lastLocationChangeInDeviceTime = System.currentTimeMillis();

                // Persists the new values; useStaleLocation later restores a stored location
                // through setLocationFromString.
                TNAT_SDK_LocationConfiguration.setLastKnownLocation( lastKnownLat, lastKnownLng, lastKnownAltitude, lastKnownSpeed, lastKnownBearing, lastKnownHorizontalAccuracy,
                        lastKnownVerticalAccuracy, lastLocationChange, lastLocationChangeInDeviceTime );
                // The fix just stored is checked against the configured collection filter. Out of
                // range stops the whole SDK, in range may send a broadcast.
                if ( TUUtilityFunctions.isCurrentLocationInRange( TNAT_INTERNAL_Globals.getConfiguration().collectionLocationFilter, false ) )
                {
                    // Example: with the active interval of 900000 ms, broadcasts are at least
                    // about 15 minutes apart however often fixes arrive.
                    long updateTimeInMillis = runTestsOnPassiveLocationUpdate ? updateTimePassive : updateTimeActive;

                    // the first update only starts the broadcast timer
                    if ( lastLocationUpdateBroadcast == 0 )
                        lastLocationUpdateBroadcast = locationDate;
                    else if ( passesLocationDeltaTime( locationDate, updateTimeInMillis ) )
                    {
                        // The timer restarts only when a broadcast is actually sent.
                        lastLocationUpdateBroadcast = locationDate;
                        sendLocationChangeBroadcast( context );
                    }
                }
                else
                {
                    TNAT_SDK_Logger.i( TAG, "STOP - Location NOT IN RANGE" );
                    // Set before fullStop so fixes that arrive during the stop are dropped at the
                    // top of this method.
                    isStoppingDueToInvalidLocation = true;
                    TNAT_SDK_Helper.fullStop( false, true );
                }
            }
            catch ( Exception e )
            {
                TULog.utilitiesLog( TUBaseLogCode.WARNING.high, TAG, "Error during updating location: " + e.getMessage(), e );
            }
        }
    }

    /**
     * Marks the location as background-restricted and loads the stored fix; with nothing stored
     * the fields keep their current values.
     */
    public static void useStaleLocation()
    {
        locationUpToDate = LOC_BG_RESTRICTED;
        String staleDate = TNAT_SDK_LocationConfiguration.getLastKnownLocation();
        if (staleDate != null)
        {
            setLocationFromString(staleDate);
        }
    }

    public static boolean validLocation(Location location)
    {
        return validLatitudeAndLongitude( location.getLatitude(), location.getLongitude() );
    }
    /**
     * Inclusive bounds: (90, 180) is valid, while (90.0001, 0) is not.
     */
    public static boolean validLatitudeAndLongitude(double lat, double lon)
    {
        return (-90.0d <= lat && lat <= 90.0d)
                && (-180.0d <= lon && lon <= 180.0d);
    }

    /**
     * Stops any earlier registration first, so the same callback is not registered twice, then
     * stores the settings. Without location permission it loads the stale location and builds no
     * client. Otherwise the newer path starts at once, and the older path connects, letting
     * onConnected start updates, or starts directly if already connected.
     */
    public void connectToLocationServicesAndStart( Context context, long minUpdateDistance, long minActiveUpdateTimeMillis, long minPassiveUpdateTimeMillis,
                                                   TULocationRequestType requestType, boolean runTestsOnPassiveLocationUpdate, int locationTestDelta)
    {
        isConnecting = true;
        // Clearing this lets updateLocation accept fixes again after an out-of-range stop.
        isStoppingDueToInvalidLocation = false;
        try
        {
            this.context = context;
            if ( fusedLocationProviderClient != null || googleApiClient != null )
                stopLocationUpdates();
            updateTimePassive = minPassiveUpdateTimeMillis;
            updateTimeActive = minActiveUpdateTimeMillis;
            updateDistance = minUpdateDistance;
            this.requestType = requestType;
            this.runTestsOnPassiveLocationUpdate = runTestsOnPassiveLocationUpdate;
            this.locationTestDelta = locationTestDelta;
            if ( !TUUtilityFunctions.checkLocationPermissionAvailability( context ) )
            {
                TULog.utilitiesLog( TUBaseLogCode.INFO.high, TAG, "No Location permissions enabled.", null );
                useStaleLocation();
                return;
            }
            buildApiClient();

            if ( GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE >= FUSED_LOCATION_PROVIDER_CLIENT )
                startLocationUpdates();
            else if ( !isConnected() && googleApiClient != null )
                googleApiClient.connect();
            else if ( googleApiClient != null )
                startLocationUpdates();
        }
        catch ( Exception e )
        {
            TULog.utilitiesLog( TUBaseLogCode.ERROR.low, TAG, "Failed connect to Google Play Services", e );
        }
    }

    public  long getMinDistance()
    {
        return updateDistance;
    }

    // GoogleApiClient.ConnectionCallbacks
    @Override
    @Deprecated
    public void onConnected(Bundle connectionHint)
    {
        // Reached only on the older path. It marks the client connected, tells listeners through a
        // broadcast, then starts updates; it does nothing if the client has already been dropped.
        try
        {
            if (googleApiClient == null) return;
            isConnecting = false;
            isConnected = true;
            // tell running activities we are connected
            Intent i = new Intent();
            i.setAction( TUSDKCallbacks.getLocationServiceConnected()  );
            TUBroadcastManager.getInstance( context ).sendBroadcast( i );
            startLocationUpdates();
        }
        catch ( Exception e )
        {
            TULog.utilitiesLog( TUBaseLogCode.WARNING.high, TAG,
                    ErrorMessageBuilder.appendMessage( e, new StringBuilder( "Error in GooglePlay onConnected: " ) ), e );
        }
    }

    // GoogleApiClient.OnConnectionFailedListener
    @Override
    @Deprecated
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // Resets the coordinates and other fix fields to the error code, so isLocationAvailable
        // turns false. A resolution screen can start only when the stored context is an Activity;
        // request code 9000 identifies its result.
        TULog.utilitiesLog( TUBaseLogCode.INFO.high, TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode(), null );
        isConnecting = false;
        lastKnownLat = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownLng = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownAltitude = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownHorizontalAccuracy = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownSpeed = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownBearing = T_StaticDefaultValues.getDefaultErrorCode();
        if ( connectionResult.hasResolution() )
        {
            try
            {
                // Start an Activity that tries to resolve the error
                if ( context instanceof Activity )
                {
                    TULog.utilitiesLog( TUBaseLogCode.INFO.high, TAG, "Failed but starting resolution", null);
                    Activity activity = (Activity) context;
                    if ( connectionResult.hasResolution() )
                    {
                        PendingIntent pendingIntent = connectionResult.getResolution();
                        Objects.requireNonNull( pendingIntent, "null reference" );
                        final int RESOLVE_CONNECTION_REQUEST_CODE = 9000;
                        activity.startIntentSenderForResult( pendingIntent.getIntentSender(),
                                RESOLVE_CONNECTION_REQUEST_CODE, null, 0, 0, 0 );
                    }
                }
                else
                    TULog.utilitiesLog( TUBaseLogCode.INFO.high, TAG, "Failed and not starting resolution", null);
            }
            catch ( Exception e )
            {
                TULog.utilitiesLog( TUBaseLogCode.INFO.high, TAG, "Failed and error trying to find resolution:", e );
            }
        }
        else
            TULog.utilitiesLog( TUBaseLogCode.INFO.high, TAG, "Failed and no resolution.", null);
    }

    // GoogleApiClient.ConnectionCallbacks
    @Override
    @Deprecated
    public void onConnectionSuspended(int i)
    {
        // Marks the client disconnected and reconnects at once; onConnected will run again after a
        // successful reconnect.
        isConnected = false;
        if ( googleApiClient != null )
            googleApiClient.connect();
    }
    /**
     * On the newer path it removes the callback and keeps the client for reuse. On the older path
     * it acts only while connected and requesting: it removes the callback, disconnects and drops
     * the client, so buildApiClient builds a new one. Unless something throws, isConnected ends
     * false.
     */
    public void stopLocationUpdates()
    {
        try
        {
            if ( GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE >= FUSED_LOCATION_PROVIDER_CLIENT )
            {
                if ( fusedLocationProviderClient != null )
                    fusedLocationProviderClient.removeLocationUpdates( locationCallback );
            }
            else if ( isConnected && requestingLocationUpdates )
            {
                LocationServices.FusedLocationApi.removeLocationUpdates( googleApiClient, locationCallback );
                googleApiClient.disconnect();
                googleApiClient = null;
                requestingLocationUpdates = false;
            }
            isConnected = false;
        }
        catch ( Exception e )
        {
            TULog.utilitiesLog( TUBaseLogCode.WARNING.high, TAG, ErrorMessageBuilder.appendMessage( e, new StringBuilder( "Error remove location updates: " ) ), e );
        }
    }
}
