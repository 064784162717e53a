/*
 * Runs a video test on ExoPlayer and reports its progress to the runner's test listener.
 * initialise builds the media source and a muted, paused player whose listeners are picked by the
 * version checker; startPlayback must come after it, and stopPlayback ends the run and releases
 * the player. The first-frame callback logs events and schedules the monitor runnable, while
 * player state changes are turned into listener calls or test completion.
 */
package com.raltatia.sdk.data.video

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.raltatia.sdk.common.measurements.videotest.customexoplayer.VideoListenerFactory
import time.DateTimeRepository
import events.EventSink
import network.HostResolver
import playerversion.ExoPlayerVersionChecker
import app.model.PlaybackState
import app.model.SetValueTask
import app.model.TaskRequest
import app.model.VideoTestRunner
import java.util.concurrent.Executor

class ExoVideoPlayer(
    private val context: Context,
    dateTimeRepository: DateTimeRepository,
    eventRecorder: EventSink,
    private val timerHandler: Handler,
    ipHostDetector: HostResolver,
    executor: Executor,
    playerVideoEventListenerFactory: VideoListenerFactory,
    private val versionChecker: ExoPlayerVersionChecker
) : VideoTestRunner<SimpleExoPlayer>(dateTimeRepository, eventRecorder, timerHandler, ipHostDetector, executor) {

    /**
     * Both stay null until initialise and again after release; startPlayback throws
     * IllegalStateException while either is null.
     */
    private var player: SimpleExoPlayer? = null
    private var mediaSource: MediaSource? = null
    
    // No-op listener registered when the library supports Player.EventListener
    private val playerEventListener = object : Player.EventListener {
        
    }


    /**
     * On the first rendered frame this logs VIDEO_STARTED then FIRST_FRAME, calls cleanUp, records
     * monitorStartTime and posts monitorRunnable to run 1000 ms later. The factory's return type
     * is Any, so registration casts it to Player.Listener or VideoListener.
     */
    private val videoEventListener = playerVideoEventListenerFactory.createVideoListener {
        logEvent("VIDEO_STARTED")
        logEvent("FIRST_FRAME")
        cleanUp()
        monitorStartTime = SystemClock.elapsedRealtime()
        handler.postDelayed(monitorRunnable, 1000L)
    }

    /**
     * Added only when the checker reports no video listener support. READY calls onReady,
     * BUFFERING onStart, IDLE onStop and ENDED completes the test; UNKNOWN states are ignored.
     */
    private val exoEventListener = object : Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (toPlaybackState(playbackState)) {
                PlaybackState.READY -> testListener?.onReady()

                PlaybackState.BUFFERING -> testListener?.onStart()

                PlaybackState.IDLE -> testListener?.onStop()

                PlaybackState.ENDED -> completeTest()

                else -> {
                }
            }
    }
        override fun onPlayerError(error: ExoPlaybackException) {
        testListener?.onError(error)
    }
}

    /**
     * Maps the four Player.STATE_* constants one to one, so STATE_BUFFERING gives BUFFERING; any
     * other integer gives UNKNOWN.
     */
    private fun toPlaybackState(playbackState: Int): PlaybackState =
        when (playbackState) {
            Player.STATE_IDLE -> PlaybackState.IDLE
            Player.STATE_BUFFERING -> PlaybackState.BUFFERING
            Player.STATE_READY -> PlaybackState.READY
            Player.STATE_ENDED -> PlaybackState.ENDED
            else -> PlaybackState.UNKNOWN
        }

    override fun startPlayback() {
        val videoSource = mediaSource
            ?: throw IllegalStateException("Video player media source must be initialised before playing")
        val exoPlayer = player
            ?: throw IllegalStateException("Video player must be initialised before playing")
        // Both flags true make the player start from the beginning of the source and drop any
        // earlier playback state.
        exoPlayer.prepare(videoSource, true, true)

        val url = taskRequest?.url
        // A missing URL is only reported to the listener; the steps after this branch still run.
        if (url == null) {
            val error = IllegalStateException("Video resource is null")
            testListener?.onError(error)
            
        } else {

            // Runs on the executor with the URL's host; a string that Uri cannot parse a host
            // from, such as one without a scheme, is passed whole.
            executor.execute(
                SetValueTask(this, Uri.parse(url).host ?: url)
            )
        }
        // The ready time is taken before playWhenReady is set, so it marks when playback was
        // requested.
        playerReadyTime = SystemClock.elapsedRealtime()
        logEvent("PLAYER_READY")
        exoPlayer.playWhenReady = true
        testListener?.onRetry()
    }

    /**
     * An intentional stop logs INTENTIONAL_INTERRUPT, reports completion and cleans up; any other
     * stop goes through completeTest. Both paths end by releasing the player.
     */
    override fun stopPlayback(intentional: Boolean) {
        player?.stop()
        if (intentional) {
            logEvent("INTENTIONAL_INTERRUPT")
            testListener?.onComplete()
            cleanUp()
        }else{
            completeTest()
        }
        release()
    }

    fun createPlayer(context: Context, looper: Looper?): SimpleExoPlayer {
        // Buffers in 65536-byte segments with a 50000 ms minimum and maximum, so about 50 s is
        // kept. Playback starts after 2500 ms is buffered, or after 5000 ms following a rebuffer.
        val allocator = DefaultAllocator(true, 65536)
        val loadControl = DefaultLoadControl.Builder()
            .setAllocator(allocator)
            .setBufferDurationsMs(50000, 50000, 2500, 5000)
            .build()
        return SimpleExoPlayer.Builder(context).apply {
            setLoadControl(loadControl)
            // Passing the timer handler's looper makes player callbacks arrive on that handler's
            // thread.
            if (looper != null) setLooper(looper)

        }.build().apply {
            // The job's thread sets the player up before start() hands it to the looper's thread.
            setThrowsWhenUsingWrongThread(false)
        }
    }

    fun createMediaSource(context: Context, uri: Uri): MediaSource {
        val userAgent = Util.getUserAgent(context, "raltatia-sdk")
        val extractorsFactory = DefaultExtractorsFactory()
        val bandwidthMeter = DefaultBandwidthMeter()

        val dataSourceFactory =
            DefaultDataSourceFactory(context, userAgent, bandwidthMeter)

        // Both branches build a progressive source. The first uses the Uri overload, and the
        // second wraps the Uri in a MediaItem.
        return if (versionChecker.supportsEventListener()) {
            ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory())
                .setExtractorsFactory(extractorsFactory)
                .createMediaSource(uri)

        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        }
    }

    /**
     * Volume 0 and playWhenReady false leave the player silent and paused until startPlayback.
     */
    fun initialise(videoResource: TaskRequest) {
        with(videoResource) {
            videoId = id
            mediaSource = createMediaSource(context, Uri.parse(url))
        }
        player = createPlayer(context, timerHandler.looper).apply {
            // With neither flag set, the same listener object is added as Player.Listener and
            // exoEventListener is added as well.
            if (versionChecker.supportsEventListener()) {
                addListener(playerEventListener)
            } else {
                addListener(videoEventListener as Player.Listener)
            }
            if (versionChecker.supportsVideoListener()) {
                addVideoListener(videoEventListener as VideoListener)
            } else {
                addListener(exoEventListener)
            }
            volume = 0F 
            playWhenReady = false
        }
    }

    /**
     * Each call is null-safe, so this does nothing before initialise. Clearing both fields means
     * initialise must run again before the next startPlayback.
     */
    fun release() {
        player?.release()
        if (versionChecker.supportsEventListener()) {
            player?.removeListener(playerEventListener)
        } else {
            player?.removeListener(videoEventListener as Player.Listener)
        }
        if (versionChecker.supportsVideoListener()) {
            player?.removeVideoListener(videoEventListener as VideoListener)
        } else {
            player?.removeListener(exoEventListener)
        }
        player = null
        mediaSource = null
    }
}
