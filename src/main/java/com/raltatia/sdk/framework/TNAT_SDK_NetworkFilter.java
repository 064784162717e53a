package com.raltatia.sdk.framework;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Random;

class TNAT_SDK_NetworkFilter {

    private static String TAG = "TNAT_SDK_NetworkFilter";

    public TNAT_SDK_NetworkFilter() {}

    // Get time of last connection based QoS test
    public static long getLastConnectionQOSTimeInSeconds(Context context) {
        // Return last test time for connection based QoS test
        return TUConfiguration.getLongForPreferenceKey(context, "last_qostest_conn");
    }

    // Get time of last SCI insert
    public static long getLastSCIInsert(Context context) {
        // Return last SCI insert time
        return TUConfiguration.getLongForPreferenceKey(context, "last_sci_insert_time");
    }

    // Get time of last server response test
    public static long getLastServerResponseTestTimeInSeconds(Context context) {
        long lastServerResponseTestTime = 0;
        // Get last test time value from shared preference
        String lastServerResponseTestTimeString = TUConfiguration.getValueFromPreferenceKey(context, "TTQoS: LAST_SERVER_RESPONSE_TEST_TIME");
        if(lastServerResponseTestTimeString!= null) {
            try {
                // A malformed stored value leaves the result at 0. Callers that subtract it from
                // the current time then see a very large gap.
                lastServerResponseTestTime = Long.parseLong(lastServerResponseTestTimeString);
            } catch (Exception ex){
                // If something bad happened, will return zero which will trigger test.
                TNAT_SDK_Logger.e(TNAT_SDK_NetworkFilter.TAG, "Error retrieving last SR test time: " + lastServerResponseTestTimeString, ex);
            }
        }

        return lastServerResponseTestTime;
    }

    // Get time of last throughput test
    public static long getLastThroughputTestTimeInSeconds(Context context, String preferenceKey) {
        long lastThroughputTestTime = TUConfiguration.getLongForPreferenceKey(context, preferenceKey);

        // Fall back to the shared throughput test time and store it under the given key
        if(lastThroughputTestTime == 0){
            String lastThroughputTestTimeString = TUConfiguration.getValueFromPreferenceKey(context, "TTQoS: LAST_THROUGHPUT_TEST_TIME");
            if(lastThroughputTestTimeString != null) {
                // Unlike the server response reader, a non-numeric shared value is not caught
                // here, and the NumberFormatException reaches the caller.
                lastThroughputTestTime = Long.parseLong(lastThroughputTestTimeString);
                // The shared value is copied into the per-network key, so later reads find a
                // non-zero value and skip this fallback. The fallback is only consulted while the
                // key reads 0.
                TUConfiguration.setLongForPreferenceKey(context, preferenceKey, lastThroughputTestTime);
            }
        }

        return lastThroughputTestTime;
    }

    // Get time of last connection based video test
    public static long getLastVideoTestConnectionTimeInSeconds(Context context) {
        // Return last time for connection based video test
        return TUConfiguration.getLongForPreferenceKey(context, "last_vtest_c_time");
    }

    public static long getLastVideoTestTimeInSeconds(Context context, String videoConnectionKey) {
        // Get last test time value from shared preference
        return TUConfiguration.getLongForPreferenceKey(context, videoConnectionKey);
    }

    //Retrieve the time difference in seconds between the last SR Test being run according to the SR delta and the current time
    public static long getTimeSinceLastSRTest(Context context, long currentTimeSeconds){
        String lastSRTestKey ="";

        if(TUUtilityFunctions.isWifiConnectionType(TNAT_INTERNAL_Globals.getLastConnType()))
        {
            lastSRTestKey = "last_sr_test_1";
        }
        else if(TUUtilityFunctions.isMobileConnectionType(TNAT_INTERNAL_Globals.getLastConnType()))
        {
            lastSRTestKey = "last_sr_test_2";
        }
        //If we are not on WIFI or Mobile then we are neither connected. Return default error code
        else{
            // The error code is returned for any connection that is neither WiFi nor mobile.
            return T_StaticDefaultValues.getDefaultErrorCode();
        }

        // This reads the per-network key through the two-argument overload, not the shared
        // preference string.
        long lastSRTime = getLastServerResponseTestTimeInSeconds(context, lastSRTestKey);

        // Zero means no time was recorded for this network, which is reported as the error code
        // rather than a huge difference.
        if(lastSRTime != 0) {
            return currentTimeSeconds - lastSRTime;
        }

        return T_StaticDefaultValues.getDefaultErrorCode();
    }

    //Retrieve the time difference in seconds between the last TP Test being run according to the TP delta and the current time
    public static long getTimeSinceLastTPTest(Context context, long currentTimeSeconds){
        String lastTPTestKey ="";

        if(TUUtilityFunctions.isWifiConnectionType(TNAT_INTERNAL_Globals.getLastConnType()))
        {
            lastTPTestKey = "last_qos_test_1";
        }
        else if(TUUtilityFunctions.isMobileConnectionType(TNAT_INTERNAL_Globals.getLastConnType()))
        {
            lastTPTestKey = "last_qos_test_2";
        }
        //If we are not on WIFI or Mobile then we are neither connected. Return default error code
        else{
            // As in the server response variant, a connection that is neither WiFi nor mobile
            // yields the error code.
            return T_StaticDefaultValues.getDefaultErrorCode();
        }

        long lastTPTime = getLastThroughputTestTimeInSeconds(context, lastTPTestKey);

        if(lastTPTime != 0) {
            return currentTimeSeconds - lastTPTime;
        }

        return T_StaticDefaultValues.getDefaultErrorCode();
    }

    // Check that the currently connected network type is within the filter
    public static boolean isCurrentNetworkTypeAllowed(ArrayList<Integer> networkTypeFilter, TUConnectivityState connectivityState, TUConnectionTechnology connectionTechnology){
        // If an empty filter list is given, this means it accepts all.
        if(networkTypeFilter.size() == 0) {
            return true;
        }

        // Create variable for current network type and default with Unknown
        NetworkTypeFilterEnum currentNetworkTypeAsFilterEnum = NetworkTypeFilterEnum.UNKNOWN;

        // Ethernet is grouped with WiFi, so a filter containing the WIFI index also admits
        // Ethernet.
        if(TUUtilityFunctions.isWifiConnectionType(connectivityState) || connectivityState == TUConnectivityState.ETHERNET) {
            // If current connection state is WIFI of some sort, set current network type to WIFI
            currentNetworkTypeAsFilterEnum = NetworkTypeFilterEnum.WIFI;
        }
        else if (TUUtilityFunctions.isMobileConnectionType(connectivityState)) {
            // If current connection state is MOBILE of some sort, use the technology to determine what it is
            switch (TUEnums.NETWORK_CLASS.getNetworkClassFromTechnology(connectionTechnology)) {
                case CDMA:
                    currentNetworkTypeAsFilterEnum = NetworkTypeFilterEnum.CDMA;
                    break;
                case _2G:
                    currentNetworkTypeAsFilterEnum = NetworkTypeFilterEnum.GSM;
                    break;
                case _3G:
                    currentNetworkTypeAsFilterEnum = NetworkTypeFilterEnum.WCDMA;
                    break;
                case _4G:
                    currentNetworkTypeAsFilterEnum = NetworkTypeFilterEnum.LTE;

                    // Check if NR is connected in NSA mode
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1
                            && TUConnectionInformation.getServiceStateData(TNAT_INTERNAL_Globals.getContext()).isNrStateConnected()) {
                        currentNetworkTypeAsFilterEnum = NetworkTypeFilterEnum.NR_NSA;
                    }

                    break;

                case TD_SCDMA:
                    currentNetworkTypeAsFilterEnum = NetworkTypeFilterEnum.TDSCDMA;
                    break;

                case _5G:
                    // Only FIVEG_LTE and FIVEG_UNKNOWN are treated as non-standalone 5G. Every
                    // other technology in the 5G class counts as standalone.
                    currentNetworkTypeAsFilterEnum = (((connectionTechnology == TUConnectionTechnology.FIVEG_LTE || connectionTechnology == TUConnectionTechnology.FIVEG_UNKNOWN))) ? NetworkTypeFilterEnum.NR_NSA : NetworkTypeFilterEnum.NR_SA;
                    break;

                default:
                    break;
            }
        }

        // Iterate through filter list and see if the network type is in the list. If it is, report network type supported
        for(int filterIntCode : networkTypeFilter) {
            // The filter holds raw enum indices. UNKNOWN (-1) matches only if the list contains
            // -1, so a network that cannot be classified is rejected by any non-empty filter that
            // lacks -1.
            if(filterIntCode == currentNetworkTypeAsFilterEnum.index) {
                return true;
            }
        }
        return false;

    }

    // Check that the currently connected service provider is within the filter
    public static boolean isCurrentServiceProviderInList(ArrayList<String> filterCountryValues,
                                                  ArrayList<String> filterMCCMNCValues,
                                                  ArrayList<String> filterSSIDValues) {
        try {
            TUConnectivityState lastConnType = TNAT_INTERNAL_Globals.getLastConnType();

            // Get the String to check for a valid country
            // Only potentially works on mobile
            if (TUUtilityFunctions.isWifiConnectionType(lastConnType)) {
                // If this is a wifi connection
                if (filterSSIDValues == null || filterSSIDValues.isEmpty()) {
                    // There are no filters so test should run
                    return true;
                }

                // Get the current SSID and test for filter list
                String ssid = TNAT_INTERNAL_Globals.getLastConnSSID().toLowerCase();
                return passesFilter(filterSSIDValues,ssid);
            } else if (TUUtilityFunctions.isMobileConnectionType(lastConnType)) {
                // If this is a mobile connection, do checks for MCCMNC and MCC country
                boolean hasCountryFilter = !filterCountryValues.isEmpty();
                boolean hasMCCMNCFilter = !filterMCCMNCValues.isEmpty();

                // When both filters are set, passing either one is enough (OR, not AND).
                if (hasCountryFilter && hasMCCMNCFilter) {
                    // mcc and mccmnc filters
                    // Get the mccmnc and mcc
                    String mccmnc = TNAT_INTERNAL_Globals.getLastConnMCCMNC();
                    // The MCC is the text before the first '|'. If there is no '|', the whole
                    // MCCMNC string is compared as the country.
                    String mcc = mccmnc.split("\\|")[0];
                    // Check if filter to see if should run tests
                    return passesFilter(filterCountryValues, mcc) || passesFilter(filterMCCMNCValues, mccmnc);
                } else if (!hasCountryFilter && hasMCCMNCFilter){
                    // mccmnc filters
                    // Get mccmnc
                    String mccmnc = TNAT_INTERNAL_Globals.getLastConnMCCMNC();
                    // Check if filter to see if should run tests
                    return passesFilter(filterMCCMNCValues, mccmnc);
                } else if (hasCountryFilter) {
                    // mcc filters
                    // Get mcc
                    String mccmnc = TNAT_INTERNAL_Globals.getLastConnMCCMNC();
                    String mcc = mccmnc.split("\\|")[0];
                    // Check if filter to see if should run tests
                    return passesFilter(filterCountryValues, mcc);
                } else {
                    // No filters so test should run
                    return true;
                }
            } else if (TUConnectivityState.ETHERNET == lastConnType) {
                return true;
            }

        } catch (Exception ex) {
            TNAT_SDK_Logger.e(TAG,"Error during network ssid/mccmnc filtering.",ex);
            // Any failure while filtering blocks the test rather than allowing it.
            return false;
        }

        // Any connection type that is not WiFi, mobile or Ethernet is rejected.
        return false;
    }

    //Function to be passed if a delta test should run
    public static boolean networkTestDeltaFilter(Context context, long currentTimeSeconds, TU_DELTA_ENUM deltaTest) {
        switch (deltaTest) {
            case QOS_CONNECTION_DELTA:
                return shouldRunQOSOnConnectionChange(context, currentTimeSeconds);
            case SR_DELTA:
                return shouldRunResponseTest(context, currentTimeSeconds);
            case TP_DELTA:
                return shouldRunThroughputTest(context, currentTimeSeconds);
            case VIDEO_DELTA:
                return shouldRunVideoTest(context, currentTimeSeconds);
            case VIDEO_CONNECTION_DELTA:
                return shouldRunVideoOnConnectionChange(context, currentTimeSeconds);
            // Types without a handler here, such as PASSIVE_DELTA, never pass this filter.
            default:
                return false;
        }

    }

    // Check if item is in filter list
    private static boolean passesFilter(ArrayList<String> filterValues, String rawValue) {
        return filterValues.contains(rawValue);
    }

    // Should perform the Test action or not given location delta settings
    public static boolean passesServerResponseTestLocationDelta(Context context) {
        int currentLocationDelta = 1;
        // Get current location delta value
        if(TNAT_SDK_BackgroundCheck.getAppState() == TUEnums.APP_STATE.FOREGROUND.getValue()) {
            currentLocationDelta = TNAT_INTERNAL_Globals.getConfiguration().foregroundLocationServerResponseTestDelta;
        } else {
            currentLocationDelta = TNAT_INTERNAL_Globals.getConfiguration().locationServerResponseTestDelta;
        }

        // If running every time, return true
        if(currentLocationDelta == 1) {
            // A delta of 1 skips the stored counter entirely, so the counter is neither read nor
            // written.
            return true;
        }

        // Test against location event delta
        // Get the last location counter value
        int currentCounterValue = TNAT_INTERNAL_Preference.getLastLocationServerResponseTestCounter(context);
        currentCounterValue++;

        // Example with delta 3: the first two calls store 1 and 2 and return false, and the third
        // call reaches 3, resets to 0 and returns true. A delta of 0 or less passes on every call
        // and keeps the counter at 0.
        if(currentCounterValue >= currentLocationDelta) {
            // Set counter to zero and report should perform test
            TNAT_INTERNAL_Preference.setLastLocationServerResponseTestCounter(context, 0);
            return true;
        } else {
            // Increase counter value and report should not perform test
            TNAT_INTERNAL_Preference.setLastLocationServerResponseTestCounter(context, currentCounterValue);
            return false;
        }
    }

    // Should perform the Test action or not given location delta settings
    public static boolean passesThroughputLocationDelta(Context context) {
        int currentLocationDelta = 1;
        // Get current location delta value
        if(TNAT_SDK_BackgroundCheck.getAppState() == TUEnums.APP_STATE.FOREGROUND.getValue()) {
            currentLocationDelta = TNAT_INTERNAL_Globals.getConfiguration().foregroundLocationThroughputTestDelta;
        } else {
            currentLocationDelta = TNAT_INTERNAL_Globals.getConfiguration().locationThroughputTestDelta;
        }

        // If running every time, return true
        if(currentLocationDelta == 1) {
            return true;
        }

        // Test against location event delta
        // Get the last location counter value
        int currentCounterValue = TNAT_INTERNAL_Preference.getLastLocationThroughputTestCounter(context);
        currentCounterValue++;

        // This uses the same counting rule as the server response counter. Example with delta 3:
        // the test runs on every third location event.
        if(currentCounterValue >= currentLocationDelta) {
            // Set counter to zero and report should perform test
            TNAT_INTERNAL_Preference.setLastLocationThroughputTestCounter(context, 0);
            return true;
        } else {
            // Increase counter value and report should not perform test
            TNAT_INTERNAL_Preference.setLastLocationThroughputTestCounter(context, currentCounterValue);
            return false;
        }
    }

    /**
     * deltaInSeconds must be zero or more, because nextInt needs a bound of at least 1 and throws
     * IllegalArgumentException otherwise. A delta of 0 stores the rounded current time.
     */
    private static void randomizeFirstVideoTestStart(Context context, String testName, int deltaInSeconds) {
        long now = System.currentTimeMillis();
        // The generator is seeded from the current milliseconds, so two calls in the same
        // millisecond draw the same value.
        Random deterministicRandom = new Random(now);

        // The stored "last test" time is placed at a random point in the past delta window, so the
        // first test falls due somewhere within the next deltaInSeconds seconds rather than at
        // once. Example: delta 3600 and a random draw of 1200 give start = now - 2400, so the test
        // becomes due 1200 seconds later. The result lies between now - delta and now, inclusive.
        long start = TUUtilityFunctions.getCurrentTimeSecondsRounded(now) - deltaInSeconds + deterministicRandom.nextInt(deltaInSeconds + 1);
        TUConfiguration.setLongForPreferenceKey(context, testName, start);
    }

    // Depending on the test type returns the time of the last test or 0 if not possible
    public static long returnLastTestTime(Context context, TU_DELTA_ENUM testEnum) {
        // TP_DELTA, VIDEO_DELTA and any other unlisted type fall through and return 0.
        long lastTestTime = 0;
        // Depending on test type, get the relevant last test time.
        switch(testEnum) {
            case QOS_CONNECTION_DELTA:
                // Get last connection based QoS test time
                lastTestTime = getLastConnectionQOSTimeInSeconds(context);
                break;
            case SR_DELTA:
                // Get last server response test time
                lastTestTime = getLastServerResponseTestTimeInSeconds(context);
                break;
            case VIDEO_CONNECTION_DELTA:
                // Get last connection based video test time
                lastTestTime = getLastVideoTestConnectionTimeInSeconds(context);
                break;
            case PASSIVE_DELTA:
                // Get last passive test value
                lastTestTime = TNAT_INTERNAL_Preference.getLastPassiveTestCounter(context);
                break;
        }
        return lastTestTime;
    }

    public static void setFirstRandomVideoStartTime(Context context, int cellularDelta, int wifiDelta) {
        long lastCellVideoTestTime = getLastVideoTestTimeInSeconds(context, "last_vtest_cell");
        long lastWifiVideoTestTime = getLastVideoTestTimeInSeconds(context, "last_vtest_wifi");

        // This only acts when at least one per-network time is still unset. In that case both the
        // cell and the wifi keys are overwritten, including one that already held a value.
        if(lastCellVideoTestTime == 0 || lastWifiVideoTestTime == 0) {
            long lastVideoTestTime = getLastVideoTestTimeInSeconds(context, "last_vtest_time");
            // A zero shared time means no video test has ever been recorded, so a randomized start
            // is seeded instead of copying a time.
            if(lastVideoTestTime == 0) {
                // Set the last test time based on current time, minus starting delta, plus random number. This will mean that test run within desired threshold
                randomizeFirstVideoTestStart(context, "last_vtest_cell", cellularDelta);
                randomizeFirstVideoTestStart(context, "last_vtest_wifi", wifiDelta);
            } else {
                // Copy the shared last video test time to all network types
                setLastVideoTestTimeInSeconds(context, lastVideoTestTime, "last_vtest_cell");
                setLastVideoTestTimeInSeconds(context, lastVideoTestTime, "last_vtest_wifi");
            }
        }
    }

    // Set time of last connection based QoS test
    public static void setLastConnectionQOSTimeInSeconds(Context context, long connTestTime) {
        // Set last test time for connection based QoS test
        TUConfiguration.setLongForPreferenceKey(context, "last_qostest_conn", connTestTime);
    }

    // Set time of last Passive test
    public static boolean setLastPassiveTestTime(Context context, long connTestTime) {
        // The boolean result from the preference setter is passed through unchanged.
        return TNAT_INTERNAL_Preference.setLastPassiveTestTime(context, connTestTime);
    }

    // Set time of last SCI insert
    public static void setLastSCIInsert(Context context, long SCIInsertTime) {
        // Set last SCI insert time
        TUConfiguration.setLongForPreferenceKey(context, "last_sci_insert_time", SCIInsertTime);
    }

    // Set time of last connection based video test
    public static void setLastVideoTestConnectionTimeInSeconds(Context context, long connTestTime) {
        // Set last time for connection based video test
        TUConfiguration.setLongForPreferenceKey(context, "last_vtest_c_time", connTestTime);
    }

    // Set time of last scheduled video test
    public static void setLastVideoTestTimeInSeconds(Context context, long videoTestTime, String videoConnectionKey) {
        // Set last time for scheduled video test
        TUConfiguration.setLongForPreferenceKey(context, videoConnectionKey, videoTestTime);
    }


    // If allowed serves check against connection delta to see if SCI should be inserted
    public static boolean shouldInsertSecondaryCellInfo(Context context, long currentEpochTime) {

        long secondaryCellTimeDelta = TNAT_INTERNAL_Globals.getConfiguration().secondaryCellTimeDelta;
        long lastSCITime = TNAT_SDK_NetworkFilter.getLastSCIInsert(context);
        // If time from last SCI is more than vendor delta - return true.
        return (currentEpochTime - lastSCITime) >= secondaryCellTimeDelta;
    }

    // If allowed server checks against Passive test delta to see if should perform passive test
    public static boolean shouldRunPassiveTest(Context context, long currentEpochTimeSeconds) {
        // Get current time in seconds currently
        long currentTime = currentEpochTimeSeconds;

        // Get the last test time
        long lastPassiveTestTime = returnLastTestTime(context, TU_DELTA_ENUM.PASSIVE_DELTA);

        long minimumPassiveTestDelta;
        // Depending on app state, get the relevant delta
        if(TNAT_SDK_BackgroundCheck.getAppState() == TUEnums.APP_STATE.FOREGROUND.getValue()) {
            // Foreground
            minimumPassiveTestDelta = TNAT_INTERNAL_Globals.getConfiguration().foregroundMinPassiveTestDelta;
        } else {
            // Background
            minimumPassiveTestDelta = TNAT_INTERNAL_Globals.getConfiguration().minPassiveTestDelta;
        }

        // A last time of 0 makes the gap equal to the current epoch time, so a first passive test
        // passes any realistic delta.
        return (currentTime - lastPassiveTestTime) >= minimumPassiveTestDelta;
    }

    // Check connection change state and trigger QoS test if the conditions are met
    private static boolean shouldRunQOSOnConnectionChange(Context context, long currentEpochTime) {

        // Get the last test time for connection based tests
        long lastQoSTestConnectionTime = returnLastTestTime(context, TU_DELTA_ENUM.QOS_CONNECTION_DELTA);
        long minimumQoSTestConnectionDelta;

        if(TNAT_SDK_BackgroundCheck.getAppState() == TUEnums.APP_STATE.FOREGROUND.getValue()) {
            minimumQoSTestConnectionDelta = TNAT_INTERNAL_Globals.getConfiguration().foregroundConnectivityQoSTestDelta;
        }
        else{
            minimumQoSTestConnectionDelta = TNAT_INTERNAL_Globals.getConfiguration().connectivityQoSTestDelta;
        }

        // If time since last tests is larger than delta between tests - run the test
        return (currentEpochTime - lastQoSTestConnectionTime) >= minimumQoSTestConnectionDelta;
    }

    // Check network type to see if a responseTest should be performed at this time
    private static boolean shouldRunResponseTest(Context context, long currentEpochTime) {
        // Get current time in seconds
        long currentTime = currentEpochTime;

        long lastResponseTestTime = returnLastTestTime(context, TU_DELTA_ENUM.SR_DELTA);
        long minimumResponseTestDelta;

        if(TNAT_SDK_BackgroundCheck.getAppState() == TUEnums.APP_STATE.FOREGROUND.getValue()) {
            minimumResponseTestDelta = TNAT_INTERNAL_Globals.getConfiguration().foregroundMinResponseTestDelta;
        }
        else{
            minimumResponseTestDelta = TNAT_INTERNAL_Globals.getConfiguration().minResponseTestDelta;
        }

        // If time since test bigger than delta, test should run
        return (currentTime - lastResponseTestTime) >= minimumResponseTestDelta;
    }

    //Using logic to decide whether the dynamic test schedule tells us to run a SR test to confirm whether one should run
    public static boolean shouldRunServerResponseTest(TTQoSDynamicTestContainer ttQoSDynamicTestContainer, Context context, long currentTimeSeconds) {
        // The checks short-circuit left to right. If the time delta fails, the network, provider
        // and location checks are never evaluated.
        return networkTestDeltaFilter(context, currentTimeSeconds, TU_DELTA_ENUM.SR_DELTA) &&
                isCurrentNetworkTypeAllowed(ttQoSDynamicTestContainer.getNetworkTypeFilter(), TNAT_INTERNAL_Globals.getLastConnType(), TNAT_INTERNAL_Globals.getLastConnTech()) &&
                isCurrentServiceProviderInList(ttQoSDynamicTestContainer.getMccCountryTestFilter(), ttQoSDynamicTestContainer.getMccmncTestFilter(), ttQoSDynamicTestContainer.getSsidTestFilter()) &&
                TUUtilityFunctions.isCurrentLocationInRange(ttQoSDynamicTestContainer.getLocationFilter(), true);
    }

    // Check the last test time and test status as well as the current network type, if this is allowed should perform a throughput test
    private static boolean shouldRunThroughputTest(Context context, long currentEpochTime) {

        long minimumTestDelta;
        // Check connection type and what is the relevant delta
        String lastTPTestConnectionIdent = "";

        // The throughput delta and key both depend on the network. WiFi uses key suffix 1 and
        // mobile uses suffix 2, matching getTimeSinceLastTPTest.
        if(TUUtilityFunctions.isWifiConnectionType(TNAT_INTERNAL_Globals.getLastConnType())) {
            if(TNAT_SDK_BackgroundCheck.getAppState() == TUEnums.APP_STATE.FOREGROUND.getValue()) {
                minimumTestDelta = TNAT_INTERNAL_Globals.getConfiguration().foregroundMinWiFiThroughputTestDelta;
            } else {
                minimumTestDelta = TNAT_INTERNAL_Globals.getConfiguration().minWiFiThroughputTestDelta;
            }
            lastTPTestConnectionIdent = "last_qos_test_1";
        }
        else if (TUUtilityFunctions.isMobileConnectionType(TNAT_INTERNAL_Globals.getLastConnType())){
            if(TNAT_SDK_BackgroundCheck.getAppState() == TUEnums.APP_STATE.FOREGROUND.getValue()) {
                minimumTestDelta = TNAT_INTERNAL_Globals.getConfiguration().foregroundMinCellularThroughputTestDelta;
            } else {
                minimumTestDelta = TNAT_INTERNAL_Globals.getConfiguration().minCellularThroughputTestDelta;
            }
            lastTPTestConnectionIdent = "last_qos_test_2";
        } else {
            //If we are in neither Wifi or Mobile then return false right away
            return false;
        }

        // Check time since last - if larger than delta, should run test
        long lastThroughputTestTime = getLastThroughputTestTimeInSeconds(context, lastTPTestConnectionIdent);
        long deltaSinceLastTest = currentEpochTime - lastThroughputTestTime;
        return (deltaSinceLastTest) >= minimumTestDelta;
    }

    // Check connection change state and trigger video test if the conditions are met
    private static boolean shouldRunVideoOnConnectionChange(Context context, long currentEpochTime) {
        // Get current time in seconds
        long currentTime = currentEpochTime;

        // Check if should run test based on context - schedules test or connection change
        long lastVideoTestConnection = returnLastTestTime(context, TU_DELTA_ENUM.VIDEO_CONNECTION_DELTA);
        // This delta is held as an int, unlike the long deltas used for the other connection
        // checks.
        int minimumVideoTestConnectionDelta;

        if(TNAT_SDK_BackgroundCheck.getAppState() == TUEnums.APP_STATE.FOREGROUND.getValue()) {
            minimumVideoTestConnectionDelta = TNAT_INTERNAL_Globals.getConfiguration().foregroundConnectivityVideoTestDelta;
        } else {
            minimumVideoTestConnectionDelta = TNAT_INTERNAL_Globals.getConfiguration().connectivityVideoTestDelta;
        }

        // If current time - last test delta larger than minimum - run test
        if((currentTime - lastVideoTestConnection) >= minimumVideoTestConnectionDelta) {
            // Test can run
            return true;
        } else {
            // Test shouldn't run
            return false;
        }
    }

    // Check the last video test time and test status as well as the current network type, if this is allowed should perform a video test
    private static boolean shouldRunVideoTest(Context context, long currentEpochTime) {
        // Get current time in seconds
        long currentTime = currentEpochTime;

        // Check connection type and what is the relevant delta
        String lastVideoTestConnectionIdent = "";
        long lastVideoTestConnection;
        long minimumVideoTestDelta;

        // Video tests are tracked separately for WiFi and cellular. These are the same two keys
        // that setFirstRandomVideoStartTime seeds.
        if(TUUtilityFunctions.isWifiConnectionType(TNAT_INTERNAL_Globals.getLastConnType())) {
            if(TNAT_SDK_BackgroundCheck.getAppState() == TUEnums.APP_STATE.FOREGROUND.getValue()) {
                minimumVideoTestDelta = TNAT_INTERNAL_Globals.getConfiguration().foregroundMinVideoWiFiTestDelta;
            } else {
                minimumVideoTestDelta = TNAT_INTERNAL_Globals.getConfiguration().minVideoWiFiTestDelta;
            }
            lastVideoTestConnectionIdent = "last_vtest_wifi";

        } else if (TUUtilityFunctions.isMobileConnectionType(TNAT_INTERNAL_Globals.getLastConnType())){
            if(TNAT_SDK_BackgroundCheck.getAppState() == TUEnums.APP_STATE.FOREGROUND.getValue()) {
                minimumVideoTestDelta = TNAT_INTERNAL_Globals.getConfiguration().foregroundMinVideoCellularTestDelta;
            } else {
                minimumVideoTestDelta = TNAT_INTERNAL_Globals.getConfiguration().minVideoCellularTestDelta;
            }
            lastVideoTestConnectionIdent = "last_vtest_cell";

        } else {
            // Not connected - test cannot run.
            return false;
        }

        // Check time since last - if larger than delta, should run test
        lastVideoTestConnection = getLastVideoTestTimeInSeconds(context, lastVideoTestConnectionIdent);
        long deltaSinceLastTest = currentTime - lastVideoTestConnection;
        return (deltaSinceLastTest) >= minimumVideoTestDelta;
    }

    public static boolean shouldSkipActiveTestOnConnectionChange(int runType, long currentEpochTimeMillis) {
        // The test is skipped only for the connection change trigger, and only when connection
        // tests are disabled or the connection delta has not yet elapsed. Every other run type
        // always returns false here.
        return runType == TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange.getValue()
                && (!(TNAT_INTERNAL_Globals.getConfiguration().enableQoSTestOnConnectivityChange)
                || !(networkTestDeltaFilter(
                TNAT_INTERNAL_Globals.getContext(),
                TUUtilityFunctions.getCurrentTimeSecondsRounded(currentEpochTimeMillis),
                TU_DELTA_ENUM.QOS_CONNECTION_DELTA)));
    }

    /**
     * This overload reads a plain long preference for the given key. It has no string fallback,
     * unlike the one-argument version.
     */
    public static long getLastServerResponseTestTimeInSeconds(Context context, String lastSRTestKey) {
        // Return last server response test time for the given key
        return TUConfiguration.getLongForPreferenceKey(context, lastSRTestKey);
    }

    /**
     * These indices are the integers that server filters are compared against. Renumbering an
     * entry changes which networks an existing filter admits.
     */
    public enum NetworkTypeFilterEnum {
        UNKNOWN(-1),
        WIFI(0),
        CDMA(1),
        TDSCDMA(2),
        GSM(3),
        WCDMA(4),
        LTE(5),
        NR_SA(6),
        NR_NSA(7);

        private final int index;

        NetworkTypeFilterEnum(int index) {
            this.index = index;
        }

    }
}
