package app.lifecycle

/**
 * Marker for the one-off actions a screen's view model sends.
 */
interface CoverageMapEvent
