/*
 * Holds one set of radio and link measurements, with static range checks for them. Every field
 * starts at a "test not performed" code. Some setters store values unchanged; others replace an
 * out-of-range value with an error code, and the two table indices go through a shared sanitizer.
 * The CSI CQI report list is kept only as a string built by a utility.
 */
package com.raltatia.sdk.framework;

import java.util.List;

class TUSignalStrength {

    /**
     * Each int field holds a measured value, the not-performed code, or, for the setters that
     * validate, the error code.
     */
    private int asu;
    private int cqi;
    private int cqiTableindex;
    /**
     * Stored as a string rendering of a list rather than as a list; setCsiCqiReport does the
     * conversion.
     */
    private String csiCqiReport;
    private int csiCqiTableIndex;
    private int csiRsrp;
    private int csiRsrq;
    private int csiSinr;
    private int ecio;
    private int ecno;
    private int evdoSnr;
    private int gsmBer;
    private int level;
    private int rscp;
    private int rsrp;
    private int rsrq;
    private int rssi;
    private int rssnr;
    private int rxLinkSpeed;
    private String signalRaw;
    private int ssRsrp;
    private int ssRsrq;
    private int ssSinr;
    private int ta;
    private int txLinkSpeed;

    /**
     * Setting every field to the not-performed code keeps an unset measurement distinct from a
     * real reading. signalRaw uses the string form of that code, and csiCqiReport starts as the
     * empty-array string.
     */
    public TUSignalStrength() {
        this.rssi = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.rxLinkSpeed = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.txLinkSpeed = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.rsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.rsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.rssnr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.cqi = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.ta = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.ecio = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.evdoSnr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.gsmBer = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.asu = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.level = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.csiRsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.csiRsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.csiSinr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.ssRsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.ssRsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.ssSinr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.ecno = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.signalRaw = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        this.rscp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.cqiTableindex = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.csiCqiTableIndex = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.csiCqiReport = T_StaticDefaultValues.getDefaultEmptyArrayString();
    }

    /**
     * The upper bound depends on the network class: 0 to 219 for 2G and 0 to 1282 for any other
     * class. For example, 500 is valid outside 2G but not on 2G.
     */
    public static boolean isValidTa(int ta, TUEnums.NETWORK_CLASS network) {
        if (network == TUEnums.NETWORK_CLASS._2G) {
            return ta >= 0 && ta <= 219;
        }
        return ta >= 0 && ta <= 1282;
    }

    /**
     * All range checks here include both bounds; for example, 0 and 99 pass and 100 fails.
     */
    public static boolean isValidAsu(int asu) {
        return asu >= 0 && asu <= 99;
    }

    public static boolean isValidCqi(int cqi) {
        return cqi >= 0 && cqi <= 15;
    }

    public static boolean isValidCsiSinr(int csiSinr) {
        return csiSinr >= -23 && csiSinr <= 23;
    }

    /**
     * Zero is rejected because the upper bound is -1, so -1 passes and 0 fails.
     */
    public static boolean isValidDbm(int dBm) {
        return dBm >= -160 && dBm <= -1;
    }

    /**
     * Unlike isValidDbm, this check accepts 0.
     */
    public static boolean isValidEcio(int ecio) {
        return ecio >= -160 && ecio <= 0;
    }

    public static boolean isValidEcno(int ecno) {
        return ecno >= -24 && ecno <= 1;
    }

    public static boolean isValidEvdoSnr(int evdoSnr) {
        return evdoSnr >= 0 && evdoSnr <= 8;
    }

    public static boolean isValidRscp(int rscp) {
        return rscp >= -120 && rscp <= -24;
    }

    /**
     * This range also serves setCsiRsrp and setSsRsrp. For example, -150 fails and -44 passes.
     */
    public static boolean isValidRsrp(int rsrp) {
        return rsrp >= -140 && rsrp <= -44;
    }

    public static boolean isValidRsrq(int rsrq) {
        return rsrq >= -20 && rsrq <= -3;
    }

    /**
     * The range -200 to 300 passes values such as 250 that the other checks would reject.
     */
    public static boolean isValidRssnr(int rssnr) {
        return rssnr >= -200 && rssnr <= 300;
    }

    /**
     * Includes positive values up to 20, unlike isValidRsrq, which tops out at -3.
     */
    public static boolean isValidSsRsrq(int ssRsrq) {
        return ssRsrq >= -43 && ssRsrq <= 20;
    }

    public static boolean isValidSsSinr(int ssSinr) {
        return ssSinr >= -23 && ssSinr <= 40;
    }

    public int getAsu() {
        return this.asu;
    }

    public int getCqi() {
        return this.cqi;
    }

    public int getCqiTableindex() {
        return this.cqiTableindex;
    }

    public String getCsiCqiReport() {
        return this.csiCqiReport;
    }

    public int getCsiCqiTableIndex() {
        return this.csiCqiTableIndex;
    }

    public int getCsiRsrp() {
        return this.csiRsrp;
    }

    public int getCsiRsrq() {
        return this.csiRsrq;
    }

    public int getCsiSinr() {
        return this.csiSinr;
    }

    public int getEcio() {
        return this.ecio;
    }

    public int getEcno() {
        return this.ecno;
    }

    public int getEvdoSnr() {
        return this.evdoSnr;
    }

    public int getGsmBer() {
        return this.gsmBer;
    }

    public int getLevel() {
        return this.level;
    }

    public int getRscp() {
        return this.rscp;
    }

    public int getRsrp() {
        return this.rsrp;
    }

    public int getRsrq() {
        return this.rsrq;
    }

    public int getRssi() {
        return this.rssi;
    }

    public int getRssnr() {
        return this.rssnr;
    }

    public int getRxLinkSpeed() {
        return this.rxLinkSpeed;
    }

    public String getSignalRaw() {
        return this.signalRaw;
    }

    public int getSsRsrp() {
        return this.ssRsrp;
    }

    public int getSsRsrq() {
        return this.ssRsrq;
    }

    public int getSsSinr() {
        return this.ssSinr;
    }

    public int getTa() {
        return this.ta;
    }

    public int getTxLinkSpeed() {
        return this.txLinkSpeed;
    }

    public void setAsu(int asu) {
        this.asu = asu;
    }

    public void setCqi(int cqi) {
        this.cqi = cqi;
    }

    /**
     * The value passes through the shared sanitizer, not a range check in this class.
     */
    public void setCqiTableindex(int cqiTableindex) {
        this.cqiTableindex = TUUtilityFunctions.sanitizeSignalStrengthValues(cqiTableindex);
    }

    /**
     * Turns the list into its string form, so later changes to the list do not affect the stored
     * value.
     */
    public void setCsiCqiReport(List<Integer> csiCqiReport) {
        this.csiCqiReport = TUUtilityFunctions.getListAsArrayString(csiCqiReport);
    }

    public void setCsiCqiTableIndex(int csiCqiTableIndex) {
        this.csiCqiTableIndex = TUUtilityFunctions.sanitizeSignalStrengthValues(csiCqiTableIndex);
    }

    /**
     * Checked against the RSRP range; for example, -150 is stored as the error code.
     */
    public void setCsiRsrp(int csiRsrp) {
        if (!isValidRsrp(csiRsrp)) {
            csiRsrp = T_StaticDefaultValues.getDefaultErrorCode();
        }
        this.csiRsrp = csiRsrp;
    }

    public void setCsiRsrq(int csiRsrq) {
        if (!isValidRsrq(csiRsrq)) {
            csiRsrq = T_StaticDefaultValues.getDefaultErrorCode();
        }
        this.csiRsrq = csiRsrq;
    }

    /**
     * Accepts -23 to 23, so 30 becomes the error code even though isValidSsSinr would accept it.
     */
    public void setCsiSinr(int csiSinr) {
        if (!isValidCsiSinr(csiSinr)) {
            csiSinr = T_StaticDefaultValues.getDefaultErrorCode();
        }
        this.csiSinr = csiSinr;
    }

    public void setEcio(int ecio) {
        this.ecio = ecio;
    }

    /**
     * Accepts -24 to 1; for example, -30 becomes the error code and 1 is kept.
     */
    public void setEcno(int ecno) {
        if (!isValidEcno(ecno)) {
            ecno = T_StaticDefaultValues.getDefaultErrorCode();
        }
        this.ecno = ecno;
    }

    public void setEvdoSnr(int evdoSnr) {
        this.evdoSnr = evdoSnr;
    }

    public void setGsmBer(int gsmBer) {
        this.gsmBer = gsmBer;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Accepts -120 to -24; for example, -125 becomes the error code.
     */
    public void setRscp(int rscp) {
        if (!isValidRscp(rscp)) {
            rscp = T_StaticDefaultValues.getDefaultErrorCode();
        }
        this.rscp = rscp;
    }

    /**
     * Stored unchanged with no range check here; callers that need it use isValidRsrp themselves.
     */
    public void setRsrp(int rsrp) {
        this.rsrp = rsrp;
    }

    public void setRsrq(int rsrq) {
        this.rsrq = rsrq;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setRssnr(int rssnr) {
        this.rssnr = rssnr;
    }

    public void setRxLinkSpeed(int rxLinkSpeed) {
        this.rxLinkSpeed = rxLinkSpeed;
    }

    public void setSignalRaw(String signalRaw) {
        this.signalRaw = signalRaw;
    }

    /**
     * Uses the RSRP range as well, so -140 to -44 is kept and anything else becomes the error
     * code.
     */
    public void setSsRsrp(int ssRsrp) {
        if (!isValidRsrp(ssRsrp)) {
            ssRsrp = T_StaticDefaultValues.getDefaultErrorCode();
        }
        this.ssRsrp = ssRsrp;
    }

    /**
     * Accepts -43 to 20; for example, 25 becomes the error code.
     */
    public void setSsRsrq(int ssRsrq) {
        if (!isValidSsRsrq(ssRsrq)) {
            ssRsrq = T_StaticDefaultValues.getDefaultErrorCode();
        }
        this.ssRsrq = ssRsrq;
    }

    /**
     * Accepts -23 to 40; for example, -30 becomes the error code.
     */
    public void setSsSinr(int ssSinr) {
        if (!isValidSsSinr(ssSinr)) {
            ssSinr = T_StaticDefaultValues.getDefaultErrorCode();
        }
        this.ssSinr = ssSinr;
    }

    /**
     * Stored unchanged; isValidTa needs the network class, which this setter does not have.
     */
    public void setTa(int ta) {
        this.ta = ta;
    }

    public void setTxLinkSpeed(int txLinkSpeed) {
        this.txLinkSpeed = txLinkSpeed;
    }
}
