package stats

/**
 * Header figures of the map screen: tests, distinct places and the share of tests on cell.
 */
data class SpeedTestStats(
    val testsCount: Long = 0,
    val placesCount: Long = 0,
    val cellsPercent: Float = 0f
)
