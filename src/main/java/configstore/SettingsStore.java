package configstore;

/** Stores the fetched crash-reporting settings. */
public interface SettingsStore {
}
