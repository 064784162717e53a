package app.measurement.bridge;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads string resources by name, as the measurement library looks up google_app_id.
 */
public final class ResourceLookup {

    /** The string named so in the package, or null when there is none. */
    public static String getString(String name, Resources resources, String packageName) {
        int id = resources.getIdentifier(name, "string", packageName);
        if (id == 0) {
            return null;
        }
        try {
            return resources.getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static String resolvePackageName(Context context) {
        return context.getPackageName();
    }
}
