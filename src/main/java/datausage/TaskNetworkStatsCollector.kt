/*
 * Holds one task's network statistics sampling settings together with mutable sample baselines
 * that callers update between readings. Equality and hashing cover the settings plus the network
 * type, received-bytes and time baselines, so two collectors match only while those values agree.
 */
package datausage

import app.tasks.data.NetworkStateRepository
import time.DateTimeRepository
import cellinfo.DeviceContext
import usage.DataUsageReader

internal class TaskNetworkStatsCollector(val telephony: DeviceContext,
  val dataUsageReader: DataUsageReader, val dateTimeRepository: DateTimeRepository,
  val networkStateRepository: NetworkStateRepository, val taskName: String,
  val collectWhenIdle: Boolean, val intervalSeconds: Int, val collectOnBoot: Boolean) {
  /**
   * Read once from telephony when the collector is built.
   */
  public var lastNetworkType: Int = telephony.getNetworkType()

  /**
   * The byte and time baselines start at -1 and change only when callers assign them.
   */
  public var rxStart: Long = -1

  public var txStart: Long = -1

  public var rxTxStart: Long = -1

  public var lastSampleTime: Long = -1

  /**
   * Leaves out telephony, networkStateRepository, txStart and rxTxStart, the same fields hashCode
   * leaves out, so equal collectors hash alike.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as TaskNetworkStatsCollector
    if (dataUsageReader != other.dataUsageReader) return false
    if (dateTimeRepository != other.dateTimeRepository) return false
    if (taskName != other.taskName) return false
    if (collectWhenIdle != other.collectWhenIdle) return false
    if (intervalSeconds != other.intervalSeconds) return false
    if (lastNetworkType != other.lastNetworkType) return false
    if (rxStart != other.rxStart) return false
    if (lastSampleTime != other.lastSampleTime) return false
    return collectOnBoot == other.collectOnBoot
  }

  /**
   * Includes mutable fields, so the hash changes whenever lastNetworkType, rxStart or
   * lastSampleTime is reassigned.
   */
  override fun hashCode(): Int {
    var result = dataUsageReader.hashCode()
    result = 31 * result + dateTimeRepository.hashCode()
    result = 31 * result + taskName.hashCode()
    result = 31 * result + collectWhenIdle.hashCode()
    result = 31 * result + intervalSeconds
    result = 31 * result + lastNetworkType
    result = 31 * result + rxStart.hashCode()
    result = 31 * result + lastSampleTime.hashCode()
    result = 31 * result + collectOnBoot.hashCode()
    return result
  }
}
