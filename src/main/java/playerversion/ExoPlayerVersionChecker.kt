package playerversion

import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import repository.DependenciesChecker
import repository.Dependency

/**
 * What the bundled ExoPlayer (2.14) offers. Its Player.Listener replaces the older event and
 * video listeners, and the DASH and HLS modules are versioned with the core.
 */
class ExoPlayerVersionChecker(private val dependenciesChecker: DependenciesChecker) {
    fun supportsEventListener(): Boolean = false

    fun supportsVideoListener(): Boolean = false

    fun supportsDefaultHttpDataSourceFactory(): Boolean = true

    fun dashVersion(): String? =
        if (dependenciesChecker.isAvailable(Dependency.EXOPLAYER_DASH)) ExoPlayerLibraryInfo.VERSION else null

    fun hlsVersion(): String? =
        if (dependenciesChecker.isAvailable(Dependency.EXOPLAYER_HLS)) ExoPlayerLibraryInfo.VERSION else null
}
