/*
 * Debounces three kinds of network events: each new event cancels the pending run for its kind and
 * schedules another that waits waitMillis before telling that kind's listener the state has
 * stabilised. Each kind owns a listener and a future slot, and the slots are read and written
 * under the instance lock.
 */
package network

import app.network.NetworkEvent
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor

class EventScheduler(val waitMillis: Long, val executor: ThreadPoolExecutor) {
  /**
   * Listeners are read when the wait ends, so a listener assigned after scheduling still gets the
   * call.
   */
  public var firstTask: NetworkEventListener? = null

  public var secondTask: NetworkEventListener? = null

  public var thirdTask: NetworkEventListener? = null

  var firstFuture: Future<*>? = null

  var secondFuture: Future<*>? = null

  var thirdFuture: Future<*>? = null

  @Synchronized
  public fun onEvent(event: NetworkEvent) {
    // Event kinds other than these three are ignored.
    when (event) {
      NetworkEvent.CELLULAR_CONNECTED_STATE_UPDATED -> firstFuture = scheduleEvent(event, firstFuture)
      NetworkEvent.WIFI_CONNECTED_STATE_UPDATED -> secondFuture = scheduleEvent(event, secondFuture)
      NetworkEvent.WIFI_ON_OFF_STATE_UPDATED -> thirdFuture = scheduleEvent(event, thirdFuture)
      else -> {
      // no-op
    }
    }
  }

  /**
   * Expects the caller to hold the lock, as onEvent does. With waitMillis 2000 and events at 0 and
   * 1000 ms, the first run is interrupted during its sleep and the listener fires once, near 3000
   * ms.
   */
  fun scheduleEvent(event: NetworkEvent, future: Future<*>?): Future<*> {
    if (future != null) {
      future.cancel(true)
    }
    val newFuture = executor.submit {
      Thread.sleep(waitMillis)
      when (event) {
        NetworkEvent.CELLULAR_CONNECTED_STATE_UPDATED -> firstTask?.onStabilised()
        NetworkEvent.WIFI_CONNECTED_STATE_UPDATED -> secondTask?.onStabilised()
        NetworkEvent.WIFI_ON_OFF_STATE_UPDATED -> thirdTask?.onStabilised()
        else -> {
        // no-op
      }
      }

      // Clears the slot after running; this write is synchronized with onEvent and skipped when a
      // newer event has cancelled this run, so a newer future set meanwhile is kept.
      synchronized(this) {
      if (!Thread.currentThread().isInterrupted) when (event) {
        NetworkEvent.CELLULAR_CONNECTED_STATE_UPDATED -> firstFuture = null
        NetworkEvent.WIFI_CONNECTED_STATE_UPDATED -> secondFuture = null
        NetworkEvent.WIFI_ON_OFF_STATE_UPDATED -> thirdFuture = null
        else -> {
        // no-op
      }
      }
      }
    }
    return newFuture
  }
}
