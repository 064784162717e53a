/*
 * Holds one PerformanceRequirement per rating and rates single metric values against them. One
 * constructor parses a JSON array of requirements. The other merges many maps into one that keeps,
 * for each rating, the least demanding thresholds: the lowest download and upload minimums and the
 * highest latency maximum. getRequirements fixes the best-to-worst order, AWESOME to POOR, that
 * lookups walk, and ROCKET is never part of it.
 */
package app.performance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.common.Logger;

public class RequirementMap {
    public Map<PerformanceRating, PerformanceRequirement> requirementMap = new HashMap();

    /**
     * Every input map needs an entry for all five ratings, ROCKET included, because each is
     * fetched and used without a null check; VERY_GOOD maps with minDownload 20000 and 15000 and
     * maxLatency 40 and 60, for example, merge into 15000 and 60.
     */
    public RequirementMap(List<RequirementMap> list) {
        Iterator<RequirementMap> it = list.iterator();
        while (it.hasNext()) {
            RequirementMap next = it.next();
            for (PerformanceRating rating : PerformanceRating.values()) {
                PerformanceRequirement.Metric[] values = PerformanceRequirement.Metric.values();
                long threshold;
                long minDownload = 0;
                long minUpload = 0;
                long maxLatency = 0;
                PerformanceRating performanceRating = null;
                for (PerformanceRequirement.Metric metric : values) {
                    threshold = next.requirementMap.get(rating).getThreshold(metric);
                    // The first map seen for a rating is copied as it is, then merged like the
                    // ones after it.
                    if (!this.requirementMap.containsKey(rating)) {
                        this.requirementMap.put(rating, next.requirementMap.get(rating));
                    }
                    {
                        long currentThreshold = this.requirementMap.get(rating).getThreshold(metric);
                        if (PerformanceRequirement.getDirection(metric) == PerformanceRequirement.Direction.GREATER_BETTER) {
                            // For larger-is-better metrics the smaller threshold wins: the current
                            // one is kept when the new one is not below it.
                            if (threshold >= currentThreshold) {
                                switch (metric) {
                                    case DOWNLOAD:
                                        minDownload = currentThreshold;
                                        break;
                                    case UPLOAD:
                                        minUpload = currentThreshold;
                                        break;
                                    case LATENCY:
                                        maxLatency = currentThreshold;
                                        break;
                                }
                            } else {
                                switch (metric) {
                                    case DOWNLOAD:
                                        minDownload = threshold;
                                        break;
                                    case UPLOAD:
                                        minUpload = threshold;
                                        break;
                                    case LATENCY:
                                        maxLatency = threshold;
                                        break;
                                }
                            }
                        } else if (threshold <= currentThreshold) {
                            switch (metric) {
                                case DOWNLOAD:
                                    minDownload = currentThreshold;
                                    break;
                                case UPLOAD:
                                    minUpload = currentThreshold;
                                    break;
                                case LATENCY:
                                    maxLatency = currentThreshold;
                                    break;
                            }
                        } else {
                            switch (metric) {
                                case DOWNLOAD:
                                    minDownload = threshold;
                                    break;
                                case UPLOAD:
                                    minUpload = threshold;
                                    break;
                                case LATENCY:
                                    maxLatency = threshold;
                                    break;
                            }
                        }
                        // Set for every metric, so the rebuilt requirement carries this rating.
                        performanceRating = rating;
                    }
                }
                // Replaces the entry with a fresh object, so the first input map's own
                // PerformanceRequirement is only borrowed for the first comparison and is not
                // modified.
                this.requirementMap.put(rating, new PerformanceRequirement(performanceRating, maxLatency, minDownload, minUpload));

            }
        }
        PerformanceRequirement requirement =this.requirementMap.get(PerformanceRating.AWESOME);
        // Scaling by 1.0f leaves each AWESOME threshold unchanged as long as it fits exactly in a
        // float, and the entry is rebuilt with the same rating.
        requirementMap.put(PerformanceRating.AWESOME, new PerformanceRequirement(PerformanceRating.AWESOME, Math.round(requirement.maxLatency * 1.0f), Math.round(requirement.minDownload * 1.0f), Math.round(requirement.minUpload * 1.0f)));
    }

    /**
     * Each element becomes one entry keyed by its rating, and a later element with the same rating
     * replaces an earlier one. An element that cannot be fetched is logged and skipped; one whose
     * perf name fails to parse is stored under a null key.
     */
    public RequirementMap(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                PerformanceRequirement performanceRequirement = new PerformanceRequirement(jsonArray.getJSONObject(i));
                this.requirementMap.put(performanceRequirement.rating, performanceRequirement);
            } catch (JSONException e) {
                Logger.log("PerformanceRequirements", e);
            }
        }
    }

    public PerformanceRating getRating(long value, PerformanceRequirement.Metric metric) {
        Iterator<PerformanceRequirement> it = getRequirements().iterator();
        while (it.hasNext()) {
            PerformanceRequirement next = it.next();
            long threshold = next.getThreshold(metric);
            // For download and upload, a value under 1000 is compared with the threshold times
            // 1000; 500 against a threshold of 20 becomes 500 >= 20000 and fails, while 25000
            // against 20000 is compared unscaled and passes.
            if (metric != PerformanceRequirement.Metric.LATENCY && value < 1000) {
                threshold *= 1000;
            }

            if (PerformanceRequirement.getDirection(metric) == PerformanceRequirement.Direction.GREATER_BETTER) {
                if (value >= threshold) {
                    return next.rating;
                }
            } else if (value <= 0) {
                return PerformanceRating.POOR;
            } else {
                // With AWESOME at 15 and VERY_GOOD at 40, for example, a latency of 30 returns
                // VERY_GOOD.
                if (value <= threshold) {
                    return next.rating;
                }
            }
        }
        return PerformanceRating.POOR;
    }

    public PerformanceRequirement getRequirement(PerformanceRating performanceRating) {
        return this.requirementMap.get(performanceRating);
    }

    /**
     * Returns a new list in best-to-worst order; a rating without an entry gives a null element.
     */
    public List<PerformanceRequirement> getRequirements() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(getRequirement(PerformanceRating.AWESOME));
        arrayList.add(getRequirement(PerformanceRating.VERY_GOOD));
        arrayList.add(getRequirement(PerformanceRating.OK));
        arrayList.add(getRequirement(PerformanceRating.POOR));
        return arrayList;
    }

    public String toString() {
        Map<PerformanceRating, PerformanceRequirement> map = this.requirementMap;
        // Falls back to fixed text when the public field has been set to null.
        return map != null ? map.toString() : "mRequirementMap NULL";
    }
}
