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
    val a: Context,
    val b: DateTimeRepository,
    val e: HostResolver,
    val f: Executor,
    val g: VideoListenerFactory,
    val h: ExoPlayerVersionChecker
)
