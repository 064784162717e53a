/*
 * Forwards each sensor reading to a SensorCollector, which dumps the event by reflection into the
 * shared JSON object using the configuration and filters captured at construction; accuracy
 * changes are ignored.
 */
package braridor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import org.json.JSONObject;

public class BrariDorListener implements SensorEventListener {
    public final SensorCollector collector;
    public final JSONObject json;
    public final DumpConfig config;
    public final PatternFilters filters;

    public BrariDorListener(SensorCollector collector, JSONObject json, DumpConfig config, PatternFilters filters) {
        this.collector = collector;
        this.json = json;
        this.config = config;
        this.filters = filters;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event is written under the same SensorEvent key, so the JSON keeps only the latest
        // reading.
        collector.putSensorEvent(this.json, event, this.config, this.filters);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
