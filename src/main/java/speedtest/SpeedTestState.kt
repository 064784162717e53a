package speedtest

/**
 * The phases of a manual speed test, in the order they are reported.
 */
enum class SpeedTestState {
    NOT_STARTED,
    PING_RUNNING,
    DOWNLOAD_PREPARING,
    DOWNLOAD_RUNNING,
    UPLOAD_PREPARING,
    UPLOAD_STARTED,
    UPLOAD_RUNNING,
    UPLOAD_FINISHED,
    COMPLETED;

    /** Set when the test stopped in this phase. */
    var hasError: Boolean = false
        private set

    fun setError(error: Boolean) {
        hasError = error
    }
}
