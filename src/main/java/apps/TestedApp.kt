package apps

import app.performance.PerformanceRating

/**
 * One app slot on the share card.
 */
data class TestedApp(val name: String, val iconPath: String, val performance: PerformanceRating)
