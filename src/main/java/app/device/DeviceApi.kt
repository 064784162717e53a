package app.device

import android.os.Build

/**
 * The Android level of the device.
 */
class DeviceApi private constructor(val sdkInt: Int) {
    companion object {
        private val instance = DeviceApi(Build.VERSION.SDK_INT)

        @JvmStatic
        fun getInstance(): DeviceApi = instance
    }
}
