/*
 * Answers, as a Boolean, whether a crash marker was left on disk or a stored session id passes
 * validation.
 */
package app.crashreport;

import java.util.concurrent.Callable;

public class CrashCheckTask implements Callable {

    public final CrashController controller;

    public CrashCheckTask(CrashController controller) {
        this.controller = controller;
    }

    @Override
    public Object call() {

        ReportManager manager = controller.reportManager;
        boolean exists = manager.reportFile.getMarkerFile().exists();
        if (exists) {
            // Deleting the marker means only the first check after it was created sees it.
            manager.reportFile.getMarkerFile().delete();
        } else {
            String sessionId = manager.findSessionId();
            exists = sessionId != null && manager.sessionValidator.isValid(sessionId);
        }

        return exists;
    }
}
