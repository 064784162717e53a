package device

import app.device.AppInfo
import app.device.DeviceSdkHolder
import app.tasks.data.ConfigRepository
import app.tasks.data.ScanController
import permission.PermissionChecker

/**
 * What the report's installation record is built from.
 */
class DeviceContext(
    val permissionRepository: PermissionChecker,
    val configRepository: ConfigRepository,
    val telephony: cellinfo.DeviceContext,
    val locationRepository: ScanController,
    val appInfo: AppInfo,
    val credentialsRepository: CredentialsRepository,
    val deviceIdRepository: DeviceIdRepository,
    val buildInfo: DeviceSdkHolder
) {
    /**
     * The provider of the last location fix, as the telephony's location type mapper numbers it.
     */
    val locationIndicator: Int
        get() = cellinfo.DeviceContext.LocationTypeMapper.typeOf(locationRepository.lastDeviceLocation().provider)
}
