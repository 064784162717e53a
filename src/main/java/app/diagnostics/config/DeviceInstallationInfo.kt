/*
 * Holds one snapshot of device, app build, permission, network, location and chip details as a
 * single immutable value. Because it is a data class, it gets value equality, copy and toString
 * built from all its fields.
 */
package app.diagnostics.config

/**
 * Most fields are strings, even version, code and time values. The nullable ones, including the
 * four permission flags, the coordinates and phoneCount, can hold null.
 */
data class DeviceInstallationInfo(
    val model: String,
    val manufacturer: String,
    val manufacturerCode: String?,
    val tosAppVersionCode: String,
    val phoneType: String,
    val tosNetworkId: String?,
    val tosNetworkIdSim: String?,
    val tosTime: String,
    val clientCode: String,
    val deviceIdTime: String,
    val typeAllocationCode: String?,
    val configId: String,
    val packageName: String,
    val androidTargetSdk: String,
    val hasPhoneStatePermission: Boolean?,
    val hasFineLocationPermission: Boolean?,
    val hasCoarseLocationPermission: Boolean?,
    val hasBackgroundLocationPermission: Boolean?,
    val isCoreEnabled: Boolean,
    val isSpeedCellEnabled: Boolean,
    val isSpeedWifiEnabled: Boolean,
    val sbNetworkId: String?,
    val googlePlayServicesVersion: Int,
    val latitude: Double?,
    val longitude: Double?,
    val networkOperatorName: String?,
    val simOperatorName: String?,
    val phoneCount: Int?,
    val sdkGeneration: Int,
    val socManufacturer: String?,
    val socModel: String?,
    val sku: String?,
    val odmSku: String?,
    val tags: String?,
)
