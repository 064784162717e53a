package app.crashreport;

import java.io.File;

/** A marker file of the crash reporting: markerName is its name, getMarkerFile() the file. */
public class CrashMarkerFile {

    public final String markerName;
    private final File dir;

    public CrashMarkerFile(String name, File dir) {
        this.markerName = name;
        this.dir = dir;
    }

    public File getMarkerFile() {
        return new File(dir, markerName);
    }
}
