package compat

/**
 * Asks for the permissions the app needs, in the way of the device's Android level.
 */
interface PermissionRequestHelper {
    fun request()

    companion object {
        /** The request code of the first-run permission request (the location request). */
        const val REQUEST_CODE = 1
    }
}
