package com.raltatia.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Deals with the heavy lifting for automated data collection.
 */
class TNAT_SDK_Helper {
	private static final String TAG = "AutomatedCollection";

	public static volatile boolean DSCProfileRequested = false;

	//periodic test variables
	private static int throughputTestTimerIterator;
	private static int throughputTestFrequency;
	private static int serverResponseTestTimerIterator;
	private static int serverResponseTestFrequency;
	private static int videoTestTimerIterator;
	private static int videoTestFrequency;
	private static int periodicPassiveTestTimerIterator;
	private static int periodicPassiveTestTimerFrequency;

	private static final Object syncConn1 = new Object();
	private static final Object syncDev = new Object();
	private static final Object syncExport1 = new Object();
	private static final Object syncExport2 = new Object();
	private static final Object syncExport3 = new Object();
	private static final Object syncPassive1 = new Object();
	private static final Object syncInitQoS = new Object();
	private static final Object syncPeriodicTest = new Object();

	private static boolean periodicTestTimerSet;

	private static boolean sleepDetectorReceiverIsRegistered = false;
	private static boolean exportCompleteIsRegistered = false;
	private static boolean receiversRegistered = false;
	private static boolean connectivityReceiverIsRegistered = false;
	private static boolean dscRefreshReceiverIsRegistered = false;
	private static boolean unregisterSDKListenerIsRegistered = false;
	private static boolean archiveCompleteReceiverIsRegistered = false;
	private static boolean tokenCheckCompleteReceiverIsRegistered = false;

	public static String SHOULD_CHECK = "TNAT: SHOULD_CHECK";
	public static String SHOULD_SHUTDOWN = "TNAT: SHOULD_SHUTDOWN";
	private static final String EXPORT_PENDING = "TNAT: EXPORT_IS_PENDING";
	private static final String NOT_SET_KEY = "NOT_SET";

	private static boolean isFirstTimer = true;
	private static boolean forceExport = false;

	private static int connIdForLastSecCellTrigger;
	private static boolean oldNSAStatus;
	private static boolean newNSAStatus;

	/**
	 * SHARED PREFERENCE INFORMATION
	 */
	private static String screenCheckTimePreference = "SCREEN_CHECK_TIME_PREF";//when the screen on detection ran
	private static int SCREEN_CHECK_TIME_DELTA = 15 * 60 * 1000; //time delta for screen on detection


	/**
	 * Set while QoS inserts are stopped.
	 */
	private static volatile boolean haltQoSInserts = false;

	/**
	 * Deployment key independent status
	 */
	private static volatile boolean isConnectivityReceiverPastFirstRunState = false;

	/**
	 * Time of the last inserted passive test.
	 */
	private static long lastPassiveTestInsertTimeInMillis;

	/**
	 * The connectivity receiver may fire several times for the same change.
	 * We keep the last received intent so that duplicates can be recognised.
	 */
	private static Intent oldConnIntent;

	/**
	 * to ignore dups of export complete receivers
	 */
	private static volatile Intent oldExportIntent;

	public TNAT_SDK_Helper() {}

	/**
	 * Handles the result of an export.
	 */
	private static BroadcastReceiver exportCompleted = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				// Duplicates are recognised by reference only: a second delivery of the same
				// Intent object is skipped, but a new Intent with identical extras is processed
				// again.
				if (intent == oldExportIntent) return;
				oldExportIntent = intent;

				TNAT_SDK_Logger.i(TAG, "Export Complete broadcast received");
				final boolean exportSuccess = intent.getBooleanExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(), false);
				final boolean exportFromStart = intent.getBooleanExtra(TUSDKCallbacks.getExportFromStart_Extra(), false);
				// The pending flag is cleared before any branch runs, so preTestCheck() and
				// exportDB() stop refusing work even if a later step in this receiver throws.
				TNAT_INTERNAL_Globals.setExportPending(false);

				// SDK_INT above N_MR1 means Android O and later. The job finisher is told the
				// outcome whether the export succeeded or failed.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && TUOreoUtilities.getJobFinisherListener() != null) {
					TUOreoUtilities.getJobFinisherListener().exportFinished(exportSuccess);
				}

				if (exportSuccess) {
					TNAT_SDK_Logger.i(TAG, "receiver: Export successful");
					// With the SDK still running, logs are only concluded. When it is not running,
					// they are exported and then cleared.
					if (TNAT_INTERNAL_Globals.getConfiguration().enableExportingLogsWithData) {
						if (TNAT_EXTERNAL_Globals.isRunning()) {
							TULog.concludeLogs();
						} else {
							TULog.exportAndClearLogs();
						}
					}
					TNAT_INTERNAL_Preference.setPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext(), false);
					// Old throttling summaries are purged only after a successful export, because
					// that is when their data has left the device.
					TTQOSThrottlingDetectionSummary.purgeOldHistoricals();

					// Receivers and the DSC refresh are started here only for an export requested
					// at start, since start(true) skips startDSCandReceivers(). A failure there is
					// logged and does not keep QoS from resuming.
					if (exportFromStart) {
						try {
							startDSCandReceivers();
						} catch (Exception e) {
							TNAT_SDK_Logger.d(TAG, "Exception: " + e.toString());
						}
						startQoS();
					}
					// Only a successful export records the last top SDK behaviour time.
					TUConfiguration.setLastTopSDKBehaviourTime(TNAT_INTERNAL_Globals.getContext(), System.currentTimeMillis());
				} else {
					TNAT_SDK_Logger.i(TAG, "receiver: Export failed");
					if (exportFromStart) {
						try {
							startDSCandReceivers();
						} catch (Exception e) {
							TNAT_SDK_Logger.d(TAG, "Exception: " + e.toString());
						}
					}
					// QoS is resumed after every failed export, even when the export did not come
					// from start.
					startQoS();
				}

				// An export that was not requested at start and left the database empty needs a
				// fresh connection row, because passive tests are dropped while the connection
				// table is empty.
				if (!exportFromStart && intent.getBooleanExtra(TUSDKCallbacks.getExportDbEmpty_Extra(), false)) {
					checkIfShouldInsertConnectionInfo(System.currentTimeMillis(), null, false, false, true);
				}

				// The TNATLogs logger is cleared for both success and failure. An exception
				// anywhere in this receiver is only logged.
				TULog.getLogger("TNATLogs").clearLogs(true, true);
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Error export receiver.", e);
			}
		}
	};

	/**
	 * The purpose of this method is to do activation of the test timer only if someone has requested through the test APIS.
	 */
	public static void activateTimers() {
		// This guard keeps repeated test API calls from scheduling a second periodic task.
		// resetPeriodicNetworkTestTimers() clears the flag again.
		if (!periodicTestTimerSet) {
			TNAT_SDK_Logger.i(TAG, "Resetting timer for periodic QOS.");
			resetPeriodicNetworkTestTimers();
			activatePeriodicTestTimer();
		}
	}

	private static void activatePeriodicTestTimer() {
		// The enable flags are captured once and read inside the TimerTask. A configuration change
		// therefore has no effect on a running timer until it is reset and activated again.
		final boolean enablePeriodicThroughputTestTimer = TNAT_INTERNAL_Globals.getConfiguration().enablePeriodicThroughputTest;
		final boolean enablePeriodicServerResponseTimer = TNAT_INTERNAL_Globals.getConfiguration().enablePeriodicServerResponse;
		final boolean enablePeriodicVideoTestTimer = TNAT_INTERNAL_Globals.getConfiguration().enablePeriodicVideoTest;
		final boolean enablePeriodicPassiveTestTimer = TNAT_INTERNAL_Globals.getConfiguration().enablePeriodicPassiveTest;

		// No timer is scheduled and periodicTestTimerSet stays false unless at least one periodic
		// test is enabled.
		if (enablePeriodicThroughputTestTimer || enablePeriodicServerResponseTimer || enablePeriodicVideoTestTimer || enablePeriodicPassiveTestTimer) {
			periodicTestTimerSet = true;
			// The first run waits for the smallest enabled frequency, in seconds. A value of 0
			// means no frequency has been taken yet. Example: server response 300, throughput 600
			// and passive 120 give 120.
			int initialTriggerTime = 0;

			if (enablePeriodicServerResponseTimer) {
				// The server response and throughput frequencies are randomised around their
				// configured values. The video and passive frequencies start from the configured
				// value without randomisation.
				serverResponseTestFrequency = TUUtilityFunctions.getRandomInterval(TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency, TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestRandomizationFactor);
				initialTriggerTime = serverResponseTestFrequency;
			}

			if (enablePeriodicThroughputTestTimer) {
				throughputTestFrequency = TUUtilityFunctions.getRandomInterval(TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestFrequency, TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestRandomizationFactor);
				if (initialTriggerTime > throughputTestFrequency || initialTriggerTime == 0)//0 means was not set by SR test
					initialTriggerTime = throughputTestFrequency;
			}

			if (enablePeriodicVideoTestTimer) {
				videoTestFrequency = TNAT_INTERNAL_Globals.getConfiguration().periodicVideoTestFrequency;
				if (initialTriggerTime > videoTestFrequency || initialTriggerTime == 0)
					initialTriggerTime = videoTestFrequency;
			}

			if (enablePeriodicPassiveTestTimer) {
				periodicPassiveTestTimerFrequency = TNAT_INTERNAL_Globals.getConfiguration().periodicPassiveTestFrequency;
				if (initialTriggerTime > periodicPassiveTestTimerFrequency || initialTriggerTime == 0)
					initialTriggerTime = periodicPassiveTestTimerFrequency;
			}

			// All four iterators start from the same value, so each test fires on the first tick
			// at which its own frequency divides that value.
			throughputTestTimerIterator = initialTriggerTime;
			serverResponseTestTimerIterator = initialTriggerTime;
			videoTestTimerIterator = initialTriggerTime;
			periodicPassiveTestTimerIterator = initialTriggerTime;

			// A java.util.Timer that has been cancelled cannot schedule again. The timer taken
			// here is the fresh one installed by resetPeriodicNetworkTestTimers().
			TNAT_INTERNAL_Globals.getNetworkTestTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						// Before the increment at the end of the tick, an iterator at
						// Integer.MAX_VALUE - 1 wraps to 0 so it never overflows. Because 0 is
						// divisible by every frequency, the wrap also fires that test on the same
						// tick.
						if (throughputTestTimerIterator == Integer.MAX_VALUE - 1)
							throughputTestTimerIterator = 0;

						if (serverResponseTestTimerIterator == Integer.MAX_VALUE - 1)
							serverResponseTestTimerIterator = 0;

						if (videoTestTimerIterator == Integer.MAX_VALUE - 1)
							videoTestTimerIterator = 0;

						if (periodicPassiveTestTimerIterator == Integer.MAX_VALUE - 1)
							periodicPassiveTestTimerIterator = 0;

						//if the throughput iterator is at a point of matching the frequency, also do a speed test
						if (enablePeriodicThroughputTestTimer && throughputTestTimerIterator % throughputTestFrequency == 0) {
							throughputTestFrequency = TUUtilityFunctions.getRandomInterval(TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestFrequency, TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestRandomizationFactor);
							// After a firing, the iterator is set to the new frequency. The next
							// firing then comes one frequency later. Example: a frequency of 600
							// gives iterator 600 now and a firing again at 1200, 600 ticks on.
							throughputTestTimerIterator = throughputTestFrequency;//to make both iterators match
							initQoS(true, false, 0, TNAT_SDK_TEST_TRIGGER_ENUM.OnThroughputTimer);
						} else if (enablePeriodicServerResponseTimer && serverResponseTestTimerIterator % serverResponseTestFrequency == 0) {
							serverResponseTestFrequency = TUUtilityFunctions.getRandomInterval(TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency, TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestRandomizationFactor);
							serverResponseTestTimerIterator = serverResponseTestFrequency;
							initQoS(false, false, 0, TNAT_SDK_TEST_TRIGGER_ENUM.OnServerResponseTimer);
						} else if (enablePeriodicPassiveTestTimer && periodicPassiveTestTimerIterator % periodicPassiveTestTimerFrequency == 0) {
							// The passive frequency is randomised only after its first firing. The
							// first interval uses the plain configured value.
							periodicPassiveTestTimerFrequency = TUUtilityFunctions.getRandomInterval(TNAT_INTERNAL_Globals.getConfiguration().periodicPassiveTestFrequency, TNAT_INTERNAL_Globals.getConfiguration().periodicPassiveTestRandomizationFactor);
							periodicPassiveTestTimerIterator = periodicPassiveTestTimerFrequency;
							initQoS(false, false, 0, TNAT_SDK_TEST_TRIGGER_ENUM.OnPassiveTimer);
						}

						// The video test is outside the chain, so it can run on the same tick as
						// one of the other three tests.
						if (enablePeriodicVideoTestTimer && videoTestTimerIterator % videoTestFrequency == 0) {
							// The video frequency is never re-randomised, so video fires at the
							// fixed configured period.
							videoTestTimerIterator = videoTestFrequency;
							initQoS(false, true, 0, TNAT_SDK_TEST_TRIGGER_ENUM.VideoStart);
						}

						//increment main iterator, sub-iterators
						throughputTestTimerIterator++;
						serverResponseTestTimerIterator++;
						videoTestTimerIterator++;
						periodicPassiveTestTimerIterator++;

					} catch (Exception e) {
						TNAT_SDK_Logger.e(TAG, "Error inside data collection loop", e);
					}
				}
			}, initialTriggerTime * 1000L, 1000L);// wait for initialTriggerTime before running first time, than run every sec
		}
	}

	/**
	 * Fires when the device idle (doze) mode changes (only registered on API 23 and above).
	 * Checks whether the connection is still the one that was recorded.
	 */
	public static BroadcastReceiver deviceIdleModeDetectorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				if (!isConnectionTheSame())
					handleNotSameConnection();
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Error in DeviceIdleDetectorRunnable.", e);
			}
		}
	};

	/**
	 * This broadcast listener looks for screen on events (only registered below API 23)
	 * and, once the check time delta has elapsed, checks whether the connection is still
	 * the one that was recorded.
	 */
	private static BroadcastReceiver screenOnDetectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				// Screen-on events are throttled to one connection check per
				// SCREEN_CHECK_TIME_DELTA. The stored time is updated before the check, so a
				// failing check is not retried until the delta has passed again.
				if (timeDeltahasElapsed()) {
					setLastScreenCheckTime(System.currentTimeMillis());
					if (!isConnectionTheSame())
						handleNotSameConnection();
				}
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Error in screenOnDetectionReceiver.", e);
			}
		}
	};


	/**
	 * This is the broadcast receiver attached to the sdk.  This is how connectivity is checked for
	 * interesting changes in connectivity and any changes will be recorded dependent
	 * on connectivity state.  The TYPE of connection determines whether or not the tests will be run.
	 */
	private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {

			// proceed only if system time is valid
			if (!validateSystemTime()) return;


			// Fetch most recent sim(s) information
			final TUTelephonyManager tuTelephonyManager = TUTelephonyManager.getInstance();

			final TU_SIM_Config tuSimConfig = TUConfiguration.getDataSIM(TNAT_INTERNAL_Globals.getContext());

			// When the data SIM subscription has changed, the service state and telephony
			// listeners are restarted so that they follow the new subscription before the change
			// is recorded.
			boolean wasSubIdUpdated = tuTelephonyManager.updateSubscriptionId(tuSimConfig.getSubId());

			if (wasSubIdUpdated) {
				// Reset ServicState Manager if the current subscription Id has changed
				tuTelephonyManager.resetServiceState();
				tuTelephonyManager.stopListeners();
				tuTelephonyManager.startListeners();
			}

			// Missing extras fall back to 0 or null through Bundle defaults. For example, an
			// absent change time becomes SCTS 0, which is then dropped by the ordering check
			// whenever a later SCTS has been recorded.
			TUConnection_Result_Container container = getResultContainerFromBundle(intent.getExtras());

			// ignore changes older than the last recorded one
			if (TNAT_INTERNAL_Globals.getLastConnSCTS() > container.getSCTS()) {
				return;
			}
			// after checking and denying invalid commits, update the conn change listener scts record
			TNAT_INTERNAL_Globals.setLastConnSCTS(container.getSCTS());

			try {
				// While an archive is pending, connectivity changes are ignored completely, and
				// QoS is not stopped either.
				if (TNAT_INTERNAL_Globals.isIsArchivePending()) return;
				// Running tests are halted before the change is recorded, so no measurement spans
				// two connections. Every path below that wants testing again must call startQoS().
				stopQoS();

				// The first broadcast after a start or stop only records the current connection
				// and starts the export timer. That return skips startQoS().
				if (!isConnectivityReceiverPastFirstRunState) {
					isConnectivityReceiverPastFirstRunState = true;

					checkIfShouldInsertConnectionInfo(container.getSCTS(), container, true, false, false);
					startExportTimer(false, false);
					return;
				}

				// If the same Intent object is delivered again, QoS is restarted and nothing new
				// is recorded. The assignment inside the branch does not change the value.
				if (oldConnIntent == intent) {
					oldConnIntent = intent;
					startQoS();
					return;
				}

				oldConnIntent = intent;
				TNAT_SDK_Logger.i(TAG, "CONNECTION has changed to " + container.getCONN_TYPE().name() + " (NAT)");

				// NONE and UNKNOWN count as no live data. Only the connection row is recorded for
				// them, with no export and no passive test.
				if (container.getCONN_TYPE() != TUConnectivityState.NONE && container.getCONN_TYPE() != TUConnectivityState.UNKNOWN) {
					// CONNECTION IS ALIVE. Data is flowing.
					handleLiveDataConnection(container);
				} else {
					// No passive test is invoked here
					checkIfShouldInsertConnectionInfo(container.getSCTS(), container, false, false, false);
				}
			} catch (Exception e) {
				// Exceptions are logged and swallowed, and QoS stays stopped in that case.
				TNAT_SDK_Logger.log(190, TAG, "Error in Connectivity Receiver onReceive", e);
			}
		}
	};

	/**
	 * Handles the result of a DSC (dynamic configuration) refresh.
	 */
	private static BroadcastReceiver dscRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				final Bundle bundle = intent.getExtras();
				// An intent without extras is skipped before any configuration check.
				if (bundle == null) {
					TNAT_SDK_Logger.i(TAG, "DSC receiver: intent extras is null. Skipping.");
					return;
				}

				// These keys fall back to false when they are absent, so a bundle missing the
				// success key is treated as a failed download.
				final boolean downloadSuccess = bundle.getBoolean("TU: DOWNLOAD_DSC_SUCCESS");
				final boolean isSameConfiguration = bundle.getBoolean("TU: UNCHANGED_CONFIGURATION");
				final boolean isInvalidSignedDsc = bundle.getBoolean("SIGNATURE_FAILURE");

				TNAT_SDK_Logger.i(TAG, String.format(Locale.ENGLISH, "DSC receiver: SUCCESS: %b, Same Signatures: %b, Invalid Sig: %b", downloadSuccess, isSameConfiguration, isInvalidSignedDsc));

				// With dynamic configuration disabled, the broadcast is only logged.
				if (TNAT_INTERNAL_Globals.getConfiguration().dynamicConfigurationEnabled) {
					// Received a DSC but it is likely signature failed
					if (isInvalidSignedDsc && TNAT_EXTERNAL_Globals.isRunning()) {
						TNAT_SDK_Logger.w(TAG, String.format(Locale.ENGLISH, "DSC is likely signed with invalid signature: %b", isInvalidSignedDsc));
						TNAT_SDK_Helper.fullStop(true, true);
						return;
					}

					if (!downloadSuccess) {
						// A failed download restarts the SDK only if it is currently stopped. A
						// running SDK keeps its current configuration.
						if (!TNAT_EXTERNAL_Globals.isRunning())
							TNAT_SDK_ConfigurationContainer.restartSDKAfterNewDSC();
						return;
					}

					// receiving a DSC is handled as an SDK restart
					TNAT_SDK_ConfigurationContainer.restartAppWithNewConfig(TNAT_INTERNAL_Globals.getContext(), isSameConfiguration);
				}
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Error receiving DSC", e);
			} catch (InternalError error) {
				TNAT_SDK_Logger.e(TAG, "InternalError while updating DSC config", error.toString());
			}
		}
	};

	/**
	 * Response received when Deployment Key token is finished being checked for the SDK.
	 */
	private static BroadcastReceiver tokenCheckCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {

			// The DSC profile flag is cleared first. While it is set, start() returns without
			// starting.
			setDSCProfileRequested(false);

			// The broadcast can arrive after stop() has set the context to null, so the receiver's
			// own application context is used instead.
			if (TNAT_INTERNAL_Globals.getContext() == null) {
				TNAT_INTERNAL_Globals.setContext(context.getApplicationContext());
			}

			try {
				Bundle extras = intent.getExtras();
				// extras is used without a null check. A missing extras bundle raises a
				// NullPointerException that the catch at the end only logs.
				TUInitialization_Object tuInitialization_object = (TUInitialization_Object) extras.getSerializable(TUSDKCallbacks.getDKValidationSuccessExtra());

				// A missing initialisation object clears the initialising SDK id and ends
				// handling. The receiver stays registered.
				if (tuInitialization_object == null) {
					TUConfiguration.setInitializingSDKId(TNAT_INTERNAL_Globals.getContext(), -1);
					return;
				}

				boolean dkCheckExplicitFailure = false;

				boolean timestampToleranceFailure = false;

				if (!tuInitialization_object.wasSuccessFull()) {
					Bundle shouldCheckBundle = shouldCheckToken(TNAT_INTERNAL_Globals.getContext(), tuInitialization_object.getDeploymentKey());
					dkCheckExplicitFailure = TURegistration.getDKCheckExplicitFailure(TNAT_INTERNAL_Globals.getContext());

					timestampToleranceFailure = TURegistration.getTimeServerToleranceFailure(TNAT_INTERNAL_Globals.getContext());

					// A failed check is retried while the retry count is below the length of the
					// count list. An explicit deployment key failure is never retried.
					if (shouldCheckBundle.getBoolean(SHOULD_CHECK)) {
						if (!dkCheckExplicitFailure && TNAT_SDK_Token_Check.getRetryAttempts(TNAT_INTERNAL_Globals.getContext()) < TNAT_SDK_Token_Check.getCountList().length) {
							TNAT_SDK_Token_Check.retryRequestToValidateDepKey(tuInitialization_object);
							return;
						} else {
							// Once retries are exhausted, or after an explicit failure, the retry
							// state is reset and the run status becomes NOT_STARTED before the
							// branches below decide the outcome.
							TNAT_SDK_Token_Check.resetRetryAttempts(TNAT_INTERNAL_Globals.getContext());
							TUConfiguration.setInitializingSDKId(TNAT_INTERNAL_Globals.getContext(), -1);
							TURegistration.setIsDKCheckAlreadyRequested(false);
							TNAT_INTERNAL_Preference.setSDKRunStatus(TNAT_INTERNAL_Globals.getContext(), "NOT_STARTED");
						}
					}
				}

				// The receiver unregisters itself only after the retry path has returned, so a
				// scheduled retry can still deliver its result here.
				TNAT_SDK_Helper.unRegisterDKValidationCompleteReceiver();

				if (tuInitialization_object.wasSuccessFull() || dkCheckExplicitFailure) {
					// The daily check time is recorded only for a definite answer, which is
					// success or an explicit failure. A timeout or other failure lets the next
					// call check again at once.
					TNAT_INTERNAL_Preference.setLastTimeDKPreferenceChecked(TNAT_INTERNAL_Globals.getContext(), System.currentTimeMillis());
				}

				//Before checking anything else, check if the DK is forbidden
				if (dkCheckExplicitFailure) {
					if (TNAT_EXTERNAL_Globals.isInitialized()) {
						TNAT_SDK_Helper.fullStop(false, true);
					} else {
						TUUtilityFunctions.turnOffService(TNAT_INTERNAL_Globals.getContext(), false);
					}
					TNAT_SDK_Helper.sendInitializationCompleteBroadcast(TNAT_INTERNAL_Globals.getContext(), tuInitialization_object.wasSuccessFull(), false);

				} else if (timestampToleranceFailure) {
					TURegistration.setDKTimestampToleranceFailure(TNAT_INTERNAL_Globals.getContext(), false);

					// A timestamp tolerance failure only reports back to an initialisation call.
					// Outside initialisation it stops the SDK but keeps its initialisation.
					if (tuInitialization_object.isFromInit()) {
						TNAT_SDK_Helper.sendInitializationCompleteBroadcast(TNAT_INTERNAL_Globals.getContext(), tuInitialization_object.wasSuccessFull(), false);
					} else if (!tuInitialization_object.isFromInit() && TNAT_EXTERNAL_Globals.isInitialized()) {
						TNAT_SDK_Helper.stop(false, true, false, false);
					}

				} else if (!tuInitialization_object.wasSuccessFull() && TURegistration.getDkExpirationTime(TNAT_INTERNAL_Globals.getContext()) == 0) {

					if (TNAT_EXTERNAL_Globals.isInitialized()) {
						TNAT_SDK_Helper.fullStop(false, true);
					} else {
						TUUtilityFunctions.turnOffService(TNAT_INTERNAL_Globals.getContext(), false);
					}
					TNAT_SDK_Helper.sendInitializationCompleteBroadcast(TNAT_INTERNAL_Globals.getContext(), tuInitialization_object.wasSuccessFull(), false);

				} else {
					TNAT_SDK_Token_Check.resetRetryAttempts(TNAT_INTERNAL_Globals.getContext());
					TURegistration.setIsDKCheckAlreadyRequested(false);

					// A validation that arrives while the SDK is already running does not rebuild
					// its foundation.
					if (TNAT_EXTERNAL_Globals.isRunning()) return;
					TNAT_INTERNAL_Globals.setDSCUpdateManager(new TUDSCUpdateManager(TNAT_INTERNAL_Globals.getContext()));

					// the last export time and attempt time are initialised before the foundation is set up,
					// as the export timer computes its delay from them
					final long nowTime = System.currentTimeMillis();
					// A preference value of 0 means the time was never stored. Seeding it with now
					// keeps the first export delay measured from this moment instead of from 1970.
					if (TNAT_INTERNAL_Preference.getLastExportTimePreference(TNAT_INTERNAL_Globals.getContext()) == 0) {
						TNAT_INTERNAL_Preference.setLastExportTimePreference(TNAT_INTERNAL_Globals.getContext(), nowTime);
					}
					if (TNAT_INTERNAL_Preference.getLastExportAttemptPreference(TNAT_INTERNAL_Globals.getContext()) == 0) {
						TNAT_INTERNAL_Preference.setLastExportAttemptPreference(TNAT_INTERNAL_Globals.getContext(), nowTime);
					}

					// The foundation is set up with a DSC download attempt, and that call also
					// sends the initialisation complete broadcast.
					TNAT_SDK_Helper.setupInitialNATFoundation(TNAT_INTERNAL_Globals.getContext(), true);
				}
			} catch (Exception e) {
				TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG, ErrorMessageBuilder.build(e, new StringBuilder("Exception in DK check receiver.")), e);
			}
		}
	};

	/**
	 * When a sister sdk is asked to initialize, it sends this request to determine if the SDK
	 * is running or not.  If the SDK is running, it will be stopped.  This is a request to unload
	 * the sdk entirely.
	 */
	private static String sisterSDKKey = null;
	private static String sisterSDKReferrer = null;
	private static boolean sisterSDKisDK = false;
	private static BroadcastReceiver highPrioritySDKStartRequestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				final String uninitAlternateSdkPackage = intent.getStringExtra(TUSDKCallbacks.getUninitializeAlternateSDK_PACKAGE_EXTRA());
				// The request is acted on only when it names this app's package, so requests for
				// other packages leave this SDK running.
				if (uninitAlternateSdkPackage == null || !uninitAlternateSdkPackage.equals(context.getPackageName()))
					return;

				// The receiver and the background check are unregistered before stopping, so a
				// second request cannot trigger another stop while this one is in progress.
				unregisterHighPrioritySDKReceiver();
				TNAT_SDK_BackgroundCheck.unRegisterSDKInApplication(context, TNAT_INTERNAL_Globals.getBackgroundCheck());

				sisterSDKKey = intent.getStringExtra(TUSDKCallbacks.getUninitializeAlternateSDK_KEY_EXTRA());
				sisterSDKReferrer = intent.getStringExtra(TUSDKCallbacks.getUninitializeAlternateSDK_REFERRER_EXTRA());
				sisterSDKisDK = intent.getBooleanExtra(TUSDKCallbacks.getUninitializeAlternateSDK_IS_DK_EXTRA(), false);


				// stop() is called with destroySDKSession and turnOffService both true, which are
				// the flags it needs before it sends the reply held in sisterSDKKey. When nothing
				// is running, the reply is sent here straight away.
				if (TNAT_EXTERNAL_Globals.isInitialized() && TNAT_EXTERNAL_Globals.isRunning()) {
					stop(false, true, true, false);

				} else {
					broadcastUninitializationComplete(sisterSDKKey, sisterSDKReferrer, sisterSDKisDK, context);
					// The key and referrer are cleared after replying so that a later stop() does
					// not send the reply a second time.
					sisterSDKKey = null;
					sisterSDKReferrer = null;
				}

			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Error during in onReceive of highPrioritySDKStartRequestReceiver.", e);
			}
		}
	};

	/**
	 * If the custom sdks that sister NAT are compatible with highPrioritySDKStartRequestReceiver,
	 * they will ask NAT to uninitialize, we notify them via this broadcast with the info.
	 *
	 * @param sisterSDKKey      The key given to the sister SDK by the asker.
	 * @param sisterSDKReferrer The referrer associated with the sisterSDKKey.
	 * @param isDk              If the key is a Deployment Key.
	 * @param context           Context
	 */
	private static void broadcastUninitializationComplete(String sisterSDKKey, String sisterSDKReferrer, boolean isDk, Context context) {
		Intent sendCompleteToAnotherSDK = new Intent(TUSDKCallbacks.getUninitializeAlternateSDKResponseAction());
		sendCompleteToAnotherSDK.putExtra(T_StaticDefaultValues.getNatUninitializationCompleteKeyExtra(), sisterSDKKey);
		sendCompleteToAnotherSDK.putExtra(T_StaticDefaultValues.getNatUninitializationCompleteReferrerExtra(), sisterSDKReferrer);
		sendCompleteToAnotherSDK.putExtra(T_StaticDefaultValues.getNatUninitializationCompleteIsDkExtra(), isDk);
		sendCompleteToAnotherSDK.putExtra(TUSDKCallbacks.getUninitializeAlternateSDK_PACKAGE_EXTRA(), context.getPackageName());
		// setPackage limits delivery to receivers in this same package.
		sendCompleteToAnotherSDK.setPackage(context.getPackageName());
		context.sendBroadcast(sendCompleteToAnotherSDK);
	}

	private static BroadcastReceiver archiveCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				TNAT_SDK_Logger.i(TAG, "Archiving completed BC received");
				// The receiver unregisters itself on first delivery. ArchiveDBRunnable registers
				// it again for every archive.
				unRegisterArchiveCompleteReceiver();
				TNAT_INTERNAL_Preference.setArchivingInProgressPreference(TNAT_INTERNAL_Globals.getContext(), false);
				boolean isPendingExport = intent.getBooleanExtra(EXPORT_PENDING, false); //if export is needed

				// While an export is pending, no device or connection rows are inserted, because
				// the export is about to close and send the database.
				if (!isPendingExport) {
					// after archiving, the device and connection entries are inserted again
					long now = System.currentTimeMillis();
					// The device row is inserted before the connection row, because a connection
					// row is of no use for tests without device data.
					checkIfShouldInsertDeviceInfo(TUUtilityFunctions.getCurrentTimeSecondsRounded(now));
					checkIfShouldInsertConnectionInfo(now, null, false, true, false);
				}

			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Error in archive complete receiver.", e);
			}
		}
	};

	/**
	 * Tracks the NSA (LTE + NR) status and inserts a passive test with the secondary cell change
	 * trigger when it changes.
	 *
	 * @param serviceStateData         The current service state data.
	 * @param useDisplayedNetworkType  If the displayed network type is used to determine the NSA status instead of the NR state.
	 * @param connectionId             The connection id for the test.
	 * @return true if a passive test was inserted
	 */
	public static boolean checkAndInsertSecondaryCellChangeTrigger(TUServiceStateData serviceStateData,
																   boolean useDisplayedNetworkType,
																   int connectionId) {
		boolean inserted = false;
		// On a new connection id, the previous NSA state is forgotten. An NSA state that is
		// already on is then counted as a change for that connection.
		if (connIdForLastSecCellTrigger != connectionId) {
			oldNSAStatus = false;
		}

		// && binds tighter than ||. The displayed type decides only when useDisplayedNetworkType
		// is true, and the NR state decides only when it is false.
		if (useDisplayedNetworkType && serviceStateData.getActualNetworkType() == TUConnectionTechnology.LTE
				&& serviceStateData.getDisplayedNetworkType() == TUEnums.DisplayedNetwork.NR_NSA
				|| !useDisplayedNetworkType && serviceStateData.getNrState() == TUEnums.NR_STATE.CONNECTED) {
			newNSAStatus = true;
		} else {
			newNSAStatus = false;
		}

		if (newNSAStatus != oldNSAStatus) {
			// The bandwidth meter is told about every NSA transition, even when collecting the
			// trigger is disabled.
			TUDefaultBandwidthMeter.notifyConnectionTechChanged(TUConnectionTechnology.LTE,
					TUEnums.NR_BEARER.NOT_PERFORMED.getValue(), newNSAStatus);

			if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingSecondaryCellChangeTrigger) {
				// For a stale connection id, the method returns before oldNSAStatus is updated.
				// The same transition is therefore seen again on the next call.
				if (connectionId != TNAT_INTERNAL_Globals.getLastKnownConnectionId()) {
					return false;
				}
				insertPassiveTestQoSandAppDataOffQueue(System.currentTimeMillis(), true,
						TNAT_SDK_TEST_TRIGGER_ENUM.OnSecondaryCellChange, connectionId, serviceStateData);
				// connIdForLastSecCellTrigger changes only when a test is inserted. A collection
				// switch that is off leaves it alone, which makes line 619 reset the state on
				// every call for another id.
				connIdForLastSecCellTrigger = connectionId;
				inserted = true;
			}
		}

		oldNSAStatus = newNSAStatus;
		return inserted;
	}

	/**
	 * Handle passive test insertions pursuant to specification.
	 *
	 * @param timestamp     The timestamp of the event running the test.
	 * @param success       If the test should be marked as success.
	 * @param trigger       The trigger of the test.
	 * @param currentConnId The connection id for the test.
	 */
	public static TNAT_SDK_QOS_Result insertPassiveTestQoSandAppDataOffQueue(final long timestamp,
																			 final boolean success,
																			 final TNAT_SDK_TEST_TRIGGER_ENUM trigger,
																			 int currentConnId,
																			 final TUServiceStateData secondaryCellInfo) {
		// syncPassive1 serialises all passive inserts. This keeps the ordering check and the RX
		// byte baseline below consistent across threads.
		synchronized (syncPassive1) {
			TNAT_SDK_Logger.i(TAG, "Processing passive insert: " + trigger.name());

			// On Android O and above, notify the job finisher that a passive test has started
			if ((trigger == TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange ||
					 trigger == TNAT_SDK_TEST_TRIGGER_ENUM.OnStart ||
					 trigger == TNAT_SDK_TEST_TRIGGER_ENUM.OnExport ||
					 trigger == TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange ||
					 trigger == TNAT_SDK_TEST_TRIGGER_ENUM.OnServiceStart
			) &&
					TUOreoUtilities.getJobFinisherListener() != null &&
					(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)) {
				TUOreoUtilities.getJobFinisherListener().passiveTestStart();
			}

			// A test that would not fit under the database file size limit is dropped.
			if (!TUDBUtilityFunctions.hasFileSizeRoomToInsertQoS(trigger, TNAT_INTERNAL_Globals.getContext(),
					"TNData")) return null;

			//check if archive is required, except for the triggers that close a connection or a video test
			if (trigger != TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd &&
					trigger != TNAT_SDK_TEST_TRIGGER_ENUM.OnStop &&
					trigger != TNAT_SDK_TEST_TRIGGER_ENUM.VideoStart &&
					trigger != TNAT_SDK_TEST_TRIGGER_ENUM.VideoEnd) {
				// When an archive is started, the test is dropped rather than inserted into the
				// database that is about to be archived.
				if (isDatabaseArchiveRequested(timestamp)) {
					return null;
				}
			}

			// Request certain constraints to be satisfied by location services before
			// such measurements can be posted.
			if (!isLocationAvailable()) return null;

			final String formatedLastKnownLocationAsString = TNAT_LISTENER_Location.getFormatedLastKnownLocationInfo();
			final int locationTimeStampDelta = TNAT_LISTENER_Location.getLastLocationAge();
			final int isLocationCollectedOnTestTime = TNAT_LISTENER_Location.getUpToDateLocation();

			// Without a connection row there is no connection the test could belong to, so the
			// test is dropped.
			if (TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_Connection.DATABASE_TABLE)) {
				TNAT_SDK_Logger.i(TAG, "PassiveTest Dropped - Conn table is empty and therefore the test is abandoned.");
				return null;
			}

			// ConnectionEnd, entering foreground and the video triggers are exempt from the
			// minimum passive test interval.
			if (trigger != TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd &&
					trigger != TNAT_SDK_TEST_TRIGGER_ENUM.OnEnteringForeground &&
					trigger != TNAT_SDK_TEST_TRIGGER_ENUM.VideoStart &&
					trigger != TNAT_SDK_TEST_TRIGGER_ENUM.VideoEnd) {
				//Dont insert passive test if it does not pass the passive test delta
				if (!TNAT_SDK_NetworkFilter.shouldRunPassiveTest(TNAT_INTERNAL_Globals.getContext(),
						TUUtilityFunctions.getCurrentTimeSecondsRounded(timestamp))) {
					TNAT_SDK_Logger.i(TAG, "PassiveTest NOT passed test delta and is therefore abandoned.");

					return null;
				}
			}

			// If the passive test to be inserted has a time tag less than
			// the previous passive test then discard it.
			if (timestamp < lastPassiveTestInsertTimeInMillis) {
				TNAT_SDK_Logger.i(TAG, "PassiveTest NOT passed due to wrong ordering of passive tests and therefore it is abandoned");
				return null;
			} else {
				lastPassiveTestInsertTimeInMillis = timestamp;
			}


			long txBytes = T_StaticDefaultValues.getDefaultErrorCode();
			long rxBytes = T_StaticDefaultValues.getDefaultErrorCode();
			long txPackets = T_StaticDefaultValues.getDefaultErrorCode();
			long rxPackets = T_StaticDefaultValues.getDefaultErrorCode();
			TUConnectivityState connectionTypeMarker = TNAT_INTERNAL_Globals.getLastConnType();
			try {
				// Mobile connections read mobile-only counters, and all others read totals. The
				// counters are cumulative since boot.
				if (TUUtilityFunctions.isMobileConnectionType(connectionTypeMarker)) {
					rxBytes = TrafficStats.getMobileRxBytes();
					rxPackets = TrafficStats.getMobileRxPackets();
					txBytes = TrafficStats.getMobileTxBytes();
					txPackets = TrafficStats.getMobileTxPackets();

				} else {
					rxBytes = TrafficStats.getTotalRxBytes();
					rxPackets = TrafficStats.getTotalRxPackets();
					txBytes = TrafficStats.getTotalTxBytes();
					txPackets = TrafficStats.getTotalTxPackets();
				}

				// If the current value is smaller than the previous value this means that
				// the traffic count has been re-set, therefore we insert error values
				if (TNAT_INTERNAL_Globals.getLastRXBytes() > rxBytes) {
					txBytes = T_StaticDefaultValues.getDefaultErrorCode();
					rxBytes = T_StaticDefaultValues.getDefaultErrorCode();
					txPackets = T_StaticDefaultValues.getDefaultErrorCode();
					rxPackets = T_StaticDefaultValues.getDefaultErrorCode();
				} else {
					TNAT_INTERNAL_Globals.setLastRXBytes(rxBytes);
				}

			} catch (Exception e) {
				// do nothing. Lets keep the error values
			}

			long timestampForPassiveTest = TUUtilityFunctions.getCurrentTimeSecondsRounded(timestamp);

			// Both bandwidths default to "not performed" and are replaced only for triggers other
			// than ConnectionEnd.
			int[] bandwidthsOfConnection = new int[]{
					T_StaticDefaultValues.getDefaultTestNotPerformedCode(),
					T_StaticDefaultValues.getDefaultTestNotPerformedCode()};

			TUServiceState serviceStateData;
			// A secondary cell change uses the service state that raised it. ConnectionEnd uses an
			// empty state, because the connection it describes is already gone.
			if ((trigger == TNAT_SDK_TEST_TRIGGER_ENUM.OnSecondaryCellChange)
					&& secondaryCellInfo != null) {
				serviceStateData = new TUServiceState(secondaryCellInfo, TNAT_INTERNAL_Globals.getContext());
			} else if (trigger == TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd) {
				serviceStateData = new TUServiceState();
			} else {
				serviceStateData = TUConnectionInformation.getServiceStateData(TNAT_INTERNAL_Globals.getContext());
			}

			int networkRestrictions;
			int vpnConnected;

			String dnsList = T_StaticDefaultValues.getDefaultEmptyArrayString();

			TelephonyManager manager = null;

			try {
				manager = TUTelephonyManager.getInstance().getTelephonyManager();
			} catch (TUTelephonyManagerException e) {
				//ignore
			}

			TUSignalStrength tuSignalStrength;

			final boolean hasFineLocation = TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(TNAT_INTERNAL_Globals.getContext(), true);

			// Cell info is read only with fine location permission. Without it the list is null,
			// which the cell count and visible cell calls receive as it is.
			final List<CellInfo> cellInfoList = !hasFineLocation ? null : TUConnectionInformation.getAllCellInfo(TNAT_INTERNAL_Globals.getContext(), manager);


			if (trigger != TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd) {
				bandwidthsOfConnection = TUConnectionInformation.getLinkBandwidth(TNAT_INTERNAL_Globals.getContext(), connectionTypeMarker);
				tuSignalStrength = TUConnectionInformation.getSignalStrength(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getLastConnType(),
						TNAT_INTERNAL_Globals.getLastConnTech(), manager, cellInfoList, serviceStateData, TNAT_INTERNAL_Globals.getLastConnSCTS(),
						TNAT_INTERNAL_Globals.getLastConnCID(), TNAT_INTERNAL_Globals.getLastConnLAC());

				// When the CSI RSRP was not measured, devices whose service state reports Code
				// Aurora data take both CSI values from the service state. Otherwise the values
				// stay unchanged.
				if (tuSignalStrength.getCsiRsrp() == T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
					tuSignalStrength.setCsiRsrp(
							serviceStateData.isDeviceUsingCodeAurora() ?
									serviceStateData.getCsiRSRP() : tuSignalStrength.getCsiRsrp());

					tuSignalStrength.setCsiSinr(
							serviceStateData.isDeviceUsingCodeAurora() ?
									serviceStateData.getCsiSNR() : tuSignalStrength.getCsiSinr());
				}

				dnsList = TUConnectionInformation.getDNSList(TNAT_INTERNAL_Globals.getContext(), connectionTypeMarker);

				vpnConnected = TUConnectionInformation.isVPNConnected(TNAT_INTERNAL_Globals.getContext());

				networkRestrictions = TUDeviceMetrics.getNetworkRestrictions(TNAT_INTERNAL_Globals.getContext());
			} else {
				// ConnectionEnd records fixed values instead of querying the closed connection:
				// VPN 0, empty signal strength and network restrictions 1.
				vpnConnected = 0;//false
				tuSignalStrength = new TUSignalStrength();
				networkRestrictions = 1;
			}

			int appState = TNAT_SDK_BackgroundCheck.getAppState();

			int cellCount = TUConnectionInformation.getCellCount(TNAT_INTERNAL_Globals.getContext(), cellInfoList, hasFineLocation);

			int userInteractionBehaviour = TUDeviceMetrics.getUserInteraction(TNAT_INTERNAL_Globals.getContext());
			int devState = TUDeviceMetrics.getDozeState(TNAT_INTERNAL_Globals.getContext());
			int callState = TUConnectionInformation.getCallState(TNAT_INTERNAL_Globals.getContext());
			int dataStateSetting = TUConnectionInformation.getMobileDataSetting(TNAT_INTERNAL_Globals.getContext());
			int tethering = TUConnectionInformation.getTetheringState(TNAT_INTERNAL_Globals.getContext());
			int airPlaneModeState = TUConnectionInformation.getAirplaneModeState(TNAT_INTERNAL_Globals.getContext());

			int isIgnoringBatteryOpt = TUDeviceMetrics.isIgnoringBatteryOptimization(TNAT_INTERNAL_Globals.getContext());

			List<TUVisibleCellInfo> tuVisibleCellInfoList = null;
			boolean insertSecondaryCellInfo = TNAT_INTERNAL_Globals.getConfiguration().enableCollectingSCIOnPassive;

			if (insertSecondaryCellInfo) {
				//Insert Secondary Cell information
				if (TNAT_SDK_NetworkFilter.shouldInsertSecondaryCellInfo(TNAT_INTERNAL_Globals.getContext(), timestampForPassiveTest)) {
					tuVisibleCellInfoList = TUConnectionInformation.getVisibleCells(TNAT_INTERNAL_Globals.getContext(),
							TNAT_INTERNAL_Globals.getLastConnTech(), manager, cellInfoList);
				}
			}

			TNAT_SDK_QOS_Result tuQosRes = new TNAT_SDK_QOS_Result(false);
			tuQosRes.setConnectionID(currentConnId);
			tuQosRes.setQosStartTime(timestampForPassiveTest);
			tuQosRes.setQoSEndTime(timestampForPassiveTest);

			tuQosRes.setSuccess(success);
			tuQosRes.setTestTrigger(trigger.getValue());

			tuQosRes.setLocationArrayString(formatedLastKnownLocationAsString);
			tuQosRes.setLocationAge(locationTimeStampDelta);
			tuQosRes.setLocationUpToDate(isLocationCollectedOnTestTime);

			tuQosRes.setQoSTxBytes(txBytes);
			tuQosRes.setQoSRxBytes(rxBytes);
			tuQosRes.setQoSTxPackets(txPackets);
			tuQosRes.setQoSRxPackets(rxPackets);

			tuQosRes.setVpnConnected(vpnConnected);

			tuQosRes.setDownLinkBandwidth(bandwidthsOfConnection[0]);
			tuQosRes.setUpLinkBandwidth(bandwidthsOfConnection[1]);

			tuQosRes.setAppState(appState);

			tuQosRes.setDeviceServiceState(serviceStateData.getServiceState());
			tuQosRes.setServiceState(serviceStateData.getVoiceServiceState());
			tuQosRes.setLteDuplexMode(serviceStateData.getLteCADuplexMode());
			tuQosRes.setUserInteraction(userInteractionBehaviour);
			tuQosRes.setDozeMode(devState);
			tuQosRes.setNetworkRestrictions(networkRestrictions);
			tuQosRes.setCallState(callState);

			tuQosRes.setNrState(serviceStateData.getNrState());
			tuQosRes.setEndcState(serviceStateData.getEndcAvailable());
			tuQosRes.setNrFreqRange(serviceStateData.getNrFrequencyRange());

			tuQosRes.setServiceStateInfo(serviceStateData.getServiceStateInfo());
			tuQosRes.setServiceStateString(serviceStateData.getServiceStateString());

			tuQosRes.setCellListSize(cellCount);

			tuQosRes.setCellBandwidths(serviceStateData.getCellBandwidthsString());
			tuQosRes.setLteCAState(serviceStateData.getLteUsingCA());

			tuQosRes.setDataDeviceSettings(dataStateSetting);

			tuQosRes.setTetheringStatus(tethering);
			tuQosRes.setDnsList(dnsList);

			tuQosRes.setAirplaneMode(airPlaneModeState);

			tuQosRes.setDisplayedNetworkType(TUConnectionInformation.getDisplayedNetworkType().getValue());

			final TTQoSThroughputResult ttQoSThroughputResult = new TTQoSThroughputResult();
			tuQosRes.setTpResult(ttQoSThroughputResult);

			final TTQoSServerResponseResult ttQoSServerResponseResult = new TTQoSServerResponseResult();
			tuQosRes.setSrResult(ttQoSServerResponseResult);

			final TTQoSPingResult ttQoSPingResult = new TTQoSPingResult();
			tuQosRes.setPingResult(ttQoSPingResult);

			tuQosRes.setTuSignalStrength(tuSignalStrength);

			tuQosRes.setVisibleCells(tuVisibleCellInfoList);

			// Index 0 and index 1 of the permission status array are read, so it must hold at
			// least two entries.
			final int[] allPermissionGrantedStatus = TUUtilityFunctions.getAllPermissionGrantedStatus();
			tuQosRes.setPermissionsGrantedStatus(allPermissionGrantedStatus);

			tuQosRes.setLocationAccuracy(TUUtilityFunctions.getLocationAccuracyAuthorization(allPermissionGrantedStatus[0], allPermissionGrantedStatus[1]));
			tuQosRes.setNetworkRegInfo(serviceStateData.getNetworkRegInfoString(tuQosRes.getTpResult().getDownloadTPStatus()));
			tuQosRes.setIsIgnoringBatteryOptimization(isIgnoringBatteryOpt);

			/**
			 *Check if there is a brightness reading that was already obtained
			 * If two tests get triggered in short succession, we will update lux value
			 * when it is obtained based on the row id from DB.
			 */
			float lastLuxReading = TULightSensor.getLightReading();
			// A negative reading that is not the error code means no reading is available yet. The
			// sensor is then started, and the lux value is written later to the row with the last
			// QoS id, which is not necessarily this test. The error code skips the sensor and is
			// stored as it is.
			if (lastLuxReading < 0.0f &&
					lastLuxReading != T_StaticDefaultValues.getDefaultErrorCode()) {
				//Start the light sensor, otherwise
				TULightSensor.startLightSensor(TNAT_INTERNAL_Globals.getContext());

				TULightSensor.setLuxReadingListener(new TULightSensor.LightReadingListener() {
					@Override
					public void onLuxAvailable(float luxValue, int sensorAccuracy) {
						if (TNAT_INTERNAL_Globals.getLastQOSId() > -1) {
							TNAT_SDK_Logger.d(TAG, "UPDATING LIGHT READING AT: " + System.currentTimeMillis());
							TNAT_DBTABLE_QoS.updateLightReading(luxValue, sensorAccuracy, TNAT_INTERNAL_Globals.getLastQOSId());
						}
					}
				});
			} else {
				tuQosRes.setLightReading(lastLuxReading);
				tuQosRes.setLightSensorAccuracy(TULightSensor.getLightSensorAccuracy());
			}


			// If the insertion trigger is of type connection change it is imperative that the last
			// connection time stamp is not larger than the passive test time else the test is discarded.
			if ((trigger == TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange
						 || trigger == TNAT_SDK_TEST_TRIGGER_ENUM.OnStart
						 || trigger == TNAT_SDK_TEST_TRIGGER_ENUM.OnExport
						 || trigger == TNAT_SDK_TEST_TRIGGER_ENUM.OnServiceStart
			)
					&& TNAT_INTERNAL_Globals.getLastConnSCTS() > timestamp) {
				TNAT_SDK_Logger.w(TAG, "Dropping passsive test - QOS ts: " + String.valueOf(timestamp) + " Conn SCTS: " + String.valueOf(TNAT_INTERNAL_Globals.getLastConnSCTS()));
				return null;
			} else if (trigger == TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange && TNAT_INTERNAL_Globals.getLastConnSCTS() > timestamp) {
				TNAT_SDK_Logger.w(TAG, "Dropping passsive QOS location test - QOS ts: " + String.valueOf(timestamp) + " Conn SCTS: " + String.valueOf(TNAT_INTERNAL_Globals.getLastConnSCTS()));
				return null;
			} else {
				TNAT_SDK_Logger.i(TAG, "About to insert a passive QOS test triggered by: " + trigger.name());
			}

			/**
			 * The CPU measurement is only run below Android O.
			 */
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				// If the CPU usage is not yet available, measure it again
				if (TNAT_INTERNAL_Globals.getLastCPU() < 0) {
					try {
						TNAT_INTERNAL_Globals.getGeneralThreadExecutor().execute(new Runnable() {
							@Override
							public void run() {
								TNAT_INTERNAL_Globals.setLastCPU(TUDeviceMetrics.getDeviceCPU());
							}
						});
					} catch (Exception e) {
						TNAT_SDK_Logger.e(TAG, "Exception while submitting runnable to executor", e);
					}
				}
			}


			boolean isInsertSuccessful = TNAT_DB_InsertDataHelper.insertQoSData(tuQosRes, cellInfoList, serviceStateData);

			// Restart the CPU measurement for the next test.
			startCPUMeasurement();

			if (!isInsertSuccessful) return null;

			// ConnectionEnd does not advance the passive test time, so the closing test does not
			// delay the next regular passive test.
			if (trigger != TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd) {
				TNAT_SDK_NetworkFilter.setLastPassiveTestTime(TNAT_INTERNAL_Globals.getContext(), timestampForPassiveTest);
			}

			return tuQosRes;
		}
	}

	public static boolean isLocationAvailable() {
		//reconnect location service if possible
		if (!TUGooglePlayLocationServices.isConnected() &&
				TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(TNAT_INTERNAL_Globals.getContext(), false))
			reconnectGooglePlayServiceClient();

		//check if location is available and accurate enough
		boolean locationAvailable = TUGooglePlayLocationServices.isLocationAvailable();

		if (!locationAvailable) {
			// With no location, a reconnect is attempted when the client is neither connected nor
			// connecting, and the missing fix is logged.
			if (!TUGooglePlayLocationServices.isConnected() &&
					!TUGooglePlayLocationServices.isConnecting())
				reconnectGooglePlayServiceClient();

			TNAT_SDK_Logger.i(TAG, "Location issue! " +
					"GPS connected:"
					+ TUGooglePlayLocationServices.isConnected()
					+ "Lat:"
					+ TNAT_LISTENER_Location.getLastKnownLatitude()
					+ " Long:"
					+ TNAT_LISTENER_Location.getLastKnownLongitude()
			);
		} else {
			// A location that is available must also pass the accuracy check before a QoS test may
			// use it.
			locationAvailable = TNAT_LISTENER_Location.locationAccuracyCheckForQOS();
		}

		return locationAvailable;
	}

	/**
	 * Reconnects to the location services.
	 */
	public static void reconnectGooglePlayServiceClient() {
		TNAT_LISTENER_Location.connectToLocationServices(TNAT_SDK_BackgroundCheck.isBackground());
	}

	private static void setLastScreenCheckTime(long currentTimeMillis) {
		TNAT_INTERNAL_Preference.setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), screenCheckTimePreference, currentTimeMillis);
	}

	private static boolean timeDeltahasElapsed() {
		// SCREEN_CHECK_TIME_DELTA is 15 * 60 * 1000 = 900000 ms. A stored time of 0 has always
		// elapsed.
		return System.currentTimeMillis() >= (getLastScreenCheckTime() + SCREEN_CHECK_TIME_DELTA);
	}

	private static long getLastScreenCheckTime() {
		return TNAT_INTERNAL_Preference.getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), screenCheckTimePreference);
	}

	private static void unRegisterArchiveCompleteReceiver() {
		// The registration flags keep unregisterReceiver from being called for receivers that are
		// not registered.
		if (archiveCompleteReceiverIsRegistered && archiveCompleteReceiver != null) {
			TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(archiveCompleteReceiver);
			archiveCompleteReceiverIsRegistered = false;
		}
	}

	private static void registerArchiveCompleteReceiver() {
		if (!archiveCompleteReceiverIsRegistered) {
			IntentFilter savingDatabaseCompleteFilter = new IntentFilter(T_StaticDefaultValues.getNatArchiveCompleteAction());
			TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(archiveCompleteReceiver, savingDatabaseCompleteFilter);
			archiveCompleteReceiverIsRegistered = true;
		}
	}


	/**
	 * Starts an archive of the database if the stored device data no longer matches the current one.
	 *
	 * @return true if an archive was requested
	 */
	public static boolean isDatabaseArchiveRequested(final long timestamp) {
		Bundle deviceData = TNAT_DBTABLE_Device.getDeviceDataFromDB();
		// Without a device row, no archive is requested. Callers then go on to insert into the
		// existing database.
		if (deviceData == null) {
			return false; //wait for device insertion
		}

		// An archive is needed as soon as one of the checks differs from the stored device row:
		// device id, resettable id, data SIM, device info or DSC hash. The && chain stops at the
		// first check that differs.
		if (!TNAT_SDK_Helper.checkRefreshDeviceID(TNAT_INTERNAL_Globals.getContext(), deviceData)
				&& !TNAT_SDK_Helper.hasResettableIdChanged(TNAT_INTERNAL_Globals.getContext(), deviceData)
				&& !checkIfDataSIMPreferenceHasChanged(TNAT_INTERNAL_Globals.getContext(), deviceData)
				&& !TUUtilityFunctions.hasDeviceInfoChanged(TNAT_INTERNAL_Globals.getContext(), deviceData)
				&& !TUUtilityFunctions.wasDSCUpdated(TNAT_INTERNAL_Globals.getConfiguration().dscHash, deviceData)) {
			return false;
		}

		archiveDatabase(TNAT_INTERNAL_Globals.getContext(), timestamp);

		return true;
	}

	private static void archiveDatabase(Context context, long nowTime) {
		// When there are no QoS rows, there is nothing to archive. The tables are cleared instead,
		// and a connection row is inserted again at once, so that the next test has a connection.
		if (TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_QoS.DATABASE_TABLE)) {
			TNAT_SDK_Logger.d(TAG, "CLEARING DB DUE TO MISSING QOS.");
			clearLogs();
			// insert connection in order to prevent device insertion bug
			checkIfShouldInsertConnectionInfo(nowTime, null, false, true, false);
			return;
		}

		//Skip the archive when an export is queued
		if (TUNetworkQueue_Controller.isExportInQ()) {
			TNAT_SDK_Logger.d(TAG, "EXPORT IN PROGRESS - Skipping archiving");
			return;
		}

		// QoS is restarted so that the network queue runs the archive job even if it was stopped
		// before.
		startQoS();  // this is to enable test pipeline without export requirements
		// The in-progress flag is stored before the job is queued. On the next start,
		// setupInitialNATFoundation() clears the tables when this flag was left set.
		TNAT_INTERNAL_Preference.setArchivingInProgressPreference(context, true);
		boolean addedToNetworkJob = TUNetworkQueue_Controller.acceleratedNetworkOperation(new ArchiveDBRunnable(context), "_A_DB");


		if (addedToNetworkJob) {
			TNAT_SDK_Logger.i(TAG, "Adding to Queue: _A_DB");
		}
	}

	/**
	 * Inserts connection information into the database unless an archive is requested or a
	 * connection entry is pending.
	 *
	 * @param dataConnectionTimestamp
	 * @param connectionContainerGiven
	 * @param isCalledFromStart
	 * @param isCalledAfterArchive
	 * @param isCalledAfterExport
	 */
	private static boolean checkIfShouldInsertConnectionInfo(final long dataConnectionTimestamp,
															 final TUConnection_Result_Container connectionContainerGiven,
															 final boolean isCalledFromStart,
															 final boolean isCalledAfterArchive,
															 final boolean isCalledAfterExport) {
		// syncConn1 serialises connection inserts. Without it, two callers could both find the
		// table empty and insert duplicate first rows.
		synchronized (syncConn1) {
			TNAT_SDK_Logger.i(TAG, "In checkIfShouldInsertConnectionInfo; fromStart: " + isCalledFromStart + ", afterArchive:" + isCalledAfterArchive);

			//if there is data that needs archiving we don't want to insert connection information
			//this will prevent impossible ids
			if (isDatabaseArchiveRequested(dataConnectionTimestamp)) return false;

			//do not add more connections if the connection is being inserted
			if (TNAT_INTERNAL_Globals.isConnectionEntryPending()) return false;

			// The pending flag is set only for the very first row, when the table is empty.
			if (TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_Connection.DATABASE_TABLE))
				TNAT_INTERNAL_Globals.setConnectionEntryPending(true);

			// The recorded SCTS only moves forward. An older timestamp leaves it unchanged but
			// still inserts the row.
			if (TNAT_INTERNAL_Globals.getLastConnSCTS() <= dataConnectionTimestamp)
				TNAT_INTERNAL_Globals.setLastConnSCTS(dataConnectionTimestamp);

			TUConnection_Result_Container connDataDescriptor = connectionContainerGiven;


			// When no container is passed in, the connection is read from the current system state
			// at the given timestamp.
			if (connDataDescriptor == null) {
				final TUConnectivityState currentConnectionTypeMarker = TUConnectionInformation.getConnectivityState(TNAT_INTERNAL_Globals.getContext());
				connDataDescriptor = TUConnectivityReceiver.insertCurrentConnectionDataToObject(TNAT_INTERNAL_Globals.getContext(),
						dataConnectionTimestamp, currentConnectionTypeMarker);
			}

			// The connectivity receiver's cached connection data is replaced only by newer data.
			if (TUConnectivityReceiver.getsTimestamp() < dataConnectionTimestamp) {

				// update the container  with the data related to current connection
				TUConnectivityReceiver.updateConnDataExternal(dataConnectionTimestamp, connDataDescriptor.getCID(),
						connDataDescriptor.getLAC(), connDataDescriptor.getTECH(), connDataDescriptor.getPCI(), connDataDescriptor.getPSC(),
						connDataDescriptor.getCPID(), connDataDescriptor.getBSIC(), connDataDescriptor.getMobileChannel(), connDataDescriptor.getBANDWIDTH(),
						connDataDescriptor.getBSSID(), connDataDescriptor.getMeteredness(), connDataDescriptor.getCONN_TYPE());
			}

			// set and insert connection container into DB
			connDataDescriptor.setFromStart(isCalledFromStart);
			connDataDescriptor.setAfterArchive(isCalledAfterArchive);
			connDataDescriptor.setAfterExport(isCalledAfterExport);

			// A technology change is signalled with the NSA flag false for every new connection.
			// checkAndInsertSecondaryCellChangeTrigger() sets the NSA flag later.
			TUDefaultBandwidthMeter.notifyConnectionTechChanged(TUConnectionTechnology.fromRepNumber(connDataDescriptor.getTECH()),
					connDataDescriptor.getNRBearer(),
					false);

			TNAT_INTERNAL_Globals.setLastNRBearer(connDataDescriptor.getNRBearer());
			TNAT_DB_InsertDataHelper.insertConnectionData(connDataDescriptor);

			return true;
		}
	}

	/**
	 * Device data is inserted only when the device table is empty.
	 *
	 * @param scts The current time.
	 */
	public static void checkIfShouldInsertDeviceInfo(final long scts) {
		// syncDev allows at most one device row to be inserted, even when several threads see the
		// table empty at the same time.
		synchronized (syncDev) {
			TNAT_SDK_Logger.i(TAG, "Check if device info is needed.");
			if (TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_Device.DATABASE_TABLE)) {
				TNAT_DB_InsertDataHelper.insertDeviceData(TUDeviceInfo.getDeviceId(TNAT_INTERNAL_Globals.getContext()), scts);
			}
		}
	}

	public static void checkInitialization() throws TUException {
		if (TNAT_EXTERNAL_Globals.isInitialized()) {
			return;
		} else {
			throw new TUException("Initialization Exception");
		}
	}

	/**
	 * This method is to confirm the preference is correct to the database.
	 *
	 * @param context    The context to fetch prefs from
	 * @param deviceData The Device table data in the format it is stored in.
	 * @return true if the device id differs from the stored one
	 */
	public static boolean checkRefreshDeviceID(Context context, Bundle deviceData) {
		final String preferenceDID = TUDeviceID.getDeviceIDPreference(context);
		final String workingDeviceId = TUDeviceInfo.getDeviceId(context);
		// The stored preference id wins when it is present. Otherwise the comparison at the end is
		// against the working id itself and is always equal.
		String compareDeviceId = preferenceDID != null ? preferenceDID : workingDeviceId;

		//without a device entry there is nothing to compare
		if (TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_Device.DATABASE_TABLE)) {
			return false;
		}

		//check for disparity between the database and java structured device id
		if (!workingDeviceId.equals(deviceData.getString("UID"))) {
			return true;
		}

		//return result on disparity between preference and db id.
		return !workingDeviceId.equals(compareDeviceId);
	}

	/**
	 * @return true if the resettable id differs from the one stored in the device table
	 */
	public static boolean hasResettableIdChanged(Context context, Bundle deviceData) {
		final String resettableId = TNAT_INTERNAL_Globals.getResettableId();

		// An empty device table is reported as unchanged, which avoids an archive before the first
		// device row exists.
		if (TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_Device.DATABASE_TABLE)) {
			return false;
		}

		return !resettableId.equals(deviceData.getString("TD54"));
	}

	/**
	 * Builds a connection result container from the extras of a connectivity change broadcast.
	 */
	public static TUConnection_Result_Container getResultContainerFromBundle(Bundle bundle) {
		// An absent connectivity type extra defaults to 0 and is mapped by fromRepNumber.
		final TUConnectivityState state = TUConnectivityState.fromRepNumber(bundle.getInt(TUSDKCallbacks.getConnectivityChangedType_Extra(), 0));
		final int tech = bundle.getInt(TUSDKCallbacks.getTechExtra());
		final String serviceProvider = bundle.getString(TUSDKCallbacks.getServiceProviderExtra());
		final long scts = bundle.getLong(TUSDKCallbacks.getConnectivityChangedTime_Extra(), 0L);
		final long cid = bundle.getLong(TUSDKCallbacks.getCidExtra());
		final int lac = bundle.getInt(TUSDKCallbacks.getLacExtra());
		final String bssid = bundle.getString(TUSDKCallbacks.getBssidExtra());
		final String ssid = bundle.getString(TUSDKCallbacks.getSsidExtra());
		final long dhcpResponseTime = bundle.getLong(TUSDKCallbacks.getDhcpResponseTimeExtra(), 0L);
		final long authTime = bundle.getLong(TUSDKCallbacks.getAuthTimeExtra(), 0L);
		final String mcc = bundle.getString(TUSDKCallbacks.getMccExtra());
		final String mnc = bundle.getString(TUSDKCallbacks.getMncExtra());
		final int timeZone = bundle.getInt(TUSDKCallbacks.getTzoneExtra());
		final int pci = bundle.getInt(TUSDKCallbacks.getPciExtra());
		final int mobileChannel = bundle.getInt(TUSDKCallbacks.getMobileChannelExtra());
		final int wifiFrequency = bundle.getInt(TUSDKCallbacks.getWifiFreqExtra());
		final int bsic = bundle.getInt(TUSDKCallbacks.getBsicExtra());
		final int psc = bundle.getInt(TUSDKCallbacks.getPSCExtra());
		final int bandwidth = bundle.getInt(TUSDKCallbacks.getBandwidthExtra());
		final int cpid = bundle.getInt(TUSDKCallbacks.getCPID());
		final String cellMcc = bundle.getString(TUSDKCallbacks.getMccCell());
		final String cellMnc = bundle.getString(TUSDKCallbacks.getMncCell());
		final int cellType = bundle.getInt(TUSDKCallbacks.getCellType());
		final int wifiChannelWidth = bundle.getInt(TUSDKCallbacks.getWifiChannelWidth());
		final int meteredness = bundle.getInt(TUSDKCallbacks.getMeterednessExtra());
		final String cellBands = bundle.getString(TUSDKCallbacks.getCellBands());
		final String plmnList = bundle.getString(TUSDKCallbacks.getPlmnList());
		final int wifiStandard = bundle.getInt(TUSDKCallbacks.getWifiStandard());
		final String eqHomePlmnList = bundle.getString(TUSDKCallbacks.getEqHomePlmnList());
		final String wifiServiceProvider = bundle.getString(TUSDKCallbacks.getWifiServiceProvider());
		final String networkCapabilities = bundle.getString(TUSDKCallbacks.getNetworkCapabilities());
		final int mobileDataAllowed = bundle.getInt(TUSDKCallbacks.getMobileDataAllowed());
		final String mobileDataEnableReasons = bundle.getString(TUSDKCallbacks.getMobileDataEnableReasons());
		final int wifiSecurityType = bundle.getInt(TUSDKCallbacks.getWifiSecurityType());
		final int cellConnectionStatus = bundle.getInt(TUSDKCallbacks.getCellConnectionStatus());
		final int nrBearer = bundle.getInt(TUSDKCallbacks.getNrBearer());
		final String networkConnectionType = bundle.getString(TUSDKCallbacks.getNetworkConnectionType());
		final int preferredNetworkType = bundle.getInt(TUSDKCallbacks.getPreferredNetworkType());

		return new TUConnection_Result_Container(state, tech, serviceProvider, scts, cid, lac, bssid, ssid,
				dhcpResponseTime, authTime, mcc, mnc, timeZone, pci, mobileChannel, wifiFrequency, bsic, psc,
				bandwidth, cpid, cellMcc, cellMnc, cellType, wifiChannelWidth, meteredness, cellBands, plmnList,
				wifiStandard, eqHomePlmnList, wifiServiceProvider, networkCapabilities, mobileDataAllowed,
				mobileDataEnableReasons, wifiSecurityType, cellConnectionStatus, nrBearer, networkConnectionType,
				preferredNetworkType);
	}

	/**
	 * Inserts the connection information for a live data connection. Requests an export
	 * on WiFi if one is pending and the last export did not fail.
	 *
	 * @param container
	 */
	private static void handleLiveDataConnection(TUConnection_Result_Container container) {
		try {
			//Force export prefs after connection change.
			if (TUUtilityFunctions.isWifiConnectionType(container.getCONN_TYPE()) &&
					TNAT_INTERNAL_Preference.getPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext()) &&
					!TNAT_INTERNAL_Preference.getLastExportFailedPreference(TNAT_INTERNAL_Globals.getContext())) {
				startExportTimer(false, true);
			}

			// The connection row is inserted after the export timer has been started and uses the
			// broadcast's SCTS.
			checkIfShouldInsertConnectionInfo(container.getSCTS(), container, false, false, false);

		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Error in handleLiveDataConnection", e);
		}

	}


	public static void fullInitialize(final String depKey, final Context appContext, final boolean forced, final boolean privateSDk) {
		TNAT_INTERNAL_Globals.setContext(appContext);

		TNAT_SDK_Logger.resetErrorCountTrackingIfExpired(System.currentTimeMillis());

		// The kill flag ends initialisation right away: failure is reported and the service is
		// turned off.
		if (TNAT_INTERNAL_Preference.getKillFlag(appContext)) {
			sendInitializationCompleteBroadcast(appContext, false, false);
			TUUtilityFunctions.turnOffService(appContext, false);
			return;
		}

		// The receiver is registered before the asynchronous token check is started, so its answer
		// cannot be missed.
		TNAT_SDK_Helper.registerDKValidationCompleteReceiver(appContext);

		final Bundle checkTokenBundle = shouldCheckToken(appContext, depKey);

		if (checkTokenBundle.getBoolean(SHOULD_CHECK)) {
			TURegistration.isTokenValidNonBlocking(appContext, depKey, true, forced, privateSDk);
		} else if (checkTokenBundle.getBoolean(SHOULD_SHUTDOWN)) {
			sendInitializationCompleteBroadcast(appContext, false, false);
		} else if (!checkTokenBundle.getBoolean(SHOULD_CHECK)) {
			if (privateSDk)
				TNAT_EXTERNAL_Globals.setisInitialized(true);

			setupInitialNATFoundation(appContext, true);
		}
	}

	private static void sendInitializationCompleteBroadcast(Context context, boolean success, boolean incomingDsc) {
		// A failure resets the run status to NOT_STARTED, and only a success marks the SDK as
		// initialised.
		if (!success)
			TNAT_INTERNAL_Preference.setSDKRunStatus(context, "NOT_STARTED");
		else {
			TNAT_EXTERNAL_Globals.setisInitialized(true);
			// the DSC pull may have been queued while the SDK was not initialized yet
			TUNetworkQueue_Controller.startQueueExecutions();
		}

		Intent intent = new Intent(T_StaticDefaultValues.getNatInitializationComplete());
		intent.putExtra(T_StaticDefaultValues.getNatInitializationComplete_SuccessExtra(), success);
		intent.putExtra(T_StaticDefaultValues.getNATInitialization_IncomingDSC_Extra(), incomingDsc);

		TUBroadcastManager.getInstance(context).sendBroadcast(intent);
	}


	/**
	 * The order matters: context and logging come first, then the database, the upgrade check and
	 * closing the open connection, and only then location, the queue and the DSC download.
	 */
	public static void setupInitialNATFoundation(final Context context, final boolean shouldAttemptDSCDownload) {
		boolean isArchivePending = false;

		try {
			TNAT_INTERNAL_Globals.setDeploymentToken(TUConfiguration.getCheckedDeploymentKey(context));
			TUUtilityFunctions.setHasAccessWifiPermission(context);
			TUUtilityFunctions.setHasAccessNetworkPermission(context);

			TUUtilityFunctions.checkPhonePermissionAvailability(context);
			TNAT_SDK_BackgroundCheck.setAppState(context);
			TNAT_INTERNAL_Globals.setContext(context);

			setupLogging();

			TNAT_SDK_Logger.i(TAG, "SET UP NAT FOUNDATION shouldAttemptDSCDownload = " + shouldAttemptDSCDownload);

			// Initialize Database
			boolean isDBInitialized;
			// A failure flag left from the previous run recreates the database from scratch
			// instead of opening it. The flag is cleared first so that recreating is not repeated.
			if (TNAT_INTERNAL_Preference.getDBFailureFlag(context)) {
				TNAT_INTERNAL_Preference.setDBFailureFlag(context, false);
				isDBInitialized = TNAT_DB_UtilityFunctions.deleteOldDataBaseAndReferencesThenRecreate();
			} else {
				isDBInitialized = TNAT_DB_UtilityFunctions.initializeDBs(false);
			}


			// The checks are chained, so a failed database skips the upgrade and connection close
			// checks. Any failure sets the flag so that the next run recreates the database.
			if (!isDBInitialized
					|| !checkSDKUpgrade(false, null)
					|| !checkIfConnectionWasClosed()
					) {
				TNAT_SDK_Logger.i(TAG, "Initialize DB/SDK UPGRADE/Connection close failed");
				TNAT_INTERNAL_Preference.setDBFailureFlag(context, true);
				fullStop(false, false);
				return;
			}

			TNAT_LISTENER_Location.setUpLocationServices();

			//if an archive was in progress, clear the DB on the restart
			isArchivePending = TNAT_INTERNAL_Preference.getArchivingInProgressPreference(context);

			// An archive that was interrupted leaves its flag set. Its partial data is discarded
			// on restart.
			if (isArchivePending) {
				TNAT_SDK_Logger.i(TAG, "Clearing DB tables due to pending archive flag.");
				TUDBUtilityFunctions.clearDatabase(TNAT_INTERNAL_Globals.getDbInstance(), true);
				TNAT_INTERNAL_Preference.setArchivingInProgressPreference(context, false);
			}

			// Export failure state from the previous run is cleared, so the first export after
			// start uses the regular frequency rules.
			TNAT_INTERNAL_Preference.setLastExportFailedPreference(context, false);
			TNAT_INTERNAL_Preference.setIsFromFirstSuccessfulExportAfterFail(context, false);

			TNAT_INTERNAL_Globals.setIsDataCollectionEnabled(TUConfiguration.getDataCollectionEnabled(context));

			TNAT_INTERNAL_Globals.setResettableId(TNAT_INTERNAL_Preference.getResettableId(context));

			TUNetworkQueue_Controller.startQueueExecutions();

			// The DSC receiver and the initialisation complete broadcast belong to the download
			// path only. With false, neither happens.
			if (shouldAttemptDSCDownload) {
				// Request for configuration file check only when Dynamic configuration is enabled
				if (TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled()) {
					registerDscRefreshReceiver();

					// A DSC pull is due when the time to the next update has reached 0. Setting
					// the stored expiry to 0 forces the download to fetch instead of reusing the
					// cached DSC.
					if (checkShouldUpdateDSC()) {
						TNAT_SDK_Logger.i(TAG, "UPDATE DSC");

						// Force pull a DSC by marking expiry as old
						TUConfiguration.setValueFromPreferenceKey(context, "LastDSCExpiryTime", String.valueOf(0));
						setDSCProfileRequested(TNAT_SDK_ConfigurationContainer.downloadAndProcessDSC(
								TNAT_INTERNAL_Globals.getContext(),
								true,
								true,
								false));
					}
				}

				// The broadcast reports whether a DSC request is still in flight, because start()
				// waits while DSCProfileRequested is set.
				sendInitializationCompleteBroadcast(context, true, DSCProfileRequested);
			}

		} catch (Exception e) {
			e.printStackTrace();
			final String setupErrorMessage = "Exception in sdk setup. ";
			TNAT_SDK_Logger.e(TAG, setupErrorMessage, e);

			// Any setup failure stops the SDK without a stop test and keeps initialisation.
			try {
				fullStop(false, false);
			} catch (TUException e1) {
				e1.printStackTrace();
			}
		}
	}

	public static void setupLogging() {
		try {
			final Context appContext = TNAT_INTERNAL_Globals.getContext();
			TNAT_SDK_Logger.setIsPreferenceError(false);
			// The token is filled from the checked deployment key only when it is empty. A null
			// token ends logging setup without a logger.
			if (TNAT_INTERNAL_Globals.getDeploymentToken().equals("") && TUConfiguration.getCheckedDeploymentKey(appContext) != null) {
				TNAT_INTERNAL_Globals.setDeploymentToken(TUConfiguration.getCheckedDeploymentKey(appContext));
			}

			String TOKEN = TNAT_INTERNAL_Globals.getDeploymentToken();

			if (TOKEN == null) return;

			final String appVersionName = String.valueOf(TNAT_SDK_SystemConfiguration.getSDKVersion());
			final String dbNumber = String.valueOf(TNAT_SDK_SystemConfiguration.getDatabaseVersion());
			String googlePlayServiceVersion = String.valueOf(TUGooglePlayLocationServices.getDeviceGooglePlayServicesVersion(appContext));


			final TULoggerConfig tuLoggerConfig = new TULoggerConfig(appContext, TOKEN, "TNATLogs", appVersionName, dbNumber, googlePlayServiceVersion);
			final TULogger logger = TULog.init(tuLoggerConfig);


			TNAT_SDK_Logger.setLogger(logger);
			TNAT_INTERNAL_Globals.setIsLoggerInitialized(true);
		} catch (Exception e) {
			e.printStackTrace();
			TNAT_INTERNAL_Globals.setIsLoggerInitialized(false);
		}
	}


	public static Bundle shouldCheckToken(final Context context, final String deploymentKey) {
		boolean shouldCheck = true;
		boolean shouldShutdown = false;
		String cachedDeploymentKey = TUConfiguration.getCheckedDeploymentKey(context);
		// NOT_SET stands in for a key that was never checked, so the equals checks below never see
		// null.
		if (cachedDeploymentKey == null) cachedDeploymentKey = NOT_SET_KEY;

		// A cached result is reused only for the same key and an unchanged SDK version. Any
		// upgrade or downgrade forces a new check.
		if (cachedDeploymentKey.equals(deploymentKey) &&
				!hasSDKVersionIncreased(context) && !hasSDKVersionDecreased(context)) {

			boolean isTimeTooFarAhead = TURegistration.getDKCheckExplicitFailure(context);
			final boolean expDateFailure = expirationTimePassed(context, System.currentTimeMillis());

			// An expired key and an explicit failure are both grounds for checking again. Only the
			// two together, within the 24 hour window, shut the SDK down without a check.
			if (expDateFailure || isTimeTooFarAhead) {
				if (expDateFailure && isTimeTooFarAhead && !isTimePeriodForDKCheckPassed(context)) {
					// If the dep key has expired and was forbidden, and the daily check has already been done,
					// stop the SDK instead of checking again
					try {
						fullStop(true, false);
					} catch (Exception manualCrash) {
						TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, ErrorMessageBuilder.build(manualCrash, new StringBuilder("Performing fullStop() failed: ")), manualCrash);
					}

					shouldCheck = false;
					shouldShutdown = true;
				}

			} else {
				shouldCheck = false;
			}
		} else {
			try {
				// Changing from one checked key to another resets the DSC refresh time and turns
				// passive mode on until the new key is validated.
				if (!cachedDeploymentKey.equals(NOT_SET_KEY) && !cachedDeploymentKey.equals(deploymentKey)) {
					new TUDSCUpdateManager(context).resetLastRefreshTime();
					TNAT_SDK_AutomationConfiguration.setPassiveModeEnabled(true);
				}

				// Expiry and failure are cleared for the new or unchanged key, so stale results do
				// not block its check.
				TURegistration.setDeploymentKeyExpirationTimeSeconds(context, 0L);
				TURegistration.setDKCheckExplicitFailure(context, false);

			} catch (Exception e) {
				TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, ErrorMessageBuilder.build(e, new StringBuilder("Failed to reset DK expired flag:")), e);
			}
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean(SHOULD_CHECK, shouldCheck);
		bundle.putBoolean(SHOULD_SHUTDOWN, shouldShutdown);
		return bundle;
	}


	public static void fullStop(final boolean shouldInsertStopTest, final boolean removeInitialization) throws TUException {
		// The background check is unregistered before stopping. A stop test is inserted only when
		// the SDK was actually running.
		TNAT_SDK_BackgroundCheck.unRegisterSDKInApplication(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getBackgroundCheck());
		stop(TNAT_EXTERNAL_Globals.isRunning() && shouldInsertStopTest, removeInitialization, true, false);
	}

	private static boolean isTimePeriodForDKCheckPassed(final Context context) {
		final long previousTimeMillis = TNAT_INTERNAL_Preference.getLastTimeDKPreferenceChecked(context);
		// 24 * 60 * 60 * 1000 = 86400000 ms. A stored time of 0 means the key was never checked,
		// which counts as passed.
		return (previousTimeMillis == 0) || (System.currentTimeMillis() - previousTimeMillis) >= 24 * 60 * 60 * 1000L;
	}


	/**
	 * @return true if the deployment key expiry time has passed
	 */
	private static boolean expirationTimePassed(final Context context, long nowTime) {
		// A later time strictly after the expiry counts as expired. The exact expiry millisecond
		// does not.
		return nowTime > TURegistration.getDKExpiryTimeInMilliseconds(context);
	}

	/**
	 * This method is to check the current sdk version against the preference.  If these are
	 * different, the SDK upgrade or downgrade is handled.
	 * <p>
	 * WARNING: THE SDK upgrade can clear the preference when it attempts to reset
	 * prefs.  Do not call this in the same frame as when prefs may be set as this can clear them!
	 *
	 * @param isForcedUpgrade If the upgrade is forced.
	 * @param database        The database to update on a forced upgrade.
	 * @return If everything is ok. Return false if an error has occured.
	 */
	public static boolean checkSDKUpgrade(boolean isForcedUpgrade, SQLiteDatabase database) {
		TNAT_SDK_Logger.i(TAG, "Checking to see if app version has updated.");
		String upgradeResult = "";

		// The version preference is read with an empty default. A stored value containing "0.0.0"
		// counts as no version stored yet.
		boolean hasMarkerVersion = !TUUtilityFunctions.getSDKVersionPreference(TNAT_INTERNAL_Globals.getContext(), "").contains("0.0.0");
		// On a first run, the version and install time are only stored, without dropping the
		// database.
		if (!isForcedUpgrade && !hasMarkerVersion) {
			// Storing the current SDK version for first time if not already stored.
			TUUtilityFunctions.setSDKVersionPreference(TNAT_INTERNAL_Globals.getContext(), TNAT_SDK_SystemConfiguration.getSDKVersion());
			TNAT_INTERNAL_Preference.setSDKInstallTimestamp(TNAT_INTERNAL_Globals.getContext());
			return true;
		}

		upgradeResult = isForcedUpgrade ? "Forced " : "";

		if (hasSDKVersionIncreased(TNAT_INTERNAL_Globals.getContext())) {
			upgradeResult = upgradeResult + "UPGRADE";
		} else if (hasSDKVersionDecreased(TNAT_INTERNAL_Globals.getContext())) {
			upgradeResult = upgradeResult + "DOWNGRADE";
		}


		// Without an upgrade or downgrade the result is empty, and nothing is reset, even for a
		// forced call.
		if (upgradeResult.length() > 0) {
			TNAT_SDK_Logger.d(TAG, "Handling SDK " + upgradeResult);
			TNAT_INTERNAL_Preference.setSDKInstallTimestamp(TNAT_INTERNAL_Globals.getContext());

			// A forced upgrade updates the tables of the given database in place. Otherwise the
			// whole database is deleted and created again, and a failure there returns false.
			if (isForcedUpgrade) {
				TNAT_DB_UtilityFunctions.hardUpdateOldTables(database);
				TNAT_DB_Tables.createTables(database);
			} else if (!TNAT_DB_UtilityFunctions.deleteOldDataBaseAndReferencesThenRecreate()) {
				return false;
			}

			// At this point, we set confirmation dependant values
			TUConfiguration.setValueFromPreferenceKey(TNAT_INTERNAL_Globals.getContext(), "DeviceCreationDate", "0");
			final TULogger logger = TULog.getLogger("TNATLogs");
			if (logger != null) {
				logger.clearLogs(false, false);
			}

			// We store the current SDK version in the preference; it is compared
			// against the current version on the next run.
			TUUtilityFunctions.setSDKVersionPreference(TNAT_INTERNAL_Globals.getContext(), TNAT_SDK_SystemConfiguration.getSDKVersion());

			TUUtilityFunctions.allowDSCFetchAfterSDKUpgrade(TNAT_INTERNAL_Globals.getContext());
			TUUtilityFunctions.removePackageInfoPrefs(TNAT_INTERNAL_Globals.getContext());
			TUUtilityFunctions.updateSharedPreferenceFiles(TNAT_INTERNAL_Globals.getContext());
		}
		return true;
	}

	private static boolean hasSDKVersionDecreased(Context context) {
		// The stored version is the old one and the running version the new one. The current
		// version is the default here, so a missing preference never counts as a downgrade. The
		// upgrade check below uses an empty default instead.
		return TUUtilityFunctions.versionStringDecreased(
				TUUtilityFunctions.getSDKVersionPreference(context, TNAT_SDK_SystemConfiguration.getSDKVersion()),
				TNAT_SDK_SystemConfiguration.getSDKVersion());
	}

	private static boolean hasSDKVersionIncreased(Context context) {
		return TUUtilityFunctions.versionStringIncreased(TUUtilityFunctions.getSDKVersionPreference(context, ""),
				TNAT_SDK_SystemConfiguration.getSDKVersion());
	}


	/**
	 * This method should only be used for the start up of the service, or continuation of the
	 * service.
	 *
	 * @return false if an error occurred. true if A-ok
	 */
	private static boolean preStartCheck() {
		// The checks run from cheap to costly. The last one, the upgrade check, can recreate the
		// database, and any false keeps the service off.
		if (!checkIfEnableCollectionFilterExists(TNAT_INTERNAL_Globals.getContext())) {
			return false;
		}

		// The kill flag and a stored STOP status both block starting up.
		if (TNAT_INTERNAL_Preference.getKillFlag(TNAT_INTERNAL_Globals.getContext())) {
			return false;
		}
		if ("STOP".equals(TNAT_INTERNAL_Preference.getSDKStatus(TNAT_INTERNAL_Globals.getContext()))) {
			return false; //stop was requested for some reason dont start up
		}

		// The Android O stop flag is checked only on O and later, and it also fully stops the SDK
		// with a stop test.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && TNAT_EXTERNAL_Globals.isAndroidOStopFlag()) {
			try {
				fullStop(true, false);
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, ErrorMessageBuilder.build(e, new StringBuilder("Attempt to stop SDK failed: ")), e);
			}
			return false;
		}

		if (!validateSystemTime()) {
			return false;
		}

		// Insufficient storage blocks starting up.
		if (!TUDeviceMetrics.isStorageSpaceSufficient(true, System.currentTimeMillis())) {
			return false;
		}

		return checkSDKUpgrade(false, null);
	}

	/**
	 * Checks the stability of the system time and stops the SDK if it is not stable.
	 *
	 * @return true if the system time is valid
	 */
	public static boolean validateSystemTime() {
		// An unstable clock stops the SDK as a side effect. Every caller that gets false must not
		// proceed.
		boolean isValidTime = TUUtilityFunctions.checkSystemTimeStability();

		if (!isValidTime) {
			try {
				fullStop(false, false);
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, ErrorMessageBuilder.build(e, new StringBuilder("Couldnt stop SDK after failed time validation ")), e);
			}

			TNAT_SDK_Logger.w(TAG, "Could not get valid system time: " + System.currentTimeMillis());
			return false;
		}

		return isValidTime;
	}

	private static void registerSleepDetectorReceiver() {
		try {
			if (!sleepDetectorReceiverIsRegistered) {
				// Below API 23, screen-on events trigger the connection check. From API 23 on,
				// doze changes do. Unregistering uses the same version split.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
					// Both receivers run on the main SDK handler thread, not the UI thread.
					TNAT_INTERNAL_Globals.getContext().registerReceiver(screenOnDetectionReceiver, screenOnFilter, null, TNAT_SDK_HandlerThread.getMainSDKHandler());
				} else {
					IntentFilter screenOnFilter = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
					TNAT_INTERNAL_Globals.getContext().registerReceiver(deviceIdleModeDetectorReceiver, screenOnFilter, null, TNAT_SDK_HandlerThread.getMainSDKHandler());
				}
				// The flag is set only after a successful registration. A failure is logged and
				// retried on the next start.
				sleepDetectorReceiverIsRegistered = true;
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.i(TAG, "Exception while registering BroadcastReceivers.");
		}
	}


	private static void unRegisterSleepReceiver() {
		try {
			if (sleepDetectorReceiverIsRegistered) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					TNAT_INTERNAL_Globals.getContext().unregisterReceiver(screenOnDetectionReceiver);
				} else {
					TNAT_INTERNAL_Globals.getContext().unregisterReceiver(deviceIdleModeDetectorReceiver);
				}
				sleepDetectorReceiverIsRegistered = false;
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.i(TAG, "Exception while unregistering BroadcastReceivers.");
		}
	}

	/**
	 * registers receiver for export complete broadcast message.
	 */
	private static void registerExportCompleteReceiver() {
		if (!exportCompleteIsRegistered) {
			TNAT_SDK_Logger.i(TAG, "register Export Complete Receiver");
			IntentFilter exportCompleteFilter = new IntentFilter(TUSDKCallbacks.getExportComplete_Action());
			TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(exportCompleted, exportCompleteFilter);
			exportCompleteIsRegistered = true;
		}
	}

	/**
	 * unregisters receiver for export complete broadcast message.
	 */
	private static void unRegisterExportCompleteReceiver() {
		if (exportCompleteIsRegistered && exportCompleted != null) {
			TNAT_SDK_Logger.i(TAG, "unregister Export Complete Receiver");

			TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(exportCompleted);
			exportCompleteIsRegistered = false;
		}
	}


	private static void setUpReceiverListener() {
		TNAT_SDK_Logger.i(TAG, "Setting up receivers and listeners");

		// Once receiversRegistered is true, the telephony listeners and location are not set up
		// again until stopReceivers() clears it.
		if (!receiversRegistered) {
			registerReceivers();
			registerHighPrioritySDKReceiver();
			//set up telephony listeners needs context
			TUTelephonyManager.getInstance().startListeners();
			//set up wifi location required context
			TUWifiManager.getInstance(TNAT_INTERNAL_Globals.getContext());
			TNAT_LISTENER_Location.connectToLocationServices(TNAT_SDK_BackgroundCheck.isBackground());
		}

	}


	private static void registerDscRefreshReceiver() {
		if (!dscRefreshReceiverIsRegistered) {
			// The DSC refresh receiver goes through TUBroadcastManager, so only broadcasts sent
			// the same way reach it.
			final IntentFilter receiverFilter = new IntentFilter("TU: Configuration_Refreshed");
			TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(dscRefreshReceiver, receiverFilter);
			dscRefreshReceiverIsRegistered = true;
		}
	}


	/**
	 * Closes the last connection if it has no end timestamp.
	 *
	 * @return false if updating the end timestamp failed
	 */
	public static boolean checkIfConnectionWasClosed() {
		boolean checkAndReturnSuccess = true;
		int lastConnId = TNAT_DBTABLE_Connection.getLastConnectionID();
		// A value of -1 means there is no connection row, so there is nothing to close.
		if (lastConnId == -1) return true;
		final long connectionEcTS = TNAT_DBTABLE_Connection.getTimestampOfRequestedConnection(lastConnId, "C5");

		//no need to do intensive stuff if it has an ectd
		if (connectionEcTS == 0) {

			Bundle lastIdAndScts = TNAT_DBTABLE_QoS.getLastConnIdAndTestTS();
			int lastConnIdQos = lastIdAndScts.getInt("CID", -1);
			long lastScts = lastIdAndScts.getLong("CD", -1);

			// If the last QoS row belongs to another connection, the connection's own stored time
			// is used as its end. Otherwise the end is the last test's timestamp.
			if (lastConnIdQos != lastConnId) {
				final long educatedGuessOfConnectionEnd = TNAT_DBTABLE_Connection.getTimestampOfRequestedConnection(lastConnId, "C4");
				int ectsUpdated = TNAT_DBTABLE_Connection.updateECTS(educatedGuessOfConnectionEnd);
				if (ectsUpdated == T_StaticDefaultValues.getDefaultErrorCode()) checkAndReturnSuccess = false;

			} else {
				int ectsUpdated = TNAT_DBTABLE_Connection.updateECTS(lastScts);
				if (ectsUpdated == T_StaticDefaultValues.getDefaultErrorCode()) checkAndReturnSuccess = false;
			}
		}
		return checkAndReturnSuccess;
	}

	/**
	 * Compares the current SIM information with the one stored in the device table.
	 *
	 * @return true if an archive is to be performed.
	 */
	public static boolean checkIfDataSIMPreferenceHasChanged(Context context, Bundle deviceData) {
		// Update SIM configuration on demand.
		try {
			final TelephonyManager telephonyManager = TUTelephonyManager.getInstance().getTelephonyManager();
			TUConfiguration.getSimConfiguration(context).refreshSIMConfiguration(telephonyManager);
		} catch (TUTelephonyManagerException e) {
		}

		// Get recently updated SIM preference
		final TU_SIM_Config currentDataSIMInformation = TUConfiguration.getDataSIM(context);

		// A data SIM whose MCC and MNC are both "not performed" or both error codes cannot be
		// compared, so it never triggers an archive.
		if ((currentDataSIMInformation.getMcc().equals(T_StaticDefaultValues.getDefaultTestNotPerformedCodeString()) &&
					 currentDataSIMInformation.getMnc().equals(T_StaticDefaultValues.getDefaultTestNotPerformedCodeString())) ||

				(currentDataSIMInformation.getMcc().equals(T_StaticDefaultValues.getDefaultErrorCodeString()) &&
						 currentDataSIMInformation.getMnc().equals(T_StaticDefaultValues.getDefaultErrorCodeString()))) {
			return false;
		}

		// The comparison covers all SIMs, not only the data SIM, so any SIM change triggers an
		// archive.
		return !deviceData.getString("TD24").equals(TUConfiguration.getAllSIMInformation(context));
	}

	private static boolean checkIfEnableCollectionFilterExists(Context context) {
		ArrayList<?> enableCollectionFilterList = TUDSCConfiguration.getATuUpdater(context).getEnableCollectionLocationFilter();
		// A null or empty location filter list keeps the SDK from starting.
		return !(enableCollectionFilterList == null || enableCollectionFilterList.isEmpty());
	}

	private static void registerReceivers() {
		// Each registration has its own try block, so a failure in one still lets the others
		// register.
		try {
			TNAT_SDK_Logger.i(TAG, "register receivers ");

			if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingWifiScans) {
				TNAT_INTERNAL_Globals.setWifireceiver();
				if (TNAT_INTERNAL_Globals.getWifireceiver() != null) {
					IntentFilter scanResultsFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
					TNAT_INTERNAL_Globals.getContext().registerReceiver(TNAT_INTERNAL_Globals.getWifireceiver(), scanResultsFilter, null, TNAT_SDK_HandlerThread.getMainSDKHandler());
				}
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.log(190, TAG, "Error in registering wifi scan receiver", e);
		}

		try {
			//if wifi device Id is enabled. The utilities class will scan it for wifi information.
			TUConnectivityReceiver.setUpConnectivityReceiver(TNAT_INTERNAL_Globals.getContext(),
					TNAT_INTERNAL_Globals.getConfiguration().isDeviceIDsCollectionEnabled());
		} catch (Exception e) {
			TNAT_SDK_Logger.log(190, TAG, "Error in registering Utilities connectivity receiver", e);
		}

		// connectivity change receiver for detecting and notifying any change in connectivity
		try {
			if (!connectivityReceiverIsRegistered) {
				IntentFilter connectivityFilter = new IntentFilter(TUSDKCallbacks.getConnectivityChanged_Action());
				TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(connectivityReceiver, connectivityFilter);
				connectivityReceiverIsRegistered = true;
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.log(190, TAG, "Error in registering app level connectivity change receiver", e);
		}


		try {
			registerDscRefreshReceiver();
		} catch (Exception e) {
			TNAT_SDK_Logger.log(190, TAG, "Error in dsc refresh receiver", e);
		}

		// This flag is set even when some registrations failed, so stopReceivers() still tries to
		// unregister all of them.
		receiversRegistered = true;
	}

	private static void registerHighPrioritySDKReceiver() {
		if (!unregisterSDKListenerIsRegistered) {
			try {
				TNAT_SDK_Logger.i(TAG, "REG: High priority SDK receiver");
				IntentFilter sdkStartRequestFilter = new IntentFilter(TUSDKCallbacks.getUninitializeAlternateSDKRequestAction());
				// From API 33 (TIRAMISU), runtime receivers need an export flag. NOT_EXPORTED
				// limits delivery to this app.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					TNAT_INTERNAL_Globals.getContext().registerReceiver(highPrioritySDKStartRequestReceiver, sdkStartRequestFilter, null, TNAT_SDK_HandlerThread.getMainSDKHandler(), Context.RECEIVER_NOT_EXPORTED);
				} else {
					TNAT_INTERNAL_Globals.getContext().registerReceiver(highPrioritySDKStartRequestReceiver, sdkStartRequestFilter, null, TNAT_SDK_HandlerThread.getMainSDKHandler());
				}
				unregisterSDKListenerIsRegistered = true;
			} catch (Exception e) {
				TNAT_SDK_Logger.log(190, TAG, "Error in registering receiver", e);
			}
		}
	}


	/**
	 * Do not use this method unless you are unregistering pursuant to start/stop invokation
	 */
	private static void unregisterHighPrioritySDKReceiver() {
		if (unregisterSDKListenerIsRegistered) {
			try {
				if (highPrioritySDKStartRequestReceiver != null && TNAT_INTERNAL_Globals.getContext() != null) {
					TNAT_SDK_Logger.i(TAG, "UNREG: High priority SDK receiver");

					TNAT_INTERNAL_Globals.getContext().unregisterReceiver(highPrioritySDKStartRequestReceiver);
					unregisterSDKListenerIsRegistered = false;
				}
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Error in UNREGISTERING receiver", e);
			}
		}
	}

	private static void unregisterDSCRefreshReceiver() {
		if (dscRefreshReceiverIsRegistered && dscRefreshReceiver != null) {
			TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(dscRefreshReceiver);
			dscRefreshReceiverIsRegistered = false;
		}
	}


	/**
	 * This is the export timer.
	 * A check is run at the configured export frequency to see if export should run.
	 * <p>
	 * This timer runs on a different thread than the UI
	 *
	 * @param randomizedTimeOffset If the export is started with the full randomized export delay.
	 * @param forceExport          If the export is forced and started without delay.
	 */
	public static void startExportTimer(final boolean randomizedTimeOffset, final boolean forceExport) {
		// The export timer is replaced first, which cancels any pending export task before the new
		// one is scheduled.
		synchronized (syncExport3) {
			try {
				boolean isScheduled = resetExportTimer();

				if (isScheduled) {

					// A disabled export timer returns after the reset, which leaves no export task
					// scheduled.
					if (!TNAT_INTERNAL_Globals.getConfiguration().exportTimerEnabled) return;

					long exportStartDelayMillis;
					// exportFrequency is in minutes, so 60 gives 3600000 ms. The int product stays
					// in range only up to 35791 minutes, and a period of 0 or less makes
					// Timer.schedule throw, which the generic catch logs.
					final int EXPORT_DELAY_IN_MILLIS = TNAT_INTERNAL_Globals.getConfiguration().exportFrequency * 60 * 1000;


					exportStartDelayMillis = getExportStartDelay(randomizedTimeOffset, forceExport);

					TNAT_SDK_Logger.i(TAG, "Start export timer in " + String.valueOf(exportStartDelayMillis / 1000) + "s");

					// A forced export is never counted as the first timer. Both flags are static
					// and are read when the task runs, so a later call overwrites them for a task
					// that is still pending.
					isFirstTimer = !forceExport; // If we need to force export, then it isn't the first timer.
					TNAT_SDK_Helper.forceExport = forceExport;

					TNAT_INTERNAL_Globals.getExportTimer().schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								exportDB(TNAT_SDK_Helper.forceExport, false, isFirstTimer);

								// Both flags are cleared after the first run, so later runs use
								// the regular frequency.
								if (isFirstTimer) isFirstTimer = false;
								if (TNAT_SDK_Helper.forceExport) TNAT_SDK_Helper.forceExport = false;
							} catch (Exception e) {
								TNAT_SDK_Logger.e(TAG, "Error starting Export Timer", e);
							}
						}
					}, exportStartDelayMillis, EXPORT_DELAY_IN_MILLIS);
				}

			} catch (IllegalStateException e) {
				TNAT_SDK_Logger.e(TAG, "Can't schedule Export Timer", e);
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Can't schedule Export Timer: " + e.getMessage(), e);
			}
		}
	}

	public static boolean resetExportTimer() {
		try {
			synchronized (syncExport3) {
				// The export timer is replaced only when one exists. A null timer leaves the
				// global null and still returns true.
				if (TNAT_INTERNAL_Globals.getExportTimer() != null) {
					TNAT_INTERNAL_Globals.getExportTimer().cancel();
					TNAT_INTERNAL_Globals.getExportTimer().purge();
					TNAT_INTERNAL_Globals.setExportTimer(new Timer());
				}
			}
		} catch (OutOfMemoryError | InternalError e) {
			// Errors raised while the timer is created count as "not scheduled", which keeps
			// startExportTimer from scheduling.
			return false;
		} catch (Throwable e) {
			return false;
		}

		return true;
	}

	private static long getExportStartDelay(boolean isFromOnStart, boolean isSilent) {
		// A forced export starts at once.
		if (isSilent) return 0;

		long exportStartDelay;

		final long EXPORT_RANDOM_OFFSET = TNAT_INTERNAL_Globals.getConfiguration().randomizedExportDelay * 60 * 1000L;

		if (isFromOnStart) {
			// On start, the full randomised delay is used. Example: a delay of 30 minutes gives
			// 1800000 ms.
			exportStartDelay = EXPORT_RANDOM_OFFSET; // delayed start for export
		} else {
			// Check if we have reached or crossed X minutes for triggering Export
			long timeInMillisAfterLastExport = getTimeBetweenNowAndLastExport(false);

			// if we are less than X minutes try and delay
			if (timeInMillisAfterLastExport < EXPORT_RANDOM_OFFSET) {
				exportStartDelay = (EXPORT_RANDOM_OFFSET - timeInMillisAfterLastExport);
			} else {
				exportStartDelay = 0;
			}
		}

		return exportStartDelay;
	}

	/**
	 * Exports the database directly when the SDK is not running, otherwise queues the export.
	 *
	 * @return if the export was performed or queued
	 */
	public static boolean exportDB(final boolean forceExport, final boolean explicitStop, boolean isFirstTimer) {

		synchronized (TNAT_SDK_Helper.syncExport1) {
			try {
				boolean isExportPending = TNAT_INTERNAL_Globals.isExportPending();
				boolean isArchivePending = TNAT_INTERNAL_Globals.isIsArchivePending();

				// A running export or archive rejects the request without sending a completion
				// broadcast.
				if (isExportPending || isArchivePending) {
					TNAT_SDK_Logger.i(TAG, "Mid export, Mid Archive aborting export midExport= " + isExportPending + " midArchive= " + isArchivePending);
					return false;
				}

				//checking whether export should be done at this point in time and if not than returning false from here
				boolean exportPermissionGranted = TNAT_SDK_Helper.shouldExport(forceExport, explicitStop, isFirstTimer);

				if (!exportPermissionGranted) {
					// A rejection is still broadcast as an unsuccessful export, so the export
					// complete receiver resumes QoS.
					TNAT_SDK_ExportHelper.broadcastExportComplete(false, explicitStop, false);
					TNAT_SDK_Logger.i(TAG, "Export rejected.");
					return false;
				} else {
					TNAT_SDK_Logger.i("AutomatedCollection exportDb()", "shouldExport: true");
				}

				final long currentTimeMillis = System.currentTimeMillis();

				// The attempt time is stored before the export runs. getExportStartDelay()
				// measures from it.
				TNAT_INTERNAL_Preference.setLastExportAttemptPreference(TNAT_INTERNAL_Globals.getContext(), currentTimeMillis);

				//if export has been requested while running SDK then it wont be posted but will be queued
				if (!TNAT_EXTERNAL_Globals.isRunning()) {

					TNAT_INTERNAL_Globals.setExportPending(true);

					//as we are about to close the database we need to ensure that the current connection has to be closed
					TNAT_SDK_Helper.stopQoS();
					TTQoSFileIO.setStopVideoTRTest(true);

					final long rndLongTimestamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(currentTimeMillis);
					TNAT_DB_UtilityFunctions.UpdateDeviceUploadTime(rndLongTimestamp);


					// An open connection whose end time cannot be written fails the export, rather
					// than sending an unclosed connection.
					if (TNAT_DBTABLE_Connection.isCurrentConnectionActive() && TNAT_DBTABLE_Connection.updateECTS(rndLongTimestamp) == T_StaticDefaultValues.getDefaultErrorCode()) {
						TNAT_SDK_ExportHelper.broadcastExportComplete(false, explicitStop, false);
						return false;
					}

					// From API 28 (above O_MR1), the database is closed before its file is
					// exported.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
						TNAT_SDK_Logger.d(TAG, "CLOSING DB FOR EXPORT AT: " + System.currentTimeMillis());
						TNAT_INTERNAL_Globals.getDbInstance().close();
					}

					TUExportDB.exportDatabase(TNAT_INTERNAL_Globals.getContext(),
							"TNData",
							TNAT_INTERNAL_Globals.getDbInstance(), TNAT_INTERNAL_Globals.getDeploymentToken(), explicitStop);

					// The export is handed off at this point, so the pending flags are cleared
					// without waiting for its result broadcast.
					TNAT_INTERNAL_Preference.setPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext(), false);
					TNAT_INTERNAL_Globals.setExportPending(false);

					return true;

				} else {
					TNAT_SDK_Logger.i(TAG, "Adding to Queue: Export Database at time: " + currentTimeMillis);
					final TNAT_SDK_ExportHelper exportDBRunnable = new TNAT_SDK_ExportHelper(forceExport, explicitStop, isFirstTimer);
					return TUNetworkQueue_Controller.addToEndOfQueue(exportDBRunnable, "_E_DB");
				}

			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Exception happened during export request", e);
				// Any exception clears the pending flag, so tests are not blocked permanently.
				TNAT_INTERNAL_Globals.setExportPending(false);
				return false;
			}
		}
	}

	/**
	 * Checks the export frequency constraints, whether there is data to export and whether
	 * the current connection allows exporting.
	 *
	 * @return true if an export should be performed
	 */
	public static boolean shouldExport(final boolean forceExport, final boolean explicitStop, final boolean isFirstTimer) {
		synchronized (syncExport2) {
			boolean frequencyConstraintsMet = validateExportFrequencyConstraints(explicitStop, isFirstTimer);

			// A forced export skips only the frequency check. Data and the network check below
			// still apply.
			if (!frequencyConstraintsMet && !forceExport) {
				return false;
			}

			boolean isQoSEmpty = TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_QoS.DATABASE_TABLE);
			File archiveFile = new File(TNAT_INTERNAL_Globals.getContext().getFilesDir() + "/TEMPZIP.zip");
			boolean onWifi = TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext(),
					TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi);
			boolean onMobile = TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext());

			TNAT_SDK_Logger.i("AutomatedCollection-shouldExport", "isQoSEmpty: " + String.valueOf(isQoSEmpty) + ", Wifi:" + String.valueOf(onWifi) + ", Mobile: " + String.valueOf(onMobile));

			boolean hasDataToExport;
			// QoS rows come first. Otherwise only an existing, non-empty TEMPZIP.zip archive
			// counts as data.
			if (!isQoSEmpty) {
				TNAT_SDK_Logger.i("AutomatedCollection-shouldExport", "QOS for export are available.");
				hasDataToExport = true;
			} else if (!archiveFile.exists() || !archiveFile.isFile() || archiveFile.length() <= 0L) {
				hasDataToExport = false;
			} else {
				TNAT_SDK_Logger.i("AutomatedCollection-shouldExport", "Archive available for export.");
				hasDataToExport = true;
			}

			if (!hasDataToExport) {
				// Without data, the pending flag is cleared, so WiFi connection changes do not
				// force further exports.
				TNAT_INTERNAL_Preference.setPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext(), false);
				return false;
			}

			// With data, the flag is set even when the current network forbids exporting. A later
			// WiFi connection then forces the export.
			TNAT_INTERNAL_Preference.setPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext(), true);

			// Forcing overrides the network rules. Otherwise the current network type must be
			// allowed by the configuration.
			if (forceExport
					|| onWifi && TNAT_INTERNAL_Globals.getConfiguration().exportOnWifi
					|| onMobile && TNAT_INTERNAL_Globals.getConfiguration().exportOnCellular) {
				return true;
			}

			TNAT_SDK_Logger.i("AutomatedCollection- shouldExport", "Export not allowed. Wifi/Export:" + onWifi + "/"
					+ TNAT_INTERNAL_Globals.getConfiguration().exportOnWifi + " Cell/Export:" + onMobile
					+ "/" + TNAT_INTERNAL_Globals.getConfiguration().exportOnCellular);
			return false;
		}
	}

	/**
	 * @return true if enough time has passed since the last successful export
	 */
	public static boolean validateExportFrequencyConstraints(final boolean explicitStop, final boolean isFirstTimer) {
		long timeSinceLastExport = getTimeBetweenNowAndLastExport(true);
		boolean lastExportFailed = TNAT_INTERNAL_Preference.getLastExportFailedPreference(TNAT_INTERNAL_Globals.getContext());
		boolean isFromFirstSuccessfulExportAfterFail = TNAT_INTERNAL_Preference.getIsFromFirstSuccessfulExportAfterFail(TNAT_INTERNAL_Globals.getContext());

		// the randomized export delay is used after a failed export, on stop or for the first timer
		long exportIntervalMillis = (!lastExportFailed && !explicitStop && !isFromFirstSuccessfulExportAfterFail && !isFirstTimer
				? TNAT_INTERNAL_Globals.getConfiguration().exportFrequency
				: TNAT_INTERNAL_Globals.getConfiguration().randomizedExportDelay) * 60 * 1000L;

		// An interval of 0 always passes.
		if (exportIntervalMillis == 0L) {
			return true;
		}

		// The interval is scaled by the export buffer multiplier before comparing. Example: 60
		// minutes with a multiplier of 0.9 needs 3240000 ms since the last successful export.
		return timeSinceLastExport >= (double) exportIntervalMillis * T_StaticDefaultValues.getMultiplierForDataExportBuffer();
	}

	private static long getTimeBetweenNowAndLastExport(boolean isFromLastSuccessfulExport) {
		// The frequency checks measure from the last success. The start delay measures from the
		// last attempt.
		long scts = isFromLastSuccessfulExport ? TNAT_INTERNAL_Preference.getLastExportTimePreference(TNAT_INTERNAL_Globals.getContext()) :
				TNAT_INTERNAL_Preference.getLastExportAttemptPreference(TNAT_INTERNAL_Globals.getContext());

		return (System.currentTimeMillis() - scts);
	}

	/**
	 * @return the time until the next DSC update is due, or 0 if it is already due
	 */
	public static long getTimeBetweenNowAndNextDSC() {
		final long lastDSCPullTime = TUUtilityFunctions.getLastDSCPullTime();
		// The elapsed milliseconds are turned into seconds before subtracting. Example: a
		// frequency of 86400 with the last pull 3600000 ms ago gives 82800.
		final long timeToNextDSC = TNAT_SDK_ConfigurationContainer.getLastDSCUpdateFrequency()
				- TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis() - lastDSCPullTime);

		// An overdue update is clamped to 0, which checkShouldUpdateDSC() treats as due.
		if (timeToNextDSC < 0L) {
			return 0L;
		}
		return timeToNextDSC;
	}

	private static boolean checkShouldUpdateDSC() {
		boolean shouldUpdate = false;
		// An exception while computing the time counts as "not due".
		try {
			if (getTimeBetweenNowAndNextDSC() == 0L) {
				shouldUpdate = true;
			}
		} catch (Exception e) {
		}
		return shouldUpdate;
	}


	public static class ArchiveDBRunnable implements Runnable {

		public Context context;

		public ArchiveDBRunnable(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			try {
				// The receiver is registered before the archive runs, so the completion broadcast
				// sent below cannot be missed.
				registerArchiveCompleteReceiver();
				long now;
				boolean midExport = TNAT_INTERNAL_Globals.isExportPending();

				// During an export, the database is left alone and only completion is reported
				// with midExport true, so the receiver skips the inserts.
				if (!midExport) {
					TNAT_SDK_Helper.stopQoS();
					TTQoSFileIO.setStopVideoTRTest(true);
					TNAT_SDK_Logger.i(TAG, "ARCHIVE PROCESS START");
					boolean isQoSEmpty = TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_QoS.DATABASE_TABLE);
					now = System.currentTimeMillis();
					long rndLongTimestamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(now);

					// With no QoS rows there is nothing to end or archive, and the database is
					// only cleared.
					if (!isQoSEmpty) {
						//if there is no qos data on the device there is nothing to record a connection end for
						int connectionID = TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(rndLongTimestamp);
						//Updating the ECTS value and valid record.
						if (connectionID != -1) {//to prevent invalid record being sent
							TNAT_SDK_Logger.d(TAG, "Connection END on ARCHIVE.");
							// The timestamp is given to the second, multiplied back to
							// milliseconds. It is inserted before the file is archived, so that it
							// is included.
							TNAT_SDK_Helper.insertPassiveTestQoSandAppDataOffQueue(rndLongTimestamp * 1000, true, TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd, connectionID, null);
						}


						long current_time_seconds = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
						TNAT_DB_UtilityFunctions.UpdateDeviceUploadTime(current_time_seconds);

						// From API 28 (above O_MR1), the database is closed before its file is
						// archived.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
							TNAT_SDK_Logger.d(TAG, "CLOSING DB FOR ARCHIVE AT: " + System.currentTimeMillis());
							TNAT_INTERNAL_Globals.getDbInstance().close();
						}

						long lastSuccessfulExportScts = TUUtilityFunctions.getCurrentTimeSecondsRounded(
								TNAT_INTERNAL_Preference.getLastExportTimePreference(TNAT_INTERNAL_Globals.getContext()));
						// A failed archive is only logged. The database is still cleared below,
						// and its data is lost.
						if (!TUUtilityFunctions.archiveExistingDBFile(context, "TNData", lastSuccessfulExportScts)) {
							TNAT_SDK_Logger.w(TAG, "ArchiveExistingDBFile failed");
						}
					}

					final TULogger logger = TULog.getLogger("TNATLogs");
					if (logger != null) {
						logger.clearLogs(true, true);
					}

					if (TNAT_INTERNAL_Globals.getDbInstance() != null) {
						TUDBUtilityFunctions.clearDatabase(TNAT_INTERNAL_Globals.getDbInstance(), true);
					}
				}

				// The pause of 500 ms before the broadcast gives the clearing time to settle
				// before the receiver inserts new rows.
				Thread.sleep(500);
				TNAT_SDK_Helper.sendArchiveCompleteBroadcast(context, midExport);

			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Exception in Archive runnable.", e);
				// After a failure only the in-progress flag is cleared. No completion broadcast is
				// sent, so the archive receiver stays registered.
				TNAT_INTERNAL_Preference.setArchivingInProgressPreference(context, false);
			}
		}
	}

	/**
	 * This broadcast method is posted after completion of the archive is reached.
	 *
	 * @param midExport A flag to indicate if there is export pending or not. The value is sent back to the archive receiver as a broadcast message
	 *                  so that device and connection table insertions can be bypassed/avoided when experiencing export operation.
	 */
	private static void sendArchiveCompleteBroadcast(Context context, boolean midExport) {
		Intent archiveComplete = new Intent(T_StaticDefaultValues.getNatArchiveCompleteAction());
		archiveComplete.putExtra(EXPORT_PENDING, midExport);
		TUBroadcastManager.getInstance(context).sendBroadcast(archiveComplete);
	}


	public static void startQOSTest(TNAT_SDK_TEST_TRIGGER_ENUM trigger, long scts) {
		// syncPeriodicTest is also held by resetPeriodicNetworkTestTimers(), so a test start and a
		// timer reset do not interleave.
		synchronized (syncPeriodicTest) {
			try {
				if (TNAT_EXTERNAL_Globals.isRunning()) {
					if (!validateSystemTime()) return;

					// A test is started first, and then the periodic timer is activated if it is
					// not set yet.
					initQoS(true, false, scts, trigger);
					activateTimers();
				}
			} catch (Exception e) {
				TNAT_SDK_Logger.log(190, TAG, "Error in start qos test", e);
			}
		}
	}

	public static void setDSCProfileRequested(boolean dscProfileRequested) {
		DSCProfileRequested = dscProfileRequested;
	}

	public static void start(boolean exportOnStart) {
		try {
			TUConfiguration.setInitializingSDKId(TNAT_INTERNAL_Globals.getContext(), -1);

			// A running SDK is stopped first. That also sets the context to null, which the calls
			// below then read.
			if (TNAT_EXTERNAL_Globals.isRunning()) stop(false, false, false, false);

			try {
				// While a DSC profile is being downloaded, start returns and waits for the DSC
				// receiver to restart the SDK.
				if (DSCProfileRequested) return;

				if (!preStartCheck()) {
					TUUtilityFunctions.turnOffService(TNAT_INTERNAL_Globals.getContext(), false);
					return;
				}

				TUConfiguration.setIdOfLastRunningSDK(TNAT_INTERNAL_Globals.getContext(), TNAT_SDK_SystemConfiguration.getSdkId());
				TUConfiguration.setLastRunSDKNameFromPreference(TNAT_INTERNAL_Globals.getContext(), TNAT_SDK_Helper.class.getName());


				TNAT_SDK_Logger.i(TAG, "Attempting to start NAT");
				// The running flag is set before the database cleanup, so every failure path below
				// must reset it.
				TNAT_EXTERNAL_Globals.setRunning(true);
				TNAT_INTERNAL_Preference.setSDKRunStatus(TNAT_INTERNAL_Globals.getContext(), "STARTED");

				// A cleanup left pending by the last export is done before any data is collected.
				// If it fails, start is aborted so that old data is not mixed with new data.
				if (TNAT_INTERNAL_Preference.getDBCleanupPending(TNAT_INTERNAL_Globals.getContext())) {
					try {
						TUDBUtilityFunctions.clearDatabase(TNAT_INTERNAL_Globals.getDbInstance(), true);
						// Neither the receiver flags nor initialisation are touched here, so once
						// the SDK is stopped it needs a new start() and possibly a new
						// initialisation.
						TUUtilityFunctions.cleanUpTempDBFiles(TNAT_INTERNAL_Globals.getContext(), null);
					} catch (Exception e) {
						TNAT_SDK_Logger.e(TAG, "Cannot clear DB on START. Last Export didn't clear DB!", e);
						TNAT_EXTERNAL_Globals.setRunning(false);
						TUUtilityFunctions.turnOffService(TNAT_INTERNAL_Globals.getContext(), false);
						return;
					}

					TNAT_INTERNAL_Preference.setDBCleanupPending(TNAT_INTERNAL_Globals.getContext(), false);
					TNAT_INTERNAL_Preference.setPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext(), false);
				}

				if (!TNAT_INTERNAL_Globals.isRegistered()) {
					TNAT_SDK_BackgroundCheck.registerSDKInApplication(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getBackgroundCheck());
				}

				// initialize configuration container
				TNAT_INTERNAL_Globals.setConfiguration(new TNAT_SDK_ConfigurationContainer());

				if (!TNAT_INTERNAL_Globals.getConfiguration().isDeviceIDsCollectionEnabled()) {
					// if device id is disabled, we will get rid of the information entirely
					TUDeviceInfo.removeStringParameter(TNAT_INTERNAL_Globals.getContext(), TUDeviceInfo.getStringParamPrefKey());
				} else if (!TUUtilityFunctions.isCurrentLocationInRange(TNAT_INTERNAL_Globals.getConfiguration().optionalDataLocationFilter, false)) {
					// out of the optional data range: remove the string parameter only if the location is valid
					if (TUGooglePlayLocationServices.validLocation(TUGooglePlayLocationServices.getLastKnownLocation())) {
						TUDeviceInfo.removeStringParameter(TNAT_INTERNAL_Globals.getContext(), TUDeviceInfo.getStringParamPrefKey());
					}
				}

				// Insert the device data if the device table is empty
				checkIfShouldInsertDeviceInfo(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()));

				// cold start test cycle
				TNAT_SDK_Helper.startQoS();

				registerExportCompleteReceiver();
				registerSleepDetectorReceiver();

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					TNAT_SDK_BackgroundCheck.setAppState(TNAT_INTERNAL_Globals.getContext());
				}

				checkAppExits(TNAT_INTERNAL_Globals.getContext());

				// An export on start defers startDSCandReceivers() until the export complete
				// receiver runs.
				if (exportOnStart) {
					TNAT_SDK_Helper.exportDB(false, true, false);
				} else {
					startDSCandReceivers();
				}
			} catch (Exception e) {
				TNAT_EXTERNAL_Globals.setRunning(false);
				TNAT_SDK_Logger.e(TAG, "Cannot start SDK!", e);
				TUUtilityFunctions.turnOffService(TNAT_INTERNAL_Globals.getContext(), false);
			}
		} catch (Exception e) {
			TNAT_EXTERNAL_Globals.setRunning(false);
			TNAT_SDK_Logger.e(TAG, "Error during SDK start.", e);
			TUUtilityFunctions.turnOffService(TNAT_INTERNAL_Globals.getContext(), false);
		}
	}

	private static void checkAppExits(final Context context) {
		// ApplicationExitInfo exists only from API 30 (R).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;

		ArrayList<Long> previousTimestamps = TUApplicationExitInfo.getANRTimestamps(context);
		int original = previousTimestamps.size();
		for (final TUApplicationExitInfo applicationExitInfo : TUActivityManager.getInstance().getApplicationExitInfo()) {
			if (applicationExitInfo.getReason().equals("REASON_ANR")) {
				if (applicationExitInfo.hasTrace() && applicationExitInfo.traceIncludesTutela()) {
					// ANRs are deduplicated by timestamp across runs, so each ANR is logged only
					// once.
					if (!previousTimestamps.contains(applicationExitInfo.getTimestamp())) {
						TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUApplicationExitInfo", "ANR: " + applicationExitInfo.toString(), null);
						previousTimestamps.add(applicationExitInfo.getTimestamp());
					}
				}
			}
		}

		if (!previousTimestamps.isEmpty()) {
			// The list is written back only when new timestamps were added.
			if (original != previousTimestamps.size()) {
				TUApplicationExitInfo.setANRTimestamps(context, previousTimestamps);
			}
		}
	}

	private static void startCPUMeasurement() {
		// The "not performed" code marks the value as unavailable until the new sample arrives.
		// From Android O on it stays at that code.
		TNAT_INTERNAL_Globals.setLastCPU(T_StaticDefaultValues.getDefaultTestNotPerformedCode());
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) return;

		try {
			TNAT_INTERNAL_Globals.getGeneralThreadExecutor().execute(new Runnable() {
				@Override
				public void run() {
					TNAT_INTERNAL_Globals.setLastCPU(TUDeviceMetrics.getDeviceCPU());
				}
			});
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Exception while submitting runnable to executor(CPU1).", e);
		}
	}

	/**
	 * Sets up the DSC auto refresh and the receivers and listeners.
	 */
	private static void startDSCandReceivers() {

		TNAT_SDK_ConfigurationContainer.setUpDSCAutoRefreshOnStart(TNAT_INTERNAL_Globals.getContext());

		setUpReceiverListener();
	}

	/**
	 * The order matters: receivers and timers stop first, then QoS, then the open connection is
	 * closed, and only then is the database closed.
	 */
	public static void stop(final boolean insertScalableSelfStopTest, final boolean destroySDKSession, final boolean turnOffService, final boolean disconnectedFromNet) {
		try {
			TNAT_SDK_Logger.i(TAG, "Attempting to stop NAT");

			TNAT_EXTERNAL_Globals.setRunning(false);
			TNAT_SDK_Helper.setDSCProfileRequested(false);

			stopReceivers();
			// The next connectivity broadcast after a restart is treated as the first one again.
			isConnectivityReceiverPastFirstRunState = false;
			resetPeriodicNetworkTestTimers();


			resetExportTimer();

			long now = System.currentTimeMillis();

			TNAT_SDK_Helper.stopQoS();
			TTQoSFileIO.setStopVideoTRTest(true);

			//Connection ECTS is inserted
			if (!disconnectedFromNet && TNAT_INTERNAL_Globals.getDbInstance() != null) {
				int currentConnectionID = TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(TUUtilityFunctions.getCurrentTimeSecondsRounded(now));
				if (insertScalableSelfStopTest)
					TNAT_SDK_Helper.insertPassiveTestQoSandAppDataOffQueue(now, true, TNAT_SDK_TEST_TRIGGER_ENUM.OnStop, currentConnectionID, null);
			}

			TNAT_LISTENER_Location.removeLocationServices();
			TNAT_INTERNAL_Globals.setExportPending(false);
			// The database instance is used here without a null check. A NullPointerException is
			// caught and logged, which also skips stopDSCAutoUpdate().
			TNAT_INTERNAL_Globals.getDbInstance().close();

			TNAT_SDK_ConfigurationContainer.stopDSCAutoUpdate();

		} catch (Exception e) {
			TNAT_SDK_Logger.log(TUBaseLogCode.WARNING.low, TAG, "Error in stop(): ", e);
		}

		// The steps after the try block always run, even when stopping failed.
		if (destroySDKSession) {
			uninitializeSDK();
		}
		if (turnOffService) {
			TUUtilityFunctions.turnOffService(TNAT_INTERNAL_Globals.getContext(), true);
		}

		//alternate sdk unload request
		if (sisterSDKKey != null && destroySDKSession && turnOffService) { //this procedure is conditioned on uninitialize/stop
			broadcastUninitializationComplete(sisterSDKKey, sisterSDKReferrer, sisterSDKisDK, TNAT_INTERNAL_Globals.getContext());
			sisterSDKKey = null;
			sisterSDKReferrer = null;
		}

		TUUtilityFunctions.suspendThreads();

		// The context is set to null last. Any later call that needs it must set the context
		// again, as tokenCheckCompleteReceiver does.
		TNAT_INTERNAL_Globals.setContext(null);
		TNAT_INTERNAL_Globals.setDSCUpdateManager(null);
	}

	/**
	 * Marks the SDK as not initialized.
	 */
	public static void uninitializeSDK() {
		TNAT_EXTERNAL_Globals.setisInitialized(false);
	}

	private static void stopReceivers() {
		try {
			// The DSC and validation receivers are unregistered even when the other receivers were
			// never registered.
			unregisterDSCRefreshReceiver();
			unRegisterDKValidationCompleteReceiver();

			// The wifi scan, connectivity, archive and telephony registrations are undone only
			// when registerReceivers() ran.
			if (receiversRegistered) {
				TNAT_SDK_Logger.i(TAG, "stop receivers  ");
				unRegisterExportCompleteReceiver();
				unRegisterSleepReceiver();
				unregisterHighPrioritySDKReceiver();

				if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingWifiScans && TNAT_INTERNAL_Globals.getWifireceiver() != null) {
					TNAT_INTERNAL_Globals.getContext().unregisterReceiver(TNAT_INTERNAL_Globals.getWifireceiver());
				}


				TUConnectivityReceiver.removeConnectivityReceiver(TNAT_INTERNAL_Globals.getContext());

				if (connectivityReceiverIsRegistered && connectivityReceiver != null) {
					TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(connectivityReceiver);
					connectivityReceiverIsRegistered = false;
				}

				unRegisterArchiveCompleteReceiver();
				TUTelephonyManager.getInstance().stopListeners();
				receiversRegistered = false;
			}

		} catch (Exception e) {
			TNAT_SDK_Logger.w(TAG, "Error stopping receivers");
		}
	}

	/**
	 * Unregisters the DK validation complete receiver if it is registered.
	 */
	public static void unRegisterDKValidationCompleteReceiver() {
		try {
			if (tokenCheckCompleteReceiverIsRegistered) {
				// An unregister failure is ignored and leaves the flag set, which blocks
				// registration until an unregister succeeds.
				TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(tokenCheckCompleteReceiver);
				tokenCheckCompleteReceiverIsRegistered = false;
			}
		} catch (Exception e) {
			//do nothing
		}
	}

	public static void registerDKValidationCompleteReceiver(Context context) {
		if (!tokenCheckCompleteReceiverIsRegistered) {
			IntentFilter complete = new IntentFilter(TUSDKCallbacks.getDKValidationCompleteAction());
			TUBroadcastManager.getInstance(context).registerReceiver(tokenCheckCompleteReceiver, complete);
			tokenCheckCompleteReceiverIsRegistered = true;
		}
	}

	/************
	 * This method is used to resume operations when the app re-enters the foreground.
	 *
	 * @param context        : Application context
	 * @param depKey         : Deployment key
	 */
	public static void resumeOperations(final Context context, final String depKey) throws TUException {

		// Only a return from the background does anything here. Calls while in the foreground are
		// ignored.
		if (TNAT_SDK_BackgroundCheck.isBackground()) {
			TNAT_SDK_Logger.i(TAG, "resuming SDK on foreground re-entry");

			TNAT_SDK_BackgroundCheck.onAppStateChange(false, false);
			boolean doInitEverything = false;

			try {
				// An SDK that is not initialised is fully initialised again, and the token check
				// is part of that.
				checkInitialization();
			} catch (Exception e) {
				doInitEverything = true;
			}

			if (doInitEverything) {
				SDKStandard.registerInitializationReceiver(context);
				fullInitialize(depKey, context, false, false);
				return;
			} else {
				// For an initialised SDK only the token is checked again. A needed shutdown also
				// uninitialises it.
				Bundle checkTokenBundle = shouldCheckToken(context, depKey);
				if (checkTokenBundle.getBoolean(SHOULD_CHECK)) {
					registerDKValidationCompleteReceiver(context);
					TURegistration.isTokenValidNonBlocking(context, depKey, true, false, false);
				} else if (checkTokenBundle.getBoolean(SHOULD_SHUTDOWN)) {
					fullStop(false, true);
					sendInitializationCompleteBroadcast(context, false, false);
				}
			}
		}
	}

	/**
	 * This method is used to initialize or start all data collection for NAT.
	 *
	 * @param insertStartTest
	 * @param trigger1
	 */
	private static void initQoS(boolean insertStartTest, boolean triggerVideoOnly,
								final long scts,
								final TNAT_SDK_TEST_TRIGGER_ENUM trigger1) {
		synchronized (syncInitQoS) {
			if (TNAT_EXTERNAL_Globals.isRunning()) {
				// the CPU measurement is started before the test request
				startCPUMeasurement();

				preTestCheck(insertStartTest, triggerVideoOnly, scts, trigger1);

			}
		}
	}

	private static void preTestCheck(boolean insertQoS, boolean insertVideoTestOnly, final long scts, final TNAT_SDK_TEST_TRIGGER_ENUM trigger1) {
		TNAT_SDK_Logger.i("Processing Test", "TP: " + insertQoS + ", Vid: " + insertVideoTestOnly + ", Trigger: " + trigger1.toString());
		long nowTime;

		try {
			boolean isExportPending = TNAT_INTERNAL_Globals.isExportPending();
			boolean isArchivePending = TNAT_INTERNAL_Globals.isIsArchivePending();

			// A running export or archive drops the test request entirely.
			if (isExportPending || isArchivePending) {
				TNAT_SDK_Logger.i(TAG, "Exit because of: midExport= " + isExportPending + " midArchive= " + isArchivePending);
				return;
			}

			TNAT_SDK_Logger.i(TAG, "Processing TEST request");

			// An archive that is requested here drops this test. The archive itself reinserts the
			// device and connection rows.
			if (isDatabaseArchiveRequested(System.currentTimeMillis())) return;

			if (!TUDBUtilityFunctions.hasFileSizeRoomToInsertQoS(trigger1,
					TNAT_INTERNAL_Globals.getContext(), "TNData"))
				return;

			nowTime = System.currentTimeMillis();

			//if storage space is low. Fatal Error
			if (!TUDeviceMetrics.isStorageSpaceSufficient(false, nowTime)) {
				fullStop(false, false);
				return;
			}

			// A caller timestamp of 0 means "now".
			nowTime = scts != 0 ? scts : nowTime;
			long rndLongTimestamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(nowTime);

			checkIfShouldInsertDeviceInfo(rndLongTimestamp);  // there should always be a device inserted
			// once there is data in the database.

			// Check if the current connection profile does not match store connection profile
			if (!isConnectionTheSame()) {
				handleNotSameConnection();
				return;
			} else {

				//never run test if export is pending
				if (TNAT_INTERNAL_Globals.isExportPending()) return;

				// If configured check for location accuracy and availability otherwise we drop this request
				if (!isLocationAvailable()) return;

				// Prevent Test execution if the system time is invalid
				if (!validateSystemTime()) return;

				int connectionID = TNAT_INTERNAL_Globals.getLastKnownConnectionId();
				// Connection id 0 means no valid connection is known, so no test can belong to
				// one.
				if (connectionID == 0) {
					TNAT_SDK_Logger.i(TAG, "Connection: 0 - invalid");
					return;
				}

				if (insertVideoTestOnly) {
					runVideoTest(nowTime, connectionID);

				} else {
					runActualQosTests(insertQoS, trigger1, nowTime, connectionID);
				}

				TNAT_SDK_Logger.i(TAG, "TEST REQUEST ON " + TNAT_INTERNAL_Globals.getLastConnType().name() + " connection.");
			}
		} catch (Exception e) {
			final String errorMessage = ErrorMessageBuilder.build(e, new StringBuilder("Error in preTestCheck()"));
			TNAT_SDK_Logger.log(190, TAG, errorMessage, e);
		}
	}

	/**
	 * Test measurements
	 */
	private static void runActualQosTests(boolean isStartTest, final TNAT_SDK_TEST_TRIGGER_ENUM trigger1, long nowTime, final int connectionID) {
		boolean videoPendingStatus;
		boolean sconfIsPassiveMode = TNAT_INTERNAL_Globals.getConfiguration().enablePassiveMode;

		TNAT_SDK_Logger.i(TAG, "run actual QOS tests: " + " inPassiveMode " + sconfIsPassiveMode + "Trigger: " + trigger1.toString() + " Do TP: " + isStartTest);
		// A location change runs throughput only when its distance threshold allows it, otherwise
		// server response only, and otherwise a passive test. The same holds when location tests
		// are disabled.
		if (trigger1.equals(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange)) {

			if (TNAT_INTERNAL_Globals.getConfiguration().enableQoSTestOnLocationChange) {
				// check for minimum movement based on the delta filter value
				// If it is not allowed to do Server Response test or throughput test then default to passive mode
				if (!TNAT_SDK_NetworkFilter.passesThroughputLocationDelta(TNAT_INTERNAL_Globals.getContext())) {
					// Check if server response is allowed or not
					if (TNAT_SDK_NetworkFilter.passesServerResponseTestLocationDelta(TNAT_INTERNAL_Globals.getContext())) {
						isStartTest = false;
					} else { // TP and SR both are not allowed
						sconfIsPassiveMode = true;
					}
				}

			} else {
				// Run the passive test when QoS tests on location change are disabled.
				sconfIsPassiveMode = true;
			}
		}

		// Active tests are only attempted on an active connection, when passive mode is off and the
		// trigger is not the periodic passive timer; otherwise a passive test is inserted.
		if (TUUtilityFunctions.isActiveConnectionType(TNAT_INTERNAL_Globals.getLastConnType())
				&& trigger1.getValue() != TNAT_SDK_TEST_TRIGGER_ENUM.OnPassiveTimer.getValue()
				&& !sconfIsPassiveMode) {

			if (TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi)) {
				// Without wifi state permission, the network cannot be verified, so a passive test
				// marked unsuccessful is inserted instead.
				if (!TUUtilityFunctions.hasWifiStatePermission()) {
					insertPassiveTestQoSandAppDataOffQueue(nowTime, false, trigger1, connectionID, null);
					return;
				}

				// On a captive portal, only a passive test is inserted, because active tests would
				// measure the portal.
				if (!TUUtilityFunctions.checkIfOnCaptivePortal(TNAT_INTERNAL_Globals.getContext(), false)) {
					// Safe to attempt network activity on *alleged* WiFi

					if (trigger1.equals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange)
							&& TULog.getPendingExportLogsPref(TNAT_INTERNAL_Globals.getContext())) {

						// collect logs and make them ready for export
						TULog.concludeLogs();
					}

					videoPendingStatus = TNAT_INTERNAL_Globals.getConfiguration().enableVideoTestOverWifi;

					attemptToRunActiveTest(trigger1, connectionID, nowTime,
							isStartTest,
							videoPendingStatus,
							TNAT_INTERNAL_Globals.getConfiguration().enableThroughputTestOverWifi,
							TNAT_INTERNAL_Globals.getConfiguration().enableServerResponseTestOverWifi);

				} else {
					insertPassiveTestQoSandAppDataOffQueue(nowTime, false, trigger1, connectionID, null);
				}

			} else if (TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext())) {
				videoPendingStatus = TNAT_INTERNAL_Globals.getConfiguration().enableVideoTestOverCellular;

				attemptToRunActiveTest(trigger1, connectionID, nowTime,
						isStartTest,
						videoPendingStatus,
						TNAT_INTERNAL_Globals.getConfiguration().enableThroughputTestOverCellular,
						TNAT_INTERNAL_Globals.getConfiguration().enableServerResponseTestOverCellular);
			} else {
				insertPassiveTestQoSandAppDataOffQueue(nowTime, false, trigger1, connectionID, null);
			}

		} else {
			insertPassiveTestQoSandAppDataOffQueue(nowTime, false, trigger1, connectionID, null);
		}
	}


	private static void attemptToRunActiveTest(final TNAT_SDK_TEST_TRIGGER_ENUM trigger1,
											   final int connectionID,
											   long nowTime,
											   boolean isStartTest,
											   boolean videoPendingStatus,
											   boolean enableThroughputTestOverCellular,
											   boolean enableServerResponseOverCellular) {

		// A video test additionally needs a connection change trigger, video enabled for this
		// network and in the configuration, and the video connection interval to have passed.
		final boolean isVideoTriggerConditionSatisfied = trigger1 == TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange
															&& videoPendingStatus
															&& TNAT_INTERNAL_Globals.getConfiguration().enableVideoTestOnConnection
															&& TNAT_SDK_NetworkFilter.networkTestDeltaFilter(TNAT_INTERNAL_Globals.getContext(),
																					TUUtilityFunctions.getCurrentTimeSecondsRounded(nowTime), TU_DELTA_ENUM.VIDEO_CONNECTION_DELTA);

		// The parameter names say cellular, but the WiFi path passes its WiFi flags in them too.
		// Throughput is chosen first, then server response only, then video only, and otherwise a
		// passive test.
		if (isStartTest && enableThroughputTestOverCellular) {
			//throughput and server response test
			TNAT_SDK_ActiveMeasurements.requestActiveQOS(connectionID, true, true,
					isVideoTriggerConditionSatisfied, false, trigger1.getValue(), nowTime);

		} else if (enableServerResponseOverCellular) {
			//server response test only
			TNAT_SDK_ActiveMeasurements.requestActiveQOS(connectionID, false, true,
					isVideoTriggerConditionSatisfied, false, trigger1.getValue(), nowTime);

		} else if (isVideoTriggerConditionSatisfied) {
			//test that run when video triggers are enabled
			TNAT_SDK_ActiveMeasurements.requestActiveQOS(connectionID, false, false,
					true, false, trigger1.getValue(), nowTime);
		} else {
			insertPassiveTestQoSandAppDataOffQueue(nowTime, false, trigger1, connectionID, null);
		}
	}


	private static void runVideoTest(long timestamp, int connectionId) {
		// Bail if NOT on a data connection
		if (!TUUtilityFunctions.isActiveConnectionType(TNAT_INTERNAL_Globals.getLastConnType())) return;

		// Check if videoTest is allowed to run over wifi
		if (TNAT_INTERNAL_Globals.getConfiguration().enableVideoTestOverWifi
					&& TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi)) {

			if (!TUUtilityFunctions.hasWifiStatePermission()
						|| TUUtilityFunctions.checkIfOnCaptivePortal(TNAT_INTERNAL_Globals.getContext(), false)) {
				return;
			}

			TNAT_SDK_ActiveMeasurements.requestVideoTest(timestamp, connectionId);

		} else if (TNAT_INTERNAL_Globals.getConfiguration().enableVideoTestOverCellular
						   && TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext())) {
			TNAT_SDK_ActiveMeasurements.requestVideoTest(timestamp, connectionId);

		}
	}


	/**
	 * Builds the current connection data and passes it to the connectivity receiver,
	 * which checks whether the connectivity state has changed.
	 */
	public static void handleNotSameConnection() {
		TUConnectivityState connectionType = TUConnectionInformation.getConnectivityState(TNAT_INTERNAL_Globals.getContext());
		TUConnection_Result_Container container = TUConnectivityReceiver.insertCurrentConnectionDataToObject(TNAT_INTERNAL_Globals.getContext(), System.currentTimeMillis(), connectionType);
		// The connectivity receiver decides whether a change broadcast is sent. This method only
		// supplies the current state.
		TUConnectivityReceiver.checkConnectivityState(TNAT_INTERNAL_Globals.getContext(), container);
	}

	/**
	 * Checks the basic parameters of a connection with regards to saved values in the database.
	 *
	 * @return true if the connection is still the same as it was registered originally
	 */
	public static boolean isConnectionTheSame() {
		// Verify consistency of current and last known connection.
		try {
			Bundle lastRecordedConnectionInformation = TNAT_DBTABLE_Connection.getLastConnectionInformation();

			//database operations failed so just return true
			if (!lastRecordedConnectionInformation.getBoolean("status", false)) {
				// If the stored connection cannot be read, the connection is assumed unchanged, so
				// a database error does not cause reconnect handling.
				return true;
			}

			String C8 = lastRecordedConnectionInformation.getString("C8");
			String C6 = lastRecordedConnectionInformation.getString("C6");
			String C1 = lastRecordedConnectionInformation.getString("C1");
			String C7 = lastRecordedConnectionInformation.getString("C7");
			String TC18 = lastRecordedConnectionInformation.getString("TC18");
			String TC22 = lastRecordedConnectionInformation.getString("TC22");
			String TC24 = lastRecordedConnectionInformation.getString("TC24");
			String TC21 = lastRecordedConnectionInformation.getString("TC21");
			String TC19 = lastRecordedConnectionInformation.getString("TC19");
			String TC23 = lastRecordedConnectionInformation.getString("TC23");
			String C0 = lastRecordedConnectionInformation.getString("C0");
			String TC32 = lastRecordedConnectionInformation.getString("TC32");

			final TUConnectivityState conMarker = TUConnectionInformation.getConnectivityState(TNAT_INTERNAL_Globals.getContext());


			// The stored type must match the current type exactly. A non-numeric value throws and
			// ends in the final return true.
			final int conStatus_INT = Integer.parseInt(C0);

			if (conStatus_INT != conMarker.getRepNumber()) {
				return false;
			}

			switch (conMarker) {
				case MOBILE:
				case MOBILE_ROAMING:
				case CALL_SERVICE_ONLY:
				case CALL_SERVICE_ONLY_ROAMING:
					// Mobile types compare the stored cell identity with the current cell tower.
					return TUConnectionInformation.checkIfOnSameCellTower(TNAT_INTERNAL_Globals.getContext(), conMarker, C6, C7, C1, TC18, TC22
																			, TC24, TC21, TC19, TC23, C8, TC32);
				case WIFI:
				case WIFI_ROAMING:
					final Context appContext = TNAT_INTERNAL_Globals.getContext();
					final TUWifiManager tuWifiManager = TUWifiManager.getInstance(appContext);
					WifiInfo wifiInfo = null;

					try {
						wifiInfo = tuWifiManager.getConnectionInfo();

					} catch (TUWifiManagerException e) {
						TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "isConnectionTheSame TUWifiManagerException failed to get WifiInfo: " + e.getMessage(), e);
					}

					// A WiFi connection whose info cannot be read counts as changed.
					if (wifiInfo == null) return false;


					return TUConnectionInformation.getDeviceBssid(appContext, wifiInfo).equals(C8);
				// Types without an identity to compare are always treated as the same.
				default:
					//UNKNOWN connection type marker or no network...
					return true;
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "ERROR in isConnectionTheSame.", e);
		}

		// Any exception while comparing is treated as the same connection.
		return true;
	}

	/**
	 * Clears the database and inserts the device data again.
	 */
	public static void clearLogs() {
		TNAT_SDK_Logger.i(TAG, "Clearing db.");

		// QoS is halted only if it is not halted already. Tests are not restarted afterwards, and
		// the caller must call startQoS().
		if (!TNAT_SDK_Helper.haltQoSInserts) {
			TNAT_SDK_Helper.stopQoS();
		}

		TUDBUtilityFunctions.clearDatabase(TNAT_INTERNAL_Globals.getDbInstance(), true);

		TNAT_SDK_Logger.i(TAG, "DB tables cleared.");

		// once the data has been cleared, the device information is inserted again
		final long now = System.currentTimeMillis();

		// The device row is inserted again right after clearing, so tests can continue. Connection
		// rows are left to the callers.
		checkIfShouldInsertDeviceInfo(TUUtilityFunctions.getCurrentTimeSecondsRounded(now));
	}

	public static void handleDBFailure(TUDBError tuDBError) {
		// The pending flag keeps concurrent database errors from starting several repairs.
		// Clearing it is left to the repair.
		if (!TNAT_INTERNAL_Globals.isDbErrorPending()) {
			//Set the flag to avoid multiple calls
			TNAT_INTERNAL_Globals.setIsDbErrorPending(true);

			try {
				TTQoSFileIO.setStopVideoTRTest(true);
				//Start the Database auto repair proceedings
				TNAT_DB_ErrorHandler.repairDB(TNAT_INTERNAL_Globals.getContext(), tuDBError);

			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Exception while attempting to start DBAutoRepair.", e);
			}

		}
	}

	private static void resetPeriodicNetworkTestTimers() {
		synchronized (syncPeriodicTest) {
			try {
				periodicTestTimerSet = false;

				if (TNAT_INTERNAL_Globals.getNetworkTestTimer() != null) {
					// The cancelled Timer is replaced, because a cancelled java.util.Timer cannot
					// schedule again. A null timer stays null.
					TNAT_INTERNAL_Globals.getNetworkTestTimer().cancel();
					TNAT_INTERNAL_Globals.getNetworkTestTimer().purge();
					TNAT_INTERNAL_Globals.setNetworkTestTimer(new Timer());
				}

			} catch (Throwable throwable) {
			}
		}
	}


	public static void startQoS() {
		// This reverses stopQoS(): inserts are allowed and queued jobs run again. Queue entries
		// removed by stopQoS() are not restored.
		haltQoSInserts = false;
		TTQoSTestConfiguration.setStopRunningTestsFlag(false);
		TUNetworkQueue_Controller.startQueueExecutions();
	}

	public static void stopQoS() {
		/**
		 * 1. QOS inserts are stopped by flag - haltQoSInserts
		 * 2. Queue executions are stopped
		 * 3. Running tests are stopped via TTQoSTestConfiguration.setStopRunningTestsFlag(true)
		 * 4. The connectivityChange handling is flagged via TTQoSFileIO.setConnectionChanged(true)
		 * 5. Any test specific entries are removed from the queue
		 */
		haltQoSInserts = true;

		// The queue stops before the stop flag is set, so no new queued test starts between the
		// two steps.
		TUNetworkQueue_Controller.stopQueueExecutions();
		TTQoSTestConfiguration.setStopRunningTestsFlag(true);
		TTQoSFileIO.setConnectionChanged(true);

		// Only test entries with these tags are removed. Export "_E_DB" and archive "_A_DB" jobs
		// stay queued.
		TUNetworkQueue_Controller.removeAnyOldValuesFromQueue("_TP");
		TUNetworkQueue_Controller.removeAnyOldValuesFromQueue("_SR");
		TUNetworkQueue_Controller.removeAnyOldValuesFromQueue("_V");
		TUNetworkQueue_Controller.removeAnyOldValuesFromQueue("_TR");
	}
}
