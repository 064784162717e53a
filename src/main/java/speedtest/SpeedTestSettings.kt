package speedtest

import org.json.JSONObject

/**
 * The speed-test part of the task configuration (settings.speedTest): the server's base URL and
 * the durations (ms), connections, timeouts (ms) and byte limits (kB) of the transfer tests.
 */
class SpeedTestSettings(json: String) {
    private val settings = if (json.isBlank()) JSONObject() else JSONObject(json)

    val server: String = settings.optString("server").trimEnd('/')
    val downloadDuration = settings.optLong("downloadDurationFg", 8000)
    val downloadThreads = settings.optInt("downloadThreads", 3)
    val downloadTimeout = settings.optInt("downloadTimeout", 10000)
    val downloadThresholdInKilobytes = settings.optLong("downloadThresholdInKilobytes", 0)
    val uploadDuration = settings.optLong("uploadDurationFg", 8000)
    val uploadThreads = settings.optInt("uploadThreads", 3)
    val uploadTimeout = settings.optInt("uploadTimeout", 10000)
    val uploadThresholdInKilobytes = settings.optLong("uploadThresholdInKilobytes", 0)
    val numPings = settings.optInt("numPings", 10)
    val pingTimeout = settings.optInt("pingTimeout", 2000)
    val pingWaitTime = settings.optLong("pingWaitTime", 100)
}
