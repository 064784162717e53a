package windowing

/**
 * How a task's runs are spaced: by a rolling or fixed time window, or by events.
 */
enum class RateLimitWindow {
    ROLLING_WINDOW,
    FIXED_WINDOW,
    EVENT_BASED
}
