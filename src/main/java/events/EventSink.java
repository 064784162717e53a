package events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the events and errors of one measurement; result() gives them as a JSON array.
 */
public class EventSink {
    public final List<Event> events = new ArrayList<>();

    public synchronized void record(String name, Event.EventParam[] params, long elapsed) {
        events.add(new Event(name, params, elapsed));
    }

    public void reportError(Exception e, long elapsed) {
        record("ERROR", new Event.EventParam[]{new Event.EventParam("MESSAGE", String.valueOf(e))}, elapsed);
    }

    public synchronized String result() {
        JSONArray array = new JSONArray();
        try {
            for (Event event : events) {
                JSONObject json = new JSONObject().put("name", event.name).put("time", event.elapsed);
                if (event.params != null) {
                    for (Event.EventParam param : event.params) {
                        json.put(param.name, param.value);
                    }
                }
                array.put(json);
            }
        } catch (JSONException e) {
            // a value JSON cannot hold is left out
        }
        return array.toString();
    }
}
