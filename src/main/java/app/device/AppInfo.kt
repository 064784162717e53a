package app.device

import android.content.Context
import android.os.Build

/**
 * Facts about the installed app.
 */
class AppInfo(val context: Context) {
    private val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

    val kotlinVersion: String = KotlinVersion.CURRENT.toString()

    val minSdkVersion: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.applicationInfo.minSdkVersion else -1

    /**
     * Google Play services' version code; -1 until it is looked up.
     */
    var gmsVersionCode: Long = -1

    fun getFirstInstallTime(): Long = packageInfo.firstInstallTime

    fun installTime(): Long = packageInfo.lastUpdateTime

    fun packageName(): String = context.packageName

    fun targetSdkVersion(): Int = context.applicationInfo.targetSdkVersion

    @Suppress("DEPRECATION")
    fun versionCode(): Int = packageInfo.versionCode

    fun versionName(): String = packageInfo.versionName ?: ""
}
