/*
 * Tags a thread's network traffic with a fixed stats tag and later restores the tag it had before,
 * keyed by thread id, on Oreo or later only.
 */
package network

import android.annotation.SuppressLint
import android.net.TrafficStats
import app.device.DeviceSdk
import java.util.HashMap

/**
 * Holds logic around tagging threads in order to allow data usage to be measured for the current thread.
 */
internal class TrafficStatsTagger(val deviceSdk: DeviceSdk) {
  /**
   * Maps each thread id to the tag in place before tagging; it is accessed only while holding its
   * own lock.
   */
  var threadStatsTags: HashMap<Long, Int> = HashMap()

  @SuppressLint("NewApi")
  public fun tagThread(thread: Thread) {
    if (deviceSdk.isAtLeastOreo()) {
      synchronized(threadStatsTags) {
        val previousTag = TrafficStats.getAndSetThreadStatsTag(112233)
        threadStatsTags.put(thread.id, previousTag)
      }
    }
  }

  public fun untagThread(thread: Thread) {
    // Does nothing for a thread with no saved tag, so a second untag is harmless.
    if (deviceSdk.isAtLeastOreo()) {
      synchronized(threadStatsTags) {
        val id = thread.id
        val previousTag = threadStatsTags[id]
        if (previousTag != null) {
          TrafficStats.setThreadStatsTag(previousTag)
          threadStatsTags.remove(id)
        }
      }
    }
  }
}
