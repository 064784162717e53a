package permission

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build

/**
 * The permissions the jobs report; null where the platform has no such permission.
 */
class PermissionChecker(private val context: Context, private val preferences: SharedPreferences) {
    private fun granted(permission: String) =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun fineLocationPermission(): Boolean? = granted(Manifest.permission.ACCESS_FINE_LOCATION)

    fun coarseLocationPermission(): Boolean? = granted(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun backgroundLocationPermission(): Boolean? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else null

    fun phoneStatePermission(): Boolean? = granted(Manifest.permission.READ_PHONE_STATE)

    /**
     * Whether speed tests may use mobile data, from the "speed_measure_with_cellular_data" setting.
     */
    fun isSpeedMeasureWithCellularData(): Boolean? = preferences.getBoolean("speed_measure_with_cellular_data", true)
}
