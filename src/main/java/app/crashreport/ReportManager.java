package app.crashreport;

import com.google.android.gms.tasks.Task;

import reportmodel.SettingsRecord;
import settings.SettingsController;

/** Keeps the crash reports of earlier sessions and sends them. */
public abstract class ReportManager {

    public CrashMarkerFile reportFile;
    public SessionValidator sessionValidator;

    public abstract String findSessionId();

    public abstract void enableHandling(SettingsController settings);

    public abstract Task submitReports(Task<SettingsRecord> settings);

    /** Tells whether a session left a crash to report. */
    public interface SessionValidator {
        boolean isValid(String sessionId);
    }
}
