package network

import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor

internal class EventScheduler(val waitMillis: Long, val executor: ThreadPoolExecutor) {
  public var firstTask: NetworkEventListener? = null

  public var secondTask: NetworkEventListener? = null

  public var thirdTask: NetworkEventListener? = null

  var firstFuture: Future<*>? = null

  var secondFuture: Future<*>? = null

  var thirdFuture: Future<*>? = null

  /**
   * Each of the three event kinds has its own slot, so a repeat event restarts only that kind's
   * delay; other kinds are ignored.
   */
  public fun onEvent(event: ErrorLogger) {
    // Status messages are built but never logged.
    "Event received - $event"
    when (event) {
      ErrorLogger.FIRST -> firstFuture = scheduleEvent(event, firstFuture)
      ErrorLogger.SECOND -> secondFuture = scheduleEvent(event, secondFuture)
      ErrorLogger.THIRD -> thirdFuture = scheduleEvent(event, thirdFuture)
      else -> {
      // no-op
    }
    }
  }

  /**
   * Cancelling with interrupt stops a pending sleep, so bursts of one event collapse into a single
   * run after waitMillis of quiet.
   */
  fun scheduleEvent(event: ErrorLogger, future: Future<*>?): Future<*> {
    if (future != null) {
      event.toString()
      future.cancel(true)
    }
    val newFuture = executor.submit {
  "Start wait time for $event"
      Thread.sleep(waitMillis)
      "Execute $event event"
      when (event) {
        ErrorLogger.FIRST -> firstTask?.execute()
        ErrorLogger.SECOND -> secondTask?.execute()
        ErrorLogger.THIRD -> thirdTask?.execute()
        else -> {
        // no-op
      }
      }

  "Clear $event event"
      // Clears the slot after running; this write is unsynchronized with onEvent and may erase a
      // newer future set meanwhile.
      when (event) {
        ErrorLogger.FIRST -> firstFuture = null
        ErrorLogger.SECOND -> secondFuture = null
        ErrorLogger.THIRD -> thirdFuture = null
        else -> {
        // no-op
      }
      }
    }
    return newFuture
  }
}
