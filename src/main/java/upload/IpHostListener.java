/*
 * Receives IP and host detection callbacks for an upload task. An error becomes an IP_HOST_ERROR
 * event, and a detection stores the group name and host in the task's stats before recording
 * IP_HOST_DETECTED.
 */
package upload;

import network.IpHostCallback;

public class IpHostListener implements IpHostCallback {
  public final UploadTask task;

  public IpHostListener(UploadTask context) {
    this.task = context;
  }

  @Override public void onIpHostError() {
    UploadTask.reportEvent(task, "IP_HOST_ERROR", null);
  }

  @Override public void onIpHostDetected(String groupName, String host, String ip) {
    task.stats.groupName = groupName;
    task.stats.host = host;
    task.eventSink.record("IP_HOST_DETECTED", null, task.elapsedTime());
  }
}
