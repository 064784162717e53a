package repository

import com.google.android.exoplayer2.ExoPlayerLibraryInfo

/**
 * Version of an optional library, null when it is absent.
 */
class DependencyVersion(private val dependenciesChecker: DependenciesChecker) {
    fun version(dependency: Dependency): String? =
        if (dependenciesChecker.isAvailable(dependency)) ExoPlayerLibraryInfo.VERSION else null
}
