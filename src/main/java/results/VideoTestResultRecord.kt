package results

import app.task.JobResult

/**
 * The record of one video playback test; -1, "" and "-" mark values the test does not measure.
 */
class VideoTestResultRecord {

    data class VideoTestResultRecordBuilder(
        val duration: Long,
        val startTime: Long,
        val name: String,
        val testClass: String,
        val id: Long,
        val userId: String,
        val batteryLevel: Int,
        val charging: Boolean,
        val totalToStartPlaying: Long,
        val initialStreamUrlCalled: Long,
        val firstHostResolved: Long,
        val firstConnectionEstablished: Long,
        val vmapResolverUsed: Boolean,
        val vmapResolutionTime: String,
        val platformName: String,
        val sdkVersion: String,
        val buildVersion: String,
        val launchTime: Long,
        val launchTimeUnknown: Boolean,
        val policyIgnored: String,
        val cpuUnknown: Boolean,
        val ipAddress: String,
        val secondaryIpAddressUsed: String,
        val checkConnectivityResult: String,
        val totalToStartBuffering: Long,
        val dataEndpoint: String,
        val mobileNetworkType: Int,
        val wifiChannel: Int,
        val wifiSecurity: String,
        val volume: Int,
        val brightness: Int,
        val latitude: Double,
        val longitude: Double,
        val altitude: Double,
        val vmapWrapperCount: Int,
        val sentinelChance: Int,
        val sentinelMode: Int,
        val sentinelPolicy: String,
        val connectionType: Int,
        val applicationNumber: Long
    ) : JobResult() {
        override fun name() = testClass

        override fun timestamp() = startTime
    }
}
