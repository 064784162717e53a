package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Plays the test video with ExoPlayer on the calling thread's looper and measures the start-up,
 * the stalls and buffer underruns, the bytes loaded, and per played format (code segment) the
 * media segments and bandwidth estimates.
 */
class TTQoSExoPlayer extends TTQoSVideoPlayer implements Player.Listener, AnalyticsListener {

    private static final String TAG = "TTQoSExoPlayer";

    private final String url;
    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
    private final List<TUCodeSegment> codeSegments = new ArrayList<>();
    private final List<TUMediaSegments> mediaSegments = new ArrayList<>();
    private final Set<String> videoServers = new LinkedHashSet<>();
    private final List<String> streamErrors = new ArrayList<>();
    private SimpleExoPlayer player;
    private boolean finished = false;
    private boolean playbackStarted = false;
    private int qualityDowngradeCount = 0;
    private int mediaSegmentCount = 0;
    private long initialEstimatedLinkSpeed = T_StaticDefaultValues.getDefaultErrorCode();
    private int lastBitrate = -1;

    private final Runnable stallDetector = new Runnable() {
        @Override
        public void run() {
            if (player == null || !isPlaybackRunning) {
                return;
            }
            long position = player.getCurrentPosition();
            incrementVideoStallCount(position);
            oldPlaybackPosition = position;
            if (!codeSegments.isEmpty()) {
                codeSegments.get(codeSegments.size() - 1).updateRoughWatchedDuration(position);
            }
            if (!stopPlaybackIfVideoLengthExceeded(SystemClock.elapsedRealtime() - videoPlaybackStartElapsedTime)) {
                stallHandler.postDelayed(this, 500);
            }
        }
    };

    private final TransferListener byteCounter = new TransferListener() {
        @Override
        public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {}

        @Override
        public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            if (isNetwork && dataSpec.uri.getHost() != null) {
                videoServers.add(dataSpec.uri.getHost());
            }
        }

        @Override
        public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
            if (isNetwork) {
                TTQoSFileIO.countReceivedBytes(bytesTransferred);
            }
        }

        @Override
        public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {}
    };

    public TTQoSExoPlayer(Context context, String url, TTQoSVideoConfig config, OnVideoMeasurementFinishedListener listener) {
        super(context, config, listener);
        this.url = url;
        this.videoTestLink = url;
    }

    @Override
    public void startVideoTest() {
        try {
            int networkType = TUDefaultBandwidthMeter.getNetworkType();
            bandwidthMeter.setNetworkTypeOverride(networkType);
            TUDefaultBandwidthMeter.setOnConnectionTechListener(new TUDefaultBandwidthMeter.OnConnectionTechListener() {
                @Override
                public void onConnectionTechChanged(int exoPlayerNetworkType) {
                    bandwidthMeter.setNetworkTypeOverride(exoPlayerNetworkType);
                }
            });
            initialEstimatedLinkSpeed = bandwidthMeter.getBitrateEstimate() / 1000;
            exoplayerDefaults = String.format(Locale.ENGLISH, "[%d,%d]", initialEstimatedLinkSpeed, networkType);

            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent("TUVideoTest").setTransferListener(byteCounter);
            player = new SimpleExoPlayer.Builder(context).setBandwidthMeter(bandwidthMeter).build();
            player.addListener(this);
            player.addAnalyticsListener(this);
            player.setVolume(0f);
            player.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url))));
            bytesCountBefore = TTQoSFileIO.getTrafficStats(true, useStat, uid);
            videoTestStartTime = SystemClock.elapsedRealtime();
            player.prepare();
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "VideoTest Init Error", e);
            status = TTQoSTestStatusEnum.UNABLE_TO_START.getValue();
            finish();
        }
    }

    @Override
    public void stopVideoTestAbruptly() {
        finish();
    }

    @Override
    public boolean stopPlaybackIfVideoLengthExceeded(long videoPlaybackMilliseconds) {
        if (resourceDuration > 0 && videoPlaybackMilliseconds > resourceDuration + 10000L) {
            // the clip should have ended long ago: the playback hangs
            status = TTQoSTestStatusEnum.TIMEOUT.getValue();
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        long now = SystemClock.elapsedRealtime();
        switch (state) {
            case Player.STATE_BUFFERING:
                if (playbackStarted && !isVideoBuffering) {
                    isVideoBuffering = true;
                    videoStartBuffering = now;
                    startBufferingTimestamp = System.currentTimeMillis();
                }
                break;
            case Player.STATE_READY:
                if (!playbackStarted) {
                    playbackStarted = true;
                    initBufferInterval = (int) (now - videoTestStartTime);
                    videoPlaybackStartElapsedTime = now;
                    playbackStartTimestamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
                    long duration = player.getDuration();
                    resourceDuration = duration > 0 ? (int) duration : T_StaticDefaultValues.getDefaultErrorCode();
                    initializeStallDetector(stallDetector);
                } else if (isVideoBuffering) {
                    isVideoBuffering = false;
                    bufferUnderrunEvents.add(new TTQoSMediaPlayer.BufferUnderrunEvent(
                            TUUtilityFunctions.getCurrentTimeSecondsRounded(startBufferingTimestamp), (int) (now - videoStartBuffering)));
                }
                break;
            case Player.STATE_ENDED:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        isError = true;
        streamErrors.add(String.format(Locale.ENGLISH, "[%d,%d]",
                TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), error.type));
        status = TTQoSTestStatusEnum.ERROR.getValue();
        finish();
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        mediaSegmentCount++;
        Format format = mediaLoadData.trackFormat;
        if (format == null) {
            return;
        }
        TUMediaSegments segments = null;
        for (TUMediaSegments existing : mediaSegments) {
            if (existing.isSameTrackFormat(format.bitrate, (int) format.frameRate, format.width, format.height, format.codecs)) {
                segments = existing;
            }
        }
        if (segments == null) {
            segments = new TUMediaSegments(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), format,
                    mediaLoadData.mediaStartTimeMs, player == null ? 0 : player.getCurrentPosition());
            mediaSegments.add(segments);
        }
        segments.updateNumberOfMediaRequests(format);
        segments.updateMediaLoadStartTime(mediaLoadData.mediaStartTimeMs, format);
        segments.updateSegmentsDownloaded(format, loadEventInfo.bytesLoaded, loadEventInfo.loadDurationMs);
        segments.updateBitrateEstimates(bandwidthMeter.getBitrateEstimate());
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, java.io.IOException error, boolean wasCanceled) {
        if (!wasCanceled) {
            streamErrors.add(String.format(Locale.ENGLISH, "[%d,%s]",
                    TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), error.getClass().getSimpleName()));
        }
    }

    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        Format format = mediaLoadData.trackFormat;
        if (format == null || (format.width <= 0 && format.height <= 0 && format.sampleMimeType != null && !format.sampleMimeType.startsWith("video"))) {
            return;
        }
        if (lastBitrate > 0 && format.bitrate > 0 && format.bitrate < lastBitrate) {
            qualityDowngradeCount++;
        }
        lastBitrate = format.bitrate;
        bitrate = format.bitrate > 0 ? format.bitrate / 1000.0 : bitrate;
        frameRate = format.frameRate > 0 ? (int) format.frameRate : frameRate;
        videoWidth = format.width > 0 ? format.width : videoWidth;
        videoHeight = format.height > 0 ? format.height : videoHeight;
        mimeVideoType = format.sampleMimeType != null ? format.sampleMimeType : mimeVideoType;
        codeSegments.add(new TUCodeSegment(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()),
                player == null ? 0 : player.getCurrentPosition(), format.codecs, format.bitrate, (int) format.frameRate,
                format.width, format.height));
    }

    /**
     * Ends the measurement once: computes the durations and bytes, releases the player and reports.
     */
    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        shutdownStallDetector(stallDetector);
        long now = SystemClock.elapsedRealtime();
        if (playbackStarted) {
            videoPlaybackDuration = (int) (now - videoPlaybackStartElapsedTime);
        } else if (status == TTQoSTestStatusEnum.COMPLETED.getValue()) {
            status = TTQoSTestStatusEnum.UNABLE_TO_START.getValue();
        }
        videoTestDuration = (int) (now - videoTestStartTime);
        if (videoStallCounter < 0) {
            videoStallCounter = 0;
        }
        bytesCountAfter = TTQoSFileIO.getTrafficStats(true, useStat, uid);
        if (bytesCountAfter >= 0 && bytesCountBefore >= 0) {
            byteTransferred = bytesCountAfter - bytesCountBefore;
        }
        for (TUCodeSegment codeSegment : codeSegments) {
            codeSegment.processMediaSegments(mediaSegments, false, playbackStartTimestamp);
        }
        try {
            if (player != null) {
                player.removeListener(this);
                player.release();
                player = null;
            }
        } catch (Exception e) {
            player = null;
        }
        TUDefaultBandwidthMeter.setOnConnectionTechListener(null);
        if (status == TTQoSTestStatusEnum.UNKNOWN_STATUS.getValue()) {
            return;
        }
        listener.onVideoMeasurementCompleted(status);
    }

    @Override
    public String getVideoConfig() {
        return String.format(Locale.ENGLISH, "[%f,%s,%d,%d,%s,%d,%s,%d,%d,%s]", bitrate, mimeVideoType, videoWidth, videoHeight,
                codecName, resourceDuration, videoTestLink == null || videoTestLink.matches(".*[\\[,\\]].*")
                        ? T_StaticDefaultValues.getDefaultErrorCodeString() : videoTestLink,
                videoTestType, frameRate, config.getVideoTestIdentifier());
    }

    public int getCodeSegmentCount() {
        return codeSegments.size();
    }

    public long getInitialEstimatedLinkSpeed() {
        return initialEstimatedLinkSpeed;
    }

    public int getMediaSegmentCount() {
        return mediaSegmentCount;
    }

    public int getQualityDowngradeCount() {
        return qualityDowngradeCount;
    }

    public int getStreamErrorCount() {
        return streamErrors.size();
    }

    public String getStreamErrors() {
        return streamErrors.toString().replace(" ", "");
    }

    public String getVideoCodeSegments() {
        return codeSegments.toString().replace(" ", "");
    }

    public String getVideoServers() {
        return TUUtilityFunctions.getArrayAsArrayString(videoServers.toArray(new String[0]));
    }
}
