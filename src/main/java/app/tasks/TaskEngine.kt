package app.tasks

import android.content.Context
import android.os.PowerManager
import android.preference.PreferenceManager
import android.util.Log
import app.crashreport.SdkProviderUris
import app.database.SdkDatabaseProvider
import app.database.SdkTables
import app.device.AppInfo
import app.device.DeviceSdk
import app.device.DeviceSdkHolder
import app.network.generation.NetworkGenerationTableFactory
import app.report.upload.ReportPayloadBuilder
import app.report.upload.SnapshotMapper
import app.report.model.CoreResultItem
import app.report.model.TracerouteResult
import app.mapping.Mapper
import app.tasks.data.SharedJobDataRepository
import mapper.SpeedTestConfigMapper
import results.LatencyResultItemMapper
import videotest.LatencyJob
import app.task.ProgressListener
import device.CredentialsRepository
import device.DeviceContext
import device.DeviceIdRepository
import network.TrafficStatsTagger
import results.JsonFieldsMapper
import results.ResultFieldsMapper
import upload2.HttpUploader
import videotest.SendResultsJob
import app.keyvalue.KeyValueRepository
import app.log.LogCallback
import app.mapper.JobResultRowMapper
import app.mapper.TaskRowMapper
import app.task.TestJob
import app.tasks.data.ConfigRepository
import app.tasks.data.JobResultsRepositoryImpl
import app.tasks.data.NetworkStateRepository
import app.tasks.data.PrivacyRepository
import app.tasks.data.ScanController
import app.tasks.data.TaskRepositoryImpl
import checker.TriggerChecker
import database.provider.ContentProviderDataSource
import delay.CrossTaskDelayExecutionChecker
import jobid.JobIdFactory
import jobs.JobFactory
import permission.PermissionChecker
import playerversion.ExoPlayerVersionChecker
import mapper.ConfigMapper
import network.EventScheduler
import network.NetworkTrafficRepository
import registry.TriggerFactory
import registry.TriggerRegistry
import repository.CompletedTasksRepository
import repository.DependenciesChecker
import repository.DependencyVersion
import response.ConfigResponse
import schedule.ScheduleMechanismProvider
import system.SystemStatus
import telephony.TelephonyFactory
import time.DateTimeRepository
import usage.DataUsageReader
import videotest.DownloadSpeedJob
import videotest.PublicIpJob
import videotest.ReflectionJob
import videotest.UploadSpeedJob
import videotest.DailyVideoTask
import videotest.DataUsageJob
import videotest.LocationJob
import videotest.VideoTestJob
import app.model.HeadlessVideoPlayer
import app.model.VideoPlayerFactory
import app.model.VideoResourceFetcher
import app.model.VideoTestResultProcessor
import com.raltatia.sdk.common.measurements.videotest.customexoplayer.VideoListenerFactory
import network.SystemHostResolver
import videotest.VideoTestType
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Builds the task engine and starts it: the stored configuration is applied, a new one is
 * fetched when none is held, and the tasks wait for their time and triggers.
 */
class TaskEngine(val context: Context, eventWaitMillis: Long = 2000) {

    val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    val dateTimeRepository = DateTimeRepository()
    val deviceSdk = DeviceSdk()
    val crashReporter: LogCallback = object : LogCallback {
        override fun onInfo(message: String) { Log.i(TAG, message) }
        override fun onError(error: Throwable) { Log.e(TAG, error.message, error) }
        override fun onWarning(message: String) { Log.w(TAG, message) }
        override fun onException(message: String, exception: Exception) { Log.e(TAG, message, exception) }
    }
    val executor = Executors.newScheduledThreadPool(3) { Thread(it, "task-engine").apply { isDaemon = true } }

    /**
     * Configuration work runs in order on its own thread, so two refreshes never interleave.
     */
    private val configExecutor = Executors.newSingleThreadExecutor { Thread(it, "task-config").apply { isDaemon = true } }
    val dataSource = ContentProviderDataSource(context.contentResolver,
        SdkProviderUris(SdkDatabaseProvider.authority(context)), deviceSdk, crashReporter)
    val keyValueRepository = KeyValueRepository(dataSource, SdkTables.keyValue)
    val configRepository = ConfigRepository(preferences, crashReporter)
    val networkStateRepository = NetworkStateRepository(context)
    val networkTrafficRepository = NetworkTrafficRepository()
    val telephonyFactory = TelephonyFactory(context, deviceSdk)
    val dataUsageReader = DataUsageReader()
    val sharedJobDataRepository = SharedJobDataRepository()
    val jobFactory = JobFactory(jobProviders())
    val taskRepository = TaskRepositoryImpl(dataSource, TaskRowMapper(jobFactory), SdkTables.currentlyRunningTasks,
        SdkTables.scheduledTasks, keyValueRepository)
    val jobResultsRepository = JobResultsRepositoryImpl(dataSource, JobResultRowMapper(), SdkTables.jobResults,
        dateTimeRepository)
    val triggerChecker = TriggerChecker(networkStateRepository,
        context.getSystemService(Context.POWER_SERVICE) as PowerManager)
    val dataUsageLimitsChecker = DataUsageLimitsChecker(keyValueRepository, configRepository, dateTimeRepository)
    val taskDecider = TaskDecider(dateTimeRepository, triggerChecker, taskRepository,
        CompletedTasksRepository(preferences), dateTimeRepository, jobResultsRepository,
        PrivacyRepository(PreferenceManager.getDefaultSharedPreferences(context)),
        configRepository, ScheduleMechanismProvider(dateTimeRepository), networkTrafficRepository,
        DependenciesChecker(), CrossTaskDelayExecutionChecker(configRepository, taskRepository, dateTimeRepository),
        dataUsageLimitsChecker)
    val taskRunner = TaskRunner(configRepository, jobResultsRepository, taskRepository, networkTrafficRepository,
        dataUsageLimitsChecker, dataUsageReader, dateTimeRepository, crashReporter)
    val taskScheduler = TaskScheduler(taskRepository, taskDecider, taskRunner, triggerChecker, dateTimeRepository, executor)
    val eventScheduler = EventScheduler(eventWaitMillis,
        ThreadPoolExecutor(1, 3, 30, TimeUnit.SECONDS, LinkedBlockingQueue()))
    val triggerRegistry = TriggerRegistry(configRepository,
        TriggerFactory(context, deviceSdk, configRepository, networkStateRepository, eventScheduler, telephonyFactory,
            executor),
        networkStateRepository, taskScheduler)
    val configUpdateTask = ConfigUpdateTask(ConfigMapper(), configRepository, taskScheduler, triggerRegistry,
        dateTimeRepository, crashReporter, jobFactory)

    /**
     * Jobs by the names a task's configuration uses.
     */
    private fun jobProviders(): Map<String, () -> TestJob> {
        val jobIdFactory = JobIdFactory()
        val dependenciesChecker = DependenciesChecker()
        val scanController = ScanController(context)
        val appInfo = AppInfo(context)
        val exoPlayerVersionChecker = ExoPlayerVersionChecker(dependenciesChecker)
        // One headless player for every video test, so they share its handler thread.
        val videoTestResultProcessor = VideoTestResultProcessor()
        val headlessVideoPlayer = HeadlessVideoPlayer(VideoPlayerFactory(context, dateTimeRepository,
            SystemHostResolver(), executor, VideoListenerFactory(exoPlayerVersionChecker), exoPlayerVersionChecker),
            videoTestResultProcessor)
        return mapOf(
            VideoTestType.DAILY.name to {
                DailyVideoTask(appInfo, deviceSdk, appInfo.versionCode(), appInfo.versionName(), dateTimeRepository,
                    telephonyFactory, PermissionChecker(context, preferences), DependencyVersion(dependenciesChecker),
                    dependenciesChecker, SystemStatus(context), exoPlayerVersionChecker, jobIdFactory)
            },
            VideoTestType.NEW_VIDEO.name to {
                VideoTestJob(VideoResourceFetcher(), sharedJobDataRepository, videoTestResultProcessor,
                    headlessVideoPlayer, crashReporter, jobIdFactory)
            },
            VideoTestType.LOW_DATA_TRANSFER.name to { DataUsageJob(dataUsageReader, dateTimeRepository, jobIdFactory) },
            // Mandatory and valid locations fail the task when no recent fix comes; an optional one does not.
            VideoTestType.MANDATORY_LOCATION.name to {
                LocationJob(VideoTestType.MANDATORY_LOCATION.name, true, scanController, dateTimeRepository, jobIdFactory)
            },
            VideoTestType.VALID_LOCATION.name to {
                LocationJob(VideoTestType.VALID_LOCATION.name, true, scanController, dateTimeRepository, jobIdFactory)
            },
            VideoTestType.OPTIONAL_LOCATION.name to {
                LocationJob(VideoTestType.OPTIONAL_LOCATION.name, false, scanController, dateTimeRepository, jobIdFactory)
            },
            VideoTestType.LATENCY.name to {
                LatencyJob(context, jobFactory, networkStateRepository, telephonyFactory, SpeedTestConfigMapper(),
                    LatencyResultItemMapper(), sharedJobDataRepository, dateTimeRepository,
                    NetworkGenerationTableFactory(networkStateRepository, telephonyFactory), crashReporter, jobIdFactory)
            },
            VideoTestType.DOWNLOAD_SPEED.name to { DownloadSpeedJob(jobIdFactory) },
            VideoTestType.UPLOAD_SPEED.name to { UploadSpeedJob(jobIdFactory) },
            VideoTestType.PUBLIC_IP.name to { PublicIpJob(jobIdFactory) },
            VideoTestType.REFLECTION.name to { ReflectionJob(context, jobIdFactory) },
            VideoTestType.SEND_RESULTS.name to {
                SendResultsJob(jobResultsRepository, reportPayloadBuilder(appInfo, scanController),
                    HttpUploader(TrafficStatsTagger(deviceSdk), crashReporter), jobIdFactory)
            }
        )
    }

    /**
     * Snapshots and traceroutes go through SnapshotMapper (kind 0 and 1), which gives the report
     * keys; the other results list their fields.
     */
    @Suppress("UNCHECKED_CAST")
    private fun reportPayloadBuilder(appInfo: AppInfo, scanController: ScanController) = ReportPayloadBuilder(
        ResultFieldsMapper(), ResultFieldsMapper(), ResultFieldsMapper(), ResultFieldsMapper(), ResultFieldsMapper(),
        SnapshotMapper(0) as Mapper<CoreResultItem, Map<String, Any>>, ResultFieldsMapper(), ResultFieldsMapper(),
        ResultFieldsMapper(), JsonFieldsMapper(),
        DeviceContext(PermissionChecker(context, preferences), configRepository, telephonyFactory.create(),
            scanController, appInfo, CredentialsRepository(), DeviceIdRepository(preferences), DeviceSdkHolder(deviceSdk)),
        ResultFieldsMapper(), SnapshotMapper(1) as Mapper<TracerouteResult, Map<String, Any>>, ResultFieldsMapper(),
        ResultFieldsMapper()
    )

    /**
     * Runs the configured task of that name now, on the calling thread; with no such task, the
     * speed test's jobs. The listener hears of each job besides the results being stored.
     */
    fun runManualTask(name: String, listener: ProgressListener): Boolean {
        val items = configRepository.taskSchedulerConfig().taskItemConfigs
        val task = items.firstOrNull { it.name == name }?.let { jobFactory.createTask(it) } ?: Task(
            MANUAL_TASK_ID, name,
            items.firstOrNull { VideoTestType.SEND_RESULTS.name in it.jobs }?.dataEndpoint ?: "",
            Schedule(isManualExecution = true),
            listOf(VideoTestType.LATENCY, VideoTestType.DOWNLOAD_SPEED, VideoTestType.UPLOAD_SPEED,
                VideoTestType.PUBLIC_IP, VideoTestType.SEND_RESULTS).mapNotNull { jobFactory.createJob(it.name) })
        val succeeded = taskRunner.run(task, listener)
        listener.onFinished("")
        return succeeded
    }

    fun start() {
        configRepository.listener = object : ConfigTask.Listener {
            override fun onConfigReceived(response: ConfigResponse) {
                configUpdateTask.applyConfig(response.body)
            }

            override fun onConfigFailed() {}
        }
        networkStateRepository.start()
        configExecutor.execute {
            try {
                configRepository.storedConfigJson()?.let { configUpdateTask.applyConfig(it) }
            } catch (e: Exception) {
                crashReporter.onException("Stored config not applied", e)
            }
        }
        refresh()
    }

    /**
     * Fetches a configuration when none is held, then schedules the configured tasks.
     */
    fun refresh() {
        configExecutor.execute {
            try {
                configUpdateTask.refresh()
            } catch (e: Exception) {
                crashReporter.onException("Config refresh failed", e)
            }
        }
    }

    companion object {
        const val PREFERENCES = "task_engine"
        const val MANUAL_TASK_ID = 0L
        private const val TAG = "TaskEngine"

        @Volatile
        var instance: TaskEngine? = null
            private set

        /**
         * Starts the engine once per process.
         */
        @JvmStatic
        fun start(context: Context): TaskEngine = synchronized(this) {
            instance?.takeIf { it.context === context.applicationContext } ?: TaskEngine(context.applicationContext).also {
                instance = it
                it.start()
            }
        }
    }
}
