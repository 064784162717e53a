package monitor;

import events.EventSink;

/**
 * Gives an event sink the elapsed time of the measurement it records.
 */
public abstract class ElapsedSource {
    public final EventSink sink;

    public ElapsedSource(EventSink sink) {
        this.sink = sink;
    }

    public abstract long getElapsed();
}
