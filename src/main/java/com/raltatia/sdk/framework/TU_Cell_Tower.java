/*
 * Holds one cell tower's identity and radio readings. Every field starts at a default code and is
 * changed only through the setters. CID and LAC are range-checked against the network class
 * derived from the technology given at construction. MCC_CELL, MNC_CELL, BSIC, CPID and PSC are
 * checked by their own helpers. Invalid input is replaced by the default error code instead of
 * throwing. An oversized CID also resets LAC to the error code, so setLAC must run before setCID
 * for that reset to hold.
 */
package com.raltatia.sdk.framework;

import java.util.Set;

class TU_Cell_Tower {
    private static final int UPPER_BOUND_16BIT = 65535;
    private static final int UPPER_BOUND_16BIT_LAC = 65535;
    private static final int UPPER_BOUND_24BIT_LAC = 16777215;
    private static final int UPPER_BOUND_28BIT = 268435455;
    private static final long UPPER_BOUND_36BIT = 68719476735L;
    /**
     * A field no setter has stored keeps its default. CID, LAC, MCC and MNC start at the error
     * code. Most other fields start at the not-performed code or an empty-array string, and
     * CELL_TYPE starts at UNKNOWN.
     */
    private int BANDWIDTH = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int BSIC = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int CPID = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private long CID = T_StaticDefaultValues.getDefaultErrorCode();
    private TUEnums.NETWORK_CLASS CELL_TYPE = TUEnums.NETWORK_CLASS.UNKNOWN;
    private int LAC = T_StaticDefaultValues.getDefaultErrorCode();
    private String MCC = T_StaticDefaultValues.getDefaultErrorCodeString();
    private String MCC_CELL = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private String MNC = T_StaticDefaultValues.getDefaultErrorCodeString();
    private String MNC_CELL = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private int PCI = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int PSC = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int RFCN = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String cellBands = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private int cellConnectionStatus = TUEnums.CELL_CONNECTION_STATUS.NOT_PERFORMED.getValue();
    private int nrBearer = TUEnums.NR_BEARER.NOT_PERFORMED.getValue();
    private String plmnList = T_StaticDefaultValues.getDefaultEmptyArrayString();
    /**
     * Assigned only in the constructor. setCID and setLAC derive their network class from it, so
     * it fixes which bounds apply for the life of the object.
     */
    private TUConnectionTechnology technology;

    public TU_Cell_Tower(String mcc, String mnc, TUConnectionTechnology technology) {
        // MCC and MNC are stored as given. Unlike setMCC_CELL and setMNC_CELL, nothing checks
        // them.
        setMCC(mcc);
        setMNC(mnc);
        this.technology = technology;
    }

    /**
     * Only MCC, MNC and technology carry over. Every other field of the copy is back at its
     * default. The technology reference is shared between both objects, not duplicated.
     */
    public static TU_Cell_Tower copy(TU_Cell_Tower other) {
        return new TU_Cell_Tower(other.getMCC(), other.getMNC(), other.getTechnology());
    }

    /**
     * Rejects null, "0" and the two TUNumbers sentinel strings. It never parses digits, so any
     * other text counts as valid.
     */
    public static boolean isValidMCCString(String mcc) {
        return mcc != null && !mcc.equals("0") && !mcc.equals(TUNumbers.INT_28BIT_MAX_STRING) && !mcc.equals(TUNumbers.INT_MAX_VALUE_STRING);
    }

    public static boolean isValidMNCString(String mnc, TUEnums.NETWORK_CLASS networkClass) {
        boolean z = true;
        // For CDMA the MNC must parse as an int from 0 to 32767. For example, "40000" fails the
        // bound. "abc" throws NumberFormatException, which is caught and returns false.
        if (networkClass == TUEnums.NETWORK_CLASS.CDMA) {
            try {
                if (mnc != null) {
                    if (!mnc.isEmpty() && Integer.parseInt(mnc) >= 0 && Integer.parseInt(mnc) <= 32767) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
        // For any other class, only null and the two sentinel strings fail. There is no "0" check
        // here, unlike the MCC test.
        if (mnc == null || mnc.equals(TUNumbers.INT_28BIT_MAX_STRING) || mnc.equals(TUNumbers.INT_MAX_VALUE_STRING)) {
            z = false;
        }
        return z;
    }

    /**
     * Returns the CID unchanged or the error code. For example, 70000 with _2G exceeds 65535 and
     * gives the error code. With _4G it stays under 268435455 and is returned. Classes not named
     * below accept any non-negative value.
     */
    public static long validateCIDRange(long calculatedCID, TUEnums.NETWORK_CLASS cellType) {
        if (calculatedCID < 0) {
            return T_StaticDefaultValues.getDefaultErrorCode();
        }
        if ((cellType == TUEnums.NETWORK_CLASS._2G || cellType == TUEnums.NETWORK_CLASS.CDMA) && calculatedCID > 65535) {
            return T_StaticDefaultValues.getDefaultErrorCode();
        }
        if ((cellType == TUEnums.NETWORK_CLASS._3G || cellType == TUEnums.NETWORK_CLASS._4G || cellType == TUEnums.NETWORK_CLASS.TD_SCDMA || cellType == TUEnums.NETWORK_CLASS.UNKNOWN) && calculatedCID > 268435455) {
            return T_StaticDefaultValues.getDefaultErrorCode();
        }
        // _5G allows up to 68719476735, the largest 36-bit value.
        return (cellType != TUEnums.NETWORK_CLASS._5G || calculatedCID <= 68719476735L) ? calculatedCID : T_StaticDefaultValues.getDefaultErrorCode();
    }

    public static int validateLACRange(int lac, TUEnums.NETWORK_CLASS cellType) {
        // For example, 70000 returns the error code for _4G, but is kept for _5G because it is
        // below 16777215. A negative LAC fails for every class.
        int upperLimitLAC = 65535;
        if (cellType == TUEnums.NETWORK_CLASS._5G) {
            upperLimitLAC = 16777215;
        }
        if (lac < 0 || lac > upperLimitLAC) {
            return T_StaticDefaultValues.getDefaultErrorCode();
        }
        return lac;
    }

    /**
     * Uses the same bounds as validateCIDRange. When an upper bound is exceeded, LAC is also set
     * to the error code. A negative CID resets only CID.
     */
    private void validateRangeAndSetCID(TUEnums.NETWORK_CLASS cellType, long calculatedCID) {
        if (calculatedCID < 0) {
            this.CID = T_StaticDefaultValues.getDefaultErrorCode();
        } else if ((cellType != TUEnums.NETWORK_CLASS._2G && cellType != TUEnums.NETWORK_CLASS.CDMA) || calculatedCID <= 65535) {
            if ((cellType == TUEnums.NETWORK_CLASS._3G || cellType == TUEnums.NETWORK_CLASS._4G || cellType == TUEnums.NETWORK_CLASS.TD_SCDMA || cellType == TUEnums.NETWORK_CLASS.UNKNOWN) && calculatedCID > 268435455) {
                this.CID = T_StaticDefaultValues.getDefaultErrorCode();
                this.LAC = T_StaticDefaultValues.getDefaultErrorCode();
            } else if (cellType != TUEnums.NETWORK_CLASS._5G || calculatedCID <= 68719476735L) {
                this.CID = calculatedCID;
            } else {
                this.CID = T_StaticDefaultValues.getDefaultErrorCode();
                this.LAC = T_StaticDefaultValues.getDefaultErrorCode();
            }
        } else {
            this.CID = T_StaticDefaultValues.getDefaultErrorCode();
            this.LAC = T_StaticDefaultValues.getDefaultErrorCode();
        }
    }

    public int getBSIC() {
        return this.BSIC;
    }

    public int getBandwidth() {
        return this.BANDWIDTH;
    }

    public long getCID() {
        return this.CID;
    }

    public int getCPID() {
        return this.CPID;
    }

    public String getCellBands() {
        return this.cellBands;
    }

    public int getCellConnectionStatus() {
        return this.cellConnectionStatus;
    }

    public TUEnums.NETWORK_CLASS getCellType() {
        return this.CELL_TYPE;
    }

    public int getLAC() {
        return this.LAC;
    }

    public String getMCC() {
        return this.MCC;
    }

    public String getMCC_CELL() {
        return this.MCC_CELL;
    }

    public String getMNC() {
        return this.MNC;
    }

    public String getMNC_CELL() {
        return this.MNC_CELL;
    }

    public int getNrBearer() {
        return this.nrBearer;
    }

    public int getPCI() {
        return this.PCI;
    }

    public int getPSC() {
        return this.PSC;
    }

    public String getPlmnList() {
        return this.plmnList;
    }

    public int getRFCN() {
        return this.RFCN;
    }

    public TUConnectionTechnology getTechnology() {
        return this.technology;
    }

    public void setBSIC(int bsic) {
        if (!TUVisibleCellInfo.isValidBsic(bsic)) {
            bsic = T_StaticDefaultValues.getDefaultErrorCode();
        }
        this.BSIC = bsic;
    }

    public void setBandwidth(int bandwidth) {
        // Bandwidth, PCI and RFCN get no range check. They pass through normalizeIfError.
        this.BANDWIDTH = TUUtilityFunctions.normalizeIfError(bandwidth);
    }

    public void setCID(long cellid) {
        // The class comes from technology, not CELL_TYPE, so setCellType does not change which
        // bound applies.
        validateRangeAndSetCID(TUEnums.NETWORK_CLASS.getNetworkClassFromTechnology(this.technology), cellid);
    }

    public void setCPID(int cpid) {
        if (!TUVisibleCellInfo.isValidCpid(cpid)) {
            cpid = T_StaticDefaultValues.getDefaultErrorCode();
        }
        this.CPID = cpid;
    }

    public void setCellBands(int[] bands) {
        // The bands are kept as the string built by getArrayAsString, and getCellBands returns
        // that string.
        this.cellBands = TUUtilityFunctions.getArrayAsString(bands);
    }

    public void setCellConnectionStatus(int cellConnectionStatus) {
        // Connection status and nrBearer are stored with no check.
        this.cellConnectionStatus = cellConnectionStatus;
    }

    public void setCellType(TUEnums.NETWORK_CLASS cellType) {
        this.CELL_TYPE = cellType;
    }

    public void setLAC(int lac) {
        // Like setCID, the bound comes from the technology-derived class: 65535, or 16777215 for
        // _5G.
        this.LAC = validateLACRange(lac, TUEnums.NETWORK_CLASS.getNetworkClassFromTechnology(this.technology));
    }

    public void setMCC(String mcc) {
        this.MCC = mcc;
    }

    public void setMCC_CELL(String mcc) {
        // Only the _CELL variant validates. An invalid value becomes the error-code string, which
        // is different from the not-performed default this field starts with.
        if (!isValidMCCString(mcc)) {
            mcc = T_StaticDefaultValues.getDefaultErrorCodeString();
        }
        this.MCC_CELL = mcc;
    }

    public void setMNC(String mnc) {
        this.MNC = mnc;
    }

    public void setMNC_CELL(String mnc, TUEnums.NETWORK_CLASS cellClass) {
        // The caller passes the class explicitly, and CDMA switches validation to the numeric 0 to
        // 32767 check.
        if (!isValidMNCString(mnc, cellClass)) {
            mnc = T_StaticDefaultValues.getDefaultErrorCodeString();
        }
        this.MNC_CELL = mnc;
    }

    public void setNrBearer(int nrBearer) {
        this.nrBearer = nrBearer;
    }

    public void setPCI(int pci) {
        this.PCI = TUUtilityFunctions.normalizeIfError(pci);
    }

    public void setPSC(int psc) {
        if (!TUVisibleCellInfo.isValidPsc(psc)) {
            psc = T_StaticDefaultValues.getDefaultErrorCode();
        }
        this.PSC = psc;
    }

    public void setPlmnList(Set<String> plmnList) {
        // The set is flattened into a string by getSetAsArrayString, and getPlmnList returns that
        // string.
        this.plmnList = TUUtilityFunctions.getSetAsArrayString(plmnList);
    }

    public void setRFCN(int rfcn) {
        this.RFCN = TUUtilityFunctions.normalizeIfError(rfcn);
    }
}
