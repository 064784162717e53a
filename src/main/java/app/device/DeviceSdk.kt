package app.device

import android.os.Build

/**
 * The platform level the engine runs on.
 */
class DeviceSdk(val apiLevel: Int = Build.VERSION.SDK_INT) {
    fun isAtLeastM() = apiLevel >= Build.VERSION_CODES.M
    fun isAtLeastNougat() = apiLevel >= Build.VERSION_CODES.N
    fun isAtLeastOreo() = apiLevel >= Build.VERSION_CODES.O
    fun isAtLeastQ() = apiLevel >= Build.VERSION_CODES.Q
    fun isAtLeastS() = apiLevel >= Build.VERSION_CODES.S
    fun osVersion(): String = Build.VERSION.RELEASE ?: ""
}
