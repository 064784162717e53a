/*
 * Gathers download statistics for one media track format during playback: segment requests, total
 * load duration, bytes transferred, bandwidth estimates, and the start positions of the first and
 * latest segment. The format is taken at construction. Each update method then checks the incoming
 * ExoPlayer Format against it with isSameTrackFormat and ignores events from other tracks. The
 * counters start at T_StaticDefaultValues.getDefaultErrorCode(); if that value is negative, the
 * first matching update resets it to zero before adding.
 */
package com.raltatia.sdk.framework;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class TUMediaSegments {

    private List<Long> bitrateList;
    private int bytesTransferred;
    private final long firstMediaSegmentStartPositionMs;
    private final long loadStartTimestamp;
    private long initialPlaybackPosition;
    private int mediaSegmentsRequested;
    private long lastMediaSegmentStartPositionMs;
    private final String codec;
    private final int manifestBitrate;
    private final int framerate;
    private final int width;
    private final int height;
    private int totalPlayableDuration;

    public TUMediaSegments(long loadStartTimestamp, Format format, long firstMediaSegmentStartPositionMs, long initialPlaybackPosition) {
        this.bitrateList = new ArrayList<>();
        this.mediaSegmentsRequested = T_StaticDefaultValues.getDefaultErrorCode();
        this.totalPlayableDuration = T_StaticDefaultValues.getDefaultErrorCode();
        this.bytesTransferred = T_StaticDefaultValues.getDefaultErrorCode();
        this.initialPlaybackPosition = initialPlaybackPosition;
        this.loadStartTimestamp = loadStartTimestamp;
        this.codec = format.codecs;
        this.manifestBitrate = format.bitrate;
        // frameRate is a float and is cut down to an int here, so 29.97 becomes 29. The update
        // methods cut it the same way, so the comparisons line up.
        this.framerate = (int) format.frameRate;
        this.width = format.width;
        this.height = format.height;
        // Positions are stored relative to the initial playback position. For example, a first
        // segment at 12000 ms with playback starting at 2000 ms stores 10000. The last position
        // starts out equal to the first.
        long relativeStartPositionMs = firstMediaSegmentStartPositionMs - initialPlaybackPosition;
        this.firstMediaSegmentStartPositionMs = relativeStartPositionMs;
        this.lastMediaSegmentStartPositionMs = relativeStartPositionMs;
    }

    public List<Long> getBitrateList() {
        return this.bitrateList;
    }

    public int getBytesTransferred() {
        return this.bytesTransferred;
    }

    public long getFirstMediaSegmentStartPositionMs() {
        return this.firstMediaSegmentStartPositionMs;
    }

    public long getLastMediaSegmentStartPositionMs() {
        return this.lastMediaSegmentStartPositionMs;
    }

    public long getLoadStartTimestamp() {
        return this.loadStartTimestamp;
    }

    public int getMediaSegmentsRequested() {
        return this.mediaSegmentsRequested;
    }

    public int getTotalPlayableDuration() {
        return this.totalPlayableDuration;
    }

    /**
     * All five values must match. The codec is compared with Objects.equals, so two null codecs
     * count as the same.
     */
    public boolean isSameTrackFormat(int bitrate, int framerate, int width, int height, String codec) {
        return this.manifestBitrate == bitrate && this.framerate == framerate && this.width == width && this.height == height && Objects.equals(this.codec, codec);
    }

    /**
     * Adds the estimate without any format check, so estimates for every track go into the list
     * that getBitrateList hands out.
     */
    public void updateBitrateEstimates(long bitrateEstimate) {
        this.bitrateList.add(bitrateEstimate);
    }

    public void updateMediaLoadStartTime(long mediaLoadStartTime, Format track) {
        if (isSameTrackFormat(track.bitrate, (int) track.frameRate, track.width, track.height, track.codecs)) {
            // Uses the same relative offset as the constructor. A load at 20000 ms with an initial
            // position of 2000 ms stores 18000.
            this.lastMediaSegmentStartPositionMs = mediaLoadStartTime - this.initialPlaybackPosition;
        }
    }

    public void updateNumberOfMediaRequests(Format track) {
        if (isSameTrackFormat(track.bitrate, (int) track.frameRate, track.width, track.height, track.codecs)) {
            // Turns the starting default into zero on the first matching request, so the first
            // call leaves the count at 1.
            if (this.mediaSegmentsRequested < 0) {
                this.mediaSegmentsRequested = 0;
            }
            this.mediaSegmentsRequested++;
        }
    }

    public void updateSegmentsDownloaded(Format track, long bytes, long loadDurationMs) {
        if (isSameTrackFormat(track.bitrate, (int) track.frameRate, track.width, track.height, track.codecs)) {
            if (this.totalPlayableDuration < 0) {
                this.totalPlayableDuration = 0;
            }
            // The sum is done in long and then narrowed to int, so a total above Integer.MAX_VALUE
            // wraps. Starting from the default, two 4000 ms loads give 8000.
            this.totalPlayableDuration = (int) (((long) this.totalPlayableDuration) + loadDurationMs);
            if (this.bytesTransferred < 0) {
                this.bytesTransferred = 0;
            }
            // Bytes are added the same way: the running total is cleared to zero if negative,
            // summed in long, then narrowed back to int.
            this.bytesTransferred = (int) (((long) this.bytesTransferred) + bytes);
        }
    }
}
