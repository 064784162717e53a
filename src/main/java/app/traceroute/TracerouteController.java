/*
 * Contract for a traceroute engine: init takes a flag and returns a boolean, start traces one host
 * within TTL, try and time limits while reporting to a listener, and stop ends the trace.
 */
package app.traceroute;

import com.raltatia.sdk.data.traceroute.TracerouteListener;

public interface TracerouteController {
  boolean init(boolean allowCbrs);
  void start(TracerouteListener listener, String host, String interface_name,
             boolean using_ip_v6,
             int ttl_limit,
             int tries_per_ttl,
             long timeout_ms,
             long max_duration_ms);
  void stop();
}
