/*
 * Holds one task's data usage snapshot for a network type, split into foreground and background
 * execution counts and byte totals, with helpers that route a value to one side.
 */
package datausage

import cellular.NetworkDetails.Generation as NetworkGeneration

internal data class TaskDataUsage(val taskName: String, val networkType: Int,
  val networkConnectionType: Int, val networkGeneration: NetworkGeneration, val collectionTime: Long,
  val foregroundExecutionCount: Int, val backgroundExecutionCount: Int,
  val foregroundDataUsage: Long, val backgroundDataUsage: Long, val foregroundDownloadDataUsage: Long,
  val backgroundDownloadDataUsage: Long, val foregroundUploadDataUsage: Long,
  val backgroundUploadDataUsage: Long, val excludedFromSdkDataUsageLimits: Boolean) {
  internal companion object {
    /**
     * Returns value only for a background sample of a task not named "core"; for example ("x",
     * false, 500) gives 500, while ("core", false, 500) and ("x", true, 500) give 0.
     */
    public fun valueIfBackground(taskName: String, isForeground: Boolean, value: Long): Long {
      if (taskName == "core" || isForeground) return 0
      return value
    }

    /**
     * Mirrors valueIfBackground: ("x", true, 500) gives 500, and "core" always gives 0.
     */
    public fun valueIfForeground(taskName: String, isForeground: Boolean, value: Long): Long {
      if (taskName == "core" || !isForeground) return 0
      return value
    }
  }
}
