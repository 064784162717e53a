package com.raltatia.sdk.framework;

import android.content.ContentValues;

/**
 * The cells visible at a QoS row (secondary cell information), linked by the row's id.
 */
class TNAT_DBTABLE_SecondaryCellInfo {

    static final String DATABASE_TABLE = "SecondaryCellInfo";
    static final String TAG = "TNAT_DBTABLE_SecondaryCellInfo";
    static final String CREATE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, qos_id INTEGER, qos_start_time INTEGER, cell_class INTEGER, cid INTEGER, lac INTEGER, mcc TEXT, mnc TEXT, registered INTEGER, pci INTEGER, ta INTEGER, cell_bands TEXT, plmn_list TEXT, csg_hnb_name TEXT, csg_restriction INTEGER, csi_cqi_report TEXT, asu INTEGER, bandwidth INTEGER, bsic INTEGER, cell_connection_status INTEGER, cpid INTEGER, cqi INTEGER, cqi_table_index INTEGER, csg_identity INTEGER, csi_cqi_table_index INTEGER, csi_rsrp INTEGER, csi_rsrq INTEGER, csi_sinr INTEGER, ecio INTEGER, ecno INTEGER, evdo_snr INTEGER, gsm_ber INTEGER, level INTEGER, psc INTEGER, rfcn INTEGER, rscp INTEGER, rsrp INTEGER, rsrq INTEGER, rssnr INTEGER, signal_strength INTEGER, ss_rsrp INTEGER, ss_rsrq INTEGER, ss_sinr INTEGER)";

    public static ContentValues createContentValues(TUVisibleCellInfo cell, int qosRowId, long qosStartSeconds) {
        ContentValues cv = new ContentValues();
        cv.put("qos_id", qosRowId);
        cv.put("qos_start_time", qosStartSeconds);
        cv.put("cell_class", cell.getCellClass() == null ? T_StaticDefaultValues.getDefaultErrorCode() : cell.getCellClass().getValue());
        cv.put("cid", cell.getCid());
        cv.put("lac", cell.getLac());
        cv.put("mcc", cell.getMcc());
        cv.put("mnc", cell.getMnc());
        cv.put("registered", cell.getRegistered());
        cv.put("pci", cell.getPci());
        cv.put("ta", cell.getTa());
        cv.put("cell_bands", cell.getCellBands());
        cv.put("plmn_list", cell.getPlmnList());
        cv.put("csg_hnb_name", cell.getCsgHnbName());
        cv.put("csg_restriction", cell.getCsgRestriction());
        cv.put("csi_cqi_report", cell.getCsiCqiReport());
        cv.put("asu", cell.getAsu());
        cv.put("bandwidth", cell.getBandwidth());
        cv.put("bsic", cell.getBsic());
        cv.put("cell_connection_status", cell.getCellConnectionStatus());
        cv.put("cpid", cell.getCpid());
        cv.put("cqi", cell.getCqi());
        cv.put("cqi_table_index", cell.getCqiTableIndex());
        cv.put("csg_identity", cell.getCsgIdentity());
        cv.put("csi_cqi_table_index", cell.getCsiCqiTableIndex());
        cv.put("csi_rsrp", cell.getCsiRsrp());
        cv.put("csi_rsrq", cell.getCsiRsrq());
        cv.put("csi_sinr", cell.getCsiSinr());
        cv.put("ecio", cell.getEcio());
        cv.put("ecno", cell.getEcno());
        cv.put("evdo_snr", cell.getEvdoSNR());
        cv.put("gsm_ber", cell.getGsmBER());
        cv.put("level", cell.getLevel());
        cv.put("psc", cell.getPsc());
        cv.put("rfcn", cell.getRfcn());
        cv.put("rscp", cell.getRscp());
        cv.put("rsrp", cell.getRsrp());
        cv.put("rsrq", cell.getRsrq());
        cv.put("rssnr", cell.getRssnr());
        cv.put("signal_strength", cell.getSignalStrength());
        cv.put("ss_rsrp", cell.getSsRsrp());
        cv.put("ss_rsrq", cell.getSsRsrq());
        cv.put("ss_sinr", cell.getSsSinr());
        return cv;
    }
}
