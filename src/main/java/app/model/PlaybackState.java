/*
 * Plain set of five player states with no fields or behavior.
 */
package app.model;

public enum PlaybackState {
    IDLE, BUFFERING, READY, ENDED, UNKNOWN
}
