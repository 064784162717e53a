package com.raltatia.sdk.framework;

import java.util.Arrays;
import java.util.Set;

/**
 * One cell the device sees (visible cell / secondary cell information row): its identity, radio
 * parameters and signal values. Identity values outside their valid range are stored as the
 * error code.
 */
class TUVisibleCellInfo {

    private final TUEnums.NETWORK_CLASS cellClass;
    private final long cid;
    private final int lac;
    private final String mcc;
    private final String mnc;
    private final int registered;
    private int pci = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ta = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String cellBands = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private String plmnList = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private String csgHnbName = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private String csiCqiReport = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private int csgRestriction = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int asu = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int bandwidth = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int bsic = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int cellConnectionStatus = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int cpid = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int cqi = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int cqiTableIndex = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csgIdentity = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csiCqiTableIndex = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csiRsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csiRsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csiSinr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ecio = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ecno = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int evdoSNR = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int gsmBER = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int level = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int psc = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int rfcn = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int rscp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int rsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int rsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int rssnr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int signalStrength = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ssRsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ssRsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ssSinr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

    public TUVisibleCellInfo(TUEnums.NETWORK_CLASS cellClass, long cid, int lac, String mcc, String mnc, int registered) {
        this.cellClass = cellClass;
        this.cid = cid;
        this.lac = lac;
        this.mcc = mcc;
        this.mnc = mnc;
        this.registered = registered;
    }

    /** LTE PCIs run 0..503, NR PCIs 0..1007. */
    public static boolean isValidPci(int pci, TUEnums.NETWORK_CLASS networkClass) {
        return pci >= 0 && pci <= (networkClass == TUEnums.NETWORK_CLASS._5G ? 1007 : 503);
    }

    public static boolean isValidPsc(int psc) {
        return psc >= 0 && psc <= 511;
    }

    public static boolean isValidBsic(int bsic) {
        return bsic >= 0 && bsic <= 63;
    }

    /** CDMA PN offsets run 0..511. */
    public static boolean isValidCpid(int cpid) {
        return cpid >= 0 && cpid <= 511;
    }

    public TUEnums.NETWORK_CLASS getCellClass() { return cellClass; }

    public long getCid() { return cid; }

    public int getLac() { return lac; }

    public String getMcc() { return mcc; }

    public String getMnc() { return mnc; }

    public int getRegistered() { return registered; }

    public void setPci(int value, TUEnums.NETWORK_CLASS networkClass) {
        pci = isValidPci(value, networkClass) ? value : T_StaticDefaultValues.getDefaultErrorCode();
    }

    public int getPci() { return pci; }

    public void setTa(int value, TUEnums.NETWORK_CLASS networkClass) {
        ta = TUSignalStrength.isValidTa(value, networkClass) ? value : T_StaticDefaultValues.getDefaultErrorCode();
    }

    public int getTa() { return ta; }

    public void setCellBands(int[] bands) { cellBands = bands == null ? T_StaticDefaultValues.getDefaultEmptyArrayString() : Arrays.toString(bands).replace(" ", ""); }

    public String getCellBands() { return cellBands; }

    public void setPlmnList(Set<String> plmns) { plmnList = plmns == null ? T_StaticDefaultValues.getDefaultEmptyArrayString() : plmns.toString().replace(" ", ""); }

    public String getPlmnList() { return plmnList; }

    public void setCsgHnbName(String value) { csgHnbName = value; }

    public String getCsgHnbName() { return csgHnbName; }

    public void setCsgRestriction(boolean value) { csgRestriction = value ? 1 : 0; }

    public int getCsgRestriction() { return csgRestriction; }

    public void setCsiCqiReport(String value) { csiCqiReport = value; }

    public String getCsiCqiReport() { return csiCqiReport; }

    public void setAsu(int value) { asu = value; }

    public int getAsu() { return asu; }

    public void setBandwidth(int value) { bandwidth = value; }

    public int getBandwidth() { return bandwidth; }

    public void setBsic(int value) { bsic = isValidBsic(value) ? value : T_StaticDefaultValues.getDefaultErrorCode(); }

    public int getBsic() { return bsic; }

    public void setCellConnectionStatus(int value) { cellConnectionStatus = value; }

    public int getCellConnectionStatus() { return cellConnectionStatus; }

    public void setCpid(int value) { cpid = isValidCpid(value) ? value : T_StaticDefaultValues.getDefaultErrorCode(); }

    public int getCpid() { return cpid; }

    public void setCqi(int value) { cqi = value; }

    public int getCqi() { return cqi; }

    public void setCqiTableIndex(int value) { cqiTableIndex = value; }

    public int getCqiTableIndex() { return cqiTableIndex; }

    public void setCsgIdentity(int value) { csgIdentity = value; }

    public int getCsgIdentity() { return csgIdentity; }

    public void setCsiCqiTableIndex(int value) { csiCqiTableIndex = value; }

    public int getCsiCqiTableIndex() { return csiCqiTableIndex; }

    public void setCsiRsrp(int value) { csiRsrp = value; }

    public int getCsiRsrp() { return csiRsrp; }

    public void setCsiRsrq(int value) { csiRsrq = value; }

    public int getCsiRsrq() { return csiRsrq; }

    public void setCsiSinr(int value) { csiSinr = value; }

    public int getCsiSinr() { return csiSinr; }

    public void setEcio(int value) { ecio = value; }

    public int getEcio() { return ecio; }

    public void setEcno(int value) { ecno = value; }

    public int getEcno() { return ecno; }

    public void setEvdoSNR(int value) { evdoSNR = value; }

    public int getEvdoSNR() { return evdoSNR; }

    public void setGsmBER(int value) { gsmBER = value; }

    public int getGsmBER() { return gsmBER; }

    public void setLevel(int value) { level = value; }

    public int getLevel() { return level; }

    public void setPsc(int value) { psc = isValidPsc(value) ? value : T_StaticDefaultValues.getDefaultErrorCode(); }

    public int getPsc() { return psc; }

    public void setRfcn(int value) { rfcn = value; }

    public int getRfcn() { return rfcn; }

    public void setRscp(int value) { rscp = value; }

    public int getRscp() { return rscp; }

    public void setRsrp(int value) { rsrp = value; }

    public int getRsrp() { return rsrp; }

    public void setRsrq(int value) { rsrq = value; }

    public int getRsrq() { return rsrq; }

    public void setRssnr(int value) { rssnr = value; }

    public int getRssnr() { return rssnr; }

    public void setSignalStrength(int value) { signalStrength = value; }

    public int getSignalStrength() { return signalStrength; }

    public void setSsRsrp(int value) { ssRsrp = value; }

    public int getSsRsrp() { return ssRsrp; }

    public void setSsRsrq(int value) { ssRsrq = value; }

    public int getSsRsrq() { return ssRsrq; }

    public void setSsSinr(int value) { ssSinr = value; }

    public int getSsSinr() { return ssSinr; }
}
