package app.model

import android.content.Context
import com.raltatia.sdk.common.measurements.videotest.customexoplayer.VideoListenerFactory
import network.HostResolver
import playerversion.ExoPlayerVersionChecker
import time.DateTimeRepository
import java.util.concurrent.Executor

/**
 * What a headless video player is built from.
 */
class VideoPlayerFactory(
    val context: Context,
    val dateTimeRepository: DateTimeRepository,
    val hostResolver: HostResolver,
    val executor: Executor,
    val videoListenerFactory: VideoListenerFactory,
    val exoPlayerVersionChecker: ExoPlayerVersionChecker
)
