package network

import androidx.appcompat.widget.j_2
import androidx.fragment.app.l0_2
import app.device.AppInfo
import app.device.DeviceSdk
import app.device.DeviceSdkHolder
import app.tasks.data.ConfigRepository
import app.tasks.data.PrivacyRepository
import app.tasks.data.ScanController
import datetime.DateTimeRepository
import dump.DumpError
import factory.TelephonyFactory
import cellinfo.DeviceContext

internal class SdkDependencies(public val privacyRepository: PrivacyRepository,
  public val secureInfoRepository: l0_2, public val configRepository: ConfigRepository,
  public val deviceSdk: DeviceSdk, public val deviceHardware: DeviceSdkHolder,
  public val installationInfoRepository: j_2,
  public val parentApplication: AppInfo, public val telephonyFactory: TelephonyFactory,
  public val locationRepository: ScanController, public val sdkVersionCode: String,
  public val dependencyVersion: DateTimeRepository, public val dependenciesChecker: DumpError) {
  /**
   * Created on first read of telephony rather than at construction.
   */
  private lateinit var _telephony: DeviceContext

  public val telephony: DeviceContext
    get() {
      // The check and assignment are not synchronized, so concurrent first reads may each create a
      // telephony instance.
      if (!::_telephony.isInitialized) _telephony = telephonyFactory.createTelephony()
      return _telephony
    }
}
