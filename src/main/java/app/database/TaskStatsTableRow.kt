/*
 * Immutable per-task statistics row; execution counts are Int while every data usage amount is a
 * String, so callers must parse those before doing arithmetic.
 */
package app.database

data class TaskStatsTableRow(
    val id: Long,
    val taskName: String,
    val networkType: Int,
    val networkConnectionType: Int,
    val networkGeneration: String,
    val consumptionForDay: String,
    val foregroundExecutionCount: Int,
    val backgroundExecutionCount: Int,
    val foregroundDataUsage: String,
    val backgroundDataUsage: String,
    val foregroundDownloadDataUsage: String,
    val backgroundDownloadDataUsage: String,
    val foregroundUploadDataUsage: String,
    val backgroundUploadDataUsage: String,
    val excludedFromSdkDataUsageLimits: Boolean,
)
