/*
 * Holds what is known about one secondary cell for a QoS result, with every field starting at a
 * "not performed" value until a setter replaces it. Callers either build a default instance and
 * fill it through the setters, or take errorResult() when the cell could not be read. Several
 * setters pass the raw input through a range or format check in TU_Cell_Tower or
 * TUUtilityFunctions and store that result, not the input. Bands and extra PLMNs are kept only as
 * the formatted strings those helpers build, so the getters return strings rather than the
 * original array or set.
 */
package com.raltatia.sdk.framework;

import java.util.Set;

class TTQoSSecondaryCellResult {
    /**
     * Numeric fields default to the "not performed" code, so an untouched instance reads as a test
     * that never ran, not as a zero value.
     */
    private long     secondaryCellCID                = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int      secondaryCellLAC                = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int      secondaryCellPCI                = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int      secondaryCellChannel            = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String   secondaryCellBands              = T_StaticDefaultValues.getDefaultEmptyArrayString();
    private String   secondaryCellAdditionalPLMNs    = T_StaticDefaultValues.getDefaultEmptyArrayString();
    /**
     * The two enum fields start as NOT_PERFORMED for the same reason; their setters store whatever
     * is passed, including null, without any check.
     */
    private TUEnums.CELL_CONNECTION_STATUS secondaryCellConnectionStatus = TUEnums.CELL_CONNECTION_STATUS.NOT_PERFORMED;
    private TUEnums.NETWORK_CLASS          secondaryCellType             = TUEnums.NETWORK_CLASS.NOT_PERFORMED;
    private String   secondaryCellMCCTowerString     = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private String   secondaryCellMNCTowerString     = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

    public TTQoSSecondaryCellResult() {}

    /**
     * Builds the failure shape: numeric IDs and the MCC/MNC strings hold the error code, the
     * status is ERROR and the type is UNKNOWN, while bands and PLMNs keep the empty-array string
     * they already had.
     */
    public static TTQoSSecondaryCellResult errorResult() {
        TTQoSSecondaryCellResult scr = new TTQoSSecondaryCellResult();
        scr.secondaryCellCID                = T_StaticDefaultValues.getDefaultErrorCode();
        scr.secondaryCellLAC                = T_StaticDefaultValues.getDefaultErrorCode();
        scr.secondaryCellPCI                = T_StaticDefaultValues.getDefaultErrorCode();
        scr.secondaryCellChannel            = T_StaticDefaultValues.getDefaultErrorCode();
        scr.secondaryCellBands              = T_StaticDefaultValues.getDefaultEmptyArrayString();
        scr.secondaryCellAdditionalPLMNs    = T_StaticDefaultValues.getDefaultEmptyArrayString();
        scr.secondaryCellConnectionStatus   = TUEnums.CELL_CONNECTION_STATUS.ERROR;
        scr.secondaryCellType               = TUEnums.NETWORK_CLASS.UNKNOWN;
        scr.secondaryCellMCCTowerString     = T_StaticDefaultValues.getDefaultErrorCodeString();
        scr.secondaryCellMNCTowerString     = T_StaticDefaultValues.getDefaultErrorCodeString();
        return scr;
    }

    /**
     * @param secondaryCellAdditionalPLMNs A set of PLMN strings
     */
    public void setSecondaryCellAdditionalPLMNs(final Set<String> secondaryCellAdditionalPLMNs) {
        // The set is flattened to one string at once, so later changes to the caller's set are not
        // seen here.
        this.secondaryCellAdditionalPLMNs = TUUtilityFunctions.getSetAsArrayString(secondaryCellAdditionalPLMNs);
    }

    /**
     * @param secondaryCellBands An array of band integers
     */
    public void setSecondaryCellBands(final int[] secondaryCellBands) {
        // Stored as the string form of the band array, which is what getSecondaryCellBands
        // returns.
        this.secondaryCellBands = TUUtilityFunctions.getArrayAsString(secondaryCellBands);
    }


    /**
     * Sets secondary cell CID.
     * @param secondaryCellCID Secondary cell CID
     * @param secondaryCellType Secondary cell type
     */
    public void setSecondaryCellCID(final long secondaryCellCID, final TUEnums.NETWORK_CLASS secondaryCellType) {
        // The type is used only to pick the valid CID range and is not stored;
        // setSecondaryCellType must be called separately to record it.
        this.secondaryCellCID = TU_Cell_Tower.validateCIDRange(secondaryCellCID, secondaryCellType);
    }

    /**
     * Sets secondary cell channel.
     * @param secondaryCellChannel Secondary cell channel
     */
    public void setSecondaryCellChannel(final int secondaryCellChannel) {
        // The channel is stored after passing through normalizeIfError, as the PCI is.
        this.secondaryCellChannel = TUUtilityFunctions.normalizeIfError(secondaryCellChannel);
    }


    /**
     * Sets secondary cell connection status.
     * @param secondaryCellConnectionStatus Secondary cell connection status
     */
    public void setSecondaryCellConnectionStatus(final TUEnums.CELL_CONNECTION_STATUS secondaryCellConnectionStatus) {
        this.secondaryCellConnectionStatus = secondaryCellConnectionStatus;
    }

    /**
     * Sets Secondary Cell LAC/TAC.
     * @param secondaryCellLAC     Secondary Cell LAC/TAC
     * @param secondaryCellType Secondary Cell type
     */
    public void setSecondaryCellLAC(final int secondaryCellLAC, final TUEnums.NETWORK_CLASS secondaryCellType) {
        // As with the CID, the type only guides the range check and does not change
        // secondaryCellType.
        this.secondaryCellLAC = TU_Cell_Tower.validateLACRange(secondaryCellLAC, secondaryCellType);
    }

    /**
     * Sets secondary cell MCC string.
     * @param secondaryCellMCCTowerString Secondary cell MCC
     */
    public void setSecondaryCellMCCTowerString(String secondaryCellMCCTowerString) {
        // An MCC that fails the check is replaced by the error code string rather than kept, so
        // the getter never returns the rejected input.
        secondaryCellMCCTowerString = TU_Cell_Tower.isValidMCCString(secondaryCellMCCTowerString) ? secondaryCellMCCTowerString : T_StaticDefaultValues.getDefaultErrorCodeString();
        this.secondaryCellMCCTowerString = secondaryCellMCCTowerString;
    }

    /**
     * Sets secondary cell MNC string.
     * @param secondaryCellMNCTowerString Secondary cell MNC
     */
    public void setSecondaryCellMNCTowerString(String secondaryCellMNCTowerString) {
        // The MNC is always checked against the _5G class, whatever type this cell has; a failing
        // value becomes the error code string.
        secondaryCellMNCTowerString = TU_Cell_Tower.isValidMNCString(secondaryCellMNCTowerString, TUEnums.NETWORK_CLASS._5G) ? secondaryCellMNCTowerString : T_StaticDefaultValues.getDefaultErrorCodeString();
        this.secondaryCellMNCTowerString = secondaryCellMNCTowerString;
    }

    /**
     * Sets secondary cell PCI.
     * @param secondaryCellPCI Secondary cell PCI
     */
    public void setSecondaryCellPCI(final int secondaryCellPCI) {
        this.secondaryCellPCI = TUUtilityFunctions.normalizeIfError(secondaryCellPCI);
    }

    /**
     * Sets secondary cell network type.
     * @param secondaryCellType Secondary cell network type
     */
    public void setSecondaryCellType(final TUEnums.NETWORK_CLASS secondaryCellType) {
        this.secondaryCellType = secondaryCellType;
    }

    public String getSecondaryCellAdditionalPLMNs() {
        return secondaryCellAdditionalPLMNs;
    }

    public String getSecondaryCellBands() {
        return secondaryCellBands;
    }

    public long getSecondaryCellCID() {
        return secondaryCellCID;
    }

    public int getSecondaryCellChannel() {
        return secondaryCellChannel;
    }

    public TUEnums.CELL_CONNECTION_STATUS getSecondaryCellConnectionStatus() {
        return secondaryCellConnectionStatus;
    }

    public int getSecondaryCellLAC() {
        return secondaryCellLAC;
    }

    public String getSecondaryCellMCCTowerString() {
        return secondaryCellMCCTowerString;
    }

    public String getSecondaryCellMNCTowerString() {
        return secondaryCellMNCTowerString;
    }

    public int getSecondaryCellPCI() {
        return secondaryCellPCI;
    }

    public TUEnums.NETWORK_CLASS getSecondaryCellType() {
        return secondaryCellType;
    }
}
