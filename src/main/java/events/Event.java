package events;

/**
 * One timed event of a measurement, with optional name/value parameters.
 */
public class Event {
    public final String name;
    public final EventParam[] params;
    public final long elapsed;

    public Event(String name, EventParam[] params, long elapsed) {
        this.name = name;
        this.params = params;
        this.elapsed = elapsed;
    }

    public static class EventParam {
        public final String name;
        public final String value;

        public EventParam(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
