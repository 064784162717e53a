/*
 * Device details that TileUrlBuilder copies into every tile URL.
 */
package app.coverage

data class DeviceInfo(
    val versionCode: String,
    val deviceId: String,
    val deviceType: String,
    val apiLevel: Int
)
