/*
 * Answers Android permission questions through EasyPermissions, checking either the injected
 * context or a fragment's context. Results are gated by the device SDK: background location is
 * checked only from Q on, and phone-state and fine-location checks pass outright when deviceSdk
 * says runtime permissions are not required.
 */
package permissions

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.fragment.app.Fragment
import pub.devrel.easypermissions.EasyPermissions

class PermissionChecker(
    private val context: Context,
    private val deviceSdk: DeviceSdk
) : PermissionChecker2 {

    @SuppressLint("InlinedApi")
    override fun hasBackgroundLocation(): Boolean {
        // Below Q there is no separate background location permission, so it counts as granted.
        return if (deviceSdk.sdkInt >= Build.VERSION_CODES.Q) {
            hasPermissions(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        } else {
            true
        }
    }

    override fun hasPhoneStateAccess(fragment: Fragment): Boolean {
        if (deviceSdk.requiresRuntimePermissions()) {
            // Both checks always run, so requireContext is called even when the injected context
            // already has the permission. It throws if the fragment is not attached.
            val hasPermission = hasPermissions(Manifest.permission.READ_PHONE_STATE)
            val fragmentHasPermission = fragmentHasPermissions(
                fragment,
                Manifest.permission.READ_PHONE_STATE
            )
            // Access is denied only when neither the injected context nor the fragment's context
            // holds the permission.
            if (!hasPermission && !fragmentHasPermission) {
                return false
            }
        }
        return true
    }

    override fun hasLocationAccess(): Boolean {
        // Either fine or coarse location is enough. The non-short-circuit or evaluates both
        // checks.
        return hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION) or hasPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    override fun hasPhoneState(): Boolean {
        // Unlike hasPhoneStateAccess, only the injected context is checked here.
        return if (deviceSdk.requiresRuntimePermissions()) {
            hasPermissions(Manifest.permission.READ_PHONE_STATE)
        } else {
            true
        }
    }

    override fun hasPermissionsFor(fragment: Fragment, vararg perms: String): Boolean {
        return fragmentHasPermissions(fragment, *perms)
    }

    override fun hasPermissions(vararg perms: String): Boolean {
        return EasyPermissions.hasPermissions(context, *perms)
    }

    override fun hasFineLocationAccess(fragment: Fragment): Boolean {
        if (deviceSdk.requiresRuntimePermissions()) {
            val hasPermission = hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val fragmentHasPermission = fragmentHasPermissions(
                fragment,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            if (!hasPermission && !fragmentHasPermission) {
                return false
            }
        }
        return true
    }

    fun fragmentHasPermissions(fragment: Fragment, vararg perms: String): Boolean {
        return EasyPermissions.hasPermissions(fragment.requireContext(), *perms)
    }
}
