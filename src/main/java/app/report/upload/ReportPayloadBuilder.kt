/*
 * Turns a list of finished job results into one JSON string that pairs a block of device and
 * installation facts with a "reports" array. map reads the installation facts first, then groups
 * the results by timestamp and flattens each group into one or more report rows. Each row merges
 * the fields that the injected per-type mappers return for every result sharing that timestamp and
 * item index, plus a NAME entry. Nothing is kept between calls, apart from the Play services
 * version cached on the app info object.
 */
package app.report.upload

import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import app.diagnostics.config.DeviceInstallationInfo
import device.DeviceContext
import app.mapping.Mapper
import org.json.JSONArray
import org.json.JSONObject
import app.report.model.CoreResultItem
import results.DailyResult
import results.DownloadSpeedResult
import results.GroupedResult
import results.LatencySpeedResult
import results.PublicIpResult as PublicIpResultUpload
import results.ReflectionResultUpload
import results.SchedulerInfoResultUpload
import results.SpeedResult
import app.report.model.TracerouteResult
import results.UdpPlusResultUpload
import results.UdpResult
import results.UploadSpeedResult
import results.VideoTestResultRecord
import app.task.JobResult
import util.putIfNotNull

/**
 * Acts as a Mapper from an untyped list of JobResult to a JSON string, with one injected mapper
 * per result type. It holds no mutable state of its own, so each call to map builds a new
 * document.
 */
internal class ReportPayloadBuilder(
    private val speedResultMapper: Mapper<SpeedResult, Map<String, Any>>,
    private val downloadSpeedResultMapper: Mapper<DownloadSpeedResult, Map<String, Any>>,
    private val uploadSpeedResultMapper: Mapper<UploadSpeedResult, Map<String, Any>>,
    private val latencySpeedResultMapper: Mapper<LatencySpeedResult, Map<String, Any>>,
    private val videoSpeedResultMapper: Mapper<VideoTestResultRecord.VideoTestResultRecordBuilder, Map<String, Any>>,
    private val coreResultItemMapper: Mapper<CoreResultItem, Map<String, Any>>,
    private val dailyResultMapper: Mapper<DailyResult, Map<String, Any>>,
    private val udpResultMapper: Mapper<UdpResult, Map<String, Any>>,
    private val publicIpResultUploadMapper: Mapper<PublicIpResultUpload, Map<String, Any>>,
    private val deviceInstallationInfoMapper: Mapper<DeviceInstallationInfo, JSONObject>,
    private val deviceInstallationFactory: DeviceContext,
    private val reflectionResultUploadMapper: Mapper<ReflectionResultUpload, Map<String, Any>>,
    private val tracerouteResultUploadMapper: Mapper<TracerouteResult, Map<String, Any>>,
    private val udpPlusResultUploadMapper: Mapper<UdpPlusResultUpload, Map<String, Any>>,
    private val schedulerInfoResultUploadMapper: Mapper<SchedulerInfoResultUpload, Map<String, Any>>
) : Mapper<Any?, Any?> {
    /*
    Builds a JSON document of the form
    {
        "installation": { ... },
        "reports": [{ ... }, { ... }]
    }
     */
    override fun map(input: Any?): Any? {
        // The cast is unchecked for the element type: null or non-list input throws here, but
        // wrongly typed elements only fail later when they are used.
        val results = input as List<JobResult>
        val jsonObject = JSONObject()
        val reports = JSONArray()
        // The order matters: if installation info throws, "reports" is never added, and the failure
        // is passed on to the caller.
        try {
            jsonObject.put("installation", buildInstallationInfo())
            processReports(reports, results)
            jsonObject.put("reports", reports)
        } catch (e: Exception) {
            // a partial document is never returned; the failure goes to the caller
            throw e
        }
        // The serialized string is returned, not the JSONObject, so callers get text despite the
        // Any? return type.
        return jsonObject.toString()
    }

    private fun buildInstallationInfo(): JSONObject {
        val factory = deviceInstallationFactory
        // Permission and task flags are read from the repositories each time, so every upload
        // reflects the state at sending time.
        val hasPhoneStatePermission = factory.permissionRepository.phoneStatePermission()
        val hasFineLocationPermission = factory.permissionRepository.fineLocationPermission()
        val hasCoarseLocationPermission = factory.permissionRepository.coarseLocationPermission()
        val isSpeedMeasureWithCellularData = factory.permissionRepository.isSpeedMeasureWithCellularData()
        val isCoreTestEnabled = factory.configRepository.hasTask("core")
        val isSpeedInTestEnabled = factory.configRepository.hasTask("speeds")
        val isSpeedNtestEnabled = factory.configRepository.hasTask("speeds_wifi")
        val locationProviderType = factory.telephony.locationTypeMapper.typeName(factory.locationIndicator)
        // The coordinates are null unless the last device location reports itself enabled, and
        // each one reads lastDeviceLocation() again.
        val locationLatitude =
            if (factory.locationRepository.lastDeviceLocation().isEnabled()) factory.locationRepository.lastDeviceLocation().latitude else null
        val locationLongitude =
            if (factory.locationRepository.lastDeviceLocation().isEnabled()) factory.locationRepository.lastDeviceLocation().longitude else null
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val telephony = factory.telephony
        val manufacturerCode =
            if (telephony.deviceSdk.isAtLeastQ()) telephony.telephonyManager?.manufacturerCode else null
        val appInstalled = factory.appInfo.installTime().toString()
        val telephonyManager = telephony.telephonyManager
        // A missing TelephonyManager reports "Unknown", and an unlisted phoneType constant falls
        // through to its number as text.
        val phoneType = if (telephonyManager == null) {
            "Unknown"
        } else {
            when (telephonyManager.phoneType) {
                TelephonyManager.PHONE_TYPE_NONE -> "None"
                TelephonyManager.PHONE_TYPE_GSM -> "GSM"
                TelephonyManager.PHONE_TYPE_CDMA -> "CDMA"
                TelephonyManager.PHONE_TYPE_SIP -> "SIP"
                else -> telephonyManager.phoneType.toString()
            }
        }
        val mnoNetworkCode = telephony.mnoNetworkCode()
        val mnoNetworkOperator = telephony.mnoNetworkOperator()
        val timestampOfSending = System.currentTimeMillis().toString()
        // Without stored credentials the client code falls back to an empty string instead of
        // null.
        val clientCode = factory.credentialsRepository.credentials()?.clientCode ?: ""
        val deviceId = factory.deviceIdRepository.deviceId()
        val typeAllocationCode =
            if (telephony.deviceSdk.isAtLeastQ()) telephony.telephonyManager?.typeAllocationCode else null
        val configTimestamp = factory.configRepository.config().timestamp.toString()
        val packageName = factory.appInfo.packageName()
        val androidTargetSdk = factory.appInfo.targetSdkVersion().toString()

        // The Play services version is looked up once and cached, -1 when it is not installed
        val appInfo = factory.appInfo
        // -1 serves both as "not yet looked up" and as "not installed", so when the package is
        // missing the lookup runs again on every call.
        if (appInfo.gmsVersionCode == -1L) {
            var versionCode = -1L
            try {
                val packageInfo = appInfo.context.packageManager.getPackageInfo("com.google.android.gms", 0)
                // longVersionCode exists from Android P; older releases only offer the int
                // versionCode.
                versionCode =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            } catch (e: PackageManager.NameNotFoundException) {
            }
            appInfo.gmsVersionCode = versionCode
        }
        val gmsApiLevel = appInfo.gmsVersionCode.toInt()

        val networkOperatorName = telephony.telephonyManager?.networkOperatorName
        val networkCode = telephony.networkCode()
        // simCount is -1 below Android M or when there is no TelephonyManager.
        val simCount = if (telephony.deviceSdk.isAtLeastM()) telephony.telephonyManager?.phoneCount ?: -1 else -1
        // The SoC and SKU fields exist only from Android S, so each of these four values is null
        // on older devices.
        val socManufacturer = if (factory.buildInfo.deviceSdk.isAtLeastS()) Build.SOC_MANUFACTURER else null
        val socModel = if (factory.buildInfo.deviceSdk.isAtLeastS()) Build.SOC_MODEL else null
        val sku = if (factory.buildInfo.deviceSdk.isAtLeastS()) Build.SKU else null
        val odmSku = if (factory.buildInfo.deviceSdk.isAtLeastS()) Build.ODM_SKU else null
        val buildTags = Build.TAGS

        // The arguments are positional, so their order must match the DeviceInstallationInfo
        // constructor exactly.
        val deviceInstallationInfo = DeviceInstallationInfo(
            model,
            manufacturer,
            manufacturerCode,
            appInstalled,
            phoneType,
            mnoNetworkCode,
            mnoNetworkOperator,
            timestampOfSending,
            clientCode,
            deviceId,
            typeAllocationCode,
            configTimestamp,
            packageName,
            androidTargetSdk,
            hasPhoneStatePermission,
            hasFineLocationPermission,
            hasCoarseLocationPermission,
            isSpeedMeasureWithCellularData,
            isCoreTestEnabled,
            isSpeedInTestEnabled,
            isSpeedNtestEnabled,
            locationProviderType,
            gmsApiLevel,
            locationLatitude,
            locationLongitude,
            networkOperatorName,
            networkCode,
            simCount,
            5,
            socManufacturer,
            socModel,
            sku,
            odmSku,
            buildTags
        )

        // The injected mapper decides the JSON shape of the installation block, and any exception
        // it throws ends the whole map call.
        return deviceInstallationInfoMapper.map(deviceInstallationInfo)
    }

    /**
     * Fills reports in place with one JSONObject per timestamp and item index. For example, a
     * GroupedResult with 3 items and a plain result, both at timestamp 100, plus one result at
     * 200, give 3 rows for 100 and 1 row for 200.
     */
    private fun processReports(reports: JSONArray, results: List<JobResult>) {
        //Divide all data by task timestamp
        val tasks = HashMap<Long, ArrayList<JobResult>>()
        for (task in results) {
            // Results that share a timestamp end up in the same list, in input order.
            var tmpList = tasks[task.timestamp()]
            if (null == tmpList) {
                tmpList = ArrayList()
            }
            tmpList.add(task)
            tasks.put(task.timestamp(), tmpList)
        }
        //Merge the results of each task into one record per item index
        val schedulerTaskTypeResults = HashMap<Long, ArrayList<ResultRecord>>()
        // Keys come from a HashMap, so the order of timestamp groups follows the map and not the
        // input order.
        for (timestamp in tasks.keys) {
            val taskList = tasks[timestamp]
            // The row count for a timestamp is the size of its largest group, counting a plain
            // result as 1. In the example, max(3, 1) = 3 rows.
            var itemsPerTaskType = 0
            if (null != taskList) {
                for (task in taskList) {
                    var size = 1
                    if (task is GroupedResult) {
                        size = task.results.size
                    }
                    if (size > itemsPerTaskType) {
                        itemsPerTaskType = size
                    }
                }
            }
            var i = 0
            // A fresh map is built for each row index, so fields from one index never leak into
            // the next.
            while (i < itemsPerTaskType) {
                val reportData = HashMap<String, Any?>()
                if (null != taskList) {
                    for (task in taskList) {
                        var result: JobResult? = null
                        if (task is GroupedResult) {
                            // Groups shorter than the current index add nothing to that row. A
                            // plain result is merged into every row of its timestamp.
                            result = task.results.getOrNull(i) ?: continue
                        } else {
                            result = task
                        }
                        // Maps are merged in list order, so when two mappers return the same key
                        // the later result overwrites the earlier value. A result of a type not
                        // listed here adds only its NAME.
                        when (result) {
                            is CoreResultItem -> reportData.putAll(coreResultItemMapper.map(result))
                            is SpeedResult -> reportData.putAll(speedResultMapper.map(result))
                            is DailyResult -> reportData.putAll(dailyResultMapper.map(result))
                            is UdpResult -> reportData.putAll(udpResultMapper.map(result))
                            is LatencySpeedResult -> reportData.putAll(latencySpeedResultMapper.map(result))
                            is DownloadSpeedResult -> reportData.putAll(
                                downloadSpeedResultMapper.map(
                                    result
                                )
                            )

                            is UploadSpeedResult -> reportData.putAll(
                                uploadSpeedResultMapper.map(
                                    result
                                )
                            )

                            is VideoTestResultRecord.VideoTestResultRecordBuilder -> reportData.putAll(
                                videoSpeedResultMapper.map(result)
                            )

                            is PublicIpResultUpload -> reportData.putAll(
                                publicIpResultUploadMapper.map(
                                    result
                                )
                            )

                            is ReflectionResultUpload -> reportData.putAll(
                                reflectionResultUploadMapper.map(
                                    result
                                )
                            )

                            is TracerouteResult -> reportData.putAll(
                                tracerouteResultUploadMapper.map(
                                    result
                                )
                            )

                            is UdpPlusResultUpload -> reportData.putAll(
                                udpPlusResultUploadMapper.map(
                                    result
                                )
                            )

                            is SchedulerInfoResultUpload -> reportData.putAll(
                                schedulerInfoResultUploadMapper.map(
                                    result
                                )
                            )
                        }
                        // NAME is overwritten by each task in turn, so the row keeps the name of
                        // the last contributing result.
                        reportData.put("NAME", result!!.name())
                    }
                }
                // The list for this timestamp is created lazily on the first row, then reused for
                // the remaining rows.
                if (null == schedulerTaskTypeResults[timestamp]) {
                    schedulerTaskTypeResults.put(timestamp, ArrayList())
                }
                // The keys are sorted and copied into a LinkedHashMap, which fixes the row's key
                // order independently of HashMap iteration. Each value goes through putIfNotNull.
                val keys: MutableList<String> = ArrayList(reportData.keys)
                keys.sort()
                val addData = LinkedHashMap<String, Any?>()
                for (key in keys) {
                    putIfNotNull(addData, key, reportData.get(key))
                }

                val record = ResultRecord(addData)
                // The list is guaranteed to exist because of the check above, so the safe call
                // always adds the record.
                schedulerTaskTypeResults[timestamp]?.add(record)
                i++
            }
        }
        // Rows are appended group by group, and within a group in item index order 0, 1, 2 and so
        // on.
        for (i in schedulerTaskTypeResults.keys) {
            val innerRecords = schedulerTaskTypeResults[i]
            if (null != innerRecords) {
                for (result in innerRecords) {
                    // toMap copies the row's data into a read-only map before JSONObject wraps it.
                    val mapData = result.data.toMap()
                    reports.put(JSONObject(mapData))
                }
            }
        }
    }

    /**
     * Holds one merged row. The LinkedHashMap passed in satisfies the HashMap type while keeping
     * its sorted key order.
     */
    private data class ResultRecord(val data: HashMap<String, Any?> = HashMap())
}
