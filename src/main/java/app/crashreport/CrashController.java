/*
 * Wires the crash-report components together and drives their start-up on a TaskQueue built over
 * the given executor. runInitialization runs on that queue: it writes a marker file, registers a
 * ControllerHandler, and then either enables handling and submits reports or returns a failed
 * Task. In every case it queues the marker's deletion afterwards. CrashCheckTask reads the same
 * marker, so while the marker exists an initialization has not yet finished.
 */
package app.crashreport;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import crashlytics.DeferredLogger;
import configstore.SettingsStore;
import handlers.HandlerRegistry;
import logs.ReportStore;
import nativecrash.NativeHandler;
import settings.SettingsController;
import settings.SettingsProvider;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CrashController {

    public final Context context;

    public final long startTime;
    public final DataProvider dataProvider;
    /**
     * Not set by the constructor; it must be assigned before runInitialization or CrashCheckTask
     * use it.
     */
    public ReportManager reportManager;
    public final IdManager idManager;
    public final DeferredLogger analytics;
    public final NativeHandler nativeHandler;

    public final HandlerRegistry settingsProvider;
    public final TaskQueue taskQueue;

    /**
     * Marker created at the start of runInitialization and removed by deleteReportFile; the
     * constructor leaves it null, so it must be assigned first.
     */
    public CrashMarkerFile reportFile;
    public CrashMarkerFile pendingFile;
    public final ExecutorService executor;

    public CrashController(com.google.firebase.FirebaseApp firebaseApp,
                           IdManager idManager,
                           DeferredLogger analytics,
                           DataProvider dataProvider,
                           HandlerRegistry settingsProvider,
                           NativeHandler nativeHandler,
                           ExecutorService executor) {

        this.dataProvider = dataProvider;
        // getApplicationContext checks first that the app object is not deleted.
        context = firebaseApp.getApplicationContext();
        this.idManager = idManager;
        this.analytics = analytics;
        this.settingsProvider = settingsProvider;
        this.nativeHandler = nativeHandler;
        this.executor = executor;

        // runInitialization checks through verifyQueueThread that it is running on this queue.
        taskQueue = new TaskQueue(executor);
        startTime = System.currentTimeMillis();
    }

    //region Report File Management

    public void deleteReportFile() {
        // Deletion runs later on the queue, so the caller returns before the file is gone; any
        // failure yields false instead of propagating, and the result is not read here.
        taskQueue.submit(new Callable() {
            @Override
            public Object call() {
                try {
                    return reportFile.getMarkerFile().delete();
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    //endregion

    public static Task runInitialization(CrashController controller, SettingsProvider reportData) {
        controller.taskQueue.verifyQueueThread();
        try {
            // The marker exists while initialization runs; an IOException here is swallowed and
            // initialization continues.
            controller.reportFile.getMarkerFile().createNewFile();
        } catch (IOException e) {
        }

        Task result;
        try {
            controller.settingsProvider.register(new ControllerHandler(controller));
            // A reportData that is not a SettingsController throws here and, like every exception
            // in this block, becomes a failed Task.
            SettingsController settingsController = ((SettingsController) reportData);
            if (!settingsController.getSettings().getFeatures().collectReports) {
                result = Tasks.forException(new RuntimeException("Collection of crash reports disabled in Crashlytics settings."));
            } else {
                controller.reportManager.enableHandling(settingsController);
                result =  controller.reportManager.submitReports(settingsController.settingsTask.get().task);
            }

        } catch (Exception ex) {
            result = Tasks.forException(ex);
        } finally {
            // Runs on success, on the disabled-collection path and on failure alike.
            controller.deleteReportFile();
        }
        return result;
    }

    public static final class ReportListener implements ReportStore.Listener {

        public final SettingsStore listener;

        public ReportListener(SettingsStore listener) {
            this.listener = listener;
        }
    }
}
