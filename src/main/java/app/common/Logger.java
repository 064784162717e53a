package app.common;

import timber.log.Timber;

/**
 * Error logging of the app: each call logs the throwable under the given tag.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, Throwable throwable) {
        Timber.tag(tag).w(throwable);
    }

    public static void logError(String tag, Throwable throwable) {
        Timber.tag(tag).e(throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        Timber.tag(tag).e(throwable);
    }

    public static void error(String tag, Throwable throwable) {
        Timber.tag(tag).e(throwable);
    }
}
