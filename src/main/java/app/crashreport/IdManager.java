package app.crashreport;

/** Gives the installation ids a crash report carries (held by CrashController). */
public interface IdManager {
}
