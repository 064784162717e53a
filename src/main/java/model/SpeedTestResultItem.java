package model;

import app.common.ThemeColors;
import app.common.TimeUtils;
import app.performance.AppEntry;
import app.performance.PerformanceConfigLoader;
import app.performance.PerformanceRating;
import app.performance.PerformanceRequirement;
import app.performance.RequirementMap;
import listeners.PermissionListener;
import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * A stored result as a history row or details screen shows it: its age, its ratings and their
 * colours, and whether its name is being edited.
 */
public class SpeedTestResultItem {

    public SpeedTestResult result;
    public String timeAgo;
    public boolean editing = false;
    public RequirementMap performanceRequirements;
    public PerformanceRating performance;
    public PerformanceRating downloadPerformance;
    public PerformanceRating uploadPerformance;
    public PerformanceRating pingPerformance;
    public int downloadColor;
    public int uploadColor;
    public int pingColor;
    public PermissionListener callback;

    /**
     * With rate set, the result is rated against the app performance config.
     */
    public SpeedTestResultItem(SpeedTestResult result, boolean rate) {
        this.result = result;
        timeAgo = TimeUtils.getRelativeTime(result.time);
        if (rate) {
            PerformanceConfigLoader loader = Application.getPerformanceConfigLoader();
            loader.ensureLoaded();
            performanceRequirements = loader.config;
            performance = AppEntry.ratingFor(performanceRequirements, result);
            downloadPerformance = performanceRequirements.getRating(result.downloadSpeed, PerformanceRequirement.Metric.DOWNLOAD);
            uploadPerformance = performanceRequirements.getRating(result.uploadSpeed, PerformanceRequirement.Metric.UPLOAD);
            pingPerformance = performanceRequirements.getRating(result.latency, PerformanceRequirement.Metric.LATENCY);
            downloadColor = ThemeColors.INSTANCE.getColorForPerformance(downloadPerformance);
            uploadColor = ThemeColors.INSTANCE.getColorForPerformance(uploadPerformance);
            pingColor = ThemeColors.INSTANCE.getColorForPerformance(pingPerformance);
        }
    }
}
