/*
 * Lazily loads the bundled app performance JSON and turns it into sorted AppEntry objects, one
 * combined RequirementMap and per-app AppInfo results. ensureLoaded is the single gate: it reads
 * and parses only while apps is null, and parsing itself builds both result lists. results holds
 * every app, and validResults only those that are available and have a score other than -1.
 */
package app.performance;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.Logger;
import sorting.AppEntryComparator;
import model.AppInfo;
import model.SpeedTestResult;

public class PerformanceConfigLoader {
    public final Context context;
    /**
     * Stays null until a non-empty config parses, which is the condition ensureLoaded tests.
     */
    public List<AppEntry> apps;
    public List<AppInfo> results;
    public List<AppInfo> validResults;
    public RequirementMap config;

    public PerformanceConfigLoader(Context context) {
        this.context = context;
        this.results = new ArrayList();
        this.validResults = new ArrayList();
    }

    public JSONObject readConfig() throws IOException, JSONException {
        InputStream rawResource = this.context.getResources().openRawResource(R.raw.app_performance_config);
        Writer stringWriter = new StringWriter();
        char[] buffer = new char[1024];
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(rawResource, "UTF-8"));
            while (true) {
                // Copies in 1024-char chunks; an IOException midway is logged and whatever text
                // was already read is still parsed.
                int read = bufferedReader.read(buffer);
                if (read == -1) {
                    break;
                }
                stringWriter.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.log("PerformanceConfig", e);
        } finally {
            rawResource.close();
        }
        return new JSONObject(stringWriter.toString());
    }

    public List<AppInfo> buildResults() {
        ensureLoaded();
        List<AppEntry> apps = this.apps;
        this.results.clear();
        this.validResults.clear();
        for (AppEntry app: apps) {
            // Each AppInfo is built with the database's app choice DAO; both lists are cleared
            // first so repeated calls do not duplicate entries.
            AppInfo info = new AppInfo(app, SpeedTestDatabase.getInstance(this.context).appChoiceDao());
            this.results.add(info);
            if (info.available && info.score != -1) {
                this.validResults.add(info);
            }
        }

        return this.results;
    }

    public List<AppInfo> getResults() {
        // ensureLoaded returns true only when it has just parsed, and parsing already calls
        // buildResults, so this rebuild runs only for data that was loaded earlier.
        if (!ensureLoaded()) {
            buildResults();
        }
        return this.validResults;
    }

    public PerformanceRating rate(SpeedTestResult speedTestResult) {
        ensureLoaded();
        return AppEntry.ratingFor(this.config, speedTestResult);
    }

    public void parseConfig(JSONObject json) throws JSONException {
        // An empty JSON object leaves apps null, so the next ensureLoaded call reads the resource
        // again.
        if (json.length() != 0) {
            this.apps = new ArrayList();
            JSONArray appsArray = json.getJSONArray("apps");
            for (int i = 0; i < appsArray.length(); i++) {
                this.apps.add(new AppEntry(appsArray.getJSONObject(i)));
            }
            Collections.sort(this.apps, AppEntryComparator.INSTANCE);
            ArrayList<RequirementMap> requirementMaps = new ArrayList<>();
            // apps is already set above, so these ensureLoaded calls return false without
            // reloading.
            ensureLoaded();
            List<AppEntry> apps = this.apps;
            if (apps.size() == 0) {
                ensureLoaded();
                apps = this.apps;
            }
            Iterator<AppEntry> it = apps.iterator();
            while (it.hasNext()) {
                requirementMaps.add(it.next().requirements);
            }
            // Merges every app's requirements into one map holding the loosest thresholds per
            // rating, which rate() then uses.
            this.config = new RequirementMap(requirementMaps);
            buildResults();
        }
    }

    public final boolean ensureLoaded() {
        if (this.apps == null) {
            try {
                // Returns true on a fresh load; read or JSON errors are logged and give false.
                parseConfig(readConfig());
                return true;
            } catch (IOException | JSONException e) {
                Logger.log("PerformanceConfig", e);
            }
        }
        return false;
    }
}
