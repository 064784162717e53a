package com.raltatia.sdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * What every video test player measures, and the stall detector that watches the playback position.
 * Subclasses play the video and fill the fields; times are elapsed-realtime milliseconds unless a
 * name says timestamp (epoch seconds).
 */
abstract class TTQoSVideoPlayer {

    private static final int STALL_CHECK_INTERVAL_MS = 500;

    public interface OnVideoMeasurementFinishedListener {
        void onVideoMeasurementCompleted(int testStatus);
    }

    protected final Context context;
    protected final OnVideoMeasurementFinishedListener listener;
    protected final TTQoSVideoConfig config;
    public volatile int status = TTQoSTestStatusEnum.COMPLETED.getValue();

    protected volatile boolean isError = false;
    protected volatile boolean isPlaybackRunning = false;
    protected boolean isVideoBuffering = false;
    private boolean isStalled = false;

    protected double bitrate = T_StaticDefaultValues.getDefaultErrorCode();
    protected int frameRate = T_StaticDefaultValues.getDefaultErrorCode();
    protected String mimeVideoType = T_StaticDefaultValues.getDefaultErrorCodeString();
    protected String codecName = T_StaticDefaultValues.getDefaultErrorCodeString();
    protected String codecProfile = T_StaticDefaultValues.getDefaultErrorCodeString();
    protected String codecLevel = T_StaticDefaultValues.getDefaultErrorCodeString();
    protected String videoTestLink;
    protected String videoTestCookie = null;
    protected String exoplayerDefaults = T_StaticDefaultValues.getDefaultEmptyArrayString();
    protected int videoWidth = T_StaticDefaultValues.getDefaultErrorCode();
    protected int videoHeight = T_StaticDefaultValues.getDefaultErrorCode();
    protected int resourceDuration = T_StaticDefaultValues.getDefaultErrorCode();
    protected int videoTestType;
    protected int alreadyBufferedPercentage = 0;
    protected int uid;
    protected int useStat;
    protected int initBufferInterval = T_StaticDefaultValues.getDefaultErrorCode();
    protected int videoPlaybackDuration = T_StaticDefaultValues.getDefaultErrorCode();
    protected int videoTestDuration = T_StaticDefaultValues.getDefaultErrorCode();
    protected int videoStallCounter = T_StaticDefaultValues.getDefaultErrorCode();
    protected long bytesCountBefore = T_StaticDefaultValues.getDefaultErrorCode();
    protected long bytesCountAfter = T_StaticDefaultValues.getDefaultErrorCode();
    protected long byteTransferred = T_StaticDefaultValues.getDefaultErrorCode();
    protected long videoTestStartTime = 0L;
    protected long videoBufferDoneTime = T_StaticDefaultValues.getDefaultErrorCode();
    protected long videoStartBuffering = 0L;
    protected long videoPlaybackStartElapsedTime = 0L;
    protected long onBeforeStartTime = 0L;
    protected long playbackStartTimestamp = T_StaticDefaultValues.getDefaultErrorCode();
    protected long startBufferingTimestamp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    protected long oldPlaybackPosition = 0L;
    protected Handler stallHandler;
    protected final List<Object> bufferUnderrunEvents = new ArrayList<>();

    TTQoSVideoPlayer(Context context, TTQoSVideoConfig config, OnVideoMeasurementFinishedListener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        this.videoTestLink = config.getVideoTestLink();
        this.videoTestType = config.getVideoTestType();
        this.uid = TUUtilityFunctions.getUidFromName(context);
        this.useStat = TTQoSFileIO.getTrafficStatSupportOperation(uid);
    }

    public abstract String getVideoConfig();

    public abstract void startVideoTest();

    public abstract void stopVideoTestAbruptly();

    public abstract boolean stopPlaybackIfVideoLengthExceeded(long videoPlaybackMilliseconds);

    /**
     * Marks the playback as running and polls the detector on the calling thread's looper.
     */
    protected void initializeStallDetector(Runnable stallDetector) {
        isPlaybackRunning = true;
        Looper looper = Looper.myLooper();
        stallHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        stallHandler.postDelayed(stallDetector, STALL_CHECK_INTERVAL_MS);
    }

    protected void shutdownStallDetector(Runnable stallDetector) {
        isPlaybackRunning = false;
        if (stallHandler != null) {
            stallHandler.removeCallbacks(stallDetector);
        }
    }

    /**
     * Counts a stall each time the position stops moving while the video is not buffering.
     */
    protected void incrementVideoStallCount(long currentPositionMillis) {
        if (videoStallCounter < 0) {
            videoStallCounter = 0;
        }
        boolean stalled = isPlaybackRunning && !isVideoBuffering && currentPositionMillis == oldPlaybackPosition;
        if (stalled && !isStalled) {
            videoStallCounter++;
        }
        isStalled = stalled;
    }

    public int getBufferUnderrunCounter() {
        return bufferUnderrunEvents.size();
    }

    public String getBufferUnderrunEvents() {
        return bufferUnderrunEvents.toString().replace(" ", "");
    }

    public long getBytesTransferred() {
        return byteTransferred;
    }

    public String getExoplayerDefaults() {
        return exoplayerDefaults;
    }

    public int getInitBufferInterval() {
        return initBufferInterval;
    }

    public long getPlaybackStartTimestamp() {
        return playbackStartTimestamp;
    }

    public int getVideoPlaybackDuration() {
        return videoPlaybackDuration;
    }

    public int getVideoStallCounter() {
        return videoStallCounter;
    }

    public int getVideoTestDuration() {
        return videoTestDuration;
    }
}
