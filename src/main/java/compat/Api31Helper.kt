package compat

import android.Manifest
import android.app.Activity
import androidx.core.app.ActivityCompat

/**
 * Android 12 and later: fine location must be asked for together with coarse location.
 */
class Api31Helper(private val activity: Activity) : PermissionRequestHelper {
    override fun request() {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
            ),
            PermissionRequestHelper.REQUEST_CODE
        )
    }
}
