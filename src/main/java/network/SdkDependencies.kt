/*
 * Gathers the repositories, SDK facts and checkers used by the network code into one holder, and
 * builds the telephony context lazily from telephonyFactory.
 */
package network

import device.CredentialsRepository
import device.DeviceContext as InstallationInfoFactory
import app.device.AppInfo
import app.device.DeviceSdk
import app.device.DeviceSdkHolder
import app.tasks.data.ConfigRepository
import app.tasks.data.PrivacyRepository
import app.tasks.data.ScanController
import repository.DependenciesChecker
import repository.DependencyVersion
import telephony.TelephonyFactory
import cellinfo.DeviceContext

internal class SdkDependencies(public val privacyRepository: PrivacyRepository,
  public val secureInfoRepository: CredentialsRepository, public val configRepository: ConfigRepository,
  public val deviceSdk: DeviceSdk, public val deviceHardware: DeviceSdkHolder,
  public val installationInfoRepository: InstallationInfoFactory,
  public val parentApplication: AppInfo, public val telephonyFactory: TelephonyFactory,
  public val locationRepository: ScanController, public val sdkVersionCode: String,
  public val dependencyVersion: DependencyVersion, public val dependenciesChecker: DependenciesChecker) {
  /**
   * Stays unset until telephony is first read.
   */
  private lateinit var _telephony: DeviceContext

  public val telephony: DeviceContext
    get() {
      // Creates the context on the first read and returns the same instance on later reads.
      if (!::_telephony.isInitialized) _telephony = telephonyFactory.create()
      return _telephony
    }
}
