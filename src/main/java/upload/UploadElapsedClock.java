/*
 * Like ElapsedClock, this hands an ElapsedSource the upload task's elapsed time, measured from the
 * task's startTime.
 */
package upload;

import events.EventSink;
import monitor.ElapsedSource;

public class UploadElapsedClock extends ElapsedSource {
  public final UploadTask task;

  public UploadElapsedClock(UploadTask context, EventSink sink) {
    super(sink);
    this.task = context;
  }

  @Override public long getElapsed() {
    return task.elapsedTime();
  }
}
