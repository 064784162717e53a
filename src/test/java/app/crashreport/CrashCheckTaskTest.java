package app.crashreport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.io.File;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import reportmodel.SettingsRecord;
import settings.SettingsController;

@RunWith(RobolectricTestRunner.class)
public class CrashCheckTaskTest {

    private CrashController controller(String sessionId) {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp app = FirebaseApp.initializeApp(context,
                new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build(), "crash-" + sessionId);
        CrashController controller = new CrashController(app, null, null, null, null, null,
                Executors.newSingleThreadExecutor());
        controller.reportManager = new ReportManager() {
            @Override public String findSessionId() { return sessionId; }
            @Override public void enableHandling(SettingsController settings) { }
            @Override public Task submitReports(Task<SettingsRecord> settings) { return settings; }
        };
        controller.reportManager.reportFile = new CrashMarkerFile("crash_marker", context.getFilesDir());
        controller.reportManager.sessionValidator = id -> id.equals("s1");
        return controller;
    }

    @Test
    public void markerCountsOnceThenTheSessionDecides() throws Exception {
        CrashController controller = controller("s1");
        File marker = controller.reportManager.reportFile.getMarkerFile();
        assertTrue(marker.createNewFile());
        assertTrue((Boolean) new CrashCheckTask(controller).call());
        assertFalse(marker.exists());
        assertTrue((Boolean) new CrashCheckTask(controller).call());
    }

    @Test
    public void noMarkerAndNoValidSessionIsNoReport() {
        assertFalse((Boolean) new CrashCheckTask(controller("other")).call());
        assertFalse((Boolean) new CrashCheckTask(controller(null)).call());
    }
}
