/*
 * Flattens report objects into string-keyed HashMaps, building a new map on each call to map. The
 * constructor's kind fixes the layout for the whole instance. Kind 0 treats every input as a
 * CoreResultItem and copies dozens of nested sections into prefixed keys. Any other kind treats
 * the input as a TracerouteResult and writes five keys. Sections are either expanded inline inside
 * map or handed to the put helpers further down, each taking the nullable section plus the map
 * being filled and writing into it in place, with Boolean fields turned into 1 or 0 first.
 */
package app.report.upload

import app.platform.PlatformUtils
import app.mapping.Mapper
import app.report.model.*
import java.util.HashMap

/**
 * Holds no state besides kind, which is fixed at construction, so one instance always produces the
 * same map layout. A caller needing both layouts needs two instances: one built with 0 and one
 * with any other Int.
 */
class SnapshotMapper(val kind: Int) : Mapper<Any?, Any?> {

    /**
     * Returns a newly allocated HashMap<String, Any?> typed as Any? to fit Mapper<Any?, Any?>, so
     * callers must cast the result back before reading keys. Nothing is cached between calls.
     */
    override fun map(input: Any?): Any? {
        // Kind 0 maps a measurement snapshot, every other kind a traceroute result
        return when (kind) {
            // Only the exact value 0 selects this branch. For example, kind 1, 2 or -1 all fall
            // through to the traceroute branch below.
            0 -> {
                // No is-test guards this cast, so a null input or an object of another class makes
                // it throw rather than return null. A kind-0 mapper must only be given
                // CoreResultItem values.
                val r = input as CoreResultItem
                // apply makes the new map the receiver, so inside the block this is the map. That
                // is why every putIfNotNull call passes this, and why the block's result is the
                // map itself.
                HashMap<String, Any?>().apply {
                    // These identity and version keys use plain HashMap.put, which stores the key
                    // even when the value is null, so they exist in every kind-0 map whatever the
                    // item holds.
                    put("_id", r.id)
                    put("TIME", r.time)
                    put("NAME", r.name)
                    put("ANDROID_SDK", r.androidSdk)
                    // ANDROID_VRS is the only header value routed through putIfNotNull instead of
                    // put. It therefore follows that helper's handling of a null value rather than
                    // always creating the key.
                    PlatformUtils.putIfNotNull(this, "ANDROID_VRS", r.androidVrs)
                    put("APP_VRS_CODE", r.appVrsCode)
                    put("CLIENT_VRS_CODE", r.appVrsCode)
                    put("APP_VRS_CODE", r.appVrsCode)
                    put("DC_VRS_CODE", r.dcVrsCode)
                    put("DB_VRS_CODE", r.dbVrsCode)
                    
                    // The configuration identifiers, hash and cohort also use plain put, so their
                    // keys are present even when the values are null.
                    put("REPORT_CONFIG_REVISION", r.reportConfigRevision)
                    put("REPORT_CONFIG_ID", r.reportConfigId)
                    put("CONFIG_HASH", r.configHash)
                    put("COHORT_ID", r.cohortId)
                    
                    // Also written with plain put and no conversion, so the key holds whatever
                    // type networkConnectionType has.
                    put("NETWORK_CONNECTION_TYPE", r.networkConnectionType)
                    
                    // cellsInfo is handed over as is, without toString or flattening, unlike the
                    // traceroute fields in the other branch.
                    PlatformUtils.putIfNotNull(this, "CELLS_INFO", r.cellsInfo)
                    
                    // Each nested section is read through ?.let, so a missing section skips its
                    // whole block and touches none of its keys. Inside, nullable Booleans become
                    // Int the same way: true gives 1, false gives 0, and null stays null. A flag
                    // of unknown state therefore reaches putIfNotNull as null instead of
                    // collapsing to 0.
                    r.dataSettings?.let {
                        PlatformUtils.putIfNotNull(this, "DATA_ENABLED", it.dataEnabled?.let { enabled -> if (enabled) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "PREFERRED_NETWORK_MODE", it.preferredNetworkMode)
                        PlatformUtils.putIfNotNull(this, "ADAPTIVE_CONNECTIVITY_ENABLED", it.adaptiveConnectivityEnabled?.let { enabled -> if (enabled) 1 else 0 })
                    }
                    
                    r.serviceState?.let {
                        // isManual and isRoaming are read without a safe call. Whenever
                        // serviceState exists, these two keys receive 0 or 1 and never null,
                        // unlike isUsingCarrierAggregation below, which can pass null.
                        PlatformUtils.putIfNotNull(this, "SS_IS_MANUAL", if (it.isManual) 1 else 0)
                        PlatformUtils.putIfNotNull(this, "SS_OPERATOR_ALPHA_LNG", it.operatorAlphaLong)
                        PlatformUtils.putIfNotNull(this, "SS_OPERATOR_NUM", it.operatorNumeric)
                        PlatformUtils.putIfNotNull(this, "SS_ROAMING", if (it.isRoaming) 1 else 0)
                        PlatformUtils.putIfNotNull(this, "SS_STATE", it.state)
                        PlatformUtils.putIfNotNull(this, "SS_IS_USING_CARRIER_AGGREGATION", it.isUsingCarrierAggregation?.let { ca -> if (ca) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "SS_STRING_VALUE", it.stringValue)
                        PlatformUtils.putIfNotNull(this, "SS_CELL_BANDWIDTHS", it.cellBandwidths)
                        PlatformUtils.putIfNotNull(this, "SS_UPDATE_TIME", it.updateTime)
                        // Registration info comes from serviceState but is stored under a key
                        // without the SS_ prefix. Renaming the key changes what readers of the map
                        // must look up.
                        PlatformUtils.putIfNotNull(this, "NETWORK_REGISTRATION_INFO", it.registrationInfo)
                    }

                    // Permission values are copied without conversion, keeping whatever type the
                    // permission state uses.
                    r.permissionState?.let {
                        PlatformUtils.putIfNotNull(this, "PM_READ_PHONE_STATE", it.readPhoneState)
                        PlatformUtils.putIfNotNull(this, "PM_ACCESS_FINE_LOCATION", it.fineLocation)
                        PlatformUtils.putIfNotNull(this, "PM_ACCESS_COARSE_LOCATION", it.coarseLocation)
                        PlatformUtils.putIfNotNull(this, "PM_ACCESS_BACKGROUND_LOCATION", it.backgroundLocation)
                    }

                    // Location fields are only written when a position fix is present
                    r.location?.let {
                        // Both coordinates must be non-null before any location key is written.
                        // For example, latitude 51.5 with a null longitude skips all nine keys,
                        // including accuracy, age and provider, even when those are set. When both
                        // coordinates are present, each of the nine goes through putIfNotNull.
                        if (it.latitude != null && it.longitude != null) {
                            PlatformUtils.putIfNotNull(this, "ALTITUDE", it.altitude)
                            PlatformUtils.putIfNotNull(this, "LATITUDE", it.latitude)
                            PlatformUtils.putIfNotNull(this, "LONGITUDE", it.longitude)
                            PlatformUtils.putIfNotNull(this, "LOC_ACCURACY", it.accuracy)
                            PlatformUtils.putIfNotNull(this, "LOC_AGE", it.age)
                            PlatformUtils.putIfNotNull(this, "LOC_MOCKING_ENABLED", it.mocking?.let { mock -> if (mock) 1 else 0 })
                            PlatformUtils.putIfNotNull(this, "LOC_SPEED", it.speed)
                            PlatformUtils.putIfNotNull(this, "LOC_TIME", it.time)
                            PlatformUtils.putIfNotNull(this, "LOC_PROVIDER", it.provider)
                        }
                    }

                    // Location settings sit outside the coordinate check, so LOC_ENABLED can be
                    // written even when there is no position fix. enabled true gives 1, false
                    // gives 0.
                    r.locationSettings?.let {
                        PlatformUtils.putIfNotNull(this, "LOC_ENABLED", it.enabled?.let { enabled -> if (enabled) 1 else 0 })
                    }

                    // Subscription fields mix raw values and converted flags. SB_DATA_ROAMING is
                    // passed as is, while the four SIM-role flags and isEmbedded become 1, 0 or
                    // null.
                    r.subscriptionInfo?.let {
                        PlatformUtils.putIfNotNull(this, "SB_ACTIVE_COUNT", it.activeCount)
                        PlatformUtils.putIfNotNull(this, "SB_CARRIER_NAME", it.carrierName)
                        PlatformUtils.putIfNotNull(this, "SB_DATA_ROAMING", it.dataRoaming)
                        PlatformUtils.putIfNotNull(this, "SB_DISPLAY_NAME", it.displayName)
                        PlatformUtils.putIfNotNull(this, "SB_ID", it.id)
                        PlatformUtils.putIfNotNull(this, "SB_IS_DATA_SIM", it.isDataSim?.let { sim -> if (sim) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "SB_IS_DEFAULT_SIM", it.isDefaultSim?.let { sim -> if (sim) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "SB_IS_SMS_SIM", it.isSmsSim?.let { sim -> if (sim) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "SB_IS_VOICE_SIM", it.isVoiceSim?.let { sim -> if (sim) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "SB_MCCMNC_LIST", it.mccmncList)
                        PlatformUtils.putIfNotNull(this, "SB_NETWORK_ID", it.networkId)
                        PlatformUtils.putIfNotNull(this, "SB_SLOT_INDEX", it.slotIndex)
                        PlatformUtils.putIfNotNull(this, "SB_CARD_ID", it.cardId)
                        PlatformUtils.putIfNotNull(this, "SB_IS_EMBEDDED", it.isEmbedded?.let { emb -> if (emb) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "SB_ACTIVE_DATA_ID", it.activeDataId)
                    }

                    // Telephony values go under unprefixed keys such as NETWORK_ID. These are
                    // distinct from SB_NETWORK_ID and NETWORK_ID_SIM, so each source keeps its own
                    // entry.
                    r.telephony?.let {
                        PlatformUtils.putIfNotNull(this, "CALL_STATE", it.callState)
                        PlatformUtils.putIfNotNull(this, "DATA_ACTIVITY", it.dataActivity)
                        PlatformUtils.putIfNotNull(this, "DATA_STATE", it.dataState)
                        PlatformUtils.putIfNotNull(this, "IS_NETWORK_ROAMING", it.isNetworkRoaming?.let { roaming -> if (roaming) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "CAPABILITY_SLICING_SUPPORTED", it.capabilitySlicingSupported?.let { sup -> if (sup) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NETWORK_ID", it.networkId)
                        PlatformUtils.putIfNotNull(this, "NETWORK_ID_SIM", it.networkIdSim)
                        PlatformUtils.putIfNotNull(this, "NETWORK_NAME", it.networkName)
                        PlatformUtils.putIfNotNull(this, "NETWORK_NAME_SIM", it.networkNameSim)
                        PlatformUtils.putIfNotNull(this, "NETWORK_TYPE_INT", it.networkTypeInt)
                        PlatformUtils.putIfNotNull(this, "VOICE_NETWORK_TYPE_INT", it.voiceNetworkTypeInt)
                        PlatformUtils.putIfNotNull(this, "ACTIVE_MODEM_COUNT", it.activeModemCount)
                        PlatformUtils.putIfNotNull(this, "SUPPORTED_MODEM_COUNT", it.supportedModemCount)
                        PlatformUtils.putIfNotNull(this, "IS_DATA_CAPABLE", it.isDataCapable?.let { cap -> if (cap) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "IS_DATA_CONNECTION_ALLOWED", it.isDataConnectionAllowed?.let { allowed -> if (allowed) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "DATA_DISABLED_REASONS", it.dataDisabledReasons)
                    }

                    // The standby and power flags become 1, 0 or null, while the bucket is copied
                    // unchanged.
                    r.appStandby?.let {
                        PlatformUtils.putIfNotNull(this, "IS_APP_INACTIVE", it.isAppInactive?.let { inactive -> if (inactive) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "FOREGROUND_APP_PROCESS", it.foregroundAppProcess?.let { fg -> if (fg) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "IS_DEVICE_IDLE", it.isDeviceIdle?.let { idle -> if (idle) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "IS_POWER_SAVE_MODE", it.isPowerSaveMode?.let { power -> if (power) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "APP_STANDBY_BUCKET", it.bucket)
                    }

                    // experimental is a top-level field of the item, not a section, so it is
                    // passed directly with no ?.let guard.
                    PlatformUtils.putIfNotNull(this, "EXPERIMENTAL", r.experimental)

                    // Wi-Fi keys carry the WF_ prefix except WIFI_ON. The hidden-SSID, 80211mc,
                    // passpoint and wifiOn flags are converted to 1, 0 or null; every other Wi-Fi
                    // value is passed as stored.
                    r.wifi?.let {
                        PlatformUtils.putIfNotNull(this, "WF_BSSID", it.bssid)
                        PlatformUtils.putIfNotNull(this, "WF_FREQ", it.freq)
                        PlatformUtils.putIfNotNull(this, "WF_SSID", it.ssid)
                        PlatformUtils.putIfNotNull(this, "WF_HIDDEN_SSID", it.hiddenSsid?.let { hidden -> if (hidden) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "WF_LINK_SPD", it.linkSpeed)
                        PlatformUtils.putIfNotNull(this, "WF_RSSI", it.rssi)
                        PlatformUtils.putIfNotNull(this, "WF_IP", it.ip)
                        PlatformUtils.putIfNotNull(this, "WF_SUPPLICANT_STATE", it.supplicantState)
                        PlatformUtils.putIfNotNull(this, "WF_CAPABILITIES", it.capabilities)
                        PlatformUtils.putIfNotNull(this, "WF_CENTER_FQ_0", it.centerFq0)
                        PlatformUtils.putIfNotNull(this, "WF_CENTER_FQ_1", it.centerFq1)
                        PlatformUtils.putIfNotNull(this, "WF_CHANNEL_WD", it.channelWidth)
                        PlatformUtils.putIfNotNull(this, "WF_FQ", it.fq)
                        PlatformUtils.putIfNotNull(this, "WF_80211MC", it.is80211mc?.let { mc -> if (mc) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "WF_PASSPOINT", it.passpoint?.let { pp -> if (pp) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "WF_LEVEL", it.level)
                        PlatformUtils.putIfNotNull(this, "WF_OPERATOR_NAME", it.operatorName)
                        PlatformUtils.putIfNotNull(this, "WF_VENUE_NAME", it.venueName)
                        PlatformUtils.putIfNotNull(this, "WF_SCAN_AGE", it.scanAge)
                        PlatformUtils.putIfNotNull(this, "WIFI_ON", it.wifiOn?.let { on -> if (on) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "WF_STANDARD", it.standard)
                        PlatformUtils.putIfNotNull(this, "WF_SUBSCRIPTION_ID", it.subscriptionId)
                    }

                    // DHCP values are copied without conversion; a null dhcp section writes none
                    // of the seven keys.
                    r.dhcp?.let {
                        PlatformUtils.putIfNotNull(this, "DHCP_DNS1", it.dns1)
                        PlatformUtils.putIfNotNull(this, "DHCP_DNS2", it.dns2)
                        PlatformUtils.putIfNotNull(this, "DHCP_GATEWAY", it.gateway)
                        PlatformUtils.putIfNotNull(this, "DHCP_IP", it.ip)
                        PlatformUtils.putIfNotNull(this, "DHCP_LEASE_DUR", it.leaseDuration)
                        PlatformUtils.putIfNotNull(this, "DHCP_NETMASK", it.netmask)
                        PlatformUtils.putIfNotNull(this, "DHCP_SERVER_ADDR", it.serverAddr)
                    }

                    // Every capability flag here is a nullable Boolean turned into 1, 0 or null by
                    // the same ?.let pattern. Only the upstream and downstream bandwidth values
                    // are passed through as numbers.
                    r.networkCapability?.let {
                        PlatformUtils.putIfNotNull(this, "NC_IS_CAPTIVE_PORTAL", it.captivePortal?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_CBS_AVAILABLE", it.cbsAvailable?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_DUN_AVAILABLE", it.dunAvailable?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_EIMS_AVAILABLE", it.eimsAvailable?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_FOREGROUND_APPS", it.foregroundApps?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_FOTA_AVAILABLE", it.fotaAvailable?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_IA_AVAILABLE", it.iaAvailable?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_IMS_AVAILABLE", it.imsAvailable?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_INTERNET_AVAILABLE", it.internetAvailable?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_MMS_AVAILABLE", it.mmsAvailable?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_RCS_AVAILABLE", it.rcsAvailable?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_SUPL_AVAILABLE", it.suplAvailable?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_WIFI_P2P_AVAILABLE", it.wifiP2pAvailable?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_XCAP_AVAILABLE", it.xcapAvailable?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_NOT_CONGESTED", it.notCongested?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_NOT_METERED", it.notMetered?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_NOT_RESTRICTED", it.notRestricted?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_NOT_ROAMING", it.notRoaming?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_NOT_SUSPENDED", it.notSuspended?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_NOT_VPN", it.notVpn?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_TRUSTED", it.trusted?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_VALIDATED", it.validated?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_TRANSPORT_BLUETOOTH", it.transportBluetooth?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_TRANSPORT_CELLULAR", it.transportCellular?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_TRANSPORT_ETHERNET", it.transportEthernet?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_TRANSPORT_LOWPAN", it.transportLowpan?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_TRANSPORT_VPN", it.transportVpn?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_TRANSPORT_WIFI", it.transportWifi?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_TRANSPORT_WIFI_AWARE", it.transportWifiAware?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_UPSTREAM_BANDWIDTH_KBPS", it.upstreamBandwidthKbps)
                        PlatformUtils.putIfNotNull(this, "NC_DOWNSTREAM_BANDWIDTH_KBPS", it.downstreamBandwidthKbps)
                        PlatformUtils.putIfNotNull(this, "NC_IS_NETWORK_ENTERPRISE", it.networkEnterprise?.let { p -> if (p) 1 else 0 })
                        PlatformUtils.putIfNotNull(this, "NC_IS_CONNECTED_TO_HEAD_UNIT", it.connectedToHeadUnit?.let { p -> if (p) 1 else 0 })
                    }

                    // Battery readings are raw except present, which becomes 1 or 0. Level and
                    // scale are stored separately, and no percentage is computed here.
                    r.battery?.let {
                        PlatformUtils.putIfNotNull(this, "BT_LEVEL", it.level)
                        PlatformUtils.putIfNotNull(this, "BT_SCALE", it.scale)
                        PlatformUtils.putIfNotNull(this, "BT_HEALTH", it.health)
                        PlatformUtils.putIfNotNull(this, "BT_PLUGGED", it.plugged)
                        PlatformUtils.putIfNotNull(this, "BT_STATUS", it.status)
                        PlatformUtils.putIfNotNull(this, "BT_TECH", it.tech)
                        PlatformUtils.putIfNotNull(this, "BT_TEMP", it.temp)
                        PlatformUtils.putIfNotNull(this, "BT_VOLT", it.voltage)
                        PlatformUtils.putIfNotNull(this, "BT_PRESENT", it.present?.let { p -> if (p) 1 else 0 })
                    }

                    // Cell identity uses GSM_ keys and signal readings use CS_GSM_ keys. This
                    // keeps them apart from GSM_SIGNAL_STRENGTH and GSM_BIT_ERROR_RATE, which
                    // putSignalStrengthInfo writes later.
                    r.gsmCell?.let {
                        PlatformUtils.putIfNotNull(this, "GSM_CID", it.cid)
                        PlatformUtils.putIfNotNull(this, "GSM_LAC", it.lac)
                        PlatformUtils.putIfNotNull(this, "GSM_MCC", it.mcc)
                        PlatformUtils.putIfNotNull(this, "GSM_MNC", it.mnc)
                        PlatformUtils.putIfNotNull(this, "GSM_ARFCN", it.arfcn)
                        PlatformUtils.putIfNotNull(this, "GSM_BSIC", it.bsic)
                        PlatformUtils.putIfNotNull(this, "CS_GSM_ASU", it.asu)
                        PlatformUtils.putIfNotNull(this, "CS_GSM_DBM", it.dbm)
                        PlatformUtils.putIfNotNull(this, "CS_GSM_LEVEL", it.level)
                    }

                    // LTE cell readings go under CS_LTE_ keys, distinct from the LTE_RSRQ and
                    // LTE_RSSNR keys filled from lteSignal below, so both sources survive side by
                    // side in one map.
                    r.lteCell?.let {
                        PlatformUtils.putIfNotNull(this, "LTE_CI", it.ci)
                        PlatformUtils.putIfNotNull(this, "LTE_PCI", it.pci)
                        PlatformUtils.putIfNotNull(this, "LTE_TAC", it.tac)
                        PlatformUtils.putIfNotNull(this, "LTE_MCC", it.mcc)
                        PlatformUtils.putIfNotNull(this, "LTE_MNC", it.mnc)
                        PlatformUtils.putIfNotNull(this, "LTE_EARFCN", it.earfcn)
                        PlatformUtils.putIfNotNull(this, "CS_LTE_ASU", it.asu)
                        PlatformUtils.putIfNotNull(this, "CS_LTE_RSRQ", it.rsrq)
                        PlatformUtils.putIfNotNull(this, "CS_LTE_RSSNR", it.rssnr)
                        PlatformUtils.putIfNotNull(this, "CS_LTE_DBM", it.dbm)
                        PlatformUtils.putIfNotNull(this, "CS_LTE_LEVEL", it.level)
                        PlatformUtils.putIfNotNull(this, "CS_LTE_TIMING_ADVANCE", it.timingAdvance)
                        PlatformUtils.putIfNotNull(this, "LTE_CI_CONNECTION_STATUS", it.ciConnectionStatus)
                    }

                    // CDMA and EVDO readings from the cell use CS_ keys. These stay separate from
                    // the CDMA_DBM and EVDO_ keys that putSignalStrengthInfo writes from the
                    // signal-strength object.
                    r.cdmaCell?.let {
                        PlatformUtils.putIfNotNull(this, "CDMA_BSID", it.bsid)
                        PlatformUtils.putIfNotNull(this, "CDMA_SYS_ID", it.sysId)
                        PlatformUtils.putIfNotNull(this, "CDMA_NET_ID", it.netId)
                        PlatformUtils.putIfNotNull(this, "CDMA_LAT", it.lat)
                        PlatformUtils.putIfNotNull(this, "CDMA_LNG", it.lng)
                        PlatformUtils.putIfNotNull(this, "CS_CDMA_ASU", it.asu)
                        PlatformUtils.putIfNotNull(this, "CS_CDMA_DBM", it.dbm)
                        PlatformUtils.putIfNotNull(this, "CS_CDMA_ECIO", it.ecio)
                        PlatformUtils.putIfNotNull(this, "CS_CDMA_LEVEL", it.level)
                        PlatformUtils.putIfNotNull(this, "CS_EVDO_DBM", it.evdoDbm)
                        PlatformUtils.putIfNotNull(this, "CS_EVDO_ECIO", it.evdoEcio)
                        PlatformUtils.putIfNotNull(this, "CS_EVDO_LEVEL", it.evdoLevel)
                        PlatformUtils.putIfNotNull(this, "CS_EVDO_SNR", it.evdoSnr)
                    }

                    // The WCDMA cell goes to a helper instead of an inline ?.let. The helper
                    // handles a null cell itself through safe calls, so no guard is needed here.
                    putWcdmaCellInfo(r.wcdmaCell, this)

                    // SIM carrier identifiers and names are copied unchanged under SIM_ keys.
                    r.simCarrier?.let {
                        PlatformUtils.putIfNotNull(this, "SIM_CARRIER_ID", it.carrierId)
                        PlatformUtils.putIfNotNull(this, "SIM_CARRIER_NAME", it.carrierName)
                        PlatformUtils.putIfNotNull(this, "SIM_SPECIFIC_CARRIER_ID", it.specificCarrierId)
                        PlatformUtils.putIfNotNull(this, "SIM_SPECIFIC_CARRIER_NAME", it.specificCarrierName)
                    }

                    // This section fills unprefixed LTE_ keys, separate from the CS_LTE_ readings
                    // of lteCell above.
                    r.lteSignal?.let {
                        PlatformUtils.putIfNotNull(this, "LTE_RSRP", it.rsrp)
                        PlatformUtils.putIfNotNull(this, "LTE_RSRQ", it.rsrq)
                        PlatformUtils.putIfNotNull(this, "LTE_RSSNR", it.rssnr)
                        PlatformUtils.putIfNotNull(this, "LTE_CQI", it.cqi)
                    }

                    // The remaining sections go through helpers that take the possibly null object
                    // and this map. They return nothing and write straight into the map being
                    // built.
                    putScreenState(r.screenState, this)
                    
                    // The eSIM, signal, display-type, public-IP, traffic and channel helpers each
                    // write their own distinct set of keys, so their call order does not change
                    // the resulting map.
                    putEsimInfo(r.esim, this)
                    putSignalStrengthInfo(r.signalStrength, this)
                    putDisplayNetworkType(r.displayNetworkType, this)
                    putPublicIpInfo(r.publicIp, this)
                    putDataTrafficStats(r.dataTraffic, this)
                    putPhysicalChannelConfig(r.physicalChannelConfig, this)

                    // Two more top-level values close the snapshot and are passed through
                    // unchanged.
                    PlatformUtils.putIfNotNull(this, "ELAPSED_REAL_TIME", r.elapsedRealTime)
                    PlatformUtils.putIfNotNull(this, "AUDIO_MODE", r.audioMode)
                }
            }
            else -> {
                // Any kind other than 0 lands here. The cast throws for null or
                // non-TracerouteResult input, so a traceroute mapper must only receive traceroute
                // results.
                val r = input as TracerouteResult
                // A separate, much smaller map. TIME uses plain put, so the key is present even if
                // the time is null.
                HashMap<String, Any?>().apply {
                    put("TIME", r.time)
                    // traceroute and events are converted to strings with toString when present.
                    // Because of the safe call, a null one passes null rather than the text null.
                    PlatformUtils.putIfNotNull(this, "TRACEROUTE", r.traceroute?.toString())
                    PlatformUtils.putIfNotNull(this, "TR_EVENTS", r.events?.toString())
                    // Endpoint and IP address are passed unchanged.
                    PlatformUtils.putIfNotNull(this, "TR_ENDPOINT", r.endpoint)
                    PlatformUtils.putIfNotNull(this, "TR_IP_ADDRESS", r.ipAddress)
                }
            }
        }
    }

    /**
     * Fills nine WCDMA keys from the cell. Every read is a safe call, so a null cell passes null
     * for all nine keys instead of throwing, and each key's outcome then rests on
     * PlatformUtils.putIfNotNull. The map is changed in place and nothing is returned.
     */
    fun putWcdmaCellInfo(cell: WcdmaCellInfo?, map: HashMap<String, Any?>) {
        PlatformUtils.putIfNotNull(map, "WCDMA_CID", cell?.cid)
        PlatformUtils.putIfNotNull(map, "WCDMA_LAC", cell?.lac)
        PlatformUtils.putIfNotNull(map, "WCDMA_MCC", cell?.mcc)
        PlatformUtils.putIfNotNull(map, "WCDMA_MNC", cell?.mnc)
        PlatformUtils.putIfNotNull(map, "WCDMA_PSC", cell?.psc)
        PlatformUtils.putIfNotNull(map, "WCDMA_UARFCN", cell?.uarfcn)
        PlatformUtils.putIfNotNull(map, "CS_WCDMA_ASU", cell?.asu)
        PlatformUtils.putIfNotNull(map, "CS_WCDMA_DBM", cell?.dbm)
        PlatformUtils.putIfNotNull(map, "CS_WCDMA_LEVEL", cell?.level)
    }

    /**
     * Copies traffic counters. DT_DELTA_ keys take per-interval values alongside
     * DT_DELTA_INTERVAL, and DT_TOT_ keys take the totals, each split by Wi-Fi versus cell and by
     * send versus receive. No sums or differences are computed here; a null stats object passes
     * null for all twenty-five keys.
     */
    fun putDataTrafficStats(stats: DataTrafficStats?, map: HashMap<String, Any?>) {
        PlatformUtils.putIfNotNull(map, "DT_DELTA_TX_BYTES_WIFI", stats?.deltaTxBytesWifi)
        PlatformUtils.putIfNotNull(map, "DT_DELTA_RX_BYTES_WIFI", stats?.deltaRxBytesWifi)
        PlatformUtils.putIfNotNull(map, "DT_DELTA_TX_BYTES_CELL", stats?.deltaTxBytesCell)
        PlatformUtils.putIfNotNull(map, "DT_DELTA_RX_BYTES_CELL", stats?.deltaRxBytesCell)
        PlatformUtils.putIfNotNull(map, "DT_DELTA_INTERVAL", stats?.deltaInterval)
        PlatformUtils.putIfNotNull(map, "DT_DELTA_TX_DROPS_WIFI", stats?.deltaTxDropsWifi)
        PlatformUtils.putIfNotNull(map, "DT_DELTA_TX_PACKETS_WIFI", stats?.deltaTxPacketsWifi)
        PlatformUtils.putIfNotNull(map, "DT_DELTA_TX_DROPS_CELL", stats?.deltaTxDropsCell)
        PlatformUtils.putIfNotNull(map, "DT_DELTA_TX_PACKETS_CELL", stats?.deltaTxPacketsCell)
        PlatformUtils.putIfNotNull(map, "DT_DELTA_RX_DROPS_WIFI", stats?.deltaRxDropsWifi)
        PlatformUtils.putIfNotNull(map, "DT_DELTA_RX_PACKETS_WIFI", stats?.deltaRxPacketsWifi)
        PlatformUtils.putIfNotNull(map, "DT_DELTA_RX_DROPS_CELL", stats?.deltaRxDropsCell)
        PlatformUtils.putIfNotNull(map, "DT_DELTA_RX_PACKETS_CELL", stats?.deltaRxPacketsCell)
        PlatformUtils.putIfNotNull(map, "DT_TOT_TX_DROPS_WIFI", stats?.totTxDropsWifi)
        PlatformUtils.putIfNotNull(map, "DT_TOT_TX_PACKETS_WIFI", stats?.totTxPacketsWifi)
        PlatformUtils.putIfNotNull(map, "DT_TOT_TX_DROPS_CELL", stats?.totTxDropsCell)
        PlatformUtils.putIfNotNull(map, "DT_TOT_TX_PACKETS_CELL", stats?.totTxPacketsCell)
        PlatformUtils.putIfNotNull(map, "DT_TOT_RX_DROPS_WIFI", stats?.totRxDropsWifi)
        PlatformUtils.putIfNotNull(map, "DT_TOT_RX_PACKETS_WIFI", stats?.totRxPacketsWifi)
        PlatformUtils.putIfNotNull(map, "DT_TOT_RX_DROPS_CELL", stats?.totRxDropsCell)
        PlatformUtils.putIfNotNull(map, "DT_TOT_RX_PACKETS_CELL", stats?.totRxPacketsCell)
        PlatformUtils.putIfNotNull(map, "DT_TOT_RX_BYTES_CELL", stats?.totRxBytesCell)
        PlatformUtils.putIfNotNull(map, "DT_TOT_RX_BYTES_WIFI", stats?.totRxBytesWifi)
        PlatformUtils.putIfNotNull(map, "DT_TOT_TX_BYTES_CELL", stats?.totTxBytesCell)
        PlatformUtils.putIfNotNull(map, "DT_TOT_TX_BYTES_WIFI", stats?.totTxBytesWifi)
    }

    /**
     * Only isEsimEnabled is converted, true to 1 and false to 0. A null esim or a null flag yields
     * null through the chained safe calls.
     */
    fun putEsimInfo(esim: EsimInfo?, map: HashMap<String, Any?>) {
        PlatformUtils.putIfNotNull(map, "IS_ESIM_ENABLED", esim?.isEsimEnabled?.let { if (it) 1 else 0 })
        PlatformUtils.putIfNotNull(map, "ESIM_OS_VERSION", esim?.osVersion)
        PlatformUtils.putIfNotNull(map, "ESIM_CARD_ID_FOR_DEFAULT_EUICC", esim?.cardIdForDefaultEuicc)
    }

    /**
     * Writes the last public IP, its timestamp and the ips value unchanged; a null argument gives
     * null for all three.
     */
    fun putPublicIpInfo(publicIp: PublicIpInfo?, map: HashMap<String, Any?>) {
        PlatformUtils.putIfNotNull(map, "LAST_PUBLIC_IP", publicIp?.ip)
        PlatformUtils.putIfNotNull(map, "LAST_PUBLIC_IP_TIMESTAMP", publicIp?.timestamp)
        PlatformUtils.putIfNotNull(map, "LAST_PUBLIC_IPS", publicIp?.ips)
    }

    /**
     * Both screen flags become 1, 0 or null, and a null screen object leaves both as null.
     */
    fun putScreenState(screen: ScreenState?, map: HashMap<String, Any?>) {
        PlatformUtils.putIfNotNull(map, "SCREEN_ON", screen?.screenOn?.let { if (it) 1 else 0 })
        PlatformUtils.putIfNotNull(map, "SCREEN_LOCKED", screen?.screenLocked?.let { if (it) 1 else 0 })
    }

    /**
     * Writes the signal-strength object's values unchanged under GSM_, CDMA_, EVDO_ and
     * SIGNAL_STRENGTH_ keys. None of these collide with the CS_-prefixed cell readings written
     * earlier in map.
     */
    fun putSignalStrengthInfo(signal: SignalStrengthInfo?, map: HashMap<String, Any?>) {
        PlatformUtils.putIfNotNull(map, "GSM_SIGNAL_STRENGTH", signal?.signalStrength)
        PlatformUtils.putIfNotNull(map, "GSM_BIT_ERROR_RATE", signal?.bitErrorRate)
        PlatformUtils.putIfNotNull(map, "CDMA_DBM", signal?.cdmaDbm)
        PlatformUtils.putIfNotNull(map, "CDMA_ECIO", signal?.cdmaEcio)
        PlatformUtils.putIfNotNull(map, "EVDO_DBM", signal?.evdoDbm)
        PlatformUtils.putIfNotNull(map, "EVDO_ECIO", signal?.evdoEcio)
        PlatformUtils.putIfNotNull(map, "EVDO_SNR", signal?.evdoSnr)
        PlatformUtils.putIfNotNull(map, "SIGNAL_STRENGTH_STRING", signal?.stringValue)
        PlatformUtils.putIfNotNull(map, "SIGNAL_STRENGTH_TIME", signal?.time)
    }

    /**
     * Stores the display network type and its override as raw values together with the update
     * time; a null object passes null for all three.
     */
    fun putDisplayNetworkType(displayNetwork: DisplayNetworkType?, map: HashMap<String, Any?>) {
        PlatformUtils.putIfNotNull(map, "DISPLAY_NETWORK_TYPE_INT", displayNetwork?.typeInt)
        PlatformUtils.putIfNotNull(map, "DISPLAY_OVERRIDE_NETWORK_TYPE_INT", displayNetwork?.overrideTypeInt)
        PlatformUtils.putIfNotNull(map, "DISPLAY_NETWORK_TYPE_UPDATE_TIME", displayNetwork?.updateTime)
    }

    /**
     * Writes the physical channel configuration text and its timestamp unchanged; a null argument
     * passes null for both keys.
     */
    fun putPhysicalChannelConfig(physicalChannel: PhysicalChannelConfig?, map: HashMap<String, Any?>) {
        PlatformUtils.putIfNotNull(map, "PHYSICAL_CHANNEL_CONFIG_STRING", physicalChannel?.configString)
        PlatformUtils.putIfNotNull(map, "PHYSICAL_CHANNEL_CONFIG_TIMESTAMP", physicalChannel?.timestamp)
    }
}
