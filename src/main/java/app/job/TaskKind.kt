/*
 * Lists two task kinds, job results and video, with no extra members.
 */
package app.job

internal enum class TaskKind {
    JOB_RESULT,
    VIDEO;

    companion object {
    }
}
