package testphase

import speedtest.SpeedTestResultParcel

/**
 * The result of a speed test that is still running; its phase shows in which latency fields are
 * set (latencyMin once ping is done).
 */
class TestPhaseResult : SpeedTestResultParcel() {
    enum class TestPhase {
        PING,
        DOWNLOAD,
        UPLOAD
    }
}
