package app.crashreport;

/** Source of the app and device data a crash report carries (held by CrashController). */
public interface DataProvider {
}
