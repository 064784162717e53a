/*
 * Bundles the services and the collection interval that a data usage task needs, so they travel
 * together as one constructor argument.
 */
package datausage

import app.tasks.data.NetworkStateRepository
import time.DateTimeRepository
import cellinfo.DeviceContext
import usage.DataUsageReader

internal class TaskDependencies(val telephony: DeviceContext, val dataUsageReader: DataUsageReader,
  val dateTimeRepository: DateTimeRepository, val networkStateRepository: NetworkStateRepository,
  val collectionInterval: Int)
