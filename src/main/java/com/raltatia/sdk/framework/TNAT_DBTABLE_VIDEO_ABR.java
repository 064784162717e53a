package com.raltatia.sdk.framework;

import android.content.ContentValues;

/**
 * The VideoABR table: the adaptive (ExoPlayer) video tests, with their segment figures.
 */
class TNAT_DBTABLE_VIDEO_ABR {

    static final String DATABASE_TABLE = "VideoABR";
    static final String TAG = "TNAT_DBTABLE_VIDEO_ABR";
    static final String CREATE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, test_config TEXT, test_status INTEGER, qos_start_id INTEGER, qos_end_id INTEGER, start_timestamp INTEGER, end_timestamp INTEGER, initial_buffer_interval INTEGER, first_frame_interval INTEGER, initialization_interval INTEGER, buffering_interval INTEGER, playback_start_timestamp INTEGER, playback_duration INTEGER, test_duration INTEGER, stall_count INTEGER, buffering_count INTEGER, buffer_underrun_count INTEGER, buffer_underrun_events TEXT, bytes_transferred INTEGER, observed_bitrate REAL, test_server TEXT, playback_errors TEXT, video_cell_total_quota INTEGER, video_cell_remaining_quota INTEGER, video_wifi_total_quota INTEGER, video_wifi_remaining_quota INTEGER, video_quota_start_timestamp INTEGER, code_segment_count INTEGER, media_segment_count INTEGER, video_code_segment TEXT, video_servers TEXT, quality_downgrade_count INTEGER, stream_errors TEXT, stream_error_count INTEGER, initial_estimated_link_speed INTEGER, exoplayer_defaults_set TEXT)";

    public static ContentValues createContentValues(TTQoSVideoResult r) {
        ContentValues cv = new ContentValues();
        cv.put("test_config", r.getTestConfig());
        cv.put("test_status", r.getTestStatus());
        cv.put("qos_start_id", r.getQosStartId());
        cv.put("qos_end_id", r.getQosEndId());
        cv.put("start_timestamp", r.getStartTimestamp());
        cv.put("end_timestamp", r.getEndTimestamp());
        cv.put("initial_buffer_interval", r.getInitialBufferInterval());
        cv.put("first_frame_interval", r.getFirstFrameInterval());
        cv.put("initialization_interval", r.getInitializationInterval());
        cv.put("buffering_interval", r.getBufferingInterval());
        cv.put("playback_start_timestamp", r.getPlaybackStartTimestamp());
        cv.put("playback_duration", r.getPlaybackDuration());
        cv.put("test_duration", r.getTestDuration());
        cv.put("stall_count", r.getStallCount());
        cv.put("buffering_count", r.getBufferingCount());
        cv.put("buffer_underrun_count", r.getBufferUnderrunCount());
        cv.put("buffer_underrun_events", r.getBufferUnderrunEvents());
        cv.put("bytes_transferred", r.getBytesTransferred());
        cv.put("observed_bitrate", r.getObservedBitrate());
        cv.put("test_server", r.getTestServer());
        cv.put("playback_errors", r.getPlaybackErrors());
        cv.put("video_cell_total_quota", r.getVideoCellTotalQuota());
        cv.put("video_cell_remaining_quota", r.getVideoCellRemainingQuota());
        cv.put("video_wifi_total_quota", r.getVideoWifiTotalQuota());
        cv.put("video_wifi_remaining_quota", r.getVideoWifiRemainingQuota());
        cv.put("video_quota_start_timestamp", r.getVideoQuotaStartTimestamp());
        cv.put("code_segment_count", r.getCodeSegmentCount());
        cv.put("media_segment_count", r.getMediaSegmentCount());
        cv.put("video_code_segment", r.getVideoCodeSegment());
        cv.put("video_servers", r.getVideoServers());
        cv.put("quality_downgrade_count", r.getQualityDowngradeCount());
        cv.put("stream_errors", r.getStreamErrors());
        cv.put("stream_error_count", r.getStreamErrorCount());
        cv.put("initial_estimated_link_speed", r.getInitialEstimatedLinkSpeed());
        cv.put("exoplayer_defaults_set", r.getExoplayerDefaultsSet());
        return cv;
    }
}
