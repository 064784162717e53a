package videotest

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import meteor.test.and.grade.internet.connection.speed.Application as MainApplication
import app.log.LogCallback
import app.model.HeadlessVideoPlayer
import app.model.TaskRequest
import app.model.TaskResult
import app.model.VideoResourceFetcher
import app.model.VideoTestResultProcessor
import app.playback.VideoPlayerState
import results.VideoTestResultRecord
import app.task.TestJob
import app.tasks.data.SharedJobDataRepository
import jobid.JobIdFactory
import com.raltatia.sdk.data.video.ExoVideoPlayer
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs one video test, either by registering a request with the app's bound service or by driving
 * a local ExoVideoPlayer on a dedicated handler thread. In both cases it blocks on a latch until a
 * result callback or a timeout arrives, then turns the last result into a record or reports
 * failure.
 */
class VideoTestJob(
    private val videoResourceFetcher: VideoResourceFetcher,
    private val sharedJobDataRepository: SharedJobDataRepository,
    private val videoTestResultProcessor: VideoTestResultProcessor,
    private val headlessVideoPlayer: HeadlessVideoPlayer,
    private val crashReporter: LogCallback,
    jobIdFactory: JobIdFactory
) : TestJob(jobIdFactory), VideoTestResultProcessor.ResultListener {

    /**
     * Has a single count. onTestComplete, onTestInterrupted and onTimeout each release it, and
     * runTest waits on it. Extra countDown calls after the first do nothing.
     */
    private val completionLatch = CountDownLatch(1)
    /**
     * Passed as the failure reason in onTimeout.
     */
    private var status: String = "unknown"
    private var latestResult: TaskResult? = null
    /**
     * Becomes true only in onTestComplete. After the wait, it decides whether runTest builds a
     * record or reports a timeout.
     */
    private val completed = AtomicBoolean(false)
    override val jobType: String = VideoTestType.NEW_VIDEO.name

    override fun onTestComplete(videoTestData: TaskResult) {
        // The flag and result are stored before countDown so the thread waiting in runTest sees
        // them once it wakes.
        completed.set(true)
        latestResult = videoTestData
        completionLatch.countDown()
    }

    override fun onTestInterrupted(videoTestData: TaskResult) {
        completed.set(false)
        latestResult = videoTestData
        completionLatch.countDown()
    }

    /**
     * Keeps the newest partial result but does not release the wait. If the test then ends by
     * timeout, this result is still present but completed stays false.
     */
    override fun onNewResultReceived(videoTestData: TaskResult) {
        latestResult = videoTestData
    }

    /**
     * This is also called from runTest after the wait has ended. In that case the latch is already
     * at zero and the countDown has no effect.
     */
    override fun onTimeout(id: Long, taskName: String) {
        completed.set(false)
        progressListener?.onFailure(jobType, status)
        super.onTimeout(id, taskName)
        completionLatch.countDown()
    }

    /**
     * The base class runs first and sets usesService and config. This class must be the
     * processor's listener before any request starts, so callbacks reach the latch.
     */
    override fun runTest(id: Long, taskName: String, dataEndpoint: String, usesService: Boolean) {
        super.runTest(id, taskName, dataEndpoint, usesService)

        videoTestResultProcessor.listener = this

        val videoConfig = config.testConfig.videoConfig
        // The generator is seeded with the job id, so the same id always picks the same resource.
        // nextInt(100) + 1 gives an index from 1 to 100.
        val random = Random(id)
        val resourceIndex = random.nextInt(100) + 1
        val videoResource = videoResourceFetcher.getVideoResource(resourceIndex, videoConfig)
        val video = videoResourceFetcher.getVideo(videoResource)
        val encryptedVideoResource = videoResourceFetcher.formatVideoResource(videoResource, video)
        val duration = videoConfig.testLength
        val request = TaskRequest(encryptedVideoResource, duration, video)

        if (isServiceAvailable) {
            MainApplication.instance.serviceProvider.getService()?.also {
                it.setCallback(videoTestResultProcessor)
                it.register(request)
            }
        } else {
            // A thread with no looper gets null from myLooper, so one is prepared here. The looper
            // is only checked for null; the player runs on its own thread.
            val loopToUse = Looper.myLooper() ?: run { Looper.prepare(); Looper.myLooper() }
            if (loopToUse == null) {
                crashReporter.onWarning("[$taskName:$id] Prepared looper is null")
                onTimeout(id, taskName)
                return
            } else {
                with(headlessVideoPlayer) {
                    // An existing handler thread on the headless player is reused. Otherwise a new
                    // one is started and stored on the player so later runs reuse it.
                    val handlerThreadToUse = handlerThread ?: HandlerThread("headless-player-thread").let { handlerThread ->
                        handlerThread.start()
                        this.handlerThread = handlerThread
                        handlerThread
                    }

                    val playerLooper = handlerThreadToUse.looper
                    // The player gets a Handler on the handler thread's looper, so its work is
                    // posted to that thread rather than the caller's.
                    val videoPlayer = ExoVideoPlayer(
                        playerFactory.context,
                        playerFactory.dateTimeRepository,
                        VideoPlayerState(),
                        Handler(playerLooper),
                        playerFactory.hostResolver,
                        playerFactory.executor,
                        playerFactory.videoListenerFactory,
                        playerFactory.exoPlayerVersionChecker
                    ).apply {
                        testListener = this@with
                        this.videoResource = request
                        // State is reset and the start time is recorded before initialise. This
                        // way the timing and events logged for this run begin from a clean state.
                        testState.reset()
                        logEvent("NEW VIDEO TEST START")
                        testStartTime = SystemClock.elapsedRealtime()
                        logEvent("START_INITIALISATION")
                        initialise(request)
                        logEvent("END_INITIALISATION")
                    }
                    videoTestRunner = videoPlayer
                    videoPlayer.testListener = this@with
                }
                // Start runs only after videoTestRunner is assigned just above.
                headlessVideoPlayer.videoTestRunner?.start()
            }
        }

        // Wait up to one and a half times the configured duration for the test to finish
        completionLatch.await((duration * 1.5).toLong(), TimeUnit.MILLISECONDS)
        // This runs whether the latch was released or the wait timed out, because the result of
        // await is not checked.
        super.finish(id, taskName)

        // The listeners are detached so late callbacks cannot change latestResult or the latch
        // after this point.
        videoTestResultProcessor.listener = null
        MainApplication.instance.serviceProvider.getService()?.setCallback(null)

        latestResult?.let { result ->
            if (completed.get()) {
                // Only identity, battery, platform and address fields come from the result. The
                // rest are filled with -1 or empty placeholders.
                VideoTestResultRecord.VideoTestResultRecordBuilder(
                    duration = this.duration,
                    startTime = this.startTime,
                    name = this.tag,
                    testClass = VideoTestType.NEW_VIDEO.name,
                    id = this.jobId,
                    userId = result.userId,
                    batteryLevel = result.batteryLevel,
                    charging = result.charging,
                    totalToStartPlaying = -1,
                    initialStreamUrlCalled = -1,
                    firstHostResolved = -1,
                    firstConnectionEstablished = -1,
                    vmapResolverUsed = result.vmapResolverUsed,
                    vmapResolutionTime = "",
                    platformName = result.platform.platformName,
                    sdkVersion = "",
                    buildVersion = "",
                    launchTime = -1,
                    launchTimeUnknown = false,
                    policyIgnored = "",
                    cpuUnknown = false,
                    ipAddress = result.ipAddress,
                    secondaryIpAddressUsed = result.secondaryIpAddressUsed,
                    checkConnectivityResult = result.checkConnectivityResult,
                    totalToStartBuffering = -1,
                    dataEndpoint = "-",
                    mobileNetworkType = -1,
                    wifiChannel = -1,
                    wifiSecurity = "",
                    volume = -1,
                    brightness = -1,
                    latitude = -1.0,
                    longitude = -1.0,
                    altitude = -1.0,
                    vmapWrapperCount = -1,
                    sentinelChance = -1,
                    sentinelMode = -1,
                    sentinelPolicy = "",
                    connectionType = -1,
                    applicationNumber = -1L
                ).also {
                    // Both values are stored under this job's start time.
                    sharedJobDataRepository.saveEndpoint(startTime, result.ipAddress)
                    sharedJobDataRepository.saveDeviceInfo(startTime, result.secondaryIpAddressUsed)
                    progressListener?.onResult(jobType, it)
                }
            } else {
                // The result arrived but the test never completed, for example after
                // onTestInterrupted. It is reported as a timeout using startTime and tag.
                onTimeout(startTime, tag)
            }
        } ?: run {
            onTimeout(startTime, tag)
        }
    }

    /**
     * On the service path the service is unbound. On the local path the runner logs the interrupt,
     * notifies its listener and stops.
     */
    override fun onCancel(id: Long, taskName: String) {
        super.onCancel(id, taskName)
        completed.set(false)
        if (isServiceAvailable) {
            MainApplication.instance.serviceProvider.getService()?.unbind()
        } else {
            headlessVideoPlayer.videoTestRunner?.apply {
                logEvent("INTENTIONAL_INTERRUPT")
                testListener?.onComplete()
                stop()
            }
        }
    }

    /**
     * This is evaluated on every read, so runTest and onCancel may see different answers if the
     * service appears or disappears in between.
     */
    private val isServiceAvailable: Boolean
        get() {
            val service = MainApplication.instance.serviceProvider.getService()
            return usesService && service != null
        }
}
