/*
 * Turns a JSON configuration into the scope flags, name-pattern lists and size limits that steer a
 * reflective object dump. Defaults are assigned first, then the three sections scope,
 * privacy_safeguards and size_safeguards each override them inside their own try block.
 */
package braridor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        this.collectOnlyZeroArgs = true;
        this.runSensorScan = false;

        this.runNetworkCapabilities = true;
        this.services = new JSONArray();
        this.objects = new JSONArray();

        this.methodWhitelist = new JSONArray();
        this.methodBlacklist = new JSONArray();
        this.fieldBlacklist = new JSONArray();

        // With the default of 6, ObjectDumper stops nesting member values once a dumper at depth 5
        // would create one at depth 6.
        this.maxRecursionLevel = 6;
        this.maxElements = 10000;
        this.maxStringLength = 100000;

        // Override defaults with the values of the given configuration.

        try {
            // getJSONObject throws JSONException when the section is missing or is not an object;
            // the catch then leaves every default of this section in place while the other
            // sections are still read.
            JSONObject scope = configurationJson.getJSONObject("scope");
            // optBoolean falls back to the current default when the key is missing or holds no
            // boolean; org.json also accepts the strings "true" and "false".
            this.collectOnlyPublic = scope.optBoolean("collect_only_public_methods_and_fields", this.collectOnlyPublic);
            this.collectStatic = scope.optBoolean("collect_static_methods_and_fields", this.collectStatic);
            this.collectOnlyZeroArgs = scope.optBoolean("collect_only_zero_argument_methods", this.collectOnlyZeroArgs);
            this.runSensorScan = scope.optBoolean("run_sensor_scan", this.runSensorScan);
            this.runNetworkCapabilities = scope.optBoolean("run_network_capabilities", this.runNetworkCapabilities);
            // optJSONArray returns null for a missing or non-array value, so only a real array
            // replaces the empty default.
            this.services = scope.optJSONArray("services") != null ? scope.getJSONArray("services") : this.services;
            this.objects = scope.optJSONArray("objects") != null ? scope.getJSONArray("objects") : this.objects;
        } catch (JSONException e) {
            // ignore
        }

        try {
            // An empty method whitelist admits no methods at all, because PatternFilters requires
            // a whitelist match for every method.
            JSONObject safeguards = configurationJson.getJSONObject("privacy_safeguards");
            this.methodWhitelist = safeguards.optJSONArray("method_pattern_whitelist") != null ? safeguards.getJSONArray("method_pattern_whitelist") : this.methodWhitelist;
            this.methodBlacklist = safeguards.optJSONArray("method_pattern_blacklist") != null ? safeguards.getJSONArray("method_pattern_blacklist") : this.methodBlacklist;
            this.fieldBlacklist = safeguards.optJSONArray("field_pattern_blacklist") != null ? safeguards.getJSONArray("field_pattern_blacklist") : this.fieldBlacklist;
        } catch (JSONException e) {
            // ignore
        }

        try {
            JSONObject size = configurationJson.getJSONObject("size_safeguards");
            // A missing or non-integer value keeps its default of 6, 10000 or 100000.
            this.maxRecursionLevel = size.optInt("max_recursion_level", this.maxRecursionLevel);
            this.maxElements = size.optInt("max_number_of_elements", this.maxElements);
            this.maxStringLength = size.optInt("max_string_length", this.maxStringLength);
        } catch (JSONException e) {
            // ignore
        }
    }
}
