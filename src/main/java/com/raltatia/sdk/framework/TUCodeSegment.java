/*
 * Collects the download and playback figures for one stretch of video played at one track format,
 * and prints them as one bracketed, comma-separated record. The constructor fixes the rough start
 * time, rough position and format, and marks every measured field as the error code with error
 * set. updateRoughWatchedDuration widens the window of positions that count, processMediaSegments
 * folds in the matching batches of loaded segments, and toString derives the bitrate statistics
 * and the codec just before formatting. Later calls to processMediaSegments keep adding to the
 * same totals.
 */
package com.raltatia.sdk.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.MimeTypes;

class TUCodeSegment {
    private final long roughPlaybackStartTimestamp;
    private final long roughPlaybackPosition;
    private final int width;
    private final String codec;
    private final int manifestBitrate;
    private final int framerate;
    private final int height;
    /**
     * Slack in milliseconds past the rough end of what was watched, so a batch starting just after
     * that point is still counted.
     */
    private final int ROUGH_PLAYBACK_OFFSET = 500;
    /**
     * Per-segment bitrate estimates from all matching batches; toString sorts it in place on every
     * call.
     */
    private final List<Long> bitrateList;

    /**
     * Stays true until a batch matches, so a segment that never matched any loaded media reports
     * an error.
     */
    private boolean error;

    private long playbackPosition;
    private long playbackStartTimestamp;
    private long loadStartTimestamp;
    private int mediaSegmentsRequested;
    private int totalPlayableDuration;
    private double averageDownloadThroughput;
    private double maximumDownloadThroughput;
    private double minimumDownloadThroughput;
    private int bytesTransferred;
    private int durationPlayed;
    private int roughDurationWatched;

    public TUCodeSegment(long roughPlaybackStartTimestamp, long roughPlaybackPosition, String codec, int manifestBitrate,
                         int framerate, int width, int height) {
        bitrateList = new ArrayList<>();
        playbackPosition = T_StaticDefaultValues.getDefaultErrorCode();
        playbackStartTimestamp = T_StaticDefaultValues.getDefaultErrorCode();
        loadStartTimestamp = T_StaticDefaultValues.getDefaultErrorCode();
        mediaSegmentsRequested = T_StaticDefaultValues.getDefaultErrorCode();
        totalPlayableDuration = T_StaticDefaultValues.getDefaultErrorCode();
        averageDownloadThroughput = T_StaticDefaultValues.getDefaultErrorCode();
        maximumDownloadThroughput = T_StaticDefaultValues.getDefaultErrorCode();
        minimumDownloadThroughput = T_StaticDefaultValues.getDefaultErrorCode();
        bytesTransferred = T_StaticDefaultValues.getDefaultErrorCode();
        durationPlayed = T_StaticDefaultValues.getDefaultErrorCode();
        roughDurationWatched = T_StaticDefaultValues.getDefaultErrorCode();
        error = true;
        this.roughPlaybackStartTimestamp = roughPlaybackStartTimestamp;
        this.roughPlaybackPosition = roughPlaybackPosition;
        this.codec = codec;
        this.manifestBitrate = manifestBitrate;
        this.framerate = framerate;
        this.width = width;
        this.height = height;
    }

    /**
     * Scans the codec list in order, skips entries with no known media type, and returns the first
     * video codec, or the error string if none is found.
     */
    private String getVideoCodec(String codecs) {
        String videoCodec = T_StaticDefaultValues.getDefaultErrorCodeString();
        for (String codec : Util.splitCodecs(codecs)) {
            String mediaType = MimeTypes.getMediaMimeType(codec);
            if (mediaType == null) {
                continue;
            }
            if (MimeTypes.isVideo(mediaType)) {
                videoCodec = codec;
                break;
            }
        }
        return videoCodec;
    }

    /**
     * With estimates 2000, 4000 and 6000 this gives an average of 4.0, a minimum of 2.0 and a
     * maximum of 6.0; an empty list leaves all three at the error code.
     */
    private void processBitrateEstimates() {
        if (bitrateList.size() > 0) {
            Collections.sort(bitrateList);
            long bitrateSum = 0;
            for (Long bitrate : bitrateList) {
                bitrateSum += bitrate;
            }
            averageDownloadThroughput = (1.0 * bitrateSum / bitrateList.size()) / 1000;
            minimumDownloadThroughput = (1.0 * bitrateList.get(0)) / 1000;
            maximumDownloadThroughput = (1.0 * bitrateList.get(bitrateList.size() - 1)) / 1000;
        }
    }

    public int getDurationPlayed() {
        return durationPlayed;
    }

    public int getManifestBitrate() {
        return manifestBitrate;
    }

    public boolean hasError() {
        return error;
    }

    public void processMediaSegments(List<TUMediaSegments> mediaSegmentsList, boolean bufferingSegment,
                                     long timestampPlaybackEnded) {
        long endOfProcessedSegment;
        for (TUMediaSegments mediaSegments : mediaSegmentsList) {
            // With a rough position of 10000 and 3000 watched, the window ends at 13500, so a
            // batch whose last segment starts at 13600 is skipped unless this is a buffering
            // segment.
            endOfProcessedSegment = roughPlaybackPosition + roughDurationWatched + ROUGH_PLAYBACK_OFFSET;

            if (bufferingSegment || mediaSegments.getLastMediaSegmentStartPositionMs() <= endOfProcessedSegment) {
                // A batch must start at or after the rough position and have the same bitrate,
                // framerate, size and codec as this segment.
                if (mediaSegments.getFirstMediaSegmentStartPositionMs() >= roughPlaybackPosition &&
                        mediaSegments.isSameTrackFormat(manifestBitrate, framerate, width, height, codec)) {
                    // A negative value means the field has not been filled yet, so only the first
                    // matching batch sets the position and clears the error.
                    if (playbackPosition < 0) {
                        playbackPosition = mediaSegments.getFirstMediaSegmentStartPositionMs();
                        error = false;
                    }
                    bitrateList.addAll(mediaSegments.getBitrateList());
                    // Each counter is reset from its negative default to zero before the first
                    // addition, so the default never leaks into the sum.
                    if (bytesTransferred < 0) {
                        bytesTransferred = 0;
                    }
                    bytesTransferred += mediaSegments.getBytesTransferred();
                    if (totalPlayableDuration < 0) {
                        totalPlayableDuration = 0;
                    }
                    totalPlayableDuration += mediaSegments.getTotalPlayableDuration();
                    if (mediaSegmentsRequested < 0) {
                        mediaSegmentsRequested = 0;
                    }
                    mediaSegmentsRequested += mediaSegments.getMediaSegmentsRequested();
                    if (loadStartTimestamp < 0) {
                        loadStartTimestamp = mediaSegments.getLoadStartTimestamp();
                    }
                }
            }
        }

        // An end time at or after the rough start is taken as the start time directly; otherwise
        // the start is the rough start plus the position gap in whole seconds, e.g. positions
        // 12000 and 10000 give an offset of 2.
        if (timestampPlaybackEnded >= roughPlaybackStartTimestamp) {
            playbackStartTimestamp = timestampPlaybackEnded;
        } else {
            long playbackOffset = (playbackPosition - roughPlaybackPosition) / 1000;
            // A negative offset, or a start time already set by an earlier call, leaves the start
            // time unchanged.
            if (playbackOffset >= 0 && playbackStartTimestamp < 0) {
                playbackStartTimestamp = roughPlaybackStartTimestamp + playbackOffset;
            }
        }

        // Replaced with the playable total on every call, so a value from setDurationPlayed lasts
        // only until the next call.
        durationPlayed = totalPlayableDuration;
    }

    public void setDurationPlayed(int durationPlayed) {
        this.durationPlayed = durationPlayed;
    }

    @Override
    public String toString() {
        processBitrateEstimates();
        String videoCodec = getVideoCodec(codec);
        // A codec holding a bracket or comma would break the record's layout, so it is printed as
        // the error string instead.
        if (videoCodec != null && videoCodec.matches(".*[\\[,\\]].*")) {
            videoCodec = T_StaticDefaultValues.getDefaultErrorCodeString();
        }
        // Throughputs and the manifest bitrate are divided by 1000 and printed as doubles; the
        // English locale keeps the decimal point a period.
        return String.format(Locale.ENGLISH, "[%d,%d,%d,%d,%d,%s,%s,%s,%d,%s,%d,%s,%d,%d,%d]", loadStartTimestamp,
                playbackStartTimestamp, playbackPosition, mediaSegmentsRequested, totalPlayableDuration,
                averageDownloadThroughput, maximumDownloadThroughput, minimumDownloadThroughput,
                bytesTransferred, videoCodec, durationPlayed, (manifestBitrate * 1.0) / 1000, framerate, width,
                height);
    }

    public void updateRoughWatchedDuration(long currentPosition) {
        // Watched time is the current position minus the rough start position, e.g. 25000 minus
        // 10000 gives 15000, truncated to int.
        roughDurationWatched = (int) (currentPosition - roughPlaybackPosition);
    }

}
