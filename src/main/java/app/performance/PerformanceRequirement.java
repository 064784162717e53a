/*
 * Holds the latency, download and upload thresholds that a result must meet for one rating. For
 * each metric it also says whether larger or smaller values are better, so callers can compare any
 * metric the same way.
 */
package app.performance;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.Logger;

public class PerformanceRequirement {
    public PerformanceRating rating;
    public long maxLatency = 0;
    public long minDownload = 0;
    public long minUpload = 0;

    public static enum Metric {
        DOWNLOAD,
        UPLOAD,
        LATENCY
    }

    public static enum Direction {
        GREATER_BETTER,
        SMALLER_BETTER
    }

    public static Direction getDirection(Metric metric) {
        switch (metric) {
            case DOWNLOAD:
                return Direction.GREATER_BETTER;
            case UPLOAD:
                return Direction.GREATER_BETTER;
            case LATENCY:
                return Direction.SMALLER_BETTER;
        }
        return Direction.SMALLER_BETTER;
    }

    /**
     * Download and upload thresholds are minimums and latency is a maximum, matching getDirection.
     */
    public long getThreshold(Metric metric) {
        switch (metric) {
            case DOWNLOAD:
                return this.minDownload;
            case UPLOAD:
                return this.minUpload;
            case LATENCY:
                return this.maxLatency;
        }
        return 0;
    }

    public PerformanceRequirement(PerformanceRating performanceRating, long maxLatency, long minDownload, long minUpload) {
        this.rating = performanceRating;
        this.maxLatency = maxLatency;
        this.minDownload = minDownload;
        this.minUpload = minUpload;
    }

    /**
     * Reads the keys perf, maxLat, minDl and minUl in that order; an unknown perf name or a
     * missing key is logged and leaves the later fields at their defaults, so a bad perf leaves
     * rating null and all thresholds 0.
     */
    public PerformanceRequirement(JSONObject json) {
        try {
            this.rating = PerformanceRating.valueOf(json.getString("perf"));
            this.maxLatency = json.getLong("maxLat");
            this.minDownload = json.getLong("minDl");
            this.minUpload = json.getLong("minUl");
        } catch (JSONException | IllegalArgumentException e) {
            Logger.log("PerformanceRequirement", e);
        }
    }
}
