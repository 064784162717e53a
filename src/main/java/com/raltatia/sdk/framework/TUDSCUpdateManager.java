/*
 * Downloads a signed deployment configuration, checks it and stores it, either on demand or on a
 * fixed-rate schedule. The scheduled task calls refreshConfiguration only once the stored expiry
 * has passed. refreshConfiguration asks ConfigurationFetcher to download and verify the
 * configuration, splits the JSON into one stored entry per top-level key, and broadcasts the
 * outcome. The fetcher writes the expiry and signature preferences that the manager reads back for
 * its expiry gate and its same-signature check. Three static lock objects shared by every instance
 * guard the timer, the stored configuration and refreshes.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * This class is a utility class that manages DSC updates. It is package
 * protected and is mainly used internally by {@link TUConfiguration}.
 * 
 */
final class TUDSCUpdateManager {

	/**
	 * Downloads the deployment configuration from the DSC backend service and
	 * verifies its timestamp and signature.
	 */
	public static class ConfigurationFetcher {
		
		/**
		 * Holds 86400, the number of seconds in one day.
		 */
		private static final int MAX_HEADER_DATE_DIFFERENCE = 86400;

		/**
		 * Not final because downloadConfiguration fetches a new downloader when this one is null.
		 */
		private TUDSCDownloader downloader;

		private final Context context;
		private final String deploymentKey;
		
		public ConfigurationFetcher(String deploymentKey, Context context) {
			this.downloader = TUDSCDownloader.getATuDownloader();
			this.deploymentKey = deploymentKey;
			this.context = context;
		}

		/**
		 * Builds the DSC request URL from the deployment key, credential and
		 * algorithm versions, OS version, SDK version and API level.
		 * 
		 * @return the URL for the DSC service, or null if it cannot be built
		 */
		private URL assembleURL() {
			// Locale.ENGLISH keeps the %d digits ASCII whatever the device locale; the credential
			// version is fixed at 4 and the algorithm version at 1.
			String url = String
					.format(Locale.ENGLISH,
							"%s?token=%s&credentialVersion=%d&algorithmVersion=%d&os=android&osVersion=%s&sdkVersion=%s&apiVersion=%d",
							T_StaticDefaultValues.getDefaultDscUrl(), deploymentKey,
							Integer.valueOf(4),
							Integer.valueOf(1), Build.VERSION.RELEASE,
							TNAT_SDK_SystemConfiguration.getSDKVersion(),
							Integer.valueOf(Build.VERSION.SDK_INT));
			URL toReturn = null;
			// A malformed URL is logged and turned into a null return instead of an exception.
			try {
				toReturn = new URL(url);
			} catch (Exception e) {
				TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
						e.getMessage(), e);
				toReturn = null;
			}
			return toReturn;
		}

		/**
		 * Downloads and verifies the DSC File; {@link #assembleURL()}
		 * builds the request URL.
		 * 
		 * @return the result carrying the configuration JSON on success,
		 *         config = null on failure
		 * 
		 */
		public DSCResult downloadConfiguration() {
			// Default failure result (no signature failure, no config, not successful), returned
			// on early exits, on expired configurations and after exceptions.
			DSCResult result = new DSCResult(false, null, false);

			String configData = null;
			String encodedSanitizedSalt = "";
			String signature = "";

			try {
				URL urlLocal = assembleURL();

				// A fresh downloader is obtained only when a context exists; otherwise the default
				// failure result is returned.
				if (downloader == null) {
					if (context == null) {
						return result;
					}
					downloader = TUDSCDownloader.getATuDownloader();
				}

				// Get the connection response
				TUHttpResponse response = this.downloader
						.downloadAsResponse(urlLocal);

				if (response == null) {
					// failure of downloader
					TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG,
							"Downloading DSC config failed #1.", null);
					return result;
				}

				configData = response.getBodyAsString();

				// If the salt header is absent, calling get(0) on the missing list throws, and the
				// outer catch returns the default failure result.
				TUResponseHeader tuResponseHeader = processHeaders(response.getHeaders());

				long expiryDate = tuResponseHeader.getExpiryDate();
				// Despite its name, this holds seconds, matching the header expiry: 90_500 ms
				// becomes 90 s.
				long unixEpochMillis = System.currentTimeMillis() / 1000;

				// Expiry is strict: an expiry equal to the current second still counts as valid.
				boolean dscExpired = (expiryDate < unixEpochMillis) ? true
						: false;
				// True when the server clock is within validTimeTolerance seconds of the device
				// clock. With a tolerance of 300 and a device time of 1000, a server time of 1200
				// gives 200 and passes, while 1400 gives 400 and stops the SDK.
				boolean dscProbablyInvalidClockServer = (Math.abs(unixEpochMillis
						- response.getServerTimeInSecs()) < TNAT_INTERNAL_Globals
						.getConfiguration().validTimeTolerance) ? true : false;
				if (dscProbablyInvalidClockServer == false) {

					TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
							"Time Server Validation failed", null);
					TNAT_SDK_Helper.stop(false, true, false, false);
					return new DSCResult(false, null, false);
				}

				// Salt and signature are taken only for unexpired configurations. The inner else
				// branch's second message is chosen only when dscExpired is false.
				if (dscExpired == false) {
					encodedSanitizedSalt = tuResponseHeader.getEncodedSanitizedSalt();
					signature = tuResponseHeader.getSignature();

					// HTTP errors give a plain failure without a signature check, so
					// refreshConfiguration sends no signature-failure broadcast for them.
					if (response.getResponseCode() >= 400) {
						TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG,
								"Deployment Configuration Not Available.", null);
						return new DSCResult(false, null, false);
					}
					else {
						boolean pass = TUSecurity.passesSecurityCheck(
								deploymentKey, configData, encodedSanitizedSalt,
								signature);
						if (pass) {
							// Both preferences are written here, before the manager parses the
							// body, so they are updated even if refreshConfiguration later finds
							// no usable top-level objects and returns.
							TUConfiguration
									.setValueFromPreferenceKey(
											context,
											"LastDSCExpiryTime",
											String.valueOf(expiryDate));
							TUConfiguration
									.setValueFromPreferenceKey(
											context,
											"LastSuccessfulDSCSignature",
											signature);
							result = new DSCResult(false, configData, true);
						}
						else {
							// Report a signature failure so that the SDK
							// does not start on its own.
							TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG,
									"Downloaded DSC failed security check.", null);
							// The signatureFailure flag makes refreshConfiguration broadcast with
							// the DSC_SIGNATURE_FAILURE extra set to true.
							result = new DSCResult(true, null, false);
						}
					}
				} else {
					// Expired configurations are rejected.
					if (dscExpired) {
						TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
								"DSC Download Timestamp Expired", null);
					} else {
						TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
								"DSC Download Check Delta Timestamp Error", null);
					}
				}

			} catch (Exception e) {
				// result is replaced only at the last steps, so an exception normally leaves the
				// default failure result in place.
				TULog.utilitiesLog(
						TUBaseLogCode.WARNING.low,
						TAG,
						"DSC Download Check  Error: " + e.getMessage(), e);
			}

			return result;
		}

	}

	/**
	 * Convenience class to pass around responses from the downloader along with
	 * some basic summary intel
	 * 
	 */
	public static class DSCResult {
		/**
		 * The enclosing manager reads these private fields directly, which Java allows for nested
		 * classes.
		 */
		private final boolean success;
		private final String config;
		private final boolean signatureFailure;

		/**
		 * The arguments come in the order signatureFailure, config, success, which differs from
		 * the field order, so callers must pass them in this order.
		 */
		public DSCResult(boolean signatureFailure, String config, boolean success) {
			super();
			this.signatureFailure = signatureFailure;
			this.config = config;
			this.success = success;
		}
	}

	/**
	 * Mutable holder filled by processHeaders. The expiry is set on every path there, so unboxing
	 * it in downloadConfiguration does not hit null.
	 */
	public static final class TUResponseHeader {
		public String encodedSanitizedSalt;
		public Long expiryDate;
		public String signature;
		
		public String getEncodedSanitizedSalt() {
			return encodedSanitizedSalt;
		}

		public Long getExpiryDate() {
			return expiryDate;
		}

		public String getSignature() {
			return signature;
		}
		
		public void setEncodedSanitizedSalt(String encodedSanitizedSalt) {
			this.encodedSanitizedSalt = encodedSanitizedSalt;
		}
		
		public void setExpiryDate(Long expiryDate) {
			this.expiryDate = expiryDate;
		}
		
		public void setSignature(String signature) {
			this.signature = signature;
		}
	}

	/**
	 * Persists the time of the last successful refresh, in milliseconds, as a string under one key
	 * in the configuration store.
	 */
	public static class UpdateManagerMetaTracker {

		// keys
		private static final String UPDATEMANAGEREFRESHKEY = "updateManagerMeta";
		// backing field
		private final TUConfigurationPersistenceProvider cpp;

		public UpdateManagerMetaTracker(TUConfigurationPersistenceProvider cpp) {
			super();
			this.cpp = cpp;
		}

		/**
		 * The date of the download (internal use)
		 * 
		 * @return The Date of the successful download
		 */
		private Date getLastRefreshTime() {
			String dateInString = cpp.getLatestConfiguration(UPDATEMANAGEREFRESHKEY);
			// A missing or empty value reads as time 0, the epoch.
			if (dateInString == null || dateInString.isEmpty()) {
				dateInString = Long.toString(0l);
			}
			return new Date(Long.parseLong(dateInString));
		}

		private void resetLastRefreshTime() {
			String timeInString = Long.toString(0l);
			cpp.putLatestConfiguration(UPDATEMANAGEREFRESHKEY, timeInString);
		}
		
		private void updateLastRefreshTime() {
			String timeInString = Long.toString(System.currentTimeMillis());
			cpp.putLatestConfiguration(UPDATEMANAGEREFRESHKEY, timeInString);
		}
		
	}
	
	/**
	 * Default return value for DSCUpdateManager methods
	 */
	public static final String DEFAULTRETURNSTRING = "";
	
	private static final String TAG = "TUDSCUpdateManager";
	/**
	 * Static locks shared across instances: this one guards timer start and stop, configJSONObject
	 * guards reads and writes of the stored configuration, and refreshConfigObject allows one
	 * refresh at a time.
	 */
	private static final Object syncDSCExecutor = new Object();
	
	static final Object configJSONObject = new Object();
	private static final Object refreshConfigObject = new Object();
	
	
	public static final String SAME_SIGNATURE_AS_LAST = "TU: UNCHANGED_CONFIGURATION";
	public static final String SUCCESS_DOWNLOADING = "TU: DOWNLOAD_DSC_SUCCESS";
	public static final String REFRESHBROADCASTACTION = "TU: Configuration_Refreshed";
	public static final String DSC_SIGNATURE_FAILURE = "SIGNATURE_FAILURE";
		
	/**
	 * Public and mutable, and read each time startAutomaticRefresh falls back to defaults, so a
	 * change affects only later starts.
	 */
	public static long DEFAULTUPDATEINTERVAL = 1*60*60; //seconds composition: 1*60*60 = 1hr
	private static long DEFAULTDSCDELAY = 0l; //seconds
	
	private final TUBroadcastManager broadcastManager;
	private final Context context;
	private final UpdateManagerMetaTracker updateManagerMetaTracker;
	private final TUConfigurationPersistenceProvider cpp;
	private ConfigurationFetcher fetcher;

	/**
	 * Replaced with a new pool on each start after a shutdown.
	 */
	private ScheduledExecutorService esTimer = null;
	
	/**
	 * Both values are in seconds; an interval of 0 makes startAutomaticRefresh use the defaults.
	 */
	private long updateInterval = 0l; 
	private long updateDelay = 0l;
	
	
	public TUDSCUpdateManager(Context context) {
		super();
		this.context = context;
		this.cpp = new TUCPPSharedPreferences(context);
		String apiKey = TUConfiguration.getCheckedDeploymentKey(context);
		this.fetcher = new ConfigurationFetcher(apiKey, context);
		this.broadcastManager = TUBroadcastManager.getInstance(this.context);
		this.updateManagerMetaTracker = new UpdateManagerMetaTracker(this.cpp);

		this.stopAutomaticRefresh();
	}


	/**
	 * Maps each top-level key to its object serialised back to JSON: {"a":{"x":1},"b":{}} gives
	 * a→{"x":1} and b→{}. All or nothing: one non-object value such as {"a":1} makes getJSONObject
	 * throw, and the map is cleared.
	 */
	private Map<String, String> extractTopLevelPieces(final String configString) {
		HashMap<String, String> configPieces = new HashMap<String, String>();

		if (isInvalidConfig(configString)) {
			TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG,
					"Invalid DSC configuration. Result is:[" + configString
							+ ']', null);
			return configPieces;
		}

		try {
			JSONObject overallConfigJSON = new JSONObject(configString);
			Iterator<String> keyIterator = overallConfigJSON.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				JSONObject currentConfigJSON = overallConfigJSON
						.getJSONObject(key);
				configPieces.put(key, currentConfigJSON.toString());
			}
		} catch (Exception e) {
			TULog.utilitiesLog(
					TUBaseLogCode.WARNING.low,
					TAG,
					"Problem pulling top-level keys out of raw configuration.",
					e);
			configPieces.clear();
		}

		return configPieces;
	}
	
	private boolean isInvalidConfig(String configString) {
		// Only the first character is checked, so leading whitespace makes a configuration
		// invalid.
		return (configString == null || configString.isEmpty()
				|| !configString.startsWith("{"));
	}


	/**
	 * Reads the salt, expiry date and signature from the response headers,
	 * whose values are lists of individual headers.
	 * 
	 * @param headerMap
	 *            the response header fields
	 * @return the initialized TUResponseHeader instance
	 */
	private static TUResponseHeader processHeaders(Map<String, List<String>> headerMap) {
		
		TUResponseHeader tuResponseHeader = new TUResponseHeader();
		
		// Only the first value of each header list is used.
		String encodedSalt = headerMap.get("uTimeSecondsSalt").get(0);
		String decodedTimeLimit = null;
		tuResponseHeader.setEncodedSanitizedSalt(encodedSalt);
		if (encodedSalt != null) {
			// The decoded text is parsed as a long in seconds; non-numeric text throws
			// NumberFormatException, which the caller's catch handles.
			decodedTimeLimit = TUConversions.decodeToString(encodedSalt);
			tuResponseHeader.setExpiryDate(Long.valueOf(decodedTimeLimit));
		} else {
			tuResponseHeader.setExpiryDate(0L);
		}
		// A missing Signature header gives an empty signature rather than null.
		tuResponseHeader.setSignature(headerMap
				.containsKey("Signature") ? headerMap
				.get("Signature").get(0)
				: "");
		return tuResponseHeader;
	}

	private void sendRefreshBroadcast(boolean success, boolean sameSig, boolean forSigFailure) {
		Intent intent = new Intent(REFRESHBROADCASTACTION);
		intent.putExtra(SAME_SIGNATURE_AS_LAST, sameSig);
		intent.putExtra(SUCCESS_DOWNLOADING, success);
		intent.putExtra(DSC_SIGNATURE_FAILURE, forSigFailure);			
		broadcastManager.sendBroadcast(intent);
	}

	public long getAutomaticRefreshTime() {
		return this.updateInterval;
	}

	public long getAutomaticRefreshTimeDelay() {
		return this.updateDelay;
	}

	/**
	 * Get configuration in JSON
	 */
	public String getConfigurationJSON(String componentKey) {
		String configurationJSON = null;
		
		// Shares the lock with the clear-and-write block in refreshConfiguration, so readers never
		// see a half-replaced store.
		synchronized(configJSONObject) {
			configurationJSON = cpp.getLatestConfiguration(componentKey);
		}
		return configurationJSON;
	}

	/**
	 * The stored expiry is in seconds and is multiplied to milliseconds: "1000" gives
	 * Date(1000000). Nothing stored gives the epoch, so the scheduled task refreshes on its first
	 * run.
	 */
	public Date getLastExpiryTime() {
		String dateInString = TUConfiguration.getValueFromPreferenceKey( context,
		"LastDSCExpiryTime");
		if (dateInString == null) {
			return new Date(0l);
		}
		return new Date(Long.parseLong(dateInString) * 1000);
	}

	/**
	 * Date of last refresh
	 */
	public Date getLastRefreshTime() {
		return this.updateManagerMetaTracker.getLastRefreshTime();
	}

	public String getLastValidSignature() {
		return TUConfiguration.getValueFromPreferenceKey( context,
			"LastSuccessfulDSCSignature");
	}
	
	public boolean isAutomaticRefreshActive() {
		// shutdownNow makes isShutdown true, so after a stop this returns false and a later start
		// builds a new pool.
		return esTimer != null && !esTimer.isShutdown();
	}

	/**
	 * Downloads the configuration and replaces the stored one, optionally
	 * followed by a broadcast.
	 * 
	 * @param throwBroadcastAfter
	 *            Whether the method should send a broadcast after a successful refresh
	 */
	public void refreshConfiguration(boolean throwBroadcastAfter) {
		synchronized(refreshConfigObject) {

			//get last sig
			String sigCheck = this.getLastValidSignature();
			if (fetcher == null) {
				if (this.context == null) {
					return;
				} else {
					String apiKey = TUConfiguration.getCheckedDeploymentKey(context);
					fetcher = new ConfigurationFetcher(apiKey, this.context);
				}
			}

			DSCResult dscResult = fetcher.downloadConfiguration();
			// A signature failure is reported before the config and success checks and always
			// broadcasts, whatever throwBroadcastAfter is.
			if (dscResult.signatureFailure) {
				sendRefreshBroadcast(false, false, true);
				return;
			}
			if (!dscResult.success || (dscResult.config == null)) {
				sendRefreshBroadcast(false, false, false);
				TULog.utilitiesLog(
						TUBaseLogCode.INFO.low,
						TAG,
						"Refresh configuration did not replace local, due to no configuration downloaded.",
						null);
				return;
			}
			
			Map<String,String> configPieces = extractTopLevelPieces(dscResult.config);
			
			// No usable pieces means no broadcast, and the previously stored configuration is
			// kept, although the fetcher has already updated the expiry and signature preferences.
			if(configPieces.isEmpty()) {
				return;
			}

			synchronized(configJSONObject) {
			//clear out the old data
			cpp.clearAllConfigurationData();

			//stamp cpp
			this.updateManagerMetaTracker.updateLastRefreshTime();

			for (Map.Entry<String, String> pairToPersist : configPieces.entrySet()) {
				
				String key = pairToPersist.getKey();
				String value = pairToPersist.getValue();
				
				cpp.putLatestConfiguration(key, value);
			}
			}
			// The hash covers the whole raw configuration string, not the split pieces.
			TUConfiguration.setLastDSCHash(this.context, TUUtilityFunctions.getSHA256OfString(dscResult.config));
			String currentSig = this.getLastValidSignature();

			boolean sameSig = false;
			// With no earlier signature (sigCheck null), sameSig stays false because equals(null)
			// is false.
			if (currentSig != null && currentSig.equals(sigCheck)) {
				sameSig = true;
			}

			// Failure broadcasts above are sent regardless of this flag; only the success
			// broadcast depends on it.
			if (throwBroadcastAfter) {
				sendRefreshBroadcast(true, sameSig, false);					
			}
		}
	}
	
	public void resetLastRefreshTime() {
		this.updateManagerMetaTracker.resetLastRefreshTime();
	}


	/**
	 * Takes effect at the next startAutomaticRefresh, not on a running timer.
	 */
	public void setAutomaticRefreshTime(long seconds) {
		this.updateInterval = seconds;
	}

	public void setAutomaticRefreshTimeDelay(long seconds) {
		this.updateDelay = seconds;
	}

	/**
	 * Starts the periodic DSC refresh, using the default interval and delay
	 * when no refresh time is set.
	 */
	public void startAutomaticRefresh() {
		synchronized (syncDSCExecutor) {
			try {

				// Returning early stops a second start from creating a second pool.
				if (this.isAutomaticRefreshActive()) {
					return;
				}

				Runnable dscRefreshTask = new Runnable() {

					@Override
					public void run() {

						// Refresh once the last configuration has expired
						Date expiryDate = getLastExpiryTime();
						TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG,
								"Expiry Time: " + expiryDate, null);

						// The repeat interval sets how often expiry is checked; a download happens
						// only after the stored expiry has passed.
						if ((new Date()).after(expiryDate)) {
							refreshConfiguration(true);
						}
					}
				};

				// A single thread means scheduled runs never overlap, and scheduleAtFixedRate
				// delays a run that would start while the previous one is still running.
				esTimer = Executors.newScheduledThreadPool(1);

				long delay = getAutomaticRefreshTimeDelay();
				long repeat = getAutomaticRefreshTime();

				// An interval of 0 also replaces a configured delay with the default 0. Interval 0
				// with delay 30 runs at 0 s and then every 3600 s; interval 600 with delay 30 runs
				// first at 30 s and then every 600 s.
				if (getAutomaticRefreshTime() == 0) {
					repeat = DEFAULTUPDATEINTERVAL;
					delay = DEFAULTDSCDELAY;
				}

				if (esTimer != null && !esTimer.isShutdown()) {
					esTimer.scheduleAtFixedRate(dscRefreshTask, delay,
							repeat, TimeUnit.SECONDS);
				}
			} catch (RejectedExecutionException e) {
				TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
						"Error while scheduling Runnable in esTimer.", e);
			} catch (Exception e) {
				TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG,
						"Error while starting DSC periodic updater.", e);
			}
		}
	}

	/**
	 * Stop the updater
	 */
	public void stopAutomaticRefresh() {
		synchronized (syncDSCExecutor) {
			if (isAutomaticRefreshActive()) {
				// shutdownNow interrupts a running task and cancels every pending run.
				esTimer.shutdownNow();
			}
		}
	}
}
