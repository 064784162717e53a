/*
 * Obtains a recent device location, either the last known one or a new one requested and awaited
 * up to a configured timeout. onLocationUpdated stores the update and wakes the waiting runJob
 * thread through lock. A recent location ends in success; otherwise handleFallback decides the
 * outcome from useFallback.
 */
package videotest

import config.LocationConfig
import app.diagnostics.config.RequestConfig
import jobid.JobIdFactory
import app.tasks.data.ScanController
import app.task.TestJob
import time.DateTimeRepository

class LocationJob(
    override val name: String,
    private val useFallback: Boolean,
    private val locationRepository: ScanController,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory
) : TestJob(jobIdFactory), ScanController.Listener {

    private var location: RequestConfig? = null
    private val lock = Object()
    private val locationConfig: LocationConfig
        get() = jobConfig.settings.location

    /**
     * Written by the location callback and read by runJob after the wait returns.
     */
    override fun onLocationUpdated(deviceLocation: RequestConfig) {
        this.location = deviceLocation
        synchronized(lock) { lock.notify() }
    }

    /**
     * Removes the listener before reporting, so further updates do not reach a finished job.
     */
    override fun onSuccess(projectId: Long, taskName: String) {
        locationRepository.removeListener(this)
        super.onSuccess(projectId, taskName)
        listener?.onResult(name, null)
    }

    override fun runJob(projectId: Long, taskName: String, dataEndpoint: String, prioritize: Boolean) {
        super.runJob(projectId, taskName, dataEndpoint, prioritize)
        locationRepository.prepare()
        val lastDeviceLocation = locationRepository.lastDeviceLocation()

        if (lastDeviceLocation.isRecent(dateTimeRepository, locationConfig)) {
            this.location = lastDeviceLocation
        } else {
            locationRepository.addListener(this)

            // Prioritized runs use prioritizedTimeoutMs; all others use timeoutMs.
            var timeoutMs = locationConfig.prioritizedTimeoutMs
            if (!prioritize) timeoutMs = locationConfig.timeoutMs

            // Wait until a location update arrives or the timeout expires
            synchronized(lock) {
                // The request is made while holding lock, so a notify from another thread cannot
                // come before wait starts and releases the lock.
                locationRepository.requestLocation()
                lock.wait(timeoutMs.toLong())
            }
        }

        location?.let {
            // Recency is checked again because the wait may end by timeout, leaving a stale or
            // missing location.
            val isRecent = it.isRecent(dateTimeRepository, locationConfig)

            if (isRecent) {
                onSuccess(projectId, taskName)
            } else {
                handleFallback()
            }
        } ?: handleFallback()
    }

    private fun handleFallback() {
        // With useFallback a missing location fails the job; without it the job still succeeds.
        if (useFallback) {
            val jobId = jobId
            val taskName = this.taskName
            super.onFailure(jobId, taskName)
            locationRepository.removeListener(this)
            listener?.onFailure(name, "[$taskName:$jobId] Couldn't fetch location")
        } else {
            onSuccess(jobId, taskName)
        }
    }
}
