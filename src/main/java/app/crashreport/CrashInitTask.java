/*
 * Runnable that calls CrashController.runInitialization with the stored controller and settings
 * and discards the returned Task, so its outcome is not observed here.
 */
package app.crashreport;

import settings.SettingsProvider;

public class CrashInitTask implements Runnable {

    public final CrashController controller;
    public final SettingsProvider reportData;

    public CrashInitTask(CrashController controller, SettingsProvider reportData) {
        this.controller = controller;
        this.reportData = reportData;
    }

    @Override
    public void run() {
        CrashController.runInitialization(controller, reportData);
    }
}
