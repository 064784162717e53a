package mapper

import speedtest.SpeedTestSettings

/**
 * Reads the speed-test part of the task configuration.
 */
class SpeedTestConfigMapper {
    fun map(speedTest: String): SpeedTestSettings = SpeedTestSettings(speedTest)
}
