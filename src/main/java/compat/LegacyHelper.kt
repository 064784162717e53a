package compat

import android.app.Activity

/**
 * Before Android 6 the permissions are granted at install time, so there is nothing to ask.
 */
class LegacyHelper(@Suppress("unused") private val activity: Activity) : PermissionRequestHelper {
    override fun request() {
    }
}
