/*
 * Supplies an ElapsedSource with the upload task's elapsed time, so monitor samples share the
 * task's clock.
 */
package upload;

import events.EventSink;
import monitor.ElapsedSource;

public class ElapsedClock extends ElapsedSource {
  public final UploadTask task;

  public ElapsedClock(UploadTask context, EventSink sink) {
    super(sink);
    this.task = context;
  }

  @Override public long getElapsed() {
    return task.elapsedTime();
  }
}
