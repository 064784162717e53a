package settings;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.atomic.AtomicReference;

import reportmodel.SettingsRecord;

/** The settings in force and the task that yields them. */
public abstract class SettingsController implements SettingsProvider {

    public final AtomicReference<PendingSettings> settingsTask = new AtomicReference<>();

    public abstract SettingsRecord getSettings();

    public static final class PendingSettings {
        public final Task<SettingsRecord> task;

        public PendingSettings(Task<SettingsRecord> task) {
            this.task = task;
        }
    }
}
