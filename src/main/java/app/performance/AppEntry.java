/*
 * Parses one app's JSON description (its name, overall requirements, per-activity requirements and
 * icon path) and rates speed-test results against requirement maps. Rating first checks the remote
 * rocket settings, which are loaded once into a static field at class initialization, then walks
 * the ratings from best to worst. Parse failures are logged rather than thrown, so fields that
 * were not reached stay null.
 */
package app.performance;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.Logger;
import app.common.ResourceIdCache;
import locator.ServiceLocator;
import remoteconfig.ConfigProvider;
import remoteconfig.FirebaseConfig;
import model.SpeedTestResult;
import thresholds.RocketSettings;

public class AppEntry {
    public String appName;
    public RequirementMap requirements;
    public List<ActivityRequirement> activities;
    public static RocketSettings remoteConfig;
    public String iconPath;

    static {
        Application application = Application.instance;
        // Fetched once when the class loads; isRocket reads it on every call, so the config must
        // be available through ServiceLocator before AppEntry is first used.
        remoteConfig = ((ConfigProvider) ServiceLocator.get(FirebaseConfig.class)).getRocketSettings();
    }

    public AppEntry(JSONObject json) {
        try {
            // The value is discarded, but a missing "package" key throws here and leaves every
            // field null.
            json.getString("package");
            appName = json.getString("name");
            JSONArray requirementsArray = json.getJSONArray("overall_requirements");
            requirements = new RequirementMap(requirementsArray);

            JSONArray activitiesArray = json.getJSONArray("activities");
            activities = new ArrayList<>();
            for (int i = 0; i < activitiesArray.length(); i++) {
                try {
                    JSONObject activityJson = activitiesArray.getJSONObject(i);
                    ActivityRequirement activityRequirement = new ActivityRequirement(activityJson);
                    activities.add(activityRequirement);
                } catch (JSONException e) {
                    Logger.log("AppPerformance", e);
                }
            }

            // Read last, so a missing icon_path still leaves name, requirements and activities
            // set.
            iconPath = json.getString("icon_path");

        } catch (JSONException e) {
            Logger.log("AppPerformance", e);
        }
    }

    public static PerformanceRating ratingFor(RequirementMap requirementMap, SpeedTestResult speedTestResult) {
        if (requirementMap == null || speedTestResult == null) {
            return null;
        }
        if (isRocket(speedTestResult)) {
            return PerformanceRating.ROCKET;
        }
        // Requirements come best first, AWESOME to POOR, and every test is strict; latency 20,
        // download 50000 and upload 10000, for example, fails an AWESOME maxLatency of 15 but
        // matches VERY_GOOD at 40, 20000 and 5000.
        Iterator<PerformanceRequirement> it = requirementMap.getRequirements().iterator();
        while (it.hasNext()) {
            PerformanceRequirement next = it.next();
            if (speedTestResult.latency < next.maxLatency && speedTestResult.downloadSpeed > next.minDownload && speedTestResult.uploadSpeed > next.minUpload) {
                return next.rating;
            }
        }
        return PerformanceRating.POOR;
    }

    public static boolean isRocket(SpeedTestResult speedTestResult) {
        if (speedTestResult == null) {
            return false;
        }
        RocketSettings settings = remoteConfig;
        // Unlike ratingFor, these bounds are inclusive, and nothing passes while the remote
        // settings are disabled.
        if (settings.enabled && speedTestResult.latency <= settings.maxLatency && speedTestResult.downloadSpeed >= settings.minDownload && speedTestResult.uploadSpeed >= settings.minUpload) {
            return true;
        }
        return false;
    }

    public String getIconName() {
        StringBuilder builder = new StringBuilder("icon_");
        // Removes every ".png" occurrence, so "chat.png" becomes "icon_chat".
        builder.append(iconPath.replace(".png", ""));

        return builder.toString();
    }

    public int getIconResId(Context context) {
        return ResourceIdCache.getResourceId(getIconName(), Drawable.class, context);
    }

    public PerformanceRating getRating(SpeedTestResult speedTestResult) {
        return ratingFor(requirements, speedTestResult);
    }


    /**
     * Inner class, so each instance keeps a reference to its enclosing AppEntry; a parse failure
     * leaves the fields not yet reached null.
     */
    public class ActivityRequirement {
        public RequirementMap requirements;
        public String key;

        public ActivityRequirement(JSONObject json) {
            try {
                key = json.getString("key");
                requirements = new RequirementMap(json.getJSONArray("requirements"));
            } catch (JSONException e) {
                Logger.log("AppActivity", e);
            }
        }
    }


}
