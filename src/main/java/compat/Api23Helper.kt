package compat

import android.Manifest
import android.app.Activity
import androidx.core.app.ActivityCompat

/**
 * Android 6 to 11: fine location and the phone status are asked for at runtime.
 */
class Api23Helper(private val activity: Activity) : PermissionRequestHelper {
    override fun request() {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE),
            PermissionRequestHelper.REQUEST_CODE
        )
    }
}
