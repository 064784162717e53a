package app.report.model

import app.task.JobResult

// The measurement snapshot (core result) and traceroute result the report lists through
// SnapshotMapper; every value is optional and left out of the report when missing.

data class CoreResultItem(
    val id: Long,
    val time: Long,
    val name: String,
    val androidSdk: Int,
    val androidVrs: String? = null,
    val appVrsCode: Int? = null,
    val dcVrsCode: Int? = null,
    val dbVrsCode: Int? = null,
    val reportConfigRevision: Int? = null,
    val reportConfigId: Int? = null,
    val configHash: String? = null,
    val cohortId: String? = null,
    val networkConnectionType: Int? = null,
    val cellsInfo: String? = null,
    val dataSettings: DataSettings? = null,
    val serviceState: ServiceStateInfo? = null,
    val permissionState: PermissionState? = null,
    val location: LocationInfo? = null,
    val locationSettings: LocationSettingsInfo? = null,
    val subscriptionInfo: SubscriptionDetails? = null,
    val telephony: TelephonyInfo? = null,
    val appStandby: AppStandbyInfo? = null,
    val wifi: WifiDetails? = null,
    val dhcp: DhcpDetails? = null,
    val networkCapability: NetworkCapabilityInfo? = null,
    val battery: BatteryInfo? = null,
    val gsmCell: GsmCellInfo? = null,
    val lteCell: LteCellInfo? = null,
    val cdmaCell: CdmaCellInfo? = null,
    val simCarrier: SimCarrierInfo? = null,
    val lteSignal: LteSignalInfo? = null,
    val wcdmaCell: WcdmaCellInfo? = null,
    val screenState: ScreenState? = null,
    val esim: EsimInfo? = null,
    val signalStrength: SignalStrengthInfo? = null,
    val displayNetworkType: DisplayNetworkType? = null,
    val publicIp: PublicIpInfo? = null,
    val dataTraffic: DataTrafficStats? = null,
    val physicalChannelConfig: PhysicalChannelConfig? = null,
    val experimental: String? = null,
    val elapsedRealTime: Long? = null,
    val audioMode: Int? = null
) : JobResult() {
    override fun name() = name

    override fun timestamp() = time
}

data class TracerouteResult(
    val time: Long,
    val traceroute: String? = null,
    val events: List<String>? = null,
    val endpoint: String? = null,
    val ipAddress: String? = null
) : JobResult() {
    override fun name() = "TRACEROUTE"

    override fun timestamp() = time
}

data class DataSettings(
    val dataEnabled: Boolean? = null,
    val preferredNetworkMode: Int? = null,
    val adaptiveConnectivityEnabled: Boolean? = null
)

data class ServiceStateInfo(
    val isManual: Boolean = false,
    val operatorAlphaLong: String? = null,
    val operatorNumeric: String? = null,
    val isRoaming: Boolean = false,
    val state: Int? = null,
    val isUsingCarrierAggregation: Boolean? = null,
    val stringValue: String? = null,
    val cellBandwidths: String? = null,
    val updateTime: Long? = null,
    val registrationInfo: String? = null
)

data class PermissionState(
    val readPhoneState: Int? = null,
    val fineLocation: Int? = null,
    val coarseLocation: Int? = null,
    val backgroundLocation: Int? = null
)

data class LocationInfo(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val altitude: Double? = null,
    val accuracy: Float? = null,
    val age: Long? = null,
    val mocking: Boolean? = null,
    val speed: Float? = null,
    val time: Long? = null,
    val provider: String? = null
)

data class LocationSettingsInfo(
    val enabled: Boolean? = null
)

data class SubscriptionDetails(
    val activeCount: Int? = null,
    val carrierName: String? = null,
    val dataRoaming: Int? = null,
    val displayName: String? = null,
    val id: Int? = null,
    val isDataSim: Boolean? = null,
    val isDefaultSim: Boolean? = null,
    val isSmsSim: Boolean? = null,
    val isVoiceSim: Boolean? = null,
    val mccmncList: String? = null,
    val networkId: String? = null,
    val slotIndex: Int? = null,
    val cardId: Int? = null,
    val isEmbedded: Boolean? = null,
    val activeDataId: Int? = null
)

data class TelephonyInfo(
    val callState: Int? = null,
    val dataActivity: Int? = null,
    val dataState: Int? = null,
    val isNetworkRoaming: Boolean? = null,
    val capabilitySlicingSupported: Boolean? = null,
    val networkId: String? = null,
    val networkIdSim: String? = null,
    val networkName: String? = null,
    val networkNameSim: Int? = null,
    val networkTypeInt: Int? = null,
    val voiceNetworkTypeInt: Int? = null,
    val activeModemCount: Int? = null,
    val supportedModemCount: Int? = null,
    val isDataCapable: Boolean? = null,
    val isDataConnectionAllowed: Boolean? = null,
    val dataDisabledReasons: String? = null
)

data class AppStandbyInfo(
    val isAppInactive: Boolean? = null,
    val foregroundAppProcess: Boolean? = null,
    val isDeviceIdle: Boolean? = null,
    val isPowerSaveMode: Boolean? = null,
    val bucket: Int? = null
)

data class WifiDetails(
    val bssid: String? = null,
    val freq: Int? = null,
    val ssid: String? = null,
    val hiddenSsid: Boolean? = null,
    val linkSpeed: Int? = null,
    val rssi: Int? = null,
    val ip: String? = null,
    val supplicantState: String? = null,
    val capabilities: String? = null,
    val centerFq0: Int? = null,
    val centerFq1: Int? = null,
    val channelWidth: Int? = null,
    val fq: Int? = null,
    val is80211mc: Boolean? = null,
    val passpoint: Boolean? = null,
    val level: Int? = null,
    val operatorName: String? = null,
    val venueName: String? = null,
    val scanAge: Long? = null,
    val wifiOn: Boolean? = null,
    val standard: Int? = null,
    val subscriptionId: Int? = null
)

data class DhcpDetails(
    val dns1: String? = null,
    val dns2: String? = null,
    val gateway: String? = null,
    val ip: String? = null,
    val leaseDuration: Long? = null,
    val netmask: String? = null,
    val serverAddr: String? = null
)

data class NetworkCapabilityInfo(
    val captivePortal: Boolean? = null,
    val cbsAvailable: Boolean? = null,
    val dunAvailable: Boolean? = null,
    val eimsAvailable: Boolean? = null,
    val foregroundApps: Boolean? = null,
    val fotaAvailable: Boolean? = null,
    val iaAvailable: Boolean? = null,
    val imsAvailable: Boolean? = null,
    val internetAvailable: Boolean? = null,
    val mmsAvailable: Boolean? = null,
    val rcsAvailable: Boolean? = null,
    val suplAvailable: Boolean? = null,
    val wifiP2pAvailable: Boolean? = null,
    val xcapAvailable: Boolean? = null,
    val notCongested: Boolean? = null,
    val notMetered: Boolean? = null,
    val notRestricted: Boolean? = null,
    val notRoaming: Boolean? = null,
    val notSuspended: Boolean? = null,
    val notVpn: Boolean? = null,
    val trusted: Boolean? = null,
    val validated: Boolean? = null,
    val transportBluetooth: Boolean? = null,
    val transportCellular: Boolean? = null,
    val transportEthernet: Boolean? = null,
    val transportLowpan: Boolean? = null,
    val transportVpn: Boolean? = null,
    val transportWifi: Boolean? = null,
    val transportWifiAware: Boolean? = null,
    val upstreamBandwidthKbps: Int? = null,
    val downstreamBandwidthKbps: Int? = null,
    val networkEnterprise: Boolean? = null,
    val connectedToHeadUnit: Boolean? = null
)

data class BatteryInfo(
    val level: Int? = null,
    val scale: Int? = null,
    val health: Int? = null,
    val plugged: Int? = null,
    val status: Int? = null,
    val tech: String? = null,
    val temp: Int? = null,
    val voltage: Long? = null,
    val present: Boolean? = null
)

data class GsmCellInfo(
    val cid: Int? = null,
    val lac: Int? = null,
    val mcc: Int? = null,
    val mnc: Int? = null,
    val arfcn: Int? = null,
    val bsic: Int? = null,
    val asu: Int? = null,
    val dbm: Int? = null,
    val level: Int? = null
)

data class LteCellInfo(
    val ci: Int? = null,
    val pci: Int? = null,
    val tac: Int? = null,
    val mcc: Int? = null,
    val mnc: Int? = null,
    val earfcn: Int? = null,
    val asu: Int? = null,
    val rsrq: Int? = null,
    val rssnr: Int? = null,
    val dbm: Int? = null,
    val level: Int? = null,
    val timingAdvance: Int? = null,
    val ciConnectionStatus: Int? = null
)

data class CdmaCellInfo(
    val bsid: Int? = null,
    val sysId: Int? = null,
    val netId: Int? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val asu: Int? = null,
    val dbm: Int? = null,
    val ecio: Int? = null,
    val level: Int? = null,
    val evdoDbm: Int? = null,
    val evdoEcio: Int? = null,
    val evdoLevel: Int? = null,
    val evdoSnr: Int? = null
)

data class SimCarrierInfo(
    val carrierId: Int? = null,
    val carrierName: String? = null,
    val specificCarrierId: Int? = null,
    val specificCarrierName: String? = null
)

data class LteSignalInfo(
    val rsrp: Int? = null,
    val rsrq: Int? = null,
    val rssnr: Int? = null,
    val cqi: Int? = null
)

data class WcdmaCellInfo(
    val cid: Int? = null,
    val lac: Int? = null,
    val mcc: Int? = null,
    val mnc: Int? = null,
    val psc: Int? = null,
    val uarfcn: Int? = null,
    val asu: Int? = null,
    val dbm: Int? = null,
    val level: Int? = null
)

data class DataTrafficStats(
    val deltaTxBytesWifi: Long? = null,
    val deltaRxBytesWifi: Long? = null,
    val deltaTxBytesCell: Long? = null,
    val deltaRxBytesCell: Long? = null,
    val deltaInterval: Long? = null,
    val deltaTxDropsWifi: Long? = null,
    val deltaTxPacketsWifi: Long? = null,
    val deltaTxDropsCell: Long? = null,
    val deltaTxPacketsCell: Long? = null,
    val deltaRxDropsWifi: Long? = null,
    val deltaRxPacketsWifi: Long? = null,
    val deltaRxDropsCell: Long? = null,
    val deltaRxPacketsCell: Long? = null,
    val totTxDropsWifi: Long? = null,
    val totTxPacketsWifi: Long? = null,
    val totTxDropsCell: Long? = null,
    val totTxPacketsCell: Long? = null,
    val totRxDropsWifi: Long? = null,
    val totRxPacketsWifi: Long? = null,
    val totRxDropsCell: Long? = null,
    val totRxPacketsCell: Long? = null,
    val totRxBytesCell: Long? = null,
    val totRxBytesWifi: Long? = null,
    val totTxBytesCell: Long? = null,
    val totTxBytesWifi: Long? = null
)

data class EsimInfo(
    val isEsimEnabled: Boolean? = null,
    val osVersion: String? = null,
    val cardIdForDefaultEuicc: String? = null
)

data class PublicIpInfo(
    val ip: String? = null,
    val timestamp: Long? = null,
    val ips: String? = null
)

data class ScreenState(
    val screenOn: Boolean? = null,
    val screenLocked: Boolean? = null
)

data class SignalStrengthInfo(
    val signalStrength: Int? = null,
    val bitErrorRate: Int? = null,
    val cdmaDbm: Int? = null,
    val cdmaEcio: Int? = null,
    val evdoDbm: Int? = null,
    val evdoEcio: Int? = null,
    val evdoSnr: Int? = null,
    val stringValue: String? = null,
    val time: Long? = null
)

data class DisplayNetworkType(
    val typeInt: Int? = null,
    val overrideTypeInt: Int? = null,
    val updateTime: Long? = null
)

data class PhysicalChannelConfig(
    val configString: String? = null,
    val timestamp: Long? = null
)

