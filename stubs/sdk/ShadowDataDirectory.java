package sdk;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Stand-in for the device's data partition ({@code Environment.getDataDirectory()}, "/data" on a device, absent
 * on these machines): a directory that exists, whose free space a test sets with {@code ShadowStatFs.registerStats}.
 * Tests name it in {@code @Config(shadows = ShadowDataDirectory.class)}.
 */
@Implements(Environment.class)
public class ShadowDataDirectory extends ShadowEnvironment {

    @Implementation
    protected static File getDataDirectory() {
        return new File(System.getProperty("java.io.tmpdir"));
    }
}
