package repository

import videotest.VideoTestType

/**
 * Whether the libraries a job needs are in the app.
 */
class DependenciesChecker {
    fun isAvailable(dependency: Dependency): Boolean = try {
        Class.forName(dependency.className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    fun areDependenciesMet(jobType: VideoTestType): Boolean = when (jobType) {
        VideoTestType.NEW_VIDEO, VideoTestType.VIDEO -> isAvailable(Dependency.EXOPLAYER)
        else -> true
    }
}
