package listeners;

/**
 * Marker of the main activity.
 */
public interface ActivityListener {
}
