/*
 * Collects small platform helpers that work only on their arguments, plus an instant-app check
 * that caches its answer. The cached answer is kept in the two fields at the end, together with
 * the application context it was computed for. Permission results are combined from the runtime
 * permission and its app op into one int code. beginTrace and endTrace must be called in pairs on
 * the same thread.
 */
package app.platform

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.Looper
import android.os.Process
import android.os.Trace
import android.text.TextUtils
import app.measurement.bridge.ResourceLookup
import bytes.SegmentedBytes
import com.google.android.gms.common.internal.Preconditions
import compat.AppOpsCompat
import com.google.android.exoplayer2.util.Util as MediaUtil
import org.koin.core.qualifier.Qualifier
import org.koin.ext.getFullName
import com.google.android.gms.common.util.PlatformVersion as VersionCheck
import java.util.Arrays
import java.util.Objects
import kotlin.math.min
import kotlin.reflect.KClass

object PlatformUtils {

    /**
     * Trace exists only from API 18, so on older devices both trace calls do nothing.
     */
    fun beginTrace(name: String) {
        if (MediaUtil.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.beginSection(name)
        }
    }

    /**
     * Returns 0 (PERMISSION_GRANTED) only when the permission and its app op, if one exists, both
     * allow this process. It returns -1 when the permission check fails.
     */
    fun checkOpPermission(context: Context, permission: String): Int {
        val pid = Process.myPid()
        val uid = Process.myUid()
        var packageName: String? = context.packageName
        val permResult = context.checkPermission(permission, pid, uid)
        if (permResult == PackageManager.PERMISSION_DENIED) return -1
        
        // Below API 23 no op is looked up, so a granted permission alone yields
        // PERMISSION_GRANTED.
        val op = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager.permissionToOp(permission)
        } else null
        
        if (op == null) return PackageManager.PERMISSION_GRANTED
        if (packageName == null) {
            val packages = context.packageManager.getPackagesForUid(uid)
            if (packages.isNullOrEmpty()) return PackageManager.PERMISSION_DENIED
            packageName = packages[0]
        }
        
        val opMode = if (Process.myUid() == uid && context.packageName == packageName) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppOpsCompat.Api29.getAppOpsManager(context).let {
                    // The op is checked for the binder calling uid first and, only if that is
                    // allowed, again for this uid under the context's op package name; both checks
                    // must pass.
                    var result = AppOpsCompat.Api29.checkOp(it, op, Binder.getCallingUid(), packageName)
                    if (result == AppOpsManager.MODE_ALLOWED) {
                        result = AppOpsCompat.Api29.checkOp(it, op, uid, AppOpsCompat.Api29.getOpPackageName(context))
                    }
                    result
                }
            } else {
                AppOpsCompat.noteProxyOp(context, op, packageName)
            }
        } else {
            AppOpsCompat.noteProxyOp(context, op, packageName)
        }
        
        // -2: denied by the app op rather than by the permission itself
        return if (opMode == AppOpsManager.MODE_ALLOWED) 
            PackageManager.PERMISSION_GRANTED 
        else 
            -2
    }

    fun endTrace() {
        if (MediaUtil.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.endSection()
        }
    }

    /**
     * For class com.x.Foo and a qualifier value "main" this gives "com.x.Foo::main". A null
     * qualifier or value gives just the full name.
     */
    fun buildTag(clazz: KClass<*>, qualifier: Qualifier?): String {
        return qualifier?.value?.let { 
            "${clazz.getFullName()}::$it" 
        } ?: clazz.getFullName()
    }

    @Synchronized
    fun isInstantApp2(context: Context): Boolean {
        val applicationContext = context.applicationContext
        
        if (appContext == null || instantAppCache == null || appContext !== applicationContext) {
            instantAppCache = null
            
            if (VersionCheck.isAtLeastO()) {
                instantAppCache = applicationContext.packageManager.isInstantApp
            } else {
                // Before Android O, the instant-apps runtime class loading successfully is taken
                // to mean the app runs as an instant app.
                try {
                    context.classLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime")
                    instantAppCache = true
                } catch (e: ClassNotFoundException) {
                    instantAppCache = false
                }
            }
            
            appContext = applicationContext
            return instantAppCache!!
        }
        
        return instantAppCache!!
    }

    fun <K, V> putIfNotNull(targetMap: HashMap<K, V>, key: K, value: V?) {
        value?.let { targetMap[key] = it }
    }

    // Binary search over the first segments.size entries of the directory
    fun findSegmentIndex(streamIndex: SegmentedBytes, targetIndex: Int): Int {
        // The directory must be sorted ascending. The search looks for targetIndex + 1, and a miss
        // is turned into its insertion point with inv(). With directory [3, 7, 10], target 2 finds
        // 3 at index 0. Target 4 searches for 5, gets -2, and returns 1.
        return Arrays.binarySearch(streamIndex.directory, 0, streamIndex.segments.size, targetIndex + 1)
            .let { if (it < 0) it.inv() else it }
    }

    /**
     * When threadLooper is null, the current thread's looper is used. If that thread has none
     * either, checkState throws IllegalStateException.
     */
    fun ensureLooper(threadLooper: Looper?): Looper {
        return threadLooper ?: run {
            Preconditions.checkState(
                Looper.myLooper() != null,
                "Can't create handler inside thread that has not called Looper.prepare()"
            )
            Looper.myLooper()!!
        }
    }

    fun mapValue(
        lookupKey: String?,
        keys: Array<String?>,
        values: Array<String?>
    ): String? {
        // Only indexes present in both arrays are compared, and the first match wins. Looking up
        // "b" in keys [a, b, b] with values [1, 2, 3] returns 2. A null lookupKey matches only a
        // null key, and no match gives null.
        val maxIndex = min(keys.size, values.size)
        for (i in 0 until maxIndex) {
            if ((lookupKey == null && keys[i] == null) || 
                (lookupKey != null && lookupKey == keys[i])) {
                return values[i]
            }
        }
        return null
    }

    fun getGoogleAppId(
        context: Context?,
        lockedProperty: String?,
        packageName: String?
    ): String? {
        // A null context throws NullPointerException with the message "null reference". A null or
        // empty packageName is replaced by ResourceLookup.resolvePackageName(context).
        Objects.requireNonNull(context, "null reference")
        return ResourceLookup.getString(
            "google_app_id",
            context!!.getResources(),
            if (TextUtils.isEmpty(packageName)) ResourceLookup.resolvePackageName(context) else packageName
        )
    }

    /**
     * isInstantApp2 compares this field by identity to decide whether instantAppCache still
     * applies.
     */
    var appContext: Context? = null
    var instantAppCache: Boolean? = null
}
