package androidx.appcompat.widget;

import java.io.File;

/** A marker file of the crash reporting: c_4 is its name, p() the file. */
public class j_2 {

    public final String c_4;
    private final File dir;

    public j_2(String name, File dir) {
        this.c_4 = name;
        this.dir = dir;
    }

    public File p() {
        return new File(dir, c_4);
    }
}
