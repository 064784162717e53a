/*
 * Writes reflective dumps of objects and sensor events into a caller-owned JSON object, each under
 * its class's simple name, and counts the leaf entries of such JSON. Holds the Android context, a
 * ContextHolder and the DumpListener for the run.
 */
package braridor;

import android.content.Context;
import android.hardware.SensorEvent;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorCollector {
    public ContextHolder holder;
    public Context context;
    public DumpListener callback;
    public AtomicBoolean started = new AtomicBoolean(false);

    public SensorCollector(Context context, ContextHolder holder, DumpListener callback) {
        this.context = context;
        this.holder = holder;
        this.callback = callback;
    }


    /**
     * Counts leaves recursively: any value that is not a JSONObject adds one, while a nested
     * object adds its own count, so a JSONArray counts once and an empty object counts zero.
     * Example: {"a":1,"b":{"c":2,"d":3}} gives 3.
     */
    public final int countElements(JSONObject jsonObject) {
        int elements = 0;

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                JSONObject nestedObject = (JSONObject) jsonObject.get(key);
                elements += countElements(nestedObject);
            } catch (JSONException e) {
                elements += 1;
            } catch (ClassCastException e) {
                elements += 1;
            }
        }

        return elements;
    }

    public final void putDump(Object obj, JSONObject json, DumpConfig config, PatternFilters filters) {
        if (obj != null) {
            // Each top-level dump starts at depth 0, and a second object with the same simple
            // class name replaces the first entry.
            JSONObject subJson = new ObjectDumper(obj, 0, config, filters).dump();
            try {
                json.put(obj.getClass().getSimpleName(), subJson);
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    void putSensorEvent(JSONObject json, SensorEvent event, DumpConfig config, PatternFilters filters) {
        try {
            ObjectDumper dumper = new ObjectDumper(event, 0, config, filters);
            // The key is always "SensorEvent", whatever the sensor, so each call replaces the
            // previous entry.
            json.put(SensorEvent.class.getSimpleName(), dumper.dump());
        } catch (JSONException e) {
            // ignore
        }
    }

}
