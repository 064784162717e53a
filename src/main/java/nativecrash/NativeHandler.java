package nativecrash;

/** Handles native crashes (held by CrashController). */
public interface NativeHandler {
}
