package com.raltatia.sdk.framework;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

/**
 * The QoS table: one row per passive or active test (TNAT_SDK_QOS_Result with its throughput,
 * server response and ping results); the light reading and the traceroute are added to a row later.
 */
class TNAT_DBTABLE_QoS {

    static final String DATABASE_TABLE = "QoS";
    static final String CREATE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, active_test_indicator INTEGER, connection_id INTEGER, qos_start_time INTEGER, qo_send_time INTEGER, test_trigger INTEGER, success INTEGER, location_array_string TEXT, location_age INTEGER, location_up_to_date INTEGER, location_accuracy INTEGER, qo_stx_bytes INTEGER, qo_srx_bytes INTEGER, qo_stx_packets INTEGER, qo_srx_packets INTEGER, delta_tx_bytes INTEGER, delta_rx_bytes INTEGER, vpn_connected INTEGER, down_link_bandwidth INTEGER, up_link_bandwidth INTEGER, app_state INTEGER, app_stand_by_bucket INTEGER, time_since_last_app_state INTEGER, service_state INTEGER, service_state_info TEXT, service_state_string TEXT, lte_duplex_mode INTEGER, lte_castate INTEGER, nr_state INTEGER, endc_state INTEGER, nr_freq_range INTEGER, cell_bandwidths TEXT, network_reg_info TEXT, cell_list_size INTEGER, dns_list TEXT, user_interaction INTEGER, doze_mode INTEGER, network_restrictions INTEGER, call_state INTEGER, data_device_settings INTEGER, tethering_status INTEGER, airplane_mode INTEGER, displayed_network_type INTEGER, is_ignoring_battery_optimization INTEGER, permissions_granted_status TEXT, battery_level REAL, battery_state INTEGER, battery_temperature INTEGER, memory_free INTEGER, storage_free INTEGER, cpu_load REAL, total_cell_quota INTEGER, remaining_cell_quota INTEGER, total_wifi_quota INTEGER, remaining_wifi_quota INTEGER, quota_start_time INTEGER, last_config_timestamp INTEGER, last_dkcheck_timestamp INTEGER, light_reading REAL, light_sensor_accuracy INTEGER, ss_asu INTEGER, ss_cqi INTEGER, ss_cqi_table_index INTEGER, ss_csi_cqi_report TEXT, ss_csi_cqi_table_index INTEGER, ss_csi_rsrp INTEGER, ss_csi_rsrq INTEGER, ss_csi_sinr INTEGER, ss_ecio INTEGER, ss_ecno INTEGER, ss_evdo_snr INTEGER, ss_gsm_ber INTEGER, ss_level INTEGER, ss_rscp INTEGER, ss_rsrp INTEGER, ss_rsrq INTEGER, ss_rssi INTEGER, ss_rssnr INTEGER, ss_rx_link_speed INTEGER, ss_signal_raw TEXT, ss_ss_rsrp INTEGER, ss_ss_rsrq INTEGER, ss_ss_sinr INTEGER, ss_ta INTEGER, ss_tx_link_speed INTEGER, sci_cid INTEGER, sci_lac INTEGER, sci_pci INTEGER, sci_channel INTEGER, sci_bands TEXT, sci_plmns TEXT, sci_mcc TEXT, sci_mnc TEXT, sci_type INTEGER, sci_connection_status INTEGER, tp_download_tpstatus INTEGER, tp_upload_tpstatus INTEGER, tp_download_samples TEXT, tp_upload_samples TEXT, tp_download_bytes_expected INTEGER, tp_upload_bytes_expected INTEGER, tp_download_bytes INTEGER, tp_upload_bytes INTEGER, tp_download_duration INTEGER, tp_upload_duration INTEGER, tp_download_throughput REAL, tp_upload_throughput REAL, tp_success INTEGER, tp_cancelled INTEGER, sr_packets_requested INTEGER, sr_packet_size INTEGER, sr_packet_delay INTEGER, sr_server_url TEXT, sr_server_response_status INTEGER, sr_success INTEGER, sr_cancelled INTEGER, sr_avg_lat REAL, sr_min_lat REAL, sr_max_lat REAL, sr_avg_jitt REAL, sr_min_jitt REAL, sr_max_jitt REAL, sr_packets_sent INTEGER, sr_packets_lost INTEGER, sr_packets_lost_percent REAL, sr_packets_discarded INTEGER, sr_packets_discard_percent REAL, sr_sr_dns INTEGER, sr_sr_host_ip TEXT, sr_udp_packet_array TEXT, icmp_success INTEGER, icmp_icmp_packet_count INTEGER, icmp_icmp_packet_size INTEGER, icmp_icmp_interval INTEGER, icmp_icmp_extra_argument TEXT, icmp_icmp_test_status INTEGER, icmp_icmp_server_url TEXT, icmp_icmp_server_ip TEXT, icmp_icmp_latency_min REAL, icmp_icmp_latency_avg REAL, icmp_icmp_latency_max REAL, icmp_icmp_ttl INTEGER, icmp_icmp_bytes_sent INTEGER, icmp_icmp_packet_sent INTEGER, icmp_icmp_packet_lost INTEGER, icmp_icmp_packet_lost_percentage INTEGER, icmp_traceroute_status INTEGER, icmp_traceroute_interval INTEGER, icmp_traceroute_node_timeout INTEGER, icmp_traceroute_max_ttl INTEGER, icmp_traceroute_packet_count INTEGER, icmp_traceroute_first_hop INTEGER, icmp_traceroute_ipmask TEXT, icmp_traceroute_ipmask_hop_count INTEGER, insert_time INTEGER, light_lux REAL, light_accuracy INTEGER, traceroute_nodes TEXT, traceroute_status INTEGER, traceroute_max_hops INTEGER)";

    public static ContentValues createContentValues(TNAT_SDK_QOS_Result r, long insertTimeSeconds) {
        ContentValues cv = new ContentValues();
        cv.put("active_test_indicator", r.getActiveTestIndicator());
        cv.put("connection_id", r.getConnectionID());
        cv.put("qos_start_time", r.getQosStartTime());
        cv.put("qo_send_time", r.getQoSEndTime());
        cv.put("test_trigger", r.getTestTrigger());
        cv.put("success", r.isSuccess() ? 1 : 0);
        cv.put("location_array_string", r.getLocationArrayString());
        cv.put("location_age", r.getLocationAge());
        cv.put("location_up_to_date", r.getLocationUpToDate());
        cv.put("location_accuracy", r.getLocationAccuracy());
        cv.put("qo_stx_bytes", r.getQoSTxBytes());
        cv.put("qo_srx_bytes", r.getQoSRxBytes());
        cv.put("qo_stx_packets", r.getQoSTxPackets());
        cv.put("qo_srx_packets", r.getQoSRxPackets());
        cv.put("delta_tx_bytes", r.getDeltaTxBytes());
        cv.put("delta_rx_bytes", r.getDeltaRxBytes());
        cv.put("vpn_connected", r.getVpnConnected());
        cv.put("down_link_bandwidth", r.getDownLinkBandwidth());
        cv.put("up_link_bandwidth", r.getUpLinkBandwidth());
        cv.put("app_state", r.getAppState());
        cv.put("app_stand_by_bucket", r.getAppStandByBucket());
        cv.put("time_since_last_app_state", r.getTimeSinceLastAppState());
        cv.put("service_state", r.getServiceState());
        cv.put("service_state_info", r.getServiceStateInfo());
        cv.put("service_state_string", r.getServiceStateString());
        cv.put("lte_duplex_mode", r.getLteDuplexMode());
        cv.put("lte_castate", r.getLteCAState());
        cv.put("nr_state", r.getNrState());
        cv.put("endc_state", r.getEndcState());
        cv.put("nr_freq_range", r.getNrFreqRange());
        cv.put("cell_bandwidths", r.getCellBandwidths());
        cv.put("network_reg_info", r.getNetworkRegInfo());
        cv.put("cell_list_size", r.getCellListSize());
        cv.put("dns_list", r.getDnsList());
        cv.put("user_interaction", r.getUserInteraction());
        cv.put("doze_mode", r.getDozeMode());
        cv.put("network_restrictions", r.getNetworkRestrictions());
        cv.put("call_state", r.getCallState());
        cv.put("data_device_settings", r.getDataDeviceSettings());
        cv.put("tethering_status", r.getTetheringStatus());
        cv.put("airplane_mode", r.getAirplaneMode());
        cv.put("displayed_network_type", r.getDisplayedNetworkType());
        cv.put("is_ignoring_battery_optimization", r.getIsIgnoringBatteryOptimization());
        cv.put("permissions_granted_status", java.util.Arrays.toString(r.getPermissionsGrantedStatus()));
        cv.put("battery_level", r.getBatteryLevel());
        cv.put("battery_state", r.getBatteryState());
        cv.put("battery_temperature", r.getBatteryTemperature());
        cv.put("memory_free", r.getMemoryFree());
        cv.put("storage_free", r.getStorageFree());
        cv.put("cpu_load", r.getCpuLoad());
        cv.put("total_cell_quota", r.getTotalCellQuota());
        cv.put("remaining_cell_quota", r.getRemainingCellQuota());
        cv.put("total_wifi_quota", r.getTotalWifiQuota());
        cv.put("remaining_wifi_quota", r.getRemainingWifiQuota());
        cv.put("quota_start_time", r.getQuotaStartTime());
        cv.put("last_config_timestamp", r.getLastConfigTimestamp());
        cv.put("last_dkcheck_timestamp", r.getLastDKCheckTimestamp());
        cv.put("light_reading", r.getLightReading());
        cv.put("light_sensor_accuracy", r.getLightSensorAccuracy());
        TUSignalStrength ss = r.getTuSignalStrength() == null ? new TUSignalStrength() : r.getTuSignalStrength();
        cv.put("ss_asu", ss.getAsu());
        cv.put("ss_cqi", ss.getCqi());
        cv.put("ss_cqi_table_index", ss.getCqiTableindex());
        cv.put("ss_csi_cqi_report", ss.getCsiCqiReport());
        cv.put("ss_csi_cqi_table_index", ss.getCsiCqiTableIndex());
        cv.put("ss_csi_rsrp", ss.getCsiRsrp());
        cv.put("ss_csi_rsrq", ss.getCsiRsrq());
        cv.put("ss_csi_sinr", ss.getCsiSinr());
        cv.put("ss_ecio", ss.getEcio());
        cv.put("ss_ecno", ss.getEcno());
        cv.put("ss_evdo_snr", ss.getEvdoSnr());
        cv.put("ss_gsm_ber", ss.getGsmBer());
        cv.put("ss_level", ss.getLevel());
        cv.put("ss_rscp", ss.getRscp());
        cv.put("ss_rsrp", ss.getRsrp());
        cv.put("ss_rsrq", ss.getRsrq());
        cv.put("ss_rssi", ss.getRssi());
        cv.put("ss_rssnr", ss.getRssnr());
        cv.put("ss_rx_link_speed", ss.getRxLinkSpeed());
        cv.put("ss_signal_raw", ss.getSignalRaw());
        cv.put("ss_ss_rsrp", ss.getSsRsrp());
        cv.put("ss_ss_rsrq", ss.getSsRsrq());
        cv.put("ss_ss_sinr", ss.getSsSinr());
        cv.put("ss_ta", ss.getTa());
        cv.put("ss_tx_link_speed", ss.getTxLinkSpeed());
        TTQoSSecondaryCellResult sci = r.getSecondaryCellResult() == null ? new TTQoSSecondaryCellResult() : r.getSecondaryCellResult();
        cv.put("sci_cid", sci.getSecondaryCellCID());
        cv.put("sci_lac", sci.getSecondaryCellLAC());
        cv.put("sci_pci", sci.getSecondaryCellPCI());
        cv.put("sci_channel", sci.getSecondaryCellChannel());
        cv.put("sci_bands", sci.getSecondaryCellBands());
        cv.put("sci_plmns", sci.getSecondaryCellAdditionalPLMNs());
        cv.put("sci_mcc", sci.getSecondaryCellMCCTowerString());
        cv.put("sci_mnc", sci.getSecondaryCellMNCTowerString());
        cv.put("sci_type", sci.getSecondaryCellType().getValue());
        cv.put("sci_connection_status", sci.getSecondaryCellConnectionStatus().getValue());
        cv.put("tp_download_tpstatus", r.getTpResult().getDownloadTPStatus());
        cv.put("tp_upload_tpstatus", r.getTpResult().getUploadTPStatus());
        cv.put("tp_download_samples", r.getTpResult().getDownloadSamples());
        cv.put("tp_upload_samples", r.getTpResult().getUploadSamples());
        cv.put("tp_download_bytes_expected", r.getTpResult().getDownloadBytesExpected());
        cv.put("tp_upload_bytes_expected", r.getTpResult().getUploadBytesExpected());
        cv.put("tp_download_bytes", r.getTpResult().getDownloadBytes());
        cv.put("tp_upload_bytes", r.getTpResult().getUploadBytes());
        cv.put("tp_download_duration", r.getTpResult().getDownloadDuration());
        cv.put("tp_upload_duration", r.getTpResult().getUploadDuration());
        cv.put("tp_download_throughput", r.getTpResult().getDownloadThroughput());
        cv.put("tp_upload_throughput", r.getTpResult().getUploadThroughput());
        cv.put("tp_success", r.getTpResult().isSuccess() ? 1 : 0);
        cv.put("tp_cancelled", r.getTpResult().isCancelled() ? 1 : 0);
        cv.put("sr_packets_requested", r.getSrResult().getPacketsRequested());
        cv.put("sr_packet_size", r.getSrResult().getPacketSize());
        cv.put("sr_packet_delay", r.getSrResult().getPacketDelay());
        cv.put("sr_server_url", r.getSrResult().getServerUrl());
        cv.put("sr_server_response_status", r.getSrResult().getServerResponseStatus());
        cv.put("sr_success", r.getSrResult().isSuccess() ? 1 : 0);
        cv.put("sr_cancelled", r.getSrResult().isCancelled() ? 1 : 0);
        cv.put("sr_avg_lat", r.getSrResult().getAvgLat());
        cv.put("sr_min_lat", r.getSrResult().getMinLat());
        cv.put("sr_max_lat", r.getSrResult().getMaxLat());
        cv.put("sr_avg_jitt", r.getSrResult().getAvgJitt());
        cv.put("sr_min_jitt", r.getSrResult().getMinJitt());
        cv.put("sr_max_jitt", r.getSrResult().getMaxJitt());
        cv.put("sr_packets_sent", r.getSrResult().getPacketsSent());
        cv.put("sr_packets_lost", r.getSrResult().getPacketsLost());
        cv.put("sr_packets_lost_percent", r.getSrResult().getPacketsLostPercent());
        cv.put("sr_packets_discarded", r.getSrResult().getPacketsDiscarded());
        cv.put("sr_packets_discard_percent", r.getSrResult().getPacketsDiscardPercent());
        cv.put("sr_sr_dns", r.getSrResult().getSrDNS());
        cv.put("sr_sr_host_ip", r.getSrResult().getSrHostIP());
        cv.put("sr_udp_packet_array", r.getSrResult().getUdpPacketArray());
        cv.put("icmp_success", r.getPingResult().isSuccess() ? 1 : 0);
        cv.put("icmp_icmp_packet_count", r.getPingResult().getIcmpPacketCount());
        cv.put("icmp_icmp_packet_size", r.getPingResult().getIcmpPacketSize());
        cv.put("icmp_icmp_interval", r.getPingResult().getIcmpInterval());
        cv.put("icmp_icmp_extra_argument", r.getPingResult().getIcmpExtraArgument());
        cv.put("icmp_icmp_test_status", r.getPingResult().getIcmpTestStatus());
        cv.put("icmp_icmp_server_url", r.getPingResult().getIcmpServerUrl());
        cv.put("icmp_icmp_server_ip", r.getPingResult().getIcmpServerIP());
        cv.put("icmp_icmp_latency_min", r.getPingResult().getIcmpLatencyMin());
        cv.put("icmp_icmp_latency_avg", r.getPingResult().getIcmpLatencyAvg());
        cv.put("icmp_icmp_latency_max", r.getPingResult().getIcmpLatencyMax());
        cv.put("icmp_icmp_ttl", r.getPingResult().getIcmpTtl());
        cv.put("icmp_icmp_bytes_sent", r.getPingResult().getIcmpBytesSent());
        cv.put("icmp_icmp_packet_sent", r.getPingResult().getIcmpPacketSent());
        cv.put("icmp_icmp_packet_lost", r.getPingResult().getIcmpPacketLost());
        cv.put("icmp_icmp_packet_lost_percentage", r.getPingResult().getIcmpPacketLostPercentage());
        cv.put("icmp_traceroute_status", r.getPingResult().getTracerouteStatus());
        cv.put("icmp_traceroute_interval", r.getPingResult().getTracerouteInterval());
        cv.put("icmp_traceroute_node_timeout", r.getPingResult().getTracerouteNodeTimeout());
        cv.put("icmp_traceroute_max_ttl", r.getPingResult().getTracerouteMaxTTL());
        cv.put("icmp_traceroute_packet_count", r.getPingResult().getTraceroutePacketCount());
        cv.put("icmp_traceroute_first_hop", r.getPingResult().getTracerouteFirstHop());
        cv.put("icmp_traceroute_ipmask", r.getPingResult().getTracerouteIPMask());
        cv.put("icmp_traceroute_ipmask_hop_count", r.getPingResult().getTracerouteIPMaskHopCount());
        cv.put("insert_time", insertTimeSeconds);
        cv.put("traceroute_status", r.getPingResult().getTracerouteStatus());
        return cv;
    }

    /** The connection id ("CID") and start ("CD", s) of the last row. */
    public static Bundle getLastConnIdAndTestTS() {
        Bundle bundle = new Bundle();
        Cursor cursor = TNAT_DB_UtilityFunctions.queryLast(DATABASE_TABLE, "connection_id, qos_start_time");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                bundle.putInt("CID", cursor.getInt(0));
                bundle.putLong("CD", cursor.getLong(1));
            }
        } finally {
            TUDBUtilityFunctions.closeCursor(cursor);
        }
        return bundle;
    }

    public static int getLastQoSTestTrigger() {
        return (int) TNAT_DB_UtilityFunctions.lastValue(DATABASE_TABLE, "test_trigger", -1);
    }

    public static long getStartOfLastQoSTestTimestamp() {
        return TNAT_DB_UtilityFunctions.lastValue(DATABASE_TABLE, "qos_start_time", T_StaticDefaultValues.getDefaultErrorCode());
    }

    public static void updateLightReading(float lux, int accuracy, int rowId) {
        ContentValues cv = new ContentValues();
        cv.put("light_lux", lux);
        cv.put("light_accuracy", accuracy);
        TNAT_DB_Helper.performSynchronizedDBOperation(cv, DATABASE_TABLE, "TNAT_DBTABLE_QoS", "_id=" + rowId,
                TNAT_DB_Helper.TNAT_DB_OPERATIONS.UPDATE, null, null);
    }

    public static void updateRowWithTraceroute(String nodes, int status, int maxHops, int rowId) {
        ContentValues cv = new ContentValues();
        cv.put("traceroute_nodes", nodes);
        cv.put("traceroute_status", status);
        cv.put("traceroute_max_hops", maxHops);
        TNAT_DB_Helper.performSynchronizedDBOperation(cv, DATABASE_TABLE, "TNAT_DBTABLE_QoS", "_id=" + rowId,
                TNAT_DB_Helper.TNAT_DB_OPERATIONS.UPDATE, null, null);
    }
}
