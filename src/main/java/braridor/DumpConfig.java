package braridor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings for a dump, filled with defaults first and then overridden from a JSON configuration.
 */
public class DumpConfig {
    public boolean collectOnlyPublic;
    public boolean collectStatic;
    public boolean collectOnlyZeroArgs;
    public boolean runSensorScan;

    public boolean runNetworkCapabilities;
    public JSONArray services;
    public JSONArray objects;

    public JSONArray methodWhitelist;
    public JSONArray methodBlacklist;
    public JSONArray fieldBlacklist;

    public int maxRecursionLevel;
    public int maxElements;
    public int maxStringLength;

    public DumpConfig(JSONObject configurationJson) {
        // Assign defaults.

        this.collectOnlyPublic = false;
        this.collectStatic = false;
        // By default only zero-argument methods are kept, and with an empty method whitelist no
        // method passes the filters at all.
        this.collectOnlyZeroArgs = true;
        this.runSensorScan = false;

        this.runNetworkCapabilities = true;
        this.services = new JSONArray();
        this.objects = new JSONArray();

        this.methodWhitelist = new JSONArray();
        this.methodBlacklist = new JSONArray();
        this.fieldBlacklist = new JSONArray();

        this.maxRecursionLevel = 6;
        this.maxElements = 10000;
        this.maxStringLength = 100000;

        // Override defaults with the values of the given configuration.

        try {
            JSONObject scope = configurationJson.getJSONObject("scope");
            this.collectOnlyPublic = scope.getBoolean("collect_only_public_methods_and_fields");
            this.collectStatic = scope.getBoolean("collect_static_methods_and_fields");
            this.collectOnlyZeroArgs = scope.getBoolean("collect_only_zero_argument_methods");
            this.runSensorScan = scope.getBoolean("run_sensor_scan");
            this.runNetworkCapabilities = scope.getBoolean("run_network_capabilities");
            this.services = scope.getJSONArray("services");
            this.objects = scope.getJSONArray("objects");
        } catch (JSONException e) {
            // ignore
        }

        try {
            JSONObject safeguards = configurationJson.getJSONObject("privacy_safeguards");
            this.methodWhitelist = safeguards.getJSONArray("method_pattern_whitelist");
            this.methodBlacklist = safeguards.getJSONArray("method_pattern_blacklist");
            this.fieldBlacklist = safeguards.getJSONArray("field_pattern_blacklist");
        } catch (JSONException e) {
            // ignore
        }

        try {
            JSONObject size = configurationJson.getJSONObject("size_safeguards");
            // A missing or non-integer value leaves the defaults of 6, 10000 and 100000 for the
            // remaining keys.
            this.maxRecursionLevel = size.getInt("max_recursion_level");
            this.maxElements = size.getInt("max_number_of_elements");
            this.maxStringLength = size.getInt("max_string_length");
        } catch (JSONException e) {
            // ignore
        }
    }
}
