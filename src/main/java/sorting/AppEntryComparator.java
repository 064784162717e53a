package sorting;

import java.util.Comparator;

import app.performance.AppEntry;

/**
 * Orders app entries by name.
 */
public final class AppEntryComparator implements Comparator<AppEntry> {
    public static final AppEntryComparator INSTANCE = new AppEntryComparator();

    @Override
    public int compare(AppEntry a, AppEntry b) {
        return String.valueOf(a.appName).compareToIgnoreCase(String.valueOf(b.appName));
    }
}
