/*
 * Job that gathers a one-time snapshot of device, app, permission, config and player-library facts
 * into a DailyResult and reports it. execute first lets the TestJob base run, then builds the
 * result and sends it to resultListener as an update. It then finishes the job through the base
 * and sends the same result again as the final one.
 */
package videotest

import android.os.Build
import app.device.AppInfo
import app.device.DeviceSdk
import app.task.TestJob
import jobid.JobIdFactory
import permission.PermissionChecker
import repository.DependenciesChecker
import repository.DependencyVersion
import time.DateTimeRepository
import repository.Dependency
import results.DailyResult
import system.SystemStatus
import telephony.TelephonyFactory
import playerversion.ExoPlayerVersionChecker

internal class DailyVideoTask(
    private val parentApplication: AppInfo,
    private val deviceSdk: DeviceSdk,
    private val sdkInt: Int,
    private val sdkVersionCode: String,
    private val dateTimeRepository: DateTimeRepository,
    private val telephonyFactory: TelephonyFactory,
    private val permissionChecker: PermissionChecker,
    private val dependencyVersion: DependencyVersion,
    private val dependenciesChecker: DependenciesChecker,
    private val systemStatus: SystemStatus,
    private val exoPlayerVersionChecker: ExoPlayerVersionChecker,
    jobIdFactory: JobIdFactory
) : TestJob(jobIdFactory) {

   /**
    * Set on each execute, so reading it before the first run throws.
    */
   private lateinit var dailyResult: DailyResult
    /**
     * Taken from VideoTestType.DAILY; used as the job name and as the name given to both listener
     * calls.
     */
    private val jobName = VideoTestType.DAILY.name
    override fun getJobName(): String {
         return jobName
    }

    override fun execute(jobId: Long,taskName: String, dataEndpoint: String, showProgress: Boolean) {
        // The base call runs first; taskId, endpoint and taskConfig below are read only after it.
        super.execute(jobId,taskName, dataEndpoint, showProgress)

        deviceSdk.osVersion()
         // Every argument is evaluated here, so roaming, permissions and system status reflect the
         // moment of execution. The values are passed by position and must follow DailyResult's
         // parameter order.
         dailyResult = DailyResult(
            resultId(),
           taskId,
            taskName,
            jobName,
            endpoint,
            System.currentTimeMillis(),
            parentApplication.getFirstInstallTime(),
            sdkVersionCode,
            sdkInt,
            Build.VERSION.RELEASE,
            deviceSdk.apiLevel,
            parentApplication.getFirstInstallTime(),
            taskConfig().configName,
            taskConfig().configId,
            taskConfig().configRevision,
            taskConfig().configHash,
            telephonyFactory.create().isRoaming(),
            permissionChecker.fineLocationPermission(),
            permissionChecker.coarseLocationPermission(),
            permissionChecker.backgroundLocationPermission(),
            permissionChecker.phoneStatePermission(),
            dependencyVersion.version(Dependency.EXOPLAYER),
            dependenciesChecker.isAvailable(Dependency.EXOPLAYER_DASH),
            exoPlayerVersionChecker.dashVersion(),
            dependenciesChecker.isAvailable(Dependency.EXOPLAYER_HLS),
            exoPlayerVersionChecker.hlsVersion(),
            parentApplication.kotlinVersion,
            parentApplication.minSdkVersion,
            systemStatus.status()
        )

        resultListener?.onUpdate(jobName,dailyResult)

        // super.finish runs between the two listener calls, so listeners get onUpdate before it
        // and onResult after it.
        super.finish(jobId,taskName)
        resultListener?.onResult(jobName,dailyResult)
    }

}
