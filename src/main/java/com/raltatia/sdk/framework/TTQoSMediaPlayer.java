/*
 * Runs a video quality test on Android's MediaPlayer. startVideoTest resolves the video host,
 * records a traffic baseline and prepares the stream asynchronously, and the player callbacks then
 * fill timing, buffering and error fields shared with the base player. onPrepared starts muted
 * playback and the stall detector, which polls the position every 500 ms, while onInfo and
 * onBufferingUpdate record buffering and first-frame times. onCompletion is reached from a natural
 * end, onError or stopVideoTestAbruptly; it releases the player, derives the summary figures,
 * reads stream metadata and reports a status to the listener. The getters serialise the results as
 * bracketed array strings.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as every MediaPlayer listener, so all callbacks for a test arrive on this
 * instance and share its fields with the base player.
 */
class TTQoSMediaPlayer extends TTQoSVideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    /**
     * Small local codes stored in errorCode and errorExtra in place of the platform values; the
     * mapping is done in getErrorWhat and getErrorExtra.
     */
    private static final int MEDIA_ERROR_IO = 1;
    private static final int MEDIA_ERROR_MALFORMED = 2;
    private static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 2;
    private static final int MEDIA_ERROR_SERVER_DIED = 1;
    private static final int MEDIA_ERROR_SYSTEM = 5;
    private static final int MEDIA_ERROR_TIMED_OUT = 4;
    private static final int MEDIA_ERROR_UNKNOWN = 0;
    private static final int MEDIA_ERROR_UNSUPPORTED = 3;
    private static final int MEDIA_NO_EXTRA = 0;
    private final String videoMp4Url;
    private final String videoTestIdentifier;
    private MediaPlayer mediaPlayer;
    /**
     * Measurement fields start at the default error code, so a figure that was never measured is
     * reported as that code rather than as zero.
     */
    private int timeToFirstFrame = T_StaticDefaultValues.getDefaultErrorCode();
    private double observedBitrate = T_StaticDefaultValues.getDefaultErrorCode();
    private int initializationDuration = T_StaticDefaultValues.getDefaultErrorCode();
    private int bufferCounter = T_StaticDefaultValues.getDefaultErrorCode();
    private int videoBufferingInterval = T_StaticDefaultValues.getDefaultErrorCode();
    /**
     * The error triple starts at the not-performed code; getVideoPlaybackErrors relies on that to
     * report an empty array when onError never ran.
     */
    private long errorTimestamp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int errorCode = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int errorExtra = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    /**
     * Host name and address stay at the not-performed string unless getHost resolves the URL.
     */
    private String hostName = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private String ipHost = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    /**
     * Polls playback every 500 ms on stallHandler to refine first-frame timing and count stalls;
     * foundFirstFrame makes the first-frame step run once per detector.
     */
    private Runnable stallDetector = new Runnable() {
        private boolean foundFirstFrame = false;

        @Override
        public void run() {
            // Stops rescheduling once the player is released or playback is no longer flagged as
            // running, which ends the polling loop.
            if (mediaPlayer == null || !isPlaybackRunning) {
                return;
            }
            try {
                int currentPositionMillis = mediaPlayer.getCurrentPosition();

                // The first non-zero position shows a frame was shown; subtracting the position
                // backs out the time spent playing. Example: elapsed clock 10,000 ms, position 400
                // ms and onBeforeStartTime 9,000 ms give 10,000 - 400 - 9,000 = 600 ms.
                if (!foundFirstFrame && currentPositionMillis != 0) {
                    foundFirstFrame = true;
                    long firstFrameApproximatelyElapsed = SystemClock.elapsedRealtime();
                    long firstFrameAbsolute = System.currentTimeMillis() - currentPositionMillis;
                    long firstFrameEpoch = TUUtilityFunctions.getCurrentTimeSecondsRounded(firstFrameAbsolute);
                    long timeToFirstFrameMillis = firstFrameApproximatelyElapsed - currentPositionMillis - onBeforeStartTime;

                    // Keeps the larger of this estimate and the value set in onPrepared or onInfo,
                    // so 600 ms replaces 50 ms but not the reverse; the start timestamp likewise
                    // only moves later.
                    if (timeToFirstFrameMillis > timeToFirstFrame) {
                        timeToFirstFrame = (int) timeToFirstFrameMillis;
                    }
                    if (firstFrameEpoch > playbackStartTimestamp) {
                        playbackStartTimestamp = firstFrameEpoch;
                    }
                }
                // Stall counting compares against oldPlaybackPosition, so the new position must be
                // stored only after this call.
                incrementVideoStallCount(currentPositionMillis);

                oldPlaybackPosition = currentPositionMillis;
                // Reschedules itself; the loop lasts only as long as these posts keep happening.
                stallHandler.postDelayed(this, 500);
            } catch (Exception e) {
                // Any failure, such as a player in a bad state, stops the detector instead of
                // rescheduling.
                shutdownStallDetector(stallDetector);
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TTQoSVideoPlayer", "Ex in stall detector.", e);
            }
        }
    };

    /**
     * Keeps the URL for playback and metadata reads, and the test identifier that getVideoConfig
     * emits as field 12.
     */
    public TTQoSMediaPlayer(Context context, String videoTestLink, TTQoSVideoConfig config, OnVideoMeasurementFinishedListener listener) {

        super(context, config, listener);

        this.videoMp4Url = videoTestLink;
        this.videoTestIdentifier = config.getVideoTestIdentifier();
    }

    /**
     * Resolves the URL's host through DNS and stores its address and name for getVideoTestServer;
     * any failure, including a malformed URL or unknown host, is logged and returns false so
     * startVideoTest can report DNS_ERROR.
     */
    private boolean getHost(String videoTestLink) {
        try {
            URL url = new URL(videoTestLink);
            InetAddress address = InetAddress.getByName(url.getHost());
            ipHost = address.getHostAddress();
            hostName = address.getHostName();

            return true;

        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TTQoSVideoPlayer", "Cannot get host for video test.", e);
            return false;
        }
    }

    /**
     * Nulling the field matters: the stall detector and onCompletion treat a null player as
     * already gone.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public int getBufferCounter() {
        return bufferCounter;
    }

    public int getInitializationDuration() {
        return initializationDuration;
    }

    public double getObservedBitrate() {
        return observedBitrate;
    }

    public int getTimeToFirstFrame() {
        return timeToFirstFrame;
    }

    public int getVideoBufferingInterval() {
        return videoBufferingInterval;
    }

    @Override
    public String getVideoConfig() {

        // Thirteen bracketed, comma-separated fields; the order of the arguments below fixes each
        // field's position.
        final String format = "[%f,%s,%d,%d,%s,%s,%s,%d,%s,%d,%d,%s,%s]";

        String defaultErrorCodeString = T_StaticDefaultValues.getDefaultErrorCodeString();
        // A link or cookie containing '[', ',' or ']' would break the array layout, so it is
        // replaced by the default error string; a null value keeps its default, the error string
        // for the link and the not-performed string for the cookie.
        if (videoTestLink != null) {
            defaultErrorCodeString = videoTestLink.matches(".*[\\[,\\]].*") ? defaultErrorCodeString : videoTestLink;
        }

        String defaultTestNotPerformedCodeString = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        if (videoTestCookie != null) {
            defaultTestNotPerformedCodeString = videoTestCookie.matches(".*[\\[,\\]].*") ? T_StaticDefaultValues.getDefaultErrorCodeString() : videoTestCookie;
        }

        return String.format(Locale.ENGLISH, format,
                // # [TYPE]
                /* 1. */ bitrate,                           // [double]
                /* 2. */ mimeVideoType,                     // [String]
                /* 3. */ videoWidth,                        // [int]
                /* 4. */ videoHeight,                       // [int]
                /* 5. */ codecName,                         // [String]
                /* 6. */ codecProfile,                      // [String]
                /* 7. */ codecLevel,                        // [String]
                /* 8. */ resourceDuration,                  // [int]
                /* 9. */ defaultErrorCodeString,            // [String]
                /* 10. */ videoTestType,                    // [int]
                /* 11. */ frameRate,                        // [int]
                /* 12. */ videoTestIdentifier,              // [String]
                /* 13. */ defaultTestNotPerformedCodeString // [String]
        );
    }

    public String getVideoPlaybackErrors() {
        // Returns the empty-array string only while all three error fields hold the not-performed
        // code, their state until onError runs; otherwise one entry of timestamp, code and extra.
        if (errorCode == errorTimestamp &&
                errorCode == errorExtra &&
                errorCode == T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {

            return T_StaticDefaultValues.getDefaultEmptyArrayString();
        }

        return String.format(Locale.ENGLISH, "[[%d,%d,%d]]",
                errorTimestamp, errorCode, errorExtra);
    }

    /**
     * Emits host name, then IP address; both stay at the not-performed string if resolution failed
     * or never ran.
     */
    public String getVideoTestServer() {
        return TUUtilityFunctions.getArrayAsArrayString(new String[]{
                hostName, ipHost
        });
    }

    /**
     * MediaPlayer Listeners
     **/
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int alreadyBufferedPercentage) {

        // Acts only when the percentage rises, so repeated reports of one value are not counted;
        // each rise refreshes the end traffic count and adds one to bufferCounter.
        if (alreadyBufferedPercentage > this.alreadyBufferedPercentage) {
            TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "BUFFERING UPDATE: " + alreadyBufferedPercentage, null);

            this.alreadyBufferedPercentage = alreadyBufferedPercentage;

            bytesCountAfter = TTQoSFileIO.getTrafficStats(true, useStat, uid);

            int prevBufferCounter = bufferCounter;
            // The counter starts at the error code, so the first rise makes it 1 rather than error
            // code plus one.
            if (prevBufferCounter == T_StaticDefaultValues.getDefaultErrorCode()) {
                prevBufferCounter = 0;
            }
            bufferCounter = prevBufferCounter + 1;

            // The time full buffering was reached becomes the end point of videoBufferingInterval
            // in onCompletion.
            if (alreadyBufferedPercentage == 100) {
                videoBufferDoneTime = SystemClock.elapsedRealtime();
            }

        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        // Non-null player: a normal end, or a stop or error while the player is still held. Null:
        // never created or already released, which is reported as ERROR.
        if (mediaPlayer != null) {

            // Taken before teardown so the playback duration excludes the time spent stopping and
            // releasing.
            long onCompletionTimeMillis = SystemClock.elapsedRealtime();
            shutdownStallDetector(stallDetector);

            TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "ON COMPLETION", null);

            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                this.mediaPlayer = null;
            } catch (Exception e) {
                // An exception during teardown still drops the reference, so later calls take the
                // null branch.
                this.mediaPlayer = null;
            }

            // UNKNOWN_STATUS returns without notifying the listener.
            if (status == TTQoSTestStatusEnum.UNKNOWN_STATUS.getValue()) {
                TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "RETURN ON UNKNOWN STATUS", null);
                return;
            }
            // A finished test with no stalls reports 0 rather than the error code.
            if (videoStallCounter == T_StaticDefaultValues.getDefaultErrorCode()) {
                videoStallCounter = 0;
            }

            // A positive start timestamp, set in onPrepared, onInfo or the stall detector, shows
            // playback began; otherwise the test becomes UNABLE_TO_START unless it already failed
            // with ERROR.
            if (playbackStartTimestamp > 0) {

                videoPlaybackDuration = (int) (onCompletionTimeMillis - videoPlaybackStartElapsedTime);

                // Example: initialization 800 ms plus first frame 200 ms gives 1,000; if full
                // buffering came 3,000 ms after playback start, videoBufferingInterval is 4,000
                // ms. It stays at the error code if buffering never reached 100%.
                initBufferInterval = initializationDuration + timeToFirstFrame;

                if (videoBufferDoneTime != T_StaticDefaultValues.getDefaultErrorCode()) {
                    videoBufferingInterval = (int) ((videoBufferDoneTime - videoPlaybackStartElapsedTime) + initBufferInterval);
                }
                /** Calculates how much data did we use during the test **/
                if (bytesCountAfter > 0 && bytesCountBefore > 0) {
                    // Both counters must be positive, so a failed traffic read leaves
                    // byteTransferred unchanged.
                    byteTransferred = bytesCountAfter - bytesCountBefore;
                }

                /*** calculate observed bit-rate ***/

                if (videoBufferingInterval > 0 && byteTransferred > 0) {
                    // Bytes per millisecond times 8 is kilobits per second. Example: 2,000,000
                    // bytes over 4,000 ms gives 500 x 8 = 4,000 kbps.
                    observedBitrate = (((double) byteTransferred / (double) videoBufferingInterval) * 8);
                }

                try {

                    // Metadata is read only for tests not ended by connectivity change, timeout or
                    // error, and only on a mobile or Wi-Fi connection, because each reader below
                    // fetches the URL again.
                    if (status != TTQoSTestStatusEnum.VIDEO_CONNECTIVITY_CHANGE.getValue() && status != TTQoSTestStatusEnum.TIMEOUT.getValue() && status != TTQoSTestStatusEnum.ERROR.getValue()) {

                        TUConnectivityState state = TUConnectionInformation.getConnectivityState(context);

                        if (TUUtilityFunctions.isMobileConnectionType(state) || TUUtilityFunctions.isWifiConnectionType(state)) {

                            // Released in finally so the retriever is freed even if parsing the
                            // bitrate throws.
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                            Map<String, String> headers = Collections.emptyMap();
                            retriever.setDataSource(videoMp4Url, headers);

                            String bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

                            if (bitRate != null) {
                                // Convert from bits per second to kbps
                                bitrate = Double.parseDouble(bitRate) / 1000;
                            }
                            } finally {
                                retriever.release();
                            }

                            MediaExtractor extractor = new MediaExtractor();
                            try {
                            extractor.setDataSource(videoMp4Url);

                            // Only the first track is read; its format supplies MIME type,
                            // profile, level and frame rate for getVideoConfig.
                            if (extractor.getTrackCount() > 0) {

                                MediaFormat mediaFormat = extractor.getTrackFormat(0);

                                if (mediaFormat.containsKey(MediaFormat.KEY_MIME)) {
                                    mimeVideoType = mediaFormat.getString(MediaFormat.KEY_MIME);
                                }

                                // Stays at the not-performed code below Lollipop, where neither
                                // profile nor level is read.
                                int codecType = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                    codecType = TUMediaCodec.translateMimeType(mimeVideoType);

                                    if (mediaFormat.containsKey(MediaFormat.KEY_PROFILE)) {

                                        int mimeProfile = mediaFormat.getInteger(MediaFormat.KEY_PROFILE);
                                        codecProfile = TUMediaCodec.getCodecProfile(codecType, mimeProfile);
                                    }
                                }

                                // Level needs an API level above LOLLIPOP_MR1, one step higher
                                // than profile.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && mediaFormat.containsKey(MediaFormat.KEY_LEVEL)) {

                                    int mimeLevel = mediaFormat.getInteger(MediaFormat.KEY_LEVEL);
                                    codecLevel = TUMediaCodec.getCodecLevel(codecType, mimeLevel);
                                }

                                if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                    frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                                }

								/* Get codec info */
                                MediaCodec codec = MediaCodec.createDecoderByType(mimeVideoType);
                                // The decoder is created only to learn its name and is released at
                                // once; a MIME type with no decoder throws into the outer catch.
                                codecName = codec.getName();
                                codec.release();

                            }
                            } finally {
                                extractor.release();
                            }

                        } else {
                            // Not on mobile or Wi-Fi, so the test is marked CONNECTIVITY_ISSUE.
                            if (status != TTQoSTestStatusEnum.TIMEOUT.getValue()) {
                                status = TTQoSTestStatusEnum.CONNECTIVITY_ISSUE.getValue();
                            }
                        }

                    }

                } catch (Exception e) {
                    // A metadata failure downgrades only a COMPLETED status; any other status is
                    // kept.
                    if (status == TTQoSTestStatusEnum.COMPLETED.getValue()) {
                        status = TTQoSTestStatusEnum.UNABLE_TO_EXTRACT_METADATA.getValue();
                    }
                    TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TTQoSVideoPlayer", "Connectivity Issue while extracting video info", e);
                }

            } else {
                if (status != TTQoSTestStatusEnum.ERROR.getValue()) {
                    status = TTQoSTestStatusEnum.UNABLE_TO_START.getValue();
                }
            }

            long videoTestEndTime = SystemClock.elapsedRealtime();
            // Runs from just before setDataSource in startVideoTest to here, so it includes
            // preparing, playback and metadata reading.
            videoTestDuration = (int) (videoTestEndTime - videoTestStartTime);

        } else {

            if (status == TTQoSTestStatusEnum.UNKNOWN_STATUS.getValue()) {
                TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "RETURN N UNKNOWN STATUS", null);
                return;
            }
            status = TTQoSTestStatusEnum.ERROR.getValue();

        }

        // Each call that gets past the UNKNOWN_STATUS checks reports its final status here.
        listener.onVideoMeasurementCompleted(status);

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int errorValue1, int errorValue2) {

        // Records when and how playback failed, with both platform codes mapped to local ones,
        // then forces ERROR and runs onCompletion so the listener is told. Returning true tells
        // MediaPlayer the error was handled, so it does not call onCompletion itself.
        isError = true;
        errorTimestamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
        errorCode = getErrorWhat(errorValue1);
        errorExtra = getErrorExtra(errorValue2);

        this.status = TTQoSTestStatusEnum.ERROR.getValue();

        // Passes the field, so if the player was already released the ERROR branch of onCompletion
        // runs.
        onCompletion(this.mediaPlayer);

        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int first, int second) {

        // Both clocks are read on entry so each event is stamped on arrival: elapsed time for
        // durations, wall time for reported timestamps.
        long startTimeMillis = SystemClock.elapsedRealtime();
        long startTimeEpoch = System.currentTimeMillis();

        TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "ON INFO - " + first + " " + second, null);

        switch (first) {

            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {

                // Only the first BUFFERING_START of a stall is recorded; repeats before
                // BUFFERING_END are ignored.
                if (this.mediaPlayer.getCurrentPosition() >= 0 && !isVideoBuffering) {

                    isVideoBuffering = true;
                    startBufferingTimestamp = startTimeEpoch;
                    videoStartBuffering = startTimeMillis;

                    TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "START BUFFERING", null);
                }

                return true;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                // An END without a matching START is ignored. Example: start at elapsed 5,000 ms
                // and end at 5,750 ms records a 750 ms underrun stamped with the start wall time.
                if (isVideoBuffering) {

                    final BufferUnderrunEvent bufferUnderrunEvent = new BufferUnderrunEvent(
                            TUUtilityFunctions.getCurrentTimeSecondsRounded(startBufferingTimestamp),
                            (int) (startTimeMillis - videoStartBuffering));
                    // Reset so the next stall is measured from its own start.
                    videoStartBuffering = 0L;
                    startBufferingTimestamp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

                    bufferUnderrunEvents.add(bufferUnderrunEvent);
                    TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "STARTING PLAYBACK AFTER BUFFER UNDERRUN: " + bufferUnderrunEvent.toString(), null);
                    isVideoBuffering = false;
                }
                return true;
            }
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {

                // RENDERING_START gives the measured first-frame time and overwrites the estimate
                // from onPrepared; it is skipped if start() was never called.
                if (onBeforeStartTime > 0) {
                    videoPlaybackStartElapsedTime = startTimeMillis;
                    playbackStartTimestamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(startTimeEpoch);
                    timeToFirstFrame = (int) (videoPlaybackStartElapsedTime - onBeforeStartTime);
                    TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "FIRST FRAME UPDATED - RENDERING_START", null);
                }

                return true;
            }
        }

        // Other info codes are not handled and return false.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        long onPrepareEndElapsedTime = SystemClock.elapsedRealtime();
        // Initialization spans from just before setDataSource to the prepared callback.
        initializationDuration = (int) (onPrepareEndElapsedTime - videoTestStartTime);

        // A prepare callback during running playback only refreshes initializationDuration.
        if (isPlaybackRunning) {
            return;
        }

        resourceDuration = this.mediaPlayer.getDuration();
        // The stall detector is set up before start(), and the duration read before it.
        initializeStallDetector(stallDetector);

        onBeforeStartTime = SystemClock.elapsedRealtime();
        this.mediaPlayer.start();

        long onStartAfterElapsedTime = SystemClock.elapsedRealtime();
        videoPlaybackStartElapsedTime = onStartAfterElapsedTime;
        playbackStartTimestamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
        // Here this is only the time spent inside start(); onInfo and the stall detector later
        // replace it with a measured first-frame time.
        timeToFirstFrame = (int) (videoPlaybackStartElapsedTime - onBeforeStartTime);

        TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "Video Playback STARTED", null);

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int newVideoWidth, int newVideoHeight) {

        TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "onVideoSizeChanged " + newVideoWidth + ", " + newVideoHeight, null);

        // A zero dimension, which MediaPlayer reports when the size is unknown, is stored as the
        // error code.
        if (newVideoWidth == 0) {
            videoWidth = T_StaticDefaultValues.getDefaultErrorCode();
        } else {
            videoWidth = newVideoWidth;
        }
        if (newVideoHeight == 0) {
            videoHeight = T_StaticDefaultValues.getDefaultErrorCode();
        } else {
            videoHeight = newVideoHeight;
        }

    }

    @Override
    public boolean stopPlaybackIfVideoLengthExceeded(long videoPlaybackMilliseconds) {
        // Always returns false, so this player never stops playback for length.
        return false;
    }

    /**
     * entry point
     **/

    @Override
    public void startVideoTest() {

        try {

            mediaPlayer = new MediaPlayer();

            // Volume zero on both channels, so the test plays silently.
            mediaPlayer.setVolume(0f, 0f);

            // Listeners are attached before the data source is set, so no callback from
            // preparation is missed.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);

            // DNS is checked first; on failure the unused player is released and DNS_ERROR
            // reported without going through onCompletion.
            if (!getHost(videoMp4Url)) {
                releasePlayer();
                listener.onVideoMeasurementCompleted(TTQoSTestStatusEnum.DNS_ERROR.getValue());
                return;
            }

            // Baseline traffic and start time are taken just before setDataSource; onCompletion
            // subtracts the baseline, and initializationDuration and videoTestDuration are
            // measured from this start time.
            bytesCountBefore = TTQoSFileIO.getTrafficStats(true, useStat, uid);
            videoTestStartTime = SystemClock.elapsedRealtime();

            mediaPlayer.setDataSource(this.videoMp4Url);
            if (!isError) {
                // prepareAsync returns at once; onPrepared or onError continues the test.
                mediaPlayer.prepareAsync();
            }

        } catch (IOException e) {
            // Each failure releases the player and reports a status matching the exception:
            // IOException gives UNABLE_TO_START, IllegalStateException MEDIA_INVALID_STATE,
            // anything else ERROR.
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TTQoSVideoPlayer", "VideoTest Init Error - Network not available", e);
            releasePlayer();
            listener.onVideoMeasurementCompleted(TTQoSTestStatusEnum.UNABLE_TO_START.getValue());
        } catch (IllegalStateException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TTQoSVideoPlayer", "VideoTest Init Error - IllegalState", e);
            releasePlayer();
            listener.onVideoMeasurementCompleted(TTQoSTestStatusEnum.MEDIA_INVALID_STATE.getValue());
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, "TTQoSVideoPlayer", "VideoTest Init Error", e);
            releasePlayer();
            listener.onVideoMeasurementCompleted(TTQoSTestStatusEnum.ERROR.getValue());
        }
    }

    @Override
    public void stopVideoTestAbruptly() {

        TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "Video test shut down - " + status, null);

        // Clears the running flag before stopping so the stall detector stops rescheduling;
        // onCompletion then runs whether or not playback was running.
        if (mediaPlayer != null && isPlaybackRunning) {
            isPlaybackRunning = false;
            mediaPlayer.stop();
        }

        onCompletion(mediaPlayer);

    }

    /**
     * Maps MediaPlayer what codes to local codes; any unlisted value becomes MEDIA_ERROR_UNKNOWN.
     */
    private int getErrorWhat(int errorWhat) {
        switch (errorWhat) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                return MEDIA_ERROR_SERVER_DIED;
            }
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: {
                return MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
            }
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                return MEDIA_ERROR_UNKNOWN;
            }
        }
        return MEDIA_ERROR_UNKNOWN;
    }

    /**
     * Maps MediaPlayer extra codes to local codes; any unlisted value, including 0, becomes
     * MEDIA_NO_EXTRA.
     */
    private int getErrorExtra(int errorExtra) {
        switch (errorExtra) {
            case MediaPlayer.MEDIA_ERROR_IO: {
                return MEDIA_ERROR_IO;
            }
            case MediaPlayer.MEDIA_ERROR_MALFORMED: {
                return MEDIA_ERROR_MALFORMED;
            }
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: {
                return MEDIA_ERROR_UNSUPPORTED;
            }
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT: {
                return MEDIA_ERROR_TIMED_OUT;
            }
            case MediaPlayer.MEDIA_ERROR_SYSTEM: {
                return MEDIA_ERROR_SYSTEM;
            }
        }
        return MEDIA_NO_EXTRA;
    }

    /**
     * One buffer underrun: the stall start timestamp from getCurrentTimeSecondsRounded and its
     * length in milliseconds, kept in bufferUnderrunEvents.
     */
    public static class BufferUnderrunEvent {
        private final long timestamp;
        private final int duration;

        public BufferUnderrunEvent(long timestamp, int duration) {
            this.timestamp = timestamp;
            this.duration = duration;

        }

        @Override
        public String toString() {
            // Timestamp, then duration, so a 750 ms stall gives [timestamp,750].
            return String.format(Locale.ENGLISH, "[%d,%d]", timestamp, duration);
        }
    }
}
