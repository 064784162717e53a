package device

import android.content.SharedPreferences
import java.util.UUID

/**
 * A random id for this installation, made once and kept.
 */
class DeviceIdRepository(private val preferences: SharedPreferences) {
    @Synchronized
    fun deviceId(): String = preferences.getString(KEY, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY, it).apply() }

    private companion object {
        const val KEY = "device_id"
    }
}
