package permissions

import android.os.Build

/**
 * The device's Android level, which decides whether permissions are asked for at runtime.
 */
class DeviceSdk @JvmOverloads constructor(val sdkInt: Int = Build.VERSION.SDK_INT) {

    /** Runtime permissions exist from Android 6 (M) on. */
    fun requiresRuntimePermissions(): Boolean = sdkInt >= Build.VERSION_CODES.M

    /** The welcome screen asks for permissions only where they are granted at runtime. */
    fun needsPermission(): Boolean = requiresRuntimePermissions()
}
