/*
 * Collects log records in memory, appends them as pipe-separated lines to a message file in a log
 * directory, and packages that file with a device-information JSON into a zip that is uploaded
 * over Wi-Fi. log formats each record into a TULogBuffer. A warning, an error or a directory past
 * the soft limit hands the buffered lines to a LogRecorderRunnable, which appends them and may
 * start an export. Exports run on the network queue through LogRunnableClass (which calls
 * concludeLogsBlocking) or ExportLogRunnable, both ending in parseAndUploadLogs, which zips with
 * smartZipDirectory, uploads, and clears the directory on success. Shared state includes the
 * tracked directory size, the hard-limit flag, isExporting and a fail counter; once that counter
 * reaches the attempt limit, export is turned off until a timer turns it back on.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides clearLogs, concludeLogs, concludeLogsBlocking, exportAndClearLogs and log from
 * TULogger; file locations, the context and the upload keys all come from the configuration passed
 * to the constructor.
 */
final class TULoggerImpl extends TULogger {

	//Thresholds for the tracked size of the log directory
	private static final long SOFTDIRLIMIT = 512*1024L; //512KB

	/**
	 * When the tracked size passes this, LogRecorderRunnable stops appending lines, so new records
	 * are dropped until the directory is cleared and initialize recomputes the size.
	 * refreshHardLimit uses > and log uses >=.
	 */
	private static final long HARDDIRLIMIT = 1024*1024L; //1MB

	/**
	 * loadMessages splits each line on "|" and reads indices 0 to 8 in this same order, so a "|"
	 * inside any field would shift the columns; log passes text fields through toSingleField for
	 * that reason.
	 */
	private static final String MESSAGE_FORMAT = "%1$s|%2$s|%3$s|%4$s|%5$s|%6$s|%7$s|%8$s|%9$s";//timestamp,code,message,stacktrace,classname,latitude,longitude,altitude,appState
	private static final String TAG = "TULoggerImpl";
	/**
	 * A compile-time constant; while it is false, outputToConsoleLog prints nothing.
	 */
	public static final boolean	isConsoleLoggingTurnedOn	= false;

	private TULogBuffer logBuffer= null;
	/**
	 * Set from disk by refreshHardLimit and forced to true by log; read by LogRecorderRunnable and
	 * smartZipDirectory.
	 */
	private boolean isHardLimitReached;
	/**
	 * Recomputed from disk by initialize, then raised by each appended line's character count plus
	 * one for the newline. It counts characters, not UTF-8 bytes.
	 */
	private long	logDirectorySize;
	/**
	 * Volatile because the queue and executor threads read it. addMessageLogsToNetworkQueue and
	 * doWifiExport set it before queuing, and skip while it is set. concludeLogsBlocking and
	 * ExportLogRunnable clear it when they finish.
	 */
	private volatile boolean	isExporting 	= false;
	/**
	 * log records only while this is true; clearLogs clears it before deleting files, and
	 * initialize sets it again once the directory and the device-info file exist.
	 */
	private volatile boolean	isInitialized	= false;

	/**
	 * Delay for the one-shot timer that shutDownExport starts; 1000 * 60 * 60 = 3,600,000 ms. When
	 * it fires, MyTask turns export back on.
	 */
	private long exportWaitingPeriod = 1000 * 60 * 60;//60 minutes in millis
	/**
	 * With the default of 3, shouldExport allows export while exportFailCount is 0, 1 or 2, and
	 * turns it off once the count reaches 3.
	 */
	private int numberOfConsecutiveExportsToAttempt = 3;
	/**
	 * startExportTimer cancels and replaces this, so older pending re-enable tasks are discarded.
	 */
	private Timer timer;
	/**
	 * Gate cleared by shutDownExport and set again by startUpExport.
	 */
	private boolean shouldExport = true;
	
	private final TULoggerConfig configuration;
	
	/**
	 * Mirrors the "GetHasErrorInLogs" preference so the flag survives restarts; clearLogs reads it
	 * to decide whether to zip leftover messages before deleting.
	 */
	private boolean hasError = false;
	/**
	 * Consecutive failed uploads; zeroed by a successful upload or by resetExportStats.
	 */
	private int exportFailCount = 0;

	/**
	 * Static so the static LogRunnableClass can reach an instance; holds whichever instance queued
	 * an export last.
	 */
	private static TULogger thisLogger = null;

	/**
	 * The order matters. The error flag is loaded before clearLogs reads it through isErrorInLog,
	 * and initialize writes the device-info file before clearLogs compares device ids. If the
	 * stored id differs from the current one, leftover messages are zipped when errors were
	 * logged, and the loose files are deleted while zips are kept.
	 */
	public TULoggerImpl(final TULoggerConfig configuration){
		this.configuration = configuration;
		logBuffer = new TULogBuffer(); 
		initializeErrorField();
		initialize();
		clearLogs(true, true);
	}

	/**
	 * Only queues the work; the upload happens later through LogRunnableClass and
	 * concludeLogsBlocking. When export cannot run now, it records the pending-export preference
	 * instead.
	 */
	private void addMessageLogsToNetworkQueue() {
		synchronized(syncAddMessages){
			if(isExporting){
				return;
			}

			// Evaluated before the Wi-Fi test, so reaching the fail limit turns export off and
			// starts the timer even when the device is off Wi-Fi.
			final boolean shouldExport = shouldExport();
			final boolean isOnWifi = TUConnectionInformation.isOnWifi(configuration.getContext(), 
					TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi);

			if (isOnWifi && shouldExport) {
				if(!isExporting){
					isExporting = true;
					// Published for LogRunnableClass, which calls concludeLogsBlocking on whatever
					// instance this field holds when it runs.
					thisLogger = this;
					logToConsole(TUBaseLogCode.INFO.low, TAG, "Adding to Queue: Export Logs at time: " + System.currentTimeMillis());
					TUNetworkQueue_Controller.acceleratedNetworkOperation(new LogRunnableClass(),
						"_E_LSDK");
				}
			} else {
				// On Wi-Fi, reaching this branch means shouldExport returned false.
				final String message = isOnWifi? "Unable to export at this time"
						: "Connect to Wifi To Upload Error Logs";
				setPendingExportLogsPref(true);
				logToConsole(TUBaseLogCode.WARNING.low, "TULog", message);
			}
		}
	}
	
	/**
	 * Returns true only when the stored device-info JSON can be read and its "deviceId" differs
	 * from the current id. A missing file, a missing key or any exception gives false, so
	 * clearLogs(true, ...) then deletes nothing.
	 */
	private boolean checkIfShouldArchiveErrorLog(){
		boolean shouldArchiveErrorLog = false;
		try{
			final JSONObject currentDeviceInfo = loadDeviceInformation();
			if(currentDeviceInfo == null){
				return false;
			}
			final String deviceIdReference = currentDeviceInfo.getString("deviceId");
			final String deviceId = TUDeviceInfo.getDeviceId(configuration.getContext());

			shouldArchiveErrorLog = !deviceIdReference.equals(deviceId);
		} catch(Exception e){
			shouldArchiveErrorLog = false;
			logToConsole(TUBaseLogCode.WARNING.low, TAG, "There was an issue initializing logger#1.");
			outputToConsoleLog(e);
		} 
		return shouldArchiveErrorLog;
	}
	
	/**
	 * Finds a previously zipped log that has not been uploaded yet.
	 * 
	 * @return the archived file, or null if there is none
	 */
	private File findArchivedLog(){
		File archivedFile = null;
		final ArrayList<File> archivedFiles = TUUtilityFunctions.findFilesWithExtension(
				configuration.getMainLogDirectory(), "zip");
		// With two or more archives, the one at index 0 of the returned list is used and the rest
		// stay on disk.
		if(archivedFiles.size()>=2){
			logToConsole(TUBaseLogCode.ERROR.low, "TULog", "Multiple zip files found when only 1 is expected");
			archivedFile = archivedFiles.get(0);
		} else if(archivedFiles.size()==1){
			archivedFile = archivedFiles.get(0);
		}
		return archivedFile;
	}

	/**
	 * 
	 * @param directory directory to measure
	 * @return size in bytes
	 */
	private static long getDirectorySize(final File directory) {
		// Recurses into subdirectories and sums file lengths. A missing directory or an unreadable
		// listing counts as 0. Example: a 100-byte file plus a subdirectory holding a 50-byte file
		// gives 150.
		long length = 0;
		if(directory.exists()){
			final File[] files = directory.listFiles();
			if(files == null){
				return 0;
			}
			for (final File file : files) {
				if (file.isDirectory()) {
					length += getDirectorySize(file);
				} else {
					length+=file.length();
				}
			}
		}
		return length;
	}

	/**
	 * Builds {"device": {...}, "messages": [...]}. It returns null when the device info cannot be
	 * read or loadMessages yields nothing, which makes smartZipDirectory return null.
	 */
	private JSONObject getJSONToSend() throws JSONException{
		final JSONObject		deviceInformationFileContents = loadDeviceInformation();
		if(deviceInformationFileContents == null) {
			return null;
		}

		final JSONArray messageArray = loadMessages();
		if(messageArray == null) {
			return null;
		}

		final JSONObject finalJson = new JSONObject();
		finalJson.put("device", deviceInformationFileContents);
		finalJson.put("messages", messageArray);
		return finalJson;
	}
	
	private int getNumberOfConsecutiveExportsToAttempt(){
		return this.numberOfConsecutiveExportsToAttempt;
	}
	
	/**
	 * True only when "messages" holds a non-empty array. A null object, a missing key, or a value
	 * that is not an array (the cast exception is caught) gives false.
	 */
	public static boolean greaterThanZeroMessages(final JSONObject jsonToSend){
		try {
			if(jsonToSend != null && jsonToSend.has("messages")){
				final JSONArray jsonArrayToSend = (JSONArray) jsonToSend.get("messages");
				if(jsonArrayToSend.length() > 0){
					return true;
				}
			}
		} catch (Exception e) {
			outputToConsoleLog(e);
			return false;
		}
		return false;
	}
	
	/**
	 * Sets isInitialized only when the configuration is complete, the directory exists or can be
	 * created, and the device-info file exists or can be written. It then recomputes size and
	 * hard-limit state from disk. If any step fails, the flag is left as it was, so after
	 * clearLogs logging stays off.
	 */
	private void initialize() {
		synchronized(syncInit){
			if(isValidConfiguration()){
				if(configuration.getMainLogDirectory().exists() || configuration.getMainLogDirectory().mkdirs()){
					if(configuration.getMainDeviceInfoFile().exists() || refreshDeviceInfoFile()){
						refreshDirectorySize();
						refreshHardLimit();
						isInitialized = true;	
					}
				}
			} else {
				logToConsole(TUBaseLogCode.WARNING.low, TAG, "TULogger configuration invalid.  Logger not initialized.");
			}
		}
	}
	
	/**
	 * Boolean.valueOf yields true only for "true" in any letter case; any other string or null
	 * leaves the flag false.
	 */
	private void initializeErrorField(){
		final Context context = configuration.getContext();
		if(context != null){
			try{
				final String s = TUConfiguration.getValueFromPreferenceKey(
						context, 
						"GetHasErrorInLogs");
				hasError = Boolean.valueOf(s);
			}catch(final Exception e){
				hasError = false;
			}
		}
	}
	
	/**
	 * Checks only that each getter returns non-null; whether the files exist is handled in
	 * initialize.
	 */
	private boolean isValidConfiguration(){
		return	configuration != null && 
				configuration.getContext() != null &&
				configuration.getDbVer() != null &&
				configuration.getDeploymentKey() != null && 
				configuration.getMainDeviceInfoFile() != null && 
				configuration.getMainLogDirectory() != null && 
				configuration.getMainLogFile() != null && 
				configuration.getSdkReportingName() != null && 
				configuration.getSdkVer() != null;
	}
	
	/**
	 * Console logging hook; only active when console logging is turned on.
	 *  
	 * @param level (to return if item is error, warning or info)
	 * @param tag
	 * @param message
	 */
	private void logToConsole(final int level, final String tag, final String message){
		if(isConsoleLoggingTurnedOn){
			if(!TUBaseLogCode.isError(level) && !TUBaseLogCode.isWarning(level)){
				TUBaseLogCode.isInfo(level);
			}
		}
	}
	
	public static void outputToConsoleLog(final Exception e){
		if(isConsoleLoggingTurnedOn){
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the platform separator first, then any remaining CR, LF and "|" with spaces, so a
	 * record stays one line of nine fields. Example: "a|b\r\nc" with separator "\r\n" becomes "a|b
	 * c" and then "a b c". A null value stays null, which String.format writes as "null".
	 */
	private static String toSingleField(final String value, final String newLineCharacter){
		if(value == null){
			return null;
		}
		return value.replace(newLineCharacter, " ").replace("\r", " ").replace("\n", " ").replace("|", " ");
	}
	
	/**
	 * Zips the pending message logs (or takes the existing archive) and uploads them.
	 * 
	 * @return boolean indicating if there was a successful and attempted upload 
	 */
	private boolean parseAndUploadLogs(final boolean onlyArchiveAvailable) {
		synchronized(syncParseAndUpload){
			File zipFile=null;
			try{
				// New messages are zipped and uploaded, and the logs are cleared only on success.
				// An empty or failed zip still clears the logs, keeping any archive, so those
				// messages are lost.
				if (!onlyArchiveAvailable) {
					zipFile=smartZipDirectory();
					if (zipFile==null||zipFile.length()==0) {
						clearLogs(false, true);
						return false;
					}
					if(uploadZipFile(zipFile)){
						// clearLogs(false, false) deletes every file, including the uploaded zip,
						// and its initialize writes a fresh device-info file.
						clearLogs(false, false);
					} else {
						return false;
					}
				} else {
					// Sends the existing archive unchanged. With no archive the method returns
					// false, which the callers count as a failed upload.
					zipFile = findArchivedLog();
					if(zipFile!=null){
						if(uploadZipFile(zipFile)){
							clearLogs(false, false);
						} else {
							return false;
						}
					} else {
						return false;
					}
				}

				return true;
			} catch(final Exception e){
				// Any exception ends in false, which the callers also count as a failure.
				logToConsole(TUBaseLogCode.WARNING.high,TAG,e.getMessage());
			}
			return false;
		}
	}


	/**
	 * Overwrites the file (append false) with the TUDeviceInformation JSON. It returns true when
	 * the write call completes without an exception; the writers are closed outermost first.
	 */
	private boolean refreshDeviceInfoFile() {
		boolean writeToDeviceInfo=false;

		FileOutputStream fos=null;
		OutputStreamWriter osw=null;
		BufferedWriter bW=null;

		try {
			fos = new FileOutputStream(configuration.getMainDeviceInfoFile(), false);
			osw = new OutputStreamWriter(fos, "UTF-8");
			bW = new BufferedWriter(osw);
			final TUDeviceInformation deviceInformation = new TUDeviceInformation(configuration);
			final String newJSON=deviceInformation.toStringJSON();

			bW.write(newJSON);
			writeToDeviceInfo = true;		
		} catch (final Exception e) {
			outputToConsoleLog(e);
		} finally {
			TUUtilityFunctions.ioStreamSafeClose(bW);
			TUUtilityFunctions.ioStreamSafeClose(osw);
			TUUtilityFunctions.ioStreamSafeClose(fos);
		}
		return writeToDeviceInfo;
	}


	private void refreshDirectorySize(){
		logDirectorySize= getDirectorySize(configuration.getMainLogDirectory());
	}

	private void refreshHardLimit() {
		isHardLimitReached = logDirectorySize>HARDDIRLIMIT;
	}
	
	/**
	 * Only the first call while export is on starts the timer; every call returns false.
	 */
	private boolean shutDownExport(){
		if(shouldExport){
			shouldExport = false;
			
			startExportTimer();
		}
		return shouldExport;
	}

	/**
	 * Timer runs its task on its own thread; cancel plus purge drops the previous task before a
	 * single one-shot run is scheduled after exportWaitingPeriod.
	 */
	private void startExportTimer() {
		if(timer!=null){
			timer.cancel();
			timer.purge();
		}
		timer = new Timer();
		timer.schedule(new MyTask(), exportWaitingPeriod);
	}
	
	/**
	 * Always returns true; exportFailCount is left unchanged, so resetExportStats also zeroes it.
	 */
	private boolean startUpExport(){
		shouldExport = true;
		return shouldExport;
	}
	
	/**
	 * Any exception from the upload is reported as a failed upload.
	 */
	private boolean uploadZipFile(final File file) {
		boolean successfulUpload;

		try {
			successfulUpload = TUUploadFile.uploadFile(configuration.getContext(), 
					configuration.getDeploymentKey(), configuration.getSdkReportingName(), file, true);
		} catch (final Exception e) {
			outputToConsoleLog(e);
			successfulUpload = false;
		} 
		return successfulUpload;
	}
	
	@Override
	public void clearLogs(final boolean checkArchived, final boolean keepArchivedLogs){
		synchronized(syncClearLogs){
			// Deletes the files in the log directory; subdirectories are left alone.
			boolean filesDeleted = true;
			if (!checkArchived || checkIfShouldArchiveErrorLog()) {
				if (checkArchived) {
					if (configuration.getMainLogFile().length() > 0
							&& isErrorInLog()) {
						smartZipDirectory();
					}
				}
				// log drops records while files are removed; the initialize call below turns
				// logging back on.
				isInitialized = false;

				final File[] files = configuration.getMainLogDirectory().listFiles();
				if(files == null){
					// Returns with isInitialized still false, so log drops records until a later
					// initialize succeeds.
					return;
				}
				for (final File file : files) {
					if(keepArchivedLogs && file.getName().contains(".zip")){
						continue;
					}
					// Directories keep the previous result. The first failed delete returns at
					// once, leaving isInitialized false and both preferences unchanged.
					filesDeleted = (file.isFile())? file.delete() : filesDeleted;
					if(!filesDeleted){
						return;
					}
				}
				initialize();
				setPendingExportLogsPref(false);
				setHasErrorPref(false);
			}
		}
	}
	
	@Override
	public void concludeLogs() {
		final boolean isLogEmpty = configuration.getMainLogFile().length() <= 0;
		//need to see if there are logs to export, no messages, no zips..if none clear the log files.
		if(isLogEmpty && !isArchivedLogAvailable()){
			final boolean keepArchivedLogs = true;
			clearLogs(false,keepArchivedLogs);
		} else {
			addMessageLogsToNetworkQueue();
		}
	}

	@Override
	public void concludeLogsBlocking() {
		synchronized (syncConcludeBlocking) {
			final boolean isLogEmpty = configuration.getMainLogFile().length() == 0;
			final boolean archiveIsAvailable = isArchivedLogAvailable();

			if (!isLogEmpty || archiveIsAvailable) {
				final boolean shouldExport = shouldExport();
				final boolean isOnWifi = TUConnectionInformation.isOnWifi(configuration.getContext(),TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi);
				if (isOnWifi && shouldExport) {
					isExporting = true;

					final boolean exportArchivedLogs = isLogEmpty && archiveIsAvailable? true : false;
					uploadLogsBlocking(exportArchivedLogs);

					// Clearing the flag here is what lets addMessageLogsToNetworkQueue queue the
					// next export.
					isExporting = false;
				}else {
					isExporting = false;
					final String message = "Connect to Wifi To Upload Error Logs";
					setPendingExportLogsPref(true);
					logToConsole(TUBaseLogCode.WARNING.low, "TULog", message);
				}
			}
			else {
				isExporting = false;
			}
		}
	}

	/**
	 * Unlike addMessageLogsToNetworkQueue, it takes no lock and does not set the pending-export
	 * preference when export is skipped; the upload itself runs in ExportLogRunnable.
	 */
	public void doWifiExport(final boolean exportOnlyArchivedLogs){
		final boolean shouldExport = shouldExport();
		final boolean isOnWifi = TUConnectionInformation.isOnWifi(configuration.getContext(),TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi);
		if (isOnWifi && shouldExport) {
			if(!isExporting){
				isExporting = true;
				try {
					TUNetworkQueue_Controller.acceleratedNetworkOperation(
							new ExportLogRunnable(exportOnlyArchivedLogs), "_E_LSDK");
				} catch(final Exception e){
					outputToConsoleLog(e);
				}
			}
		} else {
			final String message = isOnWifi? "Unable to export at this time"
					: "Connect to Wifi To Upload Error Logs";
			logToConsole(TUBaseLogCode.WARNING.low, "TULog", message);
		}
	}

	@Override
	public void exportAndClearLogs() {
		synchronized (syncExportAndClear) {
			final boolean isLogFileEmpty = configuration.getMainLogFile().length() == 0;
			final boolean archiveIsAvailable = isArchivedLogAvailable();

			if (isLogFileEmpty && !archiveIsAvailable) {
				// If there are no new messages to add or already a zipped
				// archive file to send, just clear everything
				final boolean keepArchivedLogs = true;
				clearLogs(false, keepArchivedLogs);
			} else {
				// Else, if there are new messages, or there is an archive file,
				// we can export. If new messages, add the message logs to the
				// archive, then export. If just the archive, we just want to
				// send the archive, with out modifying it.
				final boolean exportOnlyArchivedLogs = isLogFileEmpty && archiveIsAvailable? true : false;
				doWifiExport(exportOnlyArchivedLogs);
			}
		}
	}
	
	public int getExportFailCount(){
		return this.exportFailCount;
	}

	/**
	 * Matches by substring: the name must contain both "tlog_" and ".zip".
	 */
	public boolean isArchivedLogAvailable() {
		final File directory = configuration.getMainLogDirectory();
		final File[] files = directory.listFiles();
		if(files==null){
			return false;
		}
		for (final File file : files) {
			if (file.getName().contains("tlog_") && file.getName().contains(".zip")) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isErrorInLog(){
		return this.hasError;
	}
	
	/**
	 * Lines are joined without separators before parsing; any read or parse failure returns null.
	 * Closing the BufferedReader also closes the streams it wraps.
	 */
	public JSONObject loadDeviceInformation() {
		JSONObject deviceInformation = null;
		FileInputStream		fis=null;
		InputStreamReader 	isr=null;
		BufferedReader 		bR=null;
		try {
			fis=new FileInputStream(configuration.getMainDeviceInfoFile());
			isr = new InputStreamReader(fis, "UTF-8");
			bR=new BufferedReader(isr);
			String line;
			final StringBuilder builder = new StringBuilder();
			while ((line = bR.readLine())!=null) {
				builder.append(line);
			}
			deviceInformation = new JSONObject(builder.toString());
		} catch ( final Exception e ) {
			outputToConsoleLog(e);
			deviceInformation = null;
		} finally {
			TUUtilityFunctions.ioStreamSafeClose(bR);
		}

		return deviceInformation;
	}

	/**
	 * Each non-empty line is split on "|" into nine fields. Example:
	 * "1000|3|msg|trace|Tag|0.0|0.0|0.0|bg" gives timestamp 1000, code 3 and a location of three
	 * 0.0 values. One malformed line (a non-numeric field, or fewer than nine parts) makes the
	 * whole result null. String.split drops trailing empty strings, so an empty last field fails
	 * at index 8. An empty file also gives null.
	 */
	public JSONArray loadMessages() {
		JSONArray jsonArray = null;
		FileInputStream		fis		= null;
		InputStreamReader 	isr		= null;
		BufferedReader 		bR		= null;
		// Starts with a non-null text so the error message has something to show if reading fails
		// before the first line.
		String 				line	= T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
		try {
			jsonArray = new JSONArray();
			File messageLog = configuration.getMainLogFile();
			fis=new FileInputStream(messageLog);
			isr = new InputStreamReader(fis, "UTF-8");
			bR=new BufferedReader(isr);
			while ((line = bR.readLine())!=null) {
				if(!line.isEmpty()){
					final String[] individualMessage = line.split("\\|");

					final HashMap<String, Object> messageHash=new HashMap<String, Object>();
					messageHash.put("timestamp",Long.parseLong(individualMessage[0]));
					messageHash.put("code",Integer.parseInt(individualMessage[1]));
					messageHash.put("message",individualMessage[2]);
					messageHash.put("stackTrace",individualMessage[3]);
					messageHash.put("className",individualMessage[4]);
					messageHash.put("appState",individualMessage[8]);
					
					final HashMap<String, Double> locationHash=new HashMap<String, Double>();
					locationHash.put("latitude",Double.parseDouble(individualMessage[5]));
					locationHash.put("longitude",Double.parseDouble(individualMessage[6]));
					locationHash.put("altitude",Double.parseDouble(individualMessage[7]));
					messageHash.put("location",new JSONObject(locationHash));

					final JSONObject jObject = new JSONObject(messageHash);
					jsonArray.put(jObject);
				}
			}

			if (jsonArray.length() == 0) {
				jsonArray = null;
			}			
		} 
		catch ( final Exception e ) {
			logToConsole(TUBaseLogCode.ERROR.low,TAG,"Problem reading json line: "+e.getMessage()+" ["+line+"]");
			jsonArray = null;
		}
		finally {
			TUUtilityFunctions.ioStreamSafeClose(bR);
		}
		return jsonArray;

	}
	
	/**
	 * Static, like the locks below, so each lock serializes its entry point across all instances.
	 */
	private final static Object syncInit = new Object();

	@Override
	public void log(final int code, final String tag, final String message, final String errorMessage) {
		synchronized(syncLog){
			if(isInitialized){
				final boolean isSevere = TUBaseLogCode.isError(code);
				final boolean isWarning = TUBaseLogCode.isWarning(code);

				final long timestamp = System.currentTimeMillis();
				// A null error text becomes "" so it formats as an empty field.
				String errorMessageToUse = (errorMessage == null)? "" : errorMessage;
				String messageToUse = "";
				String tagToUse = tag;
				try{
					String newLineCharacter = System.getProperty("line.separator");
					newLineCharacter = (newLineCharacter == null)? "\n" : newLineCharacter;
					// The error text, message and tag have line breaks and the field separator
					// replaced with spaces, since each record must fit on one line.
					errorMessageToUse = toSingleField(errorMessageToUse, newLineCharacter);
					messageToUse = toSingleField(message, newLineCharacter);
					tagToUse = toSingleField(tag, newLineCharacter);
				} catch(final Exception e) {
					// If sanitizing throws, the message gets a note appended and the other fields
					// may keep unsanitized text.
					messageToUse = message + " + (Error getting sys property-NEW_LINE: " + System.getProperty("line.separator") + ")";
				}
				final String appState = TUEnums.APP_STATE.fromValue(TNAT_SDK_BackgroundCheck.getAppState()).getStringRep();
				
				// Non-error records carry "0.0" for all three coordinates.
				String data = String.format(
						MESSAGE_FORMAT, timestamp, 
						code, messageToUse, errorMessageToUse, tagToUse, "0.0" , "0.0", "0.0", appState );

				/*
				 * If error, get location, if it exists.
				 */
				if(isSevere){
					final double latitude = TUGooglePlayLocationServices.getLastKnownLatitude();
					final double longitude = TUGooglePlayLocationServices.getLastKnownLongitude();
					final double altitude = TUGooglePlayLocationServices.getLastKnownAltitude();

					// Real coordinates replace the zeros only when none of the three equals the
					// default error code.
					if(	latitude  != T_StaticDefaultValues.getDefaultErrorCode() && 
						longitude != T_StaticDefaultValues.getDefaultErrorCode() && 
						altitude  != T_StaticDefaultValues.getDefaultErrorCode()){
						data = String.format(
								MESSAGE_FORMAT, timestamp, 
								code, messageToUse, errorMessageToUse, tagToUse, latitude , longitude, altitude, appState );

					}
				}
				
				
				// Read once so the hard-limit check and the export decision below see the same
				// size even if a recorder thread raises it meanwhile.
				final long vLocalLogDirectorySize = logDirectorySize;
				if(vLocalLogDirectorySize>=HARDDIRLIMIT){
					isHardLimitReached = true;
				}

				if (logBuffer == null) {
					logBuffer = new TULogBuffer();
				}

				// Records that skip the branch below stay in the buffer until a later call reaches
				// it.
				logBuffer.addNewLog(data);

				// A recorder runs for warnings, errors, or a size at or above 512 KB (524,288
				// bytes). It exports only for errors or at the soft limit. Example: a warning at
				// 100 KB is written without export, while an info record at 600 KB is written and
				// exported.
				if(vLocalLogDirectorySize>=SOFTDIRLIMIT || isSevere || isWarning){
					try {
						TNAT_INTERNAL_Globals.getGeneralThreadExecutor().execute(
								new LogRecorderRunnable(logBuffer.extractErrorLog(), 
										(vLocalLogDirectorySize>=SOFTDIRLIMIT? true : isSevere), isSevere));
					} catch (final Exception e) {
						outputToConsoleLog(e);
					}
				}
				
				logToConsole(code, tag, messageToUse);
				
			} else {
				logToConsole(TUBaseLogCode.INFO.low, TAG, "TULogger not initialized correctly.  Logging disabled.");
			}
		}
	}
	
	private final static Object syncAddMessages = new Object();
	private final static Object syncLog = new Object();
	private final static Object syncExportAndClear = new Object();
	private final static Object syncConcludeBlocking = new Object();
	private final static Object syncClearLogs = new Object();
	private final static Object syncParseAndUpload = new Object();

	/**
	 * Called by MyTask when the wait ends; turns export back on and zeroes the fail count.
	 */
	public void resetExportStats(){
		startUpExport();
		exportFailCount = 0;
	}
	
	/**
	 * The field changes even when saving the preference fails; the value is stored as "true" or
	 * "false".
	 */
	public void setHasErrorPref(final boolean hasError){
		this.hasError = hasError;
		
		final Context context = configuration.getContext();
		if(context != null){
			try{
				TUConfiguration.setValueFromPreferenceKey(
						context, 
						"GetHasErrorInLogs", 
						String.valueOf(hasError));
			}
			catch(final Exception e){
				e.getMessage();
			}
		}
	}

	/**
	 * Takes effect on the next shouldExport call; a value of 0 or less makes every call turn
	 * export off.
	 */
	public void setNumberOfConsecutiveExportsToAttempt(final int numberOfConsecutiveExportsToAttempt){
		this.numberOfConsecutiveExportsToAttempt = numberOfConsecutiveExportsToAttempt;
	}
	
	/**
	 * Only persists the flag; no field mirrors it, and a null context skips the write.
	 */
	public void setPendingExportLogsPref(final boolean isPending){
		final Context context = configuration.getContext();
		if(context != null){
			try{
				TUConfiguration.setValueFromPreferenceKey(context, 
						"sharedPreferencePendingExportLogs", String.valueOf(isPending));
			}
			catch(final Exception e){
				e.getMessage();
			}
		}
	}
	
	/**
	 * This has a side effect: once the fail count reaches the limit, it turns export off and
	 * starts the 60-minute timer. Calls while export is already off leave that timer running.
	 */
	public boolean shouldExport(){
		//should try to export if fail count is less than configured value
		if(exportFailCount < getNumberOfConsecutiveExportsToAttempt() && shouldExport){
			// Export stays off after shutDownExport until resetExportStats runs. Example: with a
			// limit of 3 and a count of 3, this is skipped, and the call returns false and starts
			// the timer.
			return startUpExport();
		} 
		return shutDownExport();
	}

	/**
	 * Writes the pending messages and device information to a JSON file, then adds it
	 * to the existing archive or, if there is none, zips the log directory.
	 * 
	 * @return the zip file, or null if it could not be created
	 */
	public File smartZipDirectory() {
		BufferedWriter	bW			= null;
		File			messageLogJsonZipFile	= null;

		try {
			// The JSON is written to this path and the zip is named the same with ".zip" added;
			// for a log file "/d/msgs" at time 1234, these are "/d/msgs_1234" and
			// "/d/msgs_1234.zip".
			final String zippedFileName=configuration.getMainLogFile().getAbsolutePath()+"_"+System.currentTimeMillis();
			final JSONObject jsonJSON = getJSONToSend();

			//only write if there are messages or they haven't reach the limit.
			if(jsonJSON == null){
				return null;
			}
			// The JSON file is skipped only when the hard limit is reached and there are no
			// messages.
			final boolean skipJsonFile = isHardLimitReached && !greaterThanZeroMessages(jsonJSON);

			if(!skipJsonFile){
				try {	
					messageLogJsonZipFile = new File(zippedFileName);
					bW = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(messageLogJsonZipFile),"UTF-8"));
					bW.write(jsonJSON.toString());
				}
				catch (final Exception e) {
					if(messageLogJsonZipFile!= null && messageLogJsonZipFile.isFile()){
						messageLogJsonZipFile.delete();
					}
					outputToConsoleLog(e);
				} finally {
					TUUtilityFunctions.ioStreamSafeClose(bW);
				}
			}

			// The message and device-info files are removed first, so zipDirectory packs the JSON
			// file rather than the raw log; initialize later writes a new device-info file.
			configuration.getMainLogFile().delete();
			configuration.getMainDeviceInfoFile().delete();
			final String fileName = zippedFileName + ".zip";
			final File zipLogFile = new File(fileName);

			//If we have an archive
			final File archivedFile = findArchivedLog();
			if(archivedFile != null){
				// The new JSON is added to the existing archive, which is then renamed to the new
				// timestamped name so it stays the single archive.
				TUUtilityFunctions.addFilesToExistingZip(archivedFile, messageLogJsonZipFile,0);
				archivedFile.renameTo(zipLogFile);
			} else {
				TUUtilityFunctions.zipDirectory(configuration.getMainLogDirectory(), zipLogFile);
			}


			// We just want to roll the json together with the zipped message
			if(messageLogJsonZipFile != null && messageLogJsonZipFile.exists()){
				messageLogJsonZipFile.delete();
			}



			// Null when neither the rename nor zipDirectory produced a file at the new name.
			if(!zipLogFile.exists()){
				return null;
			}
			return zipLogFile;
		} catch (final IOException e) {
			e.getMessage(); 
			outputToConsoleLog(e);
			return null;
		} catch (final Exception e) {
			e.getMessage(); 
			outputToConsoleLog(e);
			return null;
		}
	}
	
	/**
	 * initialize runs after the upload to rebuild the device-info file that smartZipDirectory
	 * deleted. Example: with the default limit of 3, the third consecutive failure makes the next
	 * shouldExport turn export off for 60 minutes.
	 */
	private void uploadLogsBlocking(final boolean onlyArchiveAvailable) {
		final boolean successfulUpload = parseAndUploadLogs(onlyArchiveAvailable);
		initialize();

		if (successfulUpload) {
			logToConsole(TUBaseLogCode.INFO.low, "TULog", "Logs Uploaded Successfully");
			exportFailCount = 0;
			setPendingExportLogsPref(false);
		} else {
			logToConsole(TUBaseLogCode.WARNING.low, "TULog", "Logs Upload Failed");
			exportFailCount++;
			setPendingExportLogsPref(true);
		}
	}
	
	/**
	 * Same flow as uploadLogsBlocking, except it leaves the pending-export preference untouched.
	 */
	public class ExportLogRunnable implements Runnable {
		private boolean onlyArchiveAvailable;
		public ExportLogRunnable(final boolean onlyArchiveAvailable){
			this.onlyArchiveAvailable = onlyArchiveAvailable;
		}

		@Override
		public void run() {
			try{
				isExporting = true;
				final boolean successfulUpload = parseAndUploadLogs(onlyArchiveAvailable);
				initialize();
				isExporting = false;

				if (successfulUpload) {
					logToConsole(TUBaseLogCode.INFO.low, "TULog", "Logs Uploaded Successfully");
					exportFailCount = 0;
				} else {
					logToConsole(TUBaseLogCode.ERROR.low, "TULog", "Logs Failed to Upload Successfully");
					exportFailCount++;
				}
			} catch(final Exception e){
				outputToConsoleLog(e);
			}
		}
	}
	
	/**
	 * export decides whether concludeLogs runs after writing, and isError sets the error
	 * preference.
	 */
	public class LogRecorderRunnable implements Runnable {
		private List<String> list;
		private boolean export;
		private boolean isError;

		public LogRecorderRunnable(final List<String> l,
				final boolean bool, final boolean isError) {
			export = bool;
			this.isError = isError;
			list = l;
		}

		@Override
		public void run() {
			FileOutputStream		fos=null;
			OutputStreamWriter		osw=null;
			BufferedWriter			bW=null;

			try {
				// Opened in append mode so earlier records stay in the file.
				fos=new FileOutputStream(configuration.getMainLogFile(),true); 
				osw = new OutputStreamWriter(fos, "UTF-8");
				bW=new BufferedWriter(osw);

				// The buffered writer is closed before the log may be exported
				boolean written = false;
				try {
					if(!isHardLimitReached){  //If we aren't over the hard limit yet
						for(int i=0; i<list.size(); i++){
							bW.write(list.get(i)+"\n");
							// Keeps logDirectorySize current between initialize calls, so the soft
							// and hard limits react without rescanning the directory.
							logDirectorySize+=list.get(i).length()+1;
						}
					}
					// Set even when the hard limit skipped the loop, so the error flag and export
					// still happen.
					written = true;
				} catch (final Exception e) {
					outputToConsoleLog(e);
				} finally {
					try {
						bW.close();
					} catch (final Exception e) {}
				}

				if(written){
					if(isError) {
						setHasErrorPref(true);
					}
					if(export){
						concludeLogs();
					}
				}
			} catch (final Exception e) {
				outputToConsoleLog(e);
			}
			finally {
				if(fos != null){
					try {
						fos.close();
					} catch (final Exception e) {}
				}
				if(osw != null){
					try {
						osw.close();
					} catch (final Exception e) {}
				}
			}
		}
	}

	/**
	 * One-shot: it resets export state, then cancels itself; the private constructor means only
	 * this class creates it.
	 */
	public class MyTask extends TimerTask{

		private MyTask() {}

		@Override
		public void run() {
			resetExportStats();
			cancel();
		}

	}

	/**
	 * Static, so it reaches the logger only through thisLogger; if that field is null, the run
	 * does nothing.
	 */
	public static class LogRunnableClass implements Runnable {

		@Override
		public void run() {
			if(thisLogger != null){
				thisLogger.concludeLogsBlocking();
			}
		}
	}
}
