package braridor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import errors.DumpError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one dump as its configuration asks: the named system services and objects, the active
 * network's capabilities and the sensors' latest readings go into one JSON object, and the
 * collector's DumpListener hears how it went.
 */
public class DumpRunner {
    /** How long sensor readings are taken when the configuration asks for a sensor scan. */
    public static final long SENSOR_SCAN_MILLIS = 1000;

    public final SensorCollector collector;

    public DumpRunner(SensorCollector collector) {
        this.collector = collector;
    }

    /**
     * Dumps what the configuration names; a run already going on makes this one return an empty
     * object at once.
     */
    public JSONObject run(JSONObject configurationJson) {
        JSONObject json = new JSONObject();
        if (!collector.started.compareAndSet(false, true)) {
            return json;
        }
        DumpListener callback = collector.callback;
        callback.onStart();
        try {
            if (configurationJson == null) {
                callback.onResult(DumpListener.ResultCode.CONFIGURATION_NOT_PROVIDED);
                return json;
            }
            DumpConfig config = new DumpConfig(configurationJson);
            PatternFilters filters = new PatternFilters(strings(config.methodWhitelist),
                    strings(config.methodBlacklist), strings(config.fieldBlacklist));
            Context context = collector.holder.context;

            for (String service : strings(config.services)) {
                collector.putDump(context.getSystemService(service), json, config, filters);
            }
            for (String className : strings(config.objects)) {
                putObject(className, json, config, filters);
            }
            if (config.runNetworkCapabilities) {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                collector.putDump(connectivity.getNetworkCapabilities(connectivity.getActiveNetwork()), json, config, filters);
            }
            if (config.runSensorScan) {
                scanSensors(context, json, config, filters);
            }

            if (json.toString().length() > config.maxStringLength) {
                callback.onResult(DumpListener.ResultCode.REACHED_LIMIT_STRING_LENGTH);
            } else if (collector.countElements(json) > config.maxElements) {
                callback.onResult(DumpListener.ResultCode.REACHED_LIMIT_ELEMENT_SIZE);
            } else {
                callback.onResult(DumpListener.ResultCode.SUCCESS);
            }
        } catch (Exception e) {
            callback.onError(new DumpError(SanitizingAppender.appendSanitized(e.toString(),
                    new StringBuilder("Dump failed: "), ""), e));
        } finally {
            callback.onStop();
            collector.started.set(false);
        }
        return json;
    }

    /**
     * Dumps an object of the named class made with its no-argument constructor (such as
     * android.os.Build, whose static fields show with collect_static_methods_and_fields).
     */
    private void putObject(String className, JSONObject json, DumpConfig config, PatternFilters filters)
            throws JSONException {
        Object object;
        try {
            object = Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            json.put(className, SanitizingAppender.appendSanitized(e.toString(), new StringBuilder("UNAVAILABLE: "), ""));
            return;
        }
        collector.putDump(object, json, config, filters);
    }

    private void scanSensors(Context context, JSONObject json, DumpConfig config, PatternFilters filters)
            throws InterruptedException {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (sensors.isEmpty()) {
            return;
        }
        BrariDorListener listener = new BrariDorListener(collector, json, config, filters);
        for (Sensor sensor : sensors) {
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        try {
            Thread.sleep(SENSOR_SCAN_MILLIS);
        } finally {
            sensorManager.unregisterListener(listener);
        }
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
