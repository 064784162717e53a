package videotest

/**
 * The kinds of job a task can run; a task's config lists jobs by these names.
 */
enum class VideoTestType {
    DOWNLOAD_SPEED,
    UPLOAD_SPEED,
    NEW_VIDEO,
    VIDEO,
    LATENCY,
    CORE,
    DAILY,
    UDP,
    PUBLIC_IP,
    REFLECTION,
    TRACEROUTE,
    UDP_PLUS,
    SCHEDULER_INFO,
    UPDATE_CONFIG,
    VALID_LOCATION,
    OPTIONAL_LOCATION,
    MANDATORY_LOCATION,
    FRESH_LOCATION_OR_WIFI_IP,
    LOW_DATA_TRANSFER,
    SEND_RESULTS,
    SEND_DAILY_RESULTS,
    SEND_SINGLE_TASK_RESULT,
    TRIM_DATABASE_TABLES;

    companion object {
        @JvmStatic
        fun fromJobId(jobId: String): VideoTestType? = values().firstOrNull { it.name == jobId }
    }
}
