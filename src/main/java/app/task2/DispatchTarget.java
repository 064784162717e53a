package app.task2;

import app.location.LocationDataSource;

/**
 * Where a DispatchTask hands its location payload; the listener may be cleared at any time.
 */
public class DispatchTarget {
    public volatile LocationDataSource.Listener listener;
}
