package app.crashreport;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/** Runs the submitted work one after another on the executor. */
public class TaskQueue {

    private final ExecutorService executor;
    private final ThreadLocal<Boolean> onQueue = new ThreadLocal<>();
    private Task<Object> tail = Tasks.forResult(null);

    public TaskQueue(ExecutorService executor) {
        this.executor = executor;
    }

    public synchronized Task<Object> submit(Callable<?> callable) {
        tail = tail.continueWith(executor, previous -> {
            onQueue.set(true);
            try {
                return callable.call();
            } finally {
                onQueue.remove();
            }
        });
        return tail;
    }

    public void verifyQueueThread() {
        if (!Boolean.TRUE.equals(onQueue.get())) {
            throw new IllegalStateException("Not running on the crash report queue");
        }
    }
}
