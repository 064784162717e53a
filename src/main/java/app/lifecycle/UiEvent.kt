package app.lifecycle

/**
 * Marker for the view states a screen's view model posts.
 */
interface UiEvent
