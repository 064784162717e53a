package compat

import android.app.AppOpsManager
import android.content.Context
import androidx.annotation.RequiresApi
import androidx.core.app.AppOpsManagerCompat

/**
 * App-op checks for PlatformUtils.checkOpPermission: androidx.core's AppOpsManagerCompat, plus the
 * API 29 calls that androidx keeps package-private.
 */
object AppOpsCompat {

    fun noteProxyOp(context: Context, op: String, proxiedPackageName: String): Int =
        AppOpsManagerCompat.noteProxyOpNoThrow(context, op, proxiedPackageName)

    @RequiresApi(29)
    object Api29 {
        fun getAppOpsManager(context: Context): AppOpsManager =
            context.getSystemService(AppOpsManager::class.java)

        fun checkOp(appOpsManager: AppOpsManager, op: String, uid: Int, packageName: String): Int =
            appOpsManager.checkOpNoThrow(op, uid, packageName)

        fun getOpPackageName(context: Context): String = context.opPackageName
    }
}
