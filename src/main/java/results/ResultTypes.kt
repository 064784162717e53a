package results

import app.task.JobResult

/**
 * Results of jobs this app does not run itself; the report knows how to list them.
 */
abstract class SpeedResult : JobResult()

abstract class UdpResult : JobResult()

abstract class UdpPlusResultUpload : JobResult()

abstract class ReflectionResultUpload : JobResult()

abstract class SchedulerInfoResultUpload : JobResult()

/**
 * Several results of one job run, reported item by item.
 */
abstract class GroupedResult : JobResult() {
    abstract val results: List<JobResult>
}
