package permissions

import androidx.fragment.app.Fragment

/**
 * Tells which of the app's permissions are granted (implemented by PermissionChecker).
 */
interface PermissionChecker2 {
    fun hasBackgroundLocation(): Boolean
    fun hasPhoneStateAccess(fragment: Fragment): Boolean
    fun hasLocationAccess(): Boolean
    fun hasPhoneState(): Boolean
    fun hasPermissionsFor(fragment: Fragment, vararg perms: String): Boolean
    fun hasPermissions(vararg perms: String): Boolean
    fun hasFineLocationAccess(fragment: Fragment): Boolean
}
