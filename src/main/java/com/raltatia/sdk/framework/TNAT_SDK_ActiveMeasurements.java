/*
 * Chooses, queues, runs and stores active network tests (throughput, server response, video and
 * traceroute) for the current connection. requestActiveQOS is the entry point: under one lock it
 * drops stale connection-change requests, tries a throughput configuration, falls back to a server
 * response test on the default configuration, and otherwise inserts passive QoS data. It then asks
 * for a video test. The queued runnables check the connection id, stop flags and quotas again when
 * they actually run, because time passes in the queue. Active results go through processQoSResult
 * and its sanity filter before insertion, and may queue a traceroute. Video runs record the last
 * configuration hash and its consecutive count in preferences, and getVideoConfig reads them back.
 */
package com.raltatia.sdk.framework;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.List;
import java.util.Random;

final class TNAT_SDK_ActiveMeasurements {

	private static final String TAG = "TNAT_SDK_ActiveMeasurements";
	/**
	 * Single lock shared by every requestActiveQOS call. Staleness checks, configuration selection
	 * (including the in-place shuffle) and the setIcmpConfig mutation of shared configuration
	 * objects therefore run one request at a time.
	 */
	private static final Object reqQOSObject = new Object();


	/**
	 * Inserts a secondary cell change trigger for a connection change QoS result
	 * taken on mobile while the NR state is connected.
	 *
	 * @param qos               The inserted QoS result
	 */
	public static void checkShouldInsertSecondaryCellChangeTrigger(TNAT_SDK_QOS_Result qos) {
		// Connectivity is checked before the null check on qos, so the mobile lookup runs even for
		// a null result.
		final boolean isOnMobile = TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext());

		if (!isOnMobile || qos == null ||
				(qos.getTestTrigger() != TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange.getValue())) {
			return;
		}

		int nrState = qos.getNrState();

		// Only a CONNECTED NR state leads to an insert. For any other state the method returns
		// without inserting anything.
		if (nrState == TUEnums.NR_STATE.CONNECTED.getValue()) {

			// Only the service state and the NR state carry real data here. Displayed network and
			// technology are filled with the NOT_PERFORMED and UNKNOWN placeholders.
			TUServiceStateData data = new TUServiceStateData(
					qos.getDeviceServiceState(),
					TUEnums.NR_STATE.CONNECTED,
					TUEnums.DisplayedNetwork.NOT_PERFORMED,
					TUConnectionTechnology.UNKNOWN);

			// Uses the result's own connection id, so the trigger is linked to the connection the
			// QoS row was taken on rather than to whatever connection is current now.
			TNAT_SDK_Helper.checkAndInsertSecondaryCellChangeTrigger(data,
					false,
					qos.getConnectionID());

		}
	}

	/**
	 * Returns the throughput configuration to run, or null. With no dynamic tests, only the
	 * default configuration is considered, and only if it passes passesTestFilter. With dynamic
	 * tests, the default is never used: the list is shuffled and the first passing entry wins.
	 * Example: dynamic list [A, B, C] shuffled to [C, A, B], where C fails the network filter and
	 * A passes, returns A without checking B.
	 */
	public static TTQoSDynamicTestContainer getTPTestConfiguration() {

		try {
			if (TNAT_INTERNAL_Globals.getConfiguration().dynamicTestList == null
					|| TNAT_INTERNAL_Globals.getConfiguration().dynamicTestList.isEmpty()) {
				TTQoSDynamicTestContainer test = null;

                if (passesTestFilter(TNAT_INTERNAL_Globals.getConfiguration().defaultTestConfiguration)) {
                    test = TNAT_INTERNAL_Globals.getConfiguration().defaultTestConfiguration;
                }

                return test;
            } else //if not empty
            {
                // The seed comes from elapsed realtime. Collections.shuffle reorders the
                // configuration's own list in place, so the new order persists into later calls.
                Random rnd = new Random(SystemClock.elapsedRealtime());
                //shufle to randomize the list
                Collections.shuffle(TNAT_INTERNAL_Globals.getConfiguration().dynamicTestList, rnd);

                for (TTQoSDynamicTestContainer container : TNAT_INTERNAL_Globals.getConfiguration().dynamicTestList) {
                    if (passesTestFilter(container)) {
                        return container;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the filters is logged and swallowed, and the method then falls
            // through to return null.
            TNAT_SDK_Logger.e(TAG, "Error trying to find a dynamic test: " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Makes up to two passes over the shuffled video list. The first pass enforces the
	 * consecutive-run limit. The second pass ignores it, so the configuration that just ran can be
	 * returned again when nothing else qualifies. Example: last hash H, counter 3, config X with
	 * hash H and max 3, and config Y failing the location filter. Pass one rejects X because 3 >=
	 * 3 and rejects Y. Pass two accepts X. If every configuration fails the other filters, the
	 * result is null.
	 */
	public static TTQoSVideoConfig getVideoConfig(int lastVideoTestHash, int videoRunCounter) {

		int listSize = TNAT_INTERNAL_Globals.getConfiguration().videoTestsList.size();
		// An empty list returns null before any shuffle or filter work.
		if (listSize == 0) {
			return null;
		}
		boolean ignoreConsecutive = false;

		//call shuffle list
		Random rnd = new Random(SystemClock.elapsedRealtime());
		//shufle to randomize the list
		Collections.shuffle(TNAT_INTERNAL_Globals.getConfiguration().videoTestsList, rnd);

		//we search the list twice, if the first time we dont find another test suited, we use the same exact one
		//or we return null
		for (int a = 0; a < 2; a++) {
			for (TTQoSVideoConfig vTest : TNAT_INTERNAL_Globals.getConfiguration().videoTestsList) {

				// The flag is set inside the inner loop, but it is false for the whole first pass
				// and true for the whole second pass.
				if (a == 1) {
					ignoreConsecutive = true;
				}

				if (isVideoTestPassingAllRequirements(vTest, lastVideoTestHash, videoRunCounter, ignoreConsecutive)) {
					return vTest;
				}
			}
		}

		return null;
	}

	/**
	 * Filters run in this order: player support for DASH or HLS, consecutive limit, network type,
	 * country/operator/SSID, location, and last the video monthly quota. The quota call passes
	 * false here. The queued runnable calls it again with true.
	 */
	private static boolean isVideoTestPassingAllRequirements(TTQoSVideoConfig vTest,
															 int lastVideoTestHash,
															 int videoRunCounter,
															 boolean ignoreConsecutive) {
		//DASH
		if (vTest.isDASH() && !TNAT_INTERNAL_Globals.getConfiguration().isExoPlayerDASHAvailable) {
			return false;
		}

		//HLS
		if (vTest.isHLS() && !TNAT_INTERNAL_Globals.getConfiguration().isExoPlayerHLSAvailable) {
			return false;
		}
		//check consecutive filter
		if (!ignoreConsecutive) {
			// A configuration is rejected only when it ran last and its counter has reached a
			// nonzero maximum. Example: max 2 with counter 2 is rejected, counter 1 passes. A max
			// of 0 never rejects.
			if (lastVideoTestHash == vTest.getHash() &&
					videoRunCounter >= vTest.getVideoTestConsecutiveMax() &&
					vTest.getVideoTestConsecutiveMax() != 0) {
				return false;
			}
		}
		if (!TNAT_SDK_NetworkFilter.isCurrentNetworkTypeAllowed(
				vTest.getVideoNetworkTypeFilter(),
				TNAT_INTERNAL_Globals.getLastConnType(),
				TNAT_INTERNAL_Globals.getLastConnTech())) {

			return false;
		}

		if (!TNAT_SDK_NetworkFilter.isCurrentServiceProviderInList(
				vTest.getVideoMCCCountryFilter(),
				vTest.getVideoMCCMNCFilter(),
				vTest.getVideoSSIDFilter())) {
			return false;

		}

		if (!TUUtilityFunctions.isCurrentLocationInRange(vTest.getVideoLocationFilter(), true)) {
			return false;
		}


		// The quota check is placed last, so it is only reached for configurations that passed
		// every cheaper filter.
		return TNAT_SDK_MonthlyQuota.adjustVideoMonthlyQuota(TNAT_INTERNAL_Globals.getContext(),
				vTest.getVideoTestSize(), false);

	}


	/**
	 * Checks whether a QoS result with the given timestamp and trigger should be kept.
	 *
	 * @param timestampMillis        latest timestamp available.
	 * @param testTrigger            type of test
	 * @return boolean           true if the result passes the filter, false otherwise
	 */
	public static boolean passesQoSSanityFilter(long timestampMillis, int testTrigger) {

		// If no connection start is stored (default error code), there is no connection to attach
		// the result to, so it is dropped.
		long qosConnStartTS = TNAT_DBTABLE_Connection.getStartOfConnectionTimestamp();

		if (qosConnStartTS == T_StaticDefaultValues.getDefaultErrorCode()) {
			return false;
		}

		// A result that starts before the current connection began belongs to an earlier
		// connection.
		if (timestampMillis < qosConnStartTS) {
			return false;
		}

		long lastQoSupdate = TNAT_DBTABLE_QoS.getStartOfLastQoSTestTimestamp();

		// With no earlier QoS row there is nothing to compare frequency against, so the result is
		// kept.
		if (lastQoSupdate == T_StaticDefaultValues.getDefaultErrorCode()) {
			return true;
		}

		int qosLastTrigger = TNAT_DBTABLE_QoS.getLastQoSTestTrigger();

		// -1 means no stored trigger for the last row, and such results are always kept.
		if (qosLastTrigger == -1) {
			return true;
		}

		//after a QoS update on entering foreground, earlier timestamps are not filtered out
		if (qosLastTrigger != TNAT_SDK_TEST_TRIGGER_ENUM.OnEnteringForeground.getValue() &&
				timestampMillis < lastQoSupdate) {
			return false;
		}

		// getTriggerFromInt may return null. The equals check below is false when the new trigger
		// is null, so the switch never receives a null enum.
		TNAT_SDK_TEST_TRIGGER_ENUM qosLastTriggerEnum = TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt(qosLastTrigger);
		TNAT_SDK_TEST_TRIGGER_ENUM testTriggerEnum = TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt(testTrigger);
		//we only filter on the same trigger
		if (qosLastTriggerEnum != null && qosLastTriggerEnum.equals(testTriggerEnum)) {

			long timeSinceLast;
			int freq;
			switch (testTriggerEnum) {

				case OnServerResponseTimer:
					freq = TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency;
					timeSinceLast = timestampMillis - lastQoSupdate;
					// Drops a same-trigger result that arrives sooner than the configured
					// frequency, or at the exact same timestamp. Example: freq 900000, last update
					// 1000000, new timestamp 1500000 gives a difference of 500000 < 900000, so the
					// result is dropped. timeSinceLast == 0 still drops duplicates when freq is 0.
					if (timeSinceLast < freq || timeSinceLast == 0) {
						return false;
					}

					break;


				case OnThroughputTimer:

					freq = TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestFrequency;
					timeSinceLast = timestampMillis - lastQoSupdate;
					// Same spacing rule as the server response timer, using the throughput
					// frequency.
					if (timeSinceLast < freq || timeSinceLast == 0) {
						return false;
					}

					break;


				case LocationChange:
					freq = TNAT_INTERNAL_Globals.getConfiguration().locationActiveUpdateTime;


					timeSinceLast = timestampMillis - lastQoSupdate;
					// Location-change results are spaced by locationActiveUpdateTime in the same
					// way.
					if (timeSinceLast < freq || timeSinceLast == 0) {
						return false;
					}

					break;

				// Every other trigger (foreground, connection change and so on) passes even when
				// it repeats the last trigger.
				default:
					//we dont really filter them
					break;
			}

		}
		return true;
	}

	/**
	 * A container passes only if the device is on Wi-Fi (optionally counting Ethernet) or mobile,
	 * and the container accepts the current network type, provider, SSID and location. The time
	 * since its last run must also pass the delta filter. Finally, both the monthly throughput
	 * quota and the quota filter must accept it, each called with false. The && short-circuits, so
	 * passesQuotaFilter only runs when the monthly quota passes.
	 */
	private static boolean passesTestFilter(TTQoSDynamicTestContainer container) {

		//skip when neither on wifi nor on mobile

		if (!TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi)
				&& !TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext())) {
			return false;
		}

		if (!TNAT_SDK_NetworkFilter.isCurrentNetworkTypeAllowed(
				container.getNetworkTypeFilter(),
				TNAT_INTERNAL_Globals.getLastConnType(),
				TNAT_INTERNAL_Globals.getLastConnTech())) {
			return false;
		}

		if (!TNAT_SDK_NetworkFilter.isCurrentServiceProviderInList(
				container.getMccCountryTestFilter(),
				container.getMccmncTestFilter(),
				container.getSsidTestFilter())) {
			return false;
		}

		if (!TUUtilityFunctions.isCurrentLocationInRange(container.getLocationFilter(), true)) {
			return false;
		}

		//check the delta(time since last test filter)
		long ts = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());

		if (!TNAT_SDK_QoSTest_QuotaDeltaFilter.passesDeltaFilter(TNAT_INTERNAL_Globals.getContext(), ts, container)) {
			return false;
		}

		return TNAT_SDK_MonthlyQuota.adjustMonthlyQuotaForThroughputTest(TNAT_INTERNAL_Globals.getContext(),
				container.getThroughputTestSize(),
				container.getNumberOfServerResponseTestPackets(),
				container.getServerResponseTestPacketSize(),
				false)
				&&
				TNAT_SDK_QoSTest_QuotaDeltaFilter.passesQuotaFilter(TNAT_INTERNAL_Globals.getContext(),
						container, false);
	}

	/**
	 * All QOS test are behind this method, including throughput.
	 *
	 * @param data         results of the test
	 * @param newCellInfos snapshot of the available cell infos during test.
	 * @param dkServiceState dk service state data captured during QoS test
	 * @return true if there is a connection_id and the data got inserted, false otherwise.
	 */
	public static boolean processQoSResult(TNAT_SDK_QOS_Result data, List<CellInfo> newCellInfos, TUServiceState dkServiceState) {

		try {
			// Nothing is stored once the SDK has stopped.
			if (!TNAT_EXTERNAL_Globals.isRunning()) {
				return false;
			}
            
            // Signals activeTestFinished before any later early return, so the job listener hears
            // of the finish even when the data is dropped. This is why the finally block in
            // ActiveTestRunnable only signals when there is no result.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && TUOreoUtilities.getJobFinisherListener() != null){
                TUOreoUtilities.getJobFinisherListener().activeTestFinished();
            }

			// A QoS row needs a connection row to belong to, so an empty connection table drops
			// the result.
			if (TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_Connection.DATABASE_TABLE)) {
				return false;
			}

			// hasTP is used only in the log line below.
			boolean hasTP = data.getTpResult().getDownloadTPStatus() != TTQoSTestStatusEnum.NOT_PERFORMED.getValue();
			TNAT_SDK_Logger.i(TAG, "QoS results in, attempting to insert. ReceivedData hasTP=" + hasTP +
					", at Time: " + System.currentTimeMillis());


			//check if some of the data we are about to insert should be dropped
			if (!passesQoSSanityFilter(data.getQosStartTime(), data.getTestTrigger())) {
				TNAT_SDK_Logger.d(TAG, "Failed passesQoSSanityFilter");
				return false;
			}

			boolean qosInserted;

			// Insertion uses the cell infos and service state captured just before the test, not
			// fresh ones.
			qosInserted = TNAT_DB_InsertDataHelper.insertQoSData(data, newCellInfos, dkServiceState);


			return qosInserted;

		} catch (Exception e) {
			// Exceptions are logged under code 190, and the method falls through to return false.
			TNAT_SDK_Logger.log(190, TAG, "Error in QoS Update Receiver", e);
		}

		return false;
	}

	/**
	 * Decides at most one throughput or server response test per call. If neither runs, passive
	 * QoS data is inserted. A video test can be requested as well, except on the high-priority
	 * server response path. The flags are local copies, so disabling them here does not affect the
	 * caller.
	 */
	public static void requestActiveQOS(int connectionID,
										boolean isThroughputEnabled,
										boolean isServerResponseEnabled,
										boolean isVideoEnabled,
										boolean isServerResponseHighPriority,
										int testTrigger,
										long testStartTime) {

		TTQoSDynamicTestContainer testAndParams = null;

		synchronized (reqQOSObject) {
			try {

				// A connection-change request whose start time no longer equals the last
				// connection start refers to an older connection and is ignored, including any
				// video test.
				if (testTrigger == TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange.getValue()
						&& testStartTime != TNAT_INTERNAL_Globals.getLastConnSCTS()) {
					return;
				}

				//perform filters if needed
				if (TNAT_SDK_NetworkFilter.shouldSkipActiveTestOnConnectionChange(testTrigger, testStartTime)) {
					isThroughputEnabled = false;
					isServerResponseEnabled = false;
				}


				// Throughput needs the flag and a passing throughput delta at the rounded request
				// time. A null configuration from getTPTestConfiguration falls through to the
				// server response branch.
				if (isThroughputEnabled && TNAT_SDK_NetworkFilter.networkTestDeltaFilter(TNAT_INTERNAL_Globals.getContext(),
						TUUtilityFunctions.getCurrentTimeSecondsRounded(testStartTime),
						TU_DELTA_ENUM.TP_DELTA)) {
					testAndParams = getTPTestConfiguration();
				}


				if (testAndParams != null) {
					//if we have a test and parameters

					testAndParams.setIcmpConfig(new TTQOSICMPConfig(TNAT_INTERNAL_Globals.getConfiguration()));
					// The test itself runs later on the network queue thread, outside this lock.
					TNAT_SDK_Logger.i(TAG, "Adding to Queue: Throughput test at time: " + System.currentTimeMillis());
					//process the results of that test runnable
					TUNetworkQueue_Controller.addToEndOfQueue(new ActiveTestRunnable(true, connectionID,
							testTrigger, testAndParams), "_TP");


				} else if (isServerResponseEnabled) {
					// if we dont have qualifying test for the tp test, check if the server response test should be executed.
					testAndParams =
							TNAT_INTERNAL_Globals.getConfiguration().defaultTestConfiguration;

					// Mutates the shared default configuration object itself, so the ICMP settings
					// are visible to every holder of that object.
					testAndParams.setIcmpConfig(new TTQOSICMPConfig(TNAT_INTERNAL_Globals.getConfiguration()));


					// When the server response test should not run, passive QoS data is inserted
					// instead. Unlike the final else, this path does not check for a secondary
					// cell change trigger.
					if (TNAT_SDK_NetworkFilter.shouldRunServerResponseTest(testAndParams,
							TNAT_INTERNAL_Globals.getContext(),
							TUUtilityFunctions.getCurrentTimeSecondsRounded(testStartTime))) {
						TNAT_SDK_Logger.i(TAG, "Adding to Queue: Server Response test at time: " + System.currentTimeMillis());
						// Server response tests.


						if (isServerResponseHighPriority) {
							// High priority skips ahead of the queue and returns at once, so no
							// video test is requested on this path. ActiveTestRunnable's quota
							// fallback uses this path.
							TUNetworkQueue_Controller.acceleratedNetworkOperation(new ActiveTestRunnable(false, connectionID,
									testTrigger, testAndParams), "_SR");
							return;

						} else {
							TUNetworkQueue_Controller.addToEndOfQueue(new ActiveTestRunnable(false, connectionID,
									testTrigger, testAndParams), "_SR");
						}
					} else {
						TNAT_SDK_Helper.insertPassiveTestQoSandAppDataOffQueue(testStartTime, true,
								TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt(testTrigger), connectionID, null);
					}
				} else {
					//no active test: insert passive QoS data and check for a secondary cell change trigger

					TNAT_SDK_QOS_Result insertResult = TNAT_SDK_Helper.insertPassiveTestQoSandAppDataOffQueue(testStartTime, true,
							TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt(testTrigger), connectionID, null);


					// A null insert result is handled inside
					// checkShouldInsertSecondaryCellChangeTrigger.
					checkShouldInsertSecondaryCellChangeTrigger(insertResult);
				}

				// Video is requested after the throughput or server response decision, inside the
				// same lock.
				if (isVideoEnabled) {
					requestVideoTest(testStartTime, connectionID);
				}
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Error occurred while doing QoS with. Had_TP?: " + isThroughputEnabled, e);
			}
		}
	}


	/**
	 * Queues a video test if one is configured and the video delta filter passes.
	 *
	 * @param testStartTime time of the request
	 * @param connectionID  if current connection_id = this, then execute the video test
	 */
	public static void requestVideoTest(long testStartTime, int connectionID) {

		// No video configurations means no delta or preference work at all.
		if (TNAT_INTERNAL_Globals.getConfiguration().videoTestsList.size() <= 0) {
			return;
		}

		// Uses the video delta at the rounded request time. When it fails, nothing is queued and
		// nothing is logged.
		if (TNAT_SDK_NetworkFilter.networkTestDeltaFilter(TNAT_INTERNAL_Globals.getContext(),
				TUUtilityFunctions.getCurrentTimeSecondsRounded(testStartTime),
				TU_DELTA_ENUM.VIDEO_DELTA)) {
			// v_test0 holds the hash of the last video configuration run and v_test1 its
			// consecutive count, as written by VideoTestRunnableClass. Both default to 0.
			int lastVideoTestHash = TNAT_INTERNAL_Preference.getNATIntPreference(
					TNAT_INTERNAL_Globals.getContext(),
					"v_test0", 0);
			int lastVideoCounter = TNAT_INTERNAL_Preference.getNATIntPreference(
					TNAT_INTERNAL_Globals.getContext(),
					"v_test1", 0);
			TTQoSVideoConfig vConfig = getVideoConfig(lastVideoTestHash, lastVideoCounter);

			if (vConfig == null) {
				TNAT_SDK_Logger.i(TAG, "No V Config available.");
				return;
			}			
			// Clears the stop flag first, because the runnable drops itself when the flag is set.
			TTQoSFileIO.setStopVideoTRTest(false);
			TNAT_SDK_Logger.i(TAG, "Adding to Queue: VIDEO test at time: " + System.currentTimeMillis());
			TUNetworkQueue_Controller.addToEndOfQueue(new VideoTestRunnableClass(connectionID,
					vConfig,
					lastVideoTestHash,
					lastVideoCounter), "_V");
		}
	}

	/**
	 * Carries the connection id and the preference values seen when the test was queued. The
	 * runnable compares them with the configuration again when it runs.
	 */
	public static class VideoTestRunnableClass implements Runnable {

		public final int connectionID, lastVideoTestID, lastVideoRunCounter;
		public final TTQoSVideoConfig videoConfig;

		public VideoTestRunnableClass(int connectionID, TTQoSVideoConfig videoConfig, int lastVideoTestID, int lastVideoRunCounter) {
			this.connectionID = connectionID;
			this.videoConfig = videoConfig;
			this.lastVideoTestID = lastVideoTestID;
			this.lastVideoRunCounter = lastVideoRunCounter;

		}

		/**
		 * Any of these conditions drops the test before quota or preferences change: an expired
		 * registration time, a new connection, an emptied list, or a stop request.
		 */
		@Override
		public void run() {
			//perform the last filter
			if (TURegistration.checkDKTimeIfExpired(TNAT_INTERNAL_Globals.getContext())
					//if we passed the networkQueue, we need to check the id again
					|| connectionID != TNAT_INTERNAL_Globals.getLastKnownConnectionId()
					|| TNAT_INTERNAL_Globals.getConfiguration().videoTestsList.size() == 0
					|| TTQoSFileIO.getStopVideoTRTest()) {
				return;
			}

			// The connection type is fixed before the test, so the quota counters and the
			// last-test key match the network the test started on.
			boolean isWifiTest = TUUtilityFunctions.isWifiConnectionType(TNAT_INTERNAL_Globals.getLastConnType());
			try {
				//use the time after checks were made
				long testStartTimestamp = System.currentTimeMillis();

				//only adjust the quota if all filters passed, otherwise we can dismiss the quota adjust
				if (!TNAT_SDK_MonthlyQuota.adjustVideoMonthlyQuota(TNAT_INTERNAL_Globals.getContext(),
						videoConfig.getVideoTestSize(), true)) {
					return;
				}

				// A new configuration resets the count to 1. A repeat with max 0 stays at 1.
				// Otherwise the count grows by one. Example: stored hash H and count 2, then
				// config H with max 3 runs, so v_test1 becomes 3 and getVideoConfig will skip H on
				// its first pass next time.
				if (lastVideoTestID != videoConfig.getHash()) {
					TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "v_test0", videoConfig.getHash());
					TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "v_test1", 1);
				} else {

					if (videoConfig.getVideoTestConsecutiveMax() == 0) {
						TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "v_test1", 1);
					} else {
						TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
								"v_test1", lastVideoRunCounter + 1);
					}
				}

				// The VideoStart passive insert publishes its row id and rounded timestamp through
				// the globals read just below.
				TNAT_SDK_Helper.insertPassiveTestQoSandAppDataOffQueue(testStartTimestamp, true,
						TNAT_SDK_TEST_TRIGGER_ENUM.VideoStart, connectionID, null);

				int start_qos_row_id = TNAT_INTERNAL_Globals.getLastVideoStartQosId();
				long start_timestamp = TNAT_INTERNAL_Globals.getLastVideoStartQosTimestamp();

				// Confirms the start row belongs to this test by matching its rounded second. On a
				// mismatch, the quota just charged is given back and the test is abandoned before
				// the last-test time is set.
				if (TUUtilityFunctions.getCurrentTimeSecondsRounded(testStartTimestamp) != start_timestamp) {

					TNAT_SDK_Logger.d(TAG, "V TEST: QOS START TIMESTAMP MISMATCH: " + testStartTimestamp + ", " + start_timestamp);
					TNAT_SDK_MonthlyQuota.removeLastVideoTestFromVideoQuotaUsed(TNAT_INTERNAL_Globals.getContext(),
							videoConfig.getVideoTestSize());
					return;
				}

				//after making sure we really insert the video test data we can proceed with quota and delta adjustments
				TNAT_SDK_NetworkFilter.setLastVideoTestTimeInSeconds(TNAT_INTERNAL_Globals.getContext(),
						TUUtilityFunctions.getCurrentTimeSecondsRounded(testStartTimestamp), isWifiTest ? "last_vtest_wifi" : "last_vtest_cell");

				//start test synchronously here, and insert result within the runnable class
				TTQoSVideoResult vResult = TTQoSTests.startVideoTest(TNAT_INTERNAL_Globals.getContext(),
						videoConfig,
						TNAT_INTERNAL_Globals.getConfiguration().videoLinkResolverServer,
						TNAT_INTERNAL_Globals.getDeploymentToken(),
						isWifiTest);


				// A null result or a stop request drops the run with no VideoEnd row. The quota
				// and last-test time are already recorded by this point.
				if (vResult == null || TTQoSFileIO.getStopVideoTRTest()) {
					TNAT_SDK_Logger.d(TAG, "Video END DROPPED - On SDK STOP/EXPORT");
					return;
				}

				long testEndTimestamp = System.currentTimeMillis();
				// The end row uses the connection id current now, which may differ from the one
				// the test started on.
				TNAT_SDK_Helper.insertPassiveTestQoSandAppDataOffQueue(testEndTimestamp, true,
						TNAT_SDK_TEST_TRIGGER_ENUM.VideoEnd, TNAT_INTERNAL_Globals.getLastKnownConnectionId(), null);

				int end_qos_row_id = TNAT_INTERNAL_Globals.getLastVideoEndQosId();

				// Equal ids mean no new end row was published, so the result is not stored.
				if (end_qos_row_id == start_qos_row_id) {
					TNAT_SDK_Logger.e(TAG, "Incorrect QOS IDs.", vResult.getTestConfig());
					return;
				}
				long end_timestamp = TNAT_INTERNAL_Globals.getLastVideoEndQosTimestamp();

				// A timestamp mismatch keeps the result but stores the default error code as its
				// end row id.
				if (TUUtilityFunctions.getCurrentTimeSecondsRounded(testEndTimestamp) != end_timestamp) {
					TNAT_SDK_Logger.d(TAG, "V TEST: QOS END NOT INSERTED TIMESTAMP MISMATCH: " + testStartTimestamp + ", " + start_timestamp);
					//if the timestamp mismatch, set it to the default error code
					end_qos_row_id = T_StaticDefaultValues.getDefaultErrorCode();
				}

				vResult.setQosStartId(start_qos_row_id);
				vResult.setQosEndId(end_qos_row_id);
				// The start time comes from the stored start row (rounded seconds), and the end
				// time is derived from the local end timestamp.
				vResult.setStartTimestamp(start_timestamp);
				vResult.setEndTimestamp(TUUtilityFunctions.getCurrentTimeSecondsRounded(testEndTimestamp));

				vResult.setVideoCellTotalQuota(TNAT_INTERNAL_Globals.getConfiguration().videoCellularMonthlyQuota);
				vResult.setVideoWifiTotalQuota(TNAT_INTERNAL_Globals.getConfiguration().videoWifiMonthlyQuota);

				// Remaining cellular and Wi-Fi quota are reported separately, each under its own
				// usage key against its configured monthly total.
				vResult.setVideoCellRemainingQuota(TUMonthlyQuota.getRemainingQuota(TNAT_INTERNAL_Globals.getContext(),
						TNAT_INTERNAL_Globals.getConfiguration().videoCellularMonthlyQuota,
						"CurrentMonthlyCellUsageVIDEO"));

				vResult.setVideoWifiRemainingQuota(TUMonthlyQuota.getRemainingQuota(TNAT_INTERNAL_Globals.getContext(),
						TNAT_INTERNAL_Globals.getConfiguration().videoWifiMonthlyQuota,
						"w_limit_1"));

				vResult.setVideoQuotaStartTimestamp(TUUtilityFunctions.getUnixTimeRoundedToMinutes(
						TUMonthlyQuota.getTotalMonthlyQuotaStartTime(TNAT_INTERNAL_Globals.getContext(),
								"MonthlyCellQuotaVidStartTime")));

				// The insert runs on the single database thread, in order with the other queued DB
				// operations.
				TNAT_DB_InsertDataHelper.executeDBOperationOnSingleThread(new TNAT_DB_VideoInsert(vResult));
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "V Test Exception.", e);
			}
		}

	}

	/**
	 * Runs a traceroute for a finished ping and writes its hops into the existing QoS row, instead
	 * of creating a new one.
	 */
	public static class TracerouteRunnable implements Runnable {

		public final int connectionID;
		public final TTQOSICMPConfig params;
		public final String ipAddress;
		public final String hostName;

		public TracerouteRunnable(int connectionID,
								  TTQOSICMPConfig params,
								  String ipAddress, String hostName) {
			this.connectionID = connectionID;
			this.params = params;
			this.ipAddress = ipAddress;
			this.hostName = hostName;
		}

		@Override
		public void run() {
			try {
				// Drops the traceroute if the connection changed or a stop flag was set while it
				// waited in the queue.
				if (connectionID != TNAT_INTERNAL_Globals.getLastKnownConnectionId()
						|| TTQoSTestConfiguration.isStopRunningTestsFlag() || TTQoSFileIO.getStopVideoTRTest()) {
					return;
				}

				Bundle trBundle = TTQoSTests.startTraceroute(params,
						ipAddress,
						hostName);

				if (trBundle == null) {
					return;
				}
				// Missing bundle keys fall back to ERROR status, the default empty array string
				// and the default error code for max hops.
				final int status = trBundle.getInt("ttqos_9", TTQoSTestStatusEnum.ERROR.getValue());
				final String nodeInfo = trBundle.getString("ttqos_8", T_StaticDefaultValues.getDefaultEmptyArrayString());
				final int maxHops = trBundle.getInt(T_StaticDefaultValues.getQosIcmpTtl(), T_StaticDefaultValues.getDefaultErrorCode());

				// Index 0 of the last traceroute row indexes holds the connection id and index 1
				// the QoS row. A result for a different connection is discarded, as is one that
				// finishes after a stop request.
				if (connectionID != TNAT_INTERNAL_Globals.getLastTracerouteRowIndexes()[0] ||
						TTQoSFileIO.getStopVideoTRTest()) {
					//drop the traceroute result if the last traceroute row belongs to another connection
					//or if the video test has started
					return;
				}

				// The row index is read when the DB thread runs this update, not when the checks
				// above were made.
				TNAT_DB_InsertDataHelper.executeDBOperationOnSingleThread(new Runnable() {
					@Override
					public void run() {
						TNAT_DBTABLE_QoS.updateRowWithTraceroute(nodeInfo,
								status,
								maxHops,
								TNAT_INTERNAL_Globals.getLastTracerouteRowIndexes()[1]);
					}
				});
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Runnable error: TR ", e);
			}

		}
	}

	/**
	 * Runs one throughput or server response test from the network queue. It checks again that the
	 * test is still wanted, commits quota, captures radio and location context, runs the test,
	 * stores the result and may chain a traceroute.
	 */
	public static class ActiveTestRunnable implements Runnable {
		public int trig;
		public int connectionID;
		public TTQoSDynamicTestContainer testToRun;
		public boolean isThroughputTest;

		public ActiveTestRunnable(boolean isThroughputTest, int connectionID, int testTrigger,
								  TTQoSDynamicTestContainer testToRun) {
			this.isThroughputTest = isThroughputTest;
			this.trig = testTrigger;
			this.connectionID = connectionID;
			this.testToRun = testToRun;

		}

		@Override
		public void run() {

			if (testToRun == null) {
				return; //should not happen,but still do not want to crash
			}

			if (TURegistration.checkDKTimeIfExpired(TNAT_INTERNAL_Globals.getContext())) {
				return;
			}

			// timeOfRun drives the stale-reconnect check below and is the request time for the
			// server response fallback.
			long timeOfRun = System.currentTimeMillis();

			if (!TUUtilityFunctions.isCurrentLocationInRange(testToRun.getLocationFilter(), true)) {
				return;
			}

			//check if the test was not a delayed result that happens after a reconnect.
			if (trig == TNAT_SDK_TEST_TRIGGER_ENUM.OnStart.getValue() ||
					trig == TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange.getValue() ||
					trig == TNAT_SDK_TEST_TRIGGER_ENUM.OnServiceStart.getValue()) {
				//if we find there is a new connection, we drop
				if (timeOfRun < TNAT_INTERNAL_Globals.getLastConnSCTS()) {
					// For start and connection-change triggers, a run before the latest connection
					// start means a newer connection began after this one ended.
					return;
				}
			}


			try {

				//if the testing was stopped or if we already have another connection_id, do not proceed
				if (connectionID != TNAT_INTERNAL_Globals.getLastKnownConnectionId() ||
						TTQoSTestConfiguration.isStopRunningTestsFlag()) {
					// The connection id is compared again here because the connection may have
					// changed while the test was queued.
					return;
				}

				//only adjust quota if not exceed

				if (isThroughputTest) {
					//trigger the TP test


					if (!TNAT_SDK_MonthlyQuota.adjustMonthlyQuotaForThroughputTest(TNAT_INTERNAL_Globals.getContext(),
							testToRun.getThroughputTestSize(),
							testToRun.getNumberOfServerResponseTestPackets(),
							testToRun.getServerResponseTestPacketSize(),
							true)) {
						//execute a server response test
						TNAT_SDK_ActiveMeasurements.requestActiveQOS(connectionID, false, true,
								false, true, trig,
								trig == TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange.getValue()
										? TNAT_INTERNAL_Globals.getLastConnSCTS() : timeOfRun);

						// Reached when the throughput quota cannot be committed. The test is
						// resubmitted as a high-priority server response test with throughput and
						// video off. For ConnectionChange, the last connection start time is
						// passed so the staleness check in requestActiveQOS still matches.
						return;
					}

					// A failing quota filter only logs a warning, and the throughput test still
					// runs.
					if (!TNAT_SDK_QoSTest_QuotaDeltaFilter.passesQuotaFilter(TNAT_INTERNAL_Globals.getContext(),
							testToRun, true)) {
						TNAT_SDK_Logger.w(TAG, "Failed to decrease monthly quota for test size: " + testToRun.getThroughputTestSize().name());
					}

					// Stores this run time, in rounded seconds, under the test's unique id.
					TNAT_SDK_QoSTEST_Preference.setLastTestTimeForTest(TNAT_INTERNAL_Globals.getContext(),
							testToRun.getUniqueId(),
							TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()));

				} else {

					// If the server response quota cannot be charged, passive QoS data is inserted
					// in place of the ping test.
					if (!TNAT_SDK_MonthlyQuota.adjustMonthlyQuotaForSRTest(TNAT_INTERNAL_Globals.getContext(),
							testToRun.getNumberOfServerResponseTestPackets(),
							testToRun.getServerResponseTestPacketSize())) {
						//if we shouldn't run, insert passive QoS data instead
						TNAT_SDK_Helper.insertPassiveTestQoSandAppDataOffQueue(timeOfRun, true,
								TNAT_SDK_TEST_TRIGGER_ENUM
										.getTriggerFromInt(trig), connectionID, null);
						return;
					}
					//trigger the ping test
				}


				// This timestamp, not timeOfRun, is the start time passed to the test.
				long currTimeStamp = System.currentTimeMillis();

				TelephonyManager tm = null;
				// On TUTelephonyManagerException tm stays null, and the calls below receive null.
				try {
					tm = TUTelephonyManager.getInstance().getTelephonyManager();
				} catch (TUTelephonyManagerException e) {
					//do nothing
				}
				// Cell infos are fetched only when the location permission check passes, otherwise
				// null. The same flag is handed to the test.
				boolean canFetchCellInfos = TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(TNAT_INTERNAL_Globals.getContext(), true);
				List<CellInfo> newCellInfos = canFetchCellInfos  ? TUConnectionInformation.getAllCellInfo(TNAT_INTERNAL_Globals.getContext(), tm) : null;
				TUServiceState serviceStateData = TUConnectionInformation.getServiceStateData(TNAT_INTERNAL_Globals.getContext());

				TUSignalStrength strength =
						TUConnectionInformation.getSignalStrength(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getLastConnType(), TNAT_INTERNAL_Globals.getLastConnTech(),
								tm, newCellInfos, serviceStateData, TNAT_INTERNAL_Globals.getLastConnSCTS(),
								TNAT_INTERNAL_Globals.getLastConnCID(), TNAT_INTERNAL_Globals.getLastConnLAC());

				// last known location info
				String locInfo = TNAT_LISTENER_Location.getFormatedLastKnownLocationInfo();
				int locAge = TNAT_LISTENER_Location.getLastLocationAge();
				int locUpToDate = TNAT_LISTENER_Location.getUpToDateLocation();

				// Secondary cell info is collected only when enabled and the filter allows it at
				// this rounded second. Otherwise it is stored as null.
				List listOfVisibleCells = null;
				if(TNAT_INTERNAL_Globals.getConfiguration().enableCollectingSecondaryCellInfo
						&& TNAT_SDK_NetworkFilter.shouldInsertSecondaryCellInfo(
								TNAT_INTERNAL_Globals.getContext(),
								TUUtilityFunctions.getCurrentTimeSecondsRounded(currTimeStamp))){

					listOfVisibleCells = TUConnectionInformation
										.getVisibleCells(TNAT_INTERNAL_Globals.getContext(),
														 TNAT_INTERNAL_Globals.getLastConnTech(),
														 tm,
														 newCellInfos);
				}

				// Elements 0 and 1 of the permission status array give the fine/coarse location
				// accuracy value.
				int[] accessLocationState = TUUtilityFunctions.getAllPermissionGrantedStatus();

				int locStateFineCoarsePermission = TUUtilityFunctions.getLocationAccuracyAuthorization(accessLocationState[0],
																									   accessLocationState[1]);

				//Device >= Android API O-26 compatibility support
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && TUOreoUtilities.getJobFinisherListener() != null) {
                    // Paired with activeTestFinished, which is signalled in processQoSResult for a
                    // result or in the finally block when no result comes back.
                    TUOreoUtilities.getJobFinisherListener().activeTestStarted();
                }

				TNAT_SDK_QOS_Result trigQosResult = null;
				try {
					trigQosResult = TTQoSTests.startActiveTest(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getLastConnType(), currTimeStamp,
							testToRun, connectionID, trig, isThroughputTest, strength, newCellInfos, canFetchCellInfos);
				} finally {
					// The finally block also runs when startActiveTest throws, so the job listener
					// is told the test ended.
					if (trigQosResult == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && TUOreoUtilities.getJobFinisherListener() != null) {
						TUOreoUtilities.getJobFinisherListener().activeTestFinished();
					}
				}

				if (trigQosResult != null) {
					// Location and permission context captured before the test is attached only
					// now, after a result exists.
					trigQosResult.setLocationArrayString(locInfo);
					trigQosResult.setLocationAge(locAge);
					trigQosResult.setLocationUpToDate(locUpToDate);

					trigQosResult.setVisibleCells(listOfVisibleCells);

					trigQosResult.setLocationAccuracy(locStateFineCoarsePermission);
					trigQosResult.setPermissionsGrantedStatus(accessLocationState);

					// Traceroute and the secondary cell trigger are only considered when the
					// result was actually inserted.
					if (processQoSResult(trigQosResult, newCellInfos, serviceStateData)) {

						//TR section
						if (trigQosResult.getPingResult().isSuccess() &&
								testToRun.getIcmpConfig().isTracerouteEnabled()) {
							// Clears the stop flag before queuing, because TracerouteRunnable
							// returns at once while it is set.
							TTQoSFileIO.setStopVideoTRTest(false);
							TUNetworkQueue_Controller.acceleratedNetworkOperation(new TracerouteRunnable(
									connectionID,
									testToRun.getIcmpConfig(),
									trigQosResult.getPingResult().getIcmpServerIP(),
									trigQosResult.getPingResult().getIcmpServerUrl()), "_TR");
						}

						// Runs after the traceroute is queued, and only for inserted results.
						checkShouldInsertSecondaryCellChangeTrigger(trigQosResult);
					}
				}
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, " TP error #1", e);
			}
		}

	}

}
