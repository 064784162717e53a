package reportmodel;

/** Crash-reporting settings. */
public interface SettingsRecord {

    Features getFeatures();

    final class Features {
        public final boolean collectReports;

        public Features(boolean collectReports) {
            this.collectReports = collectReports;
        }
    }
}
