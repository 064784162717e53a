/*
 * Builds a snapshot of a ServiceState's radio details (NR state, EN-DC availability, NR frequency
 * range, LTE carrier aggregation, duplex mode, cell bandwidths, PS registration info and operator
 * names) and exposes them as integer codes and strings. The constructor does most of the
 * collecting. On API 28+, with the codeaurora classes present and a 4G or 5G last network class,
 * it first asks TUExtTelephonyManager and then reads the ServiceState. Each find method tries a
 * ServiceState method by reflection over the shared methods array. Once that fails, a static flag
 * sends every later call, in any instance, to parsing toString text or parcelled bytes. The
 * methods array, the flags and serviceStateInfo are static, so the most recent constructor run
 * decides them for all instances.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.telephony.CellIdentity;
import android.telephony.CellInfo;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TUServiceState {
    /**
     * Order is operator short name, operator long name, network selection mode code, operator
     * numeric; used both for real values and for the not-performed placeholder.
     */
    public static String SERVICE_STATE_INFO_FORMAT="[%s,%s,%d,%s]";
    /**
     * Default voice state kept until the constructor reads serviceState.getState(); it stays in
     * place when no ServiceState was supplied.
     */
    private static final int VOICE_SERVICE_STATE_UNKNOWN = 4;
    /**
     * Declared methods of the ServiceState class, shared by all instances; set in the constructor
     * and optionally refreshed by findNrStatus, and read by every reflective lookup, so it must be
     * filled before any find method or getNrBearerStatus runs.
     */
    private static Method[] methods;

    /**
     * Set only inside the constructor's API 28+ condition; short-circuiting leaves it false on
     * older releases.
     */
    private boolean isDeviceUsingCodeAurora = false;

    /**
     * CSI values stay at the not-performed code unless the codeaurora path reports an NR state
     * other than NONE.
     */
    private int csiRsrpCodeaurora = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csiSnrCodeaurora = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private TUEnums.NR_STATE nrState = TUEnums.NR_STATE.NOT_PERFORMED;
    /**
     * Field initialisers run in order, so this starts as NOT_PERFORMED; getNrState prefers it over
     * nrState only as isNRStateFromCodeAurora allows.
     */
    private TUEnums.NR_STATE nrStateCodeaurora = nrState;
    private TUEnums.ENDC_STATE endcAvailable = TUEnums.ENDC_STATE.NOT_PERFORMED;
    private TUEnums.NR_FREQUENCY_RANGE nrFrequencyRange = TUEnums.NR_FREQUENCY_RANGE.NOT_PERFORMED;
    private TUEnums.LTE_CA_DUPLEX_MODE lteCADuplexMode = TUEnums.LTE_CA_DUPLEX_MODE.NOT_PERFORMED;
    private TUEnums.LTE_CA_STATE lteUsingCA = TUEnums.LTE_CA_STATE.NOT_PERFORMED;
    /**
     * Empty until API 28+ on 4G/5G; findNRFrequency uses its length as the expected bandwidth
     * count in the parcel, so it must be assigned first.
     */
    private int[] cellBandwidths = new int[0];
    private int voiceServiceState = VOICE_SERVICE_STATE_UNKNOWN;
    private NetworkRegistrationInfo nri = null;
    /**
     * Holds the registration info text; setNRIString may prefix it with "NRState=<n>;", which
     * getNetworkRegInfoString later splits off.
     */
    private String nriString =  T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

    private ServiceState serviceState = null;

    /**
     * The result is cached process-wide in TNAT_INTERNAL_Globals: 0 means not yet checked, and the
     * probe runs only on API 28 exactly. Both classes loading stores 2, a failure stores 1, and
     * only 2 counts as available. On any other release the value stays 0 and this returns false.
     */
    private boolean checkIfCodeauroraClassesAvailable() {
        if (TNAT_INTERNAL_Globals.getCodeAuroraSupport() == 0) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                try {
                    Class.forName("org.codeaurora.internal.NetworkCallbackBase");
                    Class.forName("org.codeaurora.internal.NrIconType");
                    TNAT_INTERNAL_Globals.setCodeAuroraSupport(2);
                }
                catch(Exception e) {
                    TNAT_INTERNAL_Globals.setCodeAuroraSupport(1);
                }
            }
        }
        // Example: on API 29 with the value still 0, no probe runs and the method returns false.
        return TNAT_INTERNAL_Globals.getCodeAuroraSupport() == 2;
    }

    /**
     * Process-wide switches: each starts true and is cleared the first time its reflective lookup
     * does not return a value, so later calls in any instance skip reflection.
     */
    private static boolean endcAvailableMethodAvailable = true;
    private static boolean nrFreqRangeMethodAvailable = true;
    private static boolean lteCAMethodAvailable = true;
    private static boolean nrStateMethodAvailable = true;
    /**
     * Static, so getServiceStateInfo returns the operator info of the most recently constructed
     * instance that had a ServiceState.
     */
    private static String serviceStateInfo;

    /**
     * The first declared method whose lowercased name contains "getendcstat" is invoked; 0 maps to
     * NOT_AVAILABLE and any positive value to AVAILABLE. A null or negative result, no matching
     * method or an exception all fall through to the flag reset and string parsing.
     */
    private TUEnums.ENDC_STATE findENDCStatus(ServiceState ss) {
        if (endcAvailableMethodAvailable) {
            try {
                for (Method method : methods) {
                    String name = method.getName().toLowerCase();
                    if (name.contains("getendcstat")) {
                        method.setAccessible(true);
                        Integer retValue = (Integer) method.invoke(ss);
                        if (retValue != null && retValue >= 0) {
                            return retValue == 0 ? TUEnums.ENDC_STATE.NOT_AVAILABLE : TUEnums.ENDC_STATE.AVAILABLE;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low,"SS","Ex while retrieving n state.",e);
            }
        }
        // Reached whenever reflection did not return, so every later call in the process goes
        // straight to parseENDCStatusFromString.
        endcAvailableMethodAvailable = false;
        return parseENDCStatusFromString(ss.toString());
    }

    /**
     * Looks for an exact method name, unlike the contains-based NR lookups. A non-null Boolean
     * result decides the state directly; a null result, a missing method or an exception falls
     * back to parsing the toString text.
     */
    private TUEnums.LTE_CA_STATE findIfUsingLTECA(ServiceState ss) {
        if (lteCAMethodAvailable) {
            try {
                for (Method method : methods) {
                    if (method.getName().equals("isUsingCarrierAggregation")) { // matched class.method
                        method.setAccessible(true); // allows us to access private method
                        Boolean retValue = (Boolean) method.invoke(ss);
                        if (retValue != null) {
                            return retValue.booleanValue() ? TUEnums.LTE_CA_STATE.USING_LTE_CA
                                    : TUEnums.LTE_CA_STATE.NOT_USING_LTE_CA;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, "SS", "Ex while retrieving CA.", e);
            }
        }
        // Cleared on every path that did not return above, including a null result, so the string
        // parser is used from then on.
        lteCAMethodAvailable = false;
        return parseLteCAFromString(ss.toString());
    }

    /**
     * Static so it can run without an instance. When methodsUpdated is true it refreshes the
     * shared methods array from ss first; otherwise it relies on the array the constructor already
     * filled. Codes 0 to 3 map to NONE, RESTRICTED, NOT_RESTRICTED and CONNECTED, and any other
     * integer maps to UNKNOWN.
     */
    public static TUEnums.NR_STATE findNrStatus(ServiceState ss, TUEnums.NR_STATE lastNRState,boolean methodsUpdated) {
        if (nrStateMethodAvailable) {
            try {
                // A null ss throws here or at invoke; the exception is logged and handled by the
                // fallback below, where ss.toString() is then called.
                if (methodsUpdated) {
                    methods = ss.getClass().getDeclaredMethods();
                }
                for (Method method : methods) {
                    String name = method.getName().toLowerCase();
                    if (name.contains("getnrstat")) {
                        method.setAccessible(true);
                        Integer retValue = (Integer
                                ) method.invoke(ss);
                        if (retValue != null) {
                            switch ((retValue)) {
                                case 0:
                                    return TUEnums.NR_STATE.NONE;
                                case 1:
                                    return TUEnums.NR_STATE.RESTRICTED;
                                case 2:
                                    return TUEnums.NR_STATE.NOT_RESTRICTED;
                                case 3:
                                    return TUEnums.NR_STATE.CONNECTED;
                                default:
                                    return TUEnums.NR_STATE.UNKNOWN;
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low,"SS","Ex while retrieving n state.",e);
            }
        }
        // Fallback depends on the release. Up to API 30 the toString text is parsed. On API 30 an
        // UNKNOWN parse is replaced by lastNRState when a previous state was measured. Above API
        // 30 lastNRState is returned as is.
        nrStateMethodAvailable = false;
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            TUEnums.NR_STATE stateString = parseNRStatusFromString(ss.toString());
            // Example on API 30: the text gives UNKNOWN and lastNRState is CONNECTED, so CONNECTED
            // is returned; with lastNRState NOT_PERFORMED the UNKNOWN is kept.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.R && stateString == TUEnums.NR_STATE.UNKNOWN && lastNRState != TUEnums.NR_STATE.NOT_PERFORMED) {
                return lastNRState;
            }
            return stateString;
        }
        else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            return lastNRState;
        }
        return TUEnums.NR_STATE.UNKNOWN;
    }


    /**
     * Maps the ServiceState duplex mode integer: 1 gives FDD, 2 gives TDD, and anything else,
     * including 0, gives UNKNOWN.
     */
    private TUEnums.LTE_CA_DUPLEX_MODE getLteCaDuplexMode(int duplexMode) {
        switch (duplexMode) {
            case 1:
                return TUEnums.LTE_CA_DUPLEX_MODE.FDD;
            case 2:
                return TUEnums.LTE_CA_DUPLEX_MODE.TDD;
            default:
                return TUEnums.LTE_CA_DUPLEX_MODE.UNKNOWN;
        }
    }

    /**
     * Produces "NRState=<code>;" followed by NRIString when it is non-null. Example: state code 3
     * and text "X" give "NRState=3;X".
     */
    private String getNRStateFromParcelable(String NRIString,NetworkRegistrationInfo nri) {

        int nrState = TUEnums.NR_STATE.UNKNOWN.getValue();
        // Above API 32 the parcel layout with one extra int is tried first. If that yields
        // UNKNOWN, the shorter layout is tried, and on API 31 and 32 only the shorter layout is
        // read.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            nrState = getNRStateFromParcelable(nri, true);
        }
        if(nrState == TUEnums.NR_STATE.UNKNOWN.getValue()) {
            nrState = getNRStateFromParcelable(nri,false);
        }
        StringBuilder builder = new StringBuilder();
        String nrStateString = "NRState=" + nrState+";" ;
        builder.append(nrStateString);

        if(NRIString != null) builder.append(NRIString);

        return builder.toString();
    }

    /**
     * Reads the NR state out of the parcelled NetworkRegistrationInfo by skipping, in write order,
     * every field written before it; the skip sequence must match the layout the running platform
     * writes. A null nri, or any read that throws, leaves UNKNOWN. The parcel is recycled in every
     * case, and the result always passes through TUEnums.NR_STATE.validateNRState.
     */
    private int getNRStateFromParcelable(NetworkRegistrationInfo nri,boolean isRePlusLayoutPresent) {
        int nrState = TUEnums.NR_STATE.UNKNOWN.getValue();

        Parcel parcel = null;
        try {
            if (nri != null) {
                parcel = Parcel.obtain();
                nri.writeToParcel(parcel, 1);
                parcel.setDataPosition(0);
                parcel.readInt();
                parcel.readInt();
                parcel.readInt();
                // The extra int covers the additional field the caller expects on releases above
                // API 32; reading one int too few or too many shifts every later read.
                if (isRePlusLayoutPresent == true) {
                    parcel.readInt();
                }
                parcel.readInt();
                parcel.readInt();
                parcel.readInt();
                parcel.readBoolean();
                // The list, the CellIdentity and the two further parcelables are read only to move
                // the position past them; their values are discarded.
                parcel.readList(new ArrayList(),Integer.class.getClassLoader());
                parcel.readParcelable(CellIdentity.class.getClassLoader());
                parcel.readParcelable(Object.class.getClassLoader());
                parcel.readParcelable(Object.class.getClassLoader());
                // int parcelNrState, we expect that this matches the nrState from other methods
                nrState = parcel.readInt();
                parcel.readString();
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TUServiceState.class.getName(),"Error retrieving parcelable NR STATE ", e);
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }

        return TUEnums.NR_STATE.validateNRState(nrState);
    }

    /**
     * Null maps to UNKNOWN. Any text other than the three named states, including "NONE" or a
     * misspelling, maps to NONE.
     */
    private static TUEnums.NR_STATE getNrStatusIntFromString(String tempString) {
        if (tempString == null) {
            return TUEnums.NR_STATE.UNKNOWN;
        }
        switch (tempString) {
            case "CONNECTED":
                return TUEnums.NR_STATE.CONNECTED;
            case "RESTRICTED":
                return TUEnums.NR_STATE.RESTRICTED;
            case "NOT_RESTRICTED":
                return TUEnums.NR_STATE.NOT_RESTRICTED;
            default:
                return TUEnums.NR_STATE.NONE;
        }
    }

    /**
     * The codeaurora reading wins only if this device uses those classes, the ServiceState-derived
     * nrState carries no real state (NONE, NOT_PERFORMED or UNKNOWN), and the codeaurora value is
     * CONNECTED, RESTRICTED or NOT_RESTRICTED. Example: nrState NONE with codeaurora CONNECTED
     * returns true.
     */
    private boolean isNRStateFromCodeAurora() {

        if(isDeviceUsingCodeAurora) {
            if(nrState == TUEnums.NR_STATE.NONE || nrState == TUEnums.NR_STATE.NOT_PERFORMED || nrState == TUEnums.NR_STATE.UNKNOWN) {
                if(this.nrStateCodeaurora == TUEnums.NR_STATE.CONNECTED ||
                        this.nrStateCodeaurora == TUEnums.NR_STATE.RESTRICTED ||
                        this.nrStateCodeaurora == TUEnums.NR_STATE.NOT_RESTRICTED)
                    return true;
            }
        }
        return false;
    }
    /**
     * Raw bearer values 0, 1 and 2 map to NONE, FREQUENCY_RANGE_1 and FREQUENCY_RANGE_2; anything
     * else keeps UNKNOWN.
     */
    private int nrBearerStatusEnum(int bearerStatus) {
        int nrBearerStatus = TUEnums.NR_BEARER.UNKNOWN.getValue();
        switch (bearerStatus) {
            case 0:
                nrBearerStatus = TUEnums.NR_BEARER.NONE.getValue();
                break;
            case 1:
                nrBearerStatus = TUEnums.NR_BEARER.FREQUENCY_RANGE_1.getValue();
                break;
            case 2:
                nrBearerStatus = TUEnums.NR_BEARER.FREQUENCY_RANGE_2.getValue();
                break;
        }
        return nrBearerStatus;
    }

    /**
     * Raw values 1 to 4 map to LOW, MID, HIGH and MMWAVE. Anything else, such as 0 or 5, stays
     * UNKNOWN. Example: 3 gives HIGH.
     */
    public static TUEnums.NR_FREQUENCY_RANGE nrFrequencyRangeEnum(int bearerStatus) {
        TUEnums.NR_FREQUENCY_RANGE nrFreqRange = TUEnums.NR_FREQUENCY_RANGE.UNKNOWN;
        switch (bearerStatus) {
            case 1:
                nrFreqRange = TUEnums.NR_FREQUENCY_RANGE.LOW;
                break;
            case 2:
                nrFreqRange = TUEnums.NR_FREQUENCY_RANGE.MID;
                break;
            case 3:
                nrFreqRange = TUEnums.NR_FREQUENCY_RANGE.HIGH;
                break;
            case 4:
                nrFreqRange = TUEnums.NR_FREQUENCY_RANGE.MMWAVE;
                break;
        }
        return nrFreqRange;
    }

    /**
     * Three patterns are tried in turn, each only if the previous one found nothing. The lazy
     * [^/]*? prefix stops a match from crossing a '/' character. Only the captured text "1" or
     * "true" counts as available, compared case-sensitively, so "TRUE" gives NOT_AVAILABLE. Null
     * input or no match gives UNKNOWN.
     */
    public static TUEnums.ENDC_STATE parseENDCStatusFromString(String data){
        if(data != null) {
            try {
                // Example: text containing "EndcStatus=1 " captures "1" and yields AVAILABLE; the
                // trailing whitespace is required by this pattern and by the third.
                Pattern pattern = Pattern.compile("[^/]*?EndcStatus=(\\w+)\\s",
                        Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(data);
                if (matcher.find(0) != true) {
                    // Spaced form "endcAvailable = <value>" within the PS registration block,
                    // without a trailing whitespace requirement.
                    pattern = Pattern.compile("domain=PS[^/]*?endcAvailable\\s=\\s(\\w+)",
                            Pattern.CASE_INSENSITIVE);
                    matcher = pattern.matcher(data);
                }

                if (matcher.find(0) != true) {
                    // Unspaced form, needing whitespace after the value; find(0) resets the
                    // matcher, so each check starts from the beginning of the text.
                    pattern = Pattern.compile("domain=PS[^/]*?endcAvailable=(\\w+)\\s",
                            Pattern.CASE_INSENSITIVE);
                    matcher = pattern.matcher(data);
                }

                if (matcher.find(0) == true) {
                    String matchedString = matcher.group(1);
                    if (matchedString != null) {
                        boolean isENDCAvailable = matchedString.equals("1") ||
                                matchedString.equals("true");
                        return isENDCAvailable ? TUEnums.ENDC_STATE.AVAILABLE : TUEnums.ENDC_STATE.NOT_AVAILABLE;
                    }
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TUServiceS",
                        "Exception during parsing en-dc.", e);
            }
        }
        return TUEnums.ENDC_STATE.UNKNOWN;
    }

    /**
     * The capture takes only one digit after an optional minus sign, so "NrBearerStatus=12" yields
     * 1. Example: "NrBearerStatus=2" maps through nrBearerStatusEnum to FREQUENCY_RANGE_2, and
     * "-1" maps to UNKNOWN. No match, or a null string that makes the matcher throw, yields ERROR.
     */
    private int parseNRBearerStatusFromString(String data){
        try {
            Pattern pattern = Pattern.compile("NrBearerStatus=(-?[0-9])", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(data);
            if (matcher.find(0) == true ) {
                String matchedString = matcher.group(1);
                if (matchedString != null) {
                    return nrBearerStatusEnum(Integer.parseInt(matchedString));
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TUServiceS",
                "Exception during parsing Nr Bearer status.", e);
        }
        return TUEnums.NR_BEARER.ERROR.getValue();
    }

    /**
     * Boolean.parseBoolean treats only "true" in any letter case as true, so "1" or "yes" produces
     * NOT_USING_LTE_CA. Null input or no match gives UNKNOWN.
     */
    public static TUEnums.LTE_CA_STATE parseLteCAFromString(String data){
        if (data != null) {
            try {
                // Find UsingCarrierAggregation=.
                Pattern pattern = Pattern.compile("[^/]*?UsingCarrierAggregation=(\\w+)", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(data);
                if (matcher.find(0)) {
                    String matchedString = matcher.group(1);
                    if (matchedString != null) {
                        boolean isUsingLteCA = Boolean.parseBoolean(matchedString);

                        return isUsingLteCA ? TUEnums.LTE_CA_STATE.USING_LTE_CA : TUEnums.LTE_CA_STATE.NOT_USING_LTE_CA;
                    }
                }

            }catch (Exception e){
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TUServiceS", "Exception during parsing NrFreq." , e);
            }
        }
        return TUEnums.LTE_CA_STATE.UNKNOWN;
    }

    /**
     * Reads the NR frequency range from the parcelled service state, skipping the fields
     * written before it.
     *
     * @param ss the service state
     * @param cellBandwidthSize number of cell bandwidths in the parcel
     * @return NR_FREQUENCY_RANGE enum
     */
    public static TUEnums.NR_FREQUENCY_RANGE parseNRFreqRangeFromParcelable(
            ServiceState ss, int cellBandwidthSize) {
        TUEnums.NR_FREQUENCY_RANGE nrFrequencyRange = TUEnums.NR_FREQUENCY_RANGE.UNKNOWN;
        int nrFrequencyRangeInt = TUEnums.NR_FREQUENCY_RANGE.UNKNOWN.getValue();
        // A null ss returns UNKNOWN without obtaining a parcel.
        if(ss != null) {
            // Obtain parcelable
            Parcel parcel = Parcel.obtain();
            try {
                // Fields are skipped in the order ServiceState writes them. If cellBandwidthSize
                // differs from the number of bandwidths actually written, readIntArray throws, the
                // exception is logged, and UNKNOWN is returned.
                ss.writeToParcel(parcel, 1);
                // Reset read position
                parcel.setDataPosition(0);
                parcel.readInt();
                parcel.readInt();
                parcel.readString();
                parcel.readString();
                parcel.readString();
                parcel.readInt();
                parcel.readInt();
                parcel.readInt();
                parcel.readInt();
                parcel.readInt();
                parcel.readInt();
                parcel.readInt();
                parcel.readInt();
                parcel.readInt();
                parcel.readInt();
                ArrayList networkRegistrationInfoList = new ArrayList();
                parcel.readList(networkRegistrationInfoList, NetworkRegistrationInfo.class.getClassLoader());
                parcel.readInt();
                int[] cellBandwidthArray = new int[cellBandwidthSize];
                parcel.readIntArray(cellBandwidthArray);
                // The int directly after the bandwidth array is taken as the raw frequency range
                // code.
                nrFrequencyRangeInt = parcel.readInt();
            }catch (Exception e){
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TUServiceS", "Exception during NrFreq from parcelable. ", e);
            } finally {
                parcel.recycle();
            }
            // Only a value other than the UNKNOWN code is mapped; nrFrequencyRangeEnum still
            // yields UNKNOWN for anything outside 1 to 4.
            if (nrFrequencyRangeInt != TUEnums.NR_FREQUENCY_RANGE.UNKNOWN.getValue()) {
                nrFrequencyRange = nrFrequencyRangeEnum(nrFrequencyRangeInt);
            }
        }
        return nrFrequencyRange;
    }

    /**
     * Parses mNrFrequencyRange=<int> from the service state string.
     *
     * @param data service state as a string
     * @return NR_FREQUENCY_RANGE enum
     */
    public static TUEnums.NR_FREQUENCY_RANGE parseNRFreqRangeFromString(String data){
        TUEnums.NR_FREQUENCY_RANGE nrFrequencyRange = TUEnums.NR_FREQUENCY_RANGE.UNKNOWN;
        if(data != null) {
            try {
                // A single digit with optional minus sign is captured. Example:
                // "mNrFrequencyRange=2" gives MID, while "mNrFrequencyRange=-1" gives UNKNOWN.
                Pattern pattern = Pattern.compile("mNrFrequencyRange=(-?[0-9])", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(data);
                if (matcher.find(0)) {
                    String matchedString = matcher.group(1);
                    if (matchedString != null) {
                        nrFrequencyRange = nrFrequencyRangeEnum(Integer.parseInt(matchedString));
                    }
                }

            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TUServiceS","Exception during parsing NrFreq.", e);
            }
        }

        return nrFrequencyRange;
    }

    /**
     * Returns the text of one PS-domain NetworkRegistrationInfo block, or the default error string
     * when none matches or the input is null, because the matcher throws on null and the exception
     * is caught.
     */
    public static String parseNRIFromServiceState(String serviceStateString) {

        String nriString = T_StaticDefaultValues.getDefaultErrorCodeString();
        try {
            // A block starts at "NetworkRegistrationInfo", opens with '{', contains domain=PS
            // without crossing '/' and ends at one or more '}' followed by ',' or ']'; group 1
            // excludes that terminator.
            Pattern pat = Pattern.compile(
                    "(NetworkRegistrationInfo.?\\{[^/\\{]*?domain=PS[^/]*?\\}+?)[,\\]]",
                    Pattern.CASE_INSENSITIVE);
            Matcher mat = pat.matcher(serviceStateString);
            if (mat.find()){
                nriString = mat.group(1);
                // The first block is the default. Each later block whose registrationState is HOME
                // or ROAMING replaces it, so the last such block wins; the first block itself is
                // never checked for its registration state.
                while(mat.find()){
                    String group = mat.group(1);
                    Pattern pat2 = Pattern.compile("registrationState=(\\w+)",
                            Pattern.CASE_INSENSITIVE);
                    Matcher mat2 = pat2.matcher(group);
                    if (mat2.find() && (mat2.group(1).equals("HOME") || mat2.group(1).equals("ROAMING")))
                        nriString = group;
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TUServiceS",
                    "Exception during parsing NRI.", e);
        }
        return nriString;
    }

    /**
     * Parses the NR state of the PS domain registration info from the service state string.
     * The first match is used, unless a later match is a HOME or ROAMING registration on LTE.
     *
     * @param data service state as a string
     * @return NR_STATE enum
     */
    public static TUEnums.NR_STATE parseNRStatusFromString(String data){
        TUEnums.NR_STATE nrState = TUEnums.NR_STATE.UNKNOWN;
        if(data != null) {
            try {
                // Each match runs from a domain=PS marker to the next nrState-like key (nrStat
                // followed by word characters), without crossing '/', so group 0 holds the
                // registration text searched for registrationState and accessNetworkTechnology.
                Pattern pattern = Pattern.compile("domain=PS[^/]*?nrStat\\w+=(\\w+)", Pattern.CASE_INSENSITIVE);
                Matcher matcher =  pattern.matcher(data);
                while (matcher.find()) {
                    // The first match always sets the state, even to NONE. After that the state is
                    // no longer UNKNOWN, so later matches can only override it through the
                    // HOME/ROAMING-on-LTE branch, and the last qualifying one wins.
                    if (nrState == TUEnums.NR_STATE.UNKNOWN) {
                        nrState = getNrStatusIntFromString(matcher.group(1));
                    } else {
                        Pattern pat2 = Pattern.compile("registrationState=(\\w+)", Pattern.CASE_INSENSITIVE);
                        Matcher mat2 = pat2.matcher(matcher.group(0));
                        if (mat2.find() && (mat2.group(1).equals("HOME") || mat2.group(1).equals("ROAMING"))) {
                            Pattern pat3 = Pattern.compile("accessNetworkTechnology=(\\w+)", Pattern.CASE_INSENSITIVE);
                            Matcher mat3 = pat3.matcher(matcher.group(0));
                            if (mat3.find() && mat3.group(1).equals("LTE")) {
                                nrState = getNrStatusIntFromString(matcher.group(1));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TUServiceS", "Exception during parsing nrState.",
                        e);
            }
        }
        return nrState;
    }

    /**
     * Returns the codeaurora state code when isNRStateFromCodeAurora allows it; otherwise the
     * ServiceState-derived code, which may still be NOT_PERFORMED.
     */
    public int getNrState() {
        if (isNRStateFromCodeAurora())
        {
            return nrStateCodeaurora.getValue();
        }
        else
        {
            return nrState.getValue();
        }
    }

    public int getCsiRSRP() {
        return csiRsrpCodeaurora;
    }

    public int getCsiSNR() {
        return csiSnrCodeaurora;
    }

    public int getEndcAvailable() {
        return endcAvailable.getValue();
    }

    public int getNrFrequencyRange(){
        return nrFrequencyRange.getValue();
    }
    public int getLteUsingCA() {
        return lteUsingCA.getValue();
    }

    /**
     * If the first bandwidth is CellInfo.UNAVAILABLE, the whole array is reported as "[<error
     * code>]"; otherwise TUUtilityFunctions formats all entries. An empty array skips the check.
     */
    public String getCellBandwidthsString(){
        if ((cellBandwidths.length > 0) && (cellBandwidths[0] == CellInfo.UNAVAILABLE)){
            return String.format(Locale.ENGLISH, "[%d]", T_StaticDefaultValues.getDefaultErrorCode());
        }
        return TUUtilityFunctions.getArrayAsString(cellBandwidths);}

    public int getLteCADuplexMode() {
        return lteCADuplexMode.getValue();
    }

    /**
     * Reads the bearer status on demand rather than in the constructor. The reflective lookup
     * matches names containing "getnrbearerstatus". Codes 0, 1 and 2 map as in nrBearerStatusEnum,
     * and any other non-null code maps to UNKNOWN.
     */
    public int getNrBearerStatus(){
        if (serviceState != null && methods!=null) {
            try {
                for (Method method : methods) {
                    if (method.getName().toLowerCase().contains("getnrbearerstatus")) {
                        method.setAccessible(true);
                        Integer retValue = (Integer
                                ) method.invoke(serviceState);
                        if (retValue != null) {
                            switch ((retValue)) {
                                case 0:
                                    return TUEnums.NR_BEARER.NONE.getValue();
                                case 1:
                                    return TUEnums.NR_BEARER.FREQUENCY_RANGE_1.getValue();
                                case 2:
                                    return TUEnums.NR_BEARER.FREQUENCY_RANGE_2.getValue();
                                default:
                                    return TUEnums.NR_BEARER.UNKNOWN.getValue();
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low,"SS","Ex while retrieving Nr Bearer status",e);
            }
            // Reached after a missing method, a null result or an exception; unlike the other
            // lookups, no availability flag is cleared here, so reflection is retried on each
            // call.
            return parseNRBearerStatusFromString(serviceState.toString());

        }
        // ERROR is returned when there is no ServiceState or when no constructor has filled the
        // methods array yet.
        return TUEnums.NR_BEARER.ERROR.getValue();
    }

    public ServiceState getServiceState() {
        return serviceState;
    }

    /**
     * Falls back to the default error string when no ServiceState was captured.
     */
    public String getServiceStateString() {
        if (serviceState == null) {
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }
        return serviceState.toString();
    }

    public NetworkRegistrationInfo getNri() {
        return nri;
    }

    public boolean isDeviceUsingCodeAurora() {
        return isDeviceUsingCodeAurora;
    }

    public boolean isNrStateConnected(){
        return getNrState() == TUEnums.NR_STATE.CONNECTED.getValue();
    }

    /**
     * Dereferences serviceState directly, so it must only run once serviceState is non-null, as
     * the constructor ensures. Each of the three operator strings is replaced independently when
     * null or empty.
     */
    public String getInfoServiceState() {
        boolean hasLocationPermission = TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(
                TNAT_INTERNAL_Globals.getContext(), false);

        // Missing operator values are reported as "not performed" when location permission is absent
        String operatorAlphaShort = serviceState.getOperatorAlphaShort();
        if (operatorAlphaShort == null || operatorAlphaShort.isEmpty()) {
            operatorAlphaShort = hasLocationPermission ? T_StaticDefaultValues.getDefaultErrorCodeString()
                    : T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }
        String operatorAlphaLong = serviceState.getOperatorAlphaLong();
        if (operatorAlphaLong == null || operatorAlphaLong.isEmpty()) {
            operatorAlphaLong = hasLocationPermission ? T_StaticDefaultValues.getDefaultErrorCodeString()
                    : T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }
        String operatorNumeric = serviceState.getOperatorNumeric();
        if (operatorNumeric == null || operatorNumeric.isEmpty()) {
            operatorNumeric = hasLocationPermission ? T_StaticDefaultValues.getDefaultErrorCodeString()
                    : T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }
        // getIsManualSelection decides between the YES and NO selection mode codes, which fill the
        // %d slot of the format.
        int networkSelectionMode = (serviceState.getIsManualSelection() ? TUEnums.NETWORK_SELECTION_MODE.YES
                : TUEnums.NETWORK_SELECTION_MODE.NO).getValue();
        return String.format(Locale.ENGLISH, SERVICE_STATE_INFO_FORMAT, operatorAlphaShort, operatorAlphaLong,
                networkSelectionMode, operatorNumeric);
    }

    /**
     * Before any instance has captured a ServiceState, all four slots hold not-performed
     * placeholders, with the NOT_PERFORMED selection mode code.
     */
    public String getServiceStateInfo() {
        return serviceStateInfo== null ?
                String.format(Locale.ENGLISH, SERVICE_STATE_INFO_FORMAT,
                T_StaticDefaultValues.getDefaultTestNotPerformedCodeString(),
                T_StaticDefaultValues.getDefaultTestNotPerformedCodeString(),
                TUEnums.NETWORK_SELECTION_MODE.NOT_PERFORMED.getValue(),
                T_StaticDefaultValues.getDefaultTestNotPerformedCodeString()) :
                serviceStateInfo;
    }

    public int getVoiceServiceState() {
        return voiceServiceState;
    }

    /**
     * The whole stored string is returned when the argument equals the COMPLETED status value.
     * Otherwise, on API 31+ and with real data, only the part before the first ';' is returned.
     * Example: "NRState=3;NetworkRegistrationInfo{...}" yields "NRState=3".
     */
    public String getNetworkRegInfoString(int networkType) {
        if (networkType == TTQoSTestStatusEnum.COMPLETED.getValue())
            return nriString;

        // Only return the 'NRIState' from the string if NR is supported (api 31+)
        // and the string is meaningful (has data).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !nriString.equals(T_StaticDefaultValues.getDefaultTestNotPerformedCodeString())) {
            try {
                // split always returns at least one element, so index 0 exists even when no ';' is
                // present, and the full string is returned then.
                String[] splitNriString = nriString.split(";");
                // first element on the list will have only the NRIState
                return splitNriString[0];
            }catch (Exception e){
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "NRI String", "Error getting NRI String.", e);
            }
        }

        return nriString;
    }

    /**
     * On API 30+ the string starts as the default error value and becomes nri.toString() when nri
     * exists, with the NRState prefix added on API 31+. On API 29 it is parsed from the
     * ServiceState text. Below API 29 the previous value is kept.
     */
    private void setNRIString(NetworkRegistrationInfo nri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            nriString = T_StaticDefaultValues.getDefaultErrorCodeString();
            if (nri != null) {
                nriString = nri.toString();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    nriString = getNRStateFromParcelable(nriString, nri);
                }
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (serviceState != null) {
                nriString = parseNRIFromServiceState(serviceState.toString());
            }
        }

        // Runs on every release. Without advanced location permission, the cell identity text
        // between "cellIdentity=" and " voiceSpecificInfo=" is replaced by "null", so the
        // location-revealing identifiers are not kept.
        if (!TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(TNAT_INTERNAL_Globals.getContext(), true)) {
            nriString = nriString.replaceAll("cellIdentity=.+:\\{.+\\} voiceSpecificInfo=",
                    "cellIdentity=null voiceSpecificInfo=");
        }
    }

    /**
     * Leaves every field at its not-performed or unknown default, and leaves the shared static
     * state untouched.
     */
    public TUServiceState() {}
    public TUServiceState(TUServiceStateData tuServiceState, Context context) {

        TUEnums.NETWORK_CLASS lastNetworkClass;

        // The last connection technology decides the network class when it is known; otherwise the
        // stored last network class is used. Most later collection happens only for a 4G or 5G
        // class.
        if(TNAT_INTERNAL_Globals.getLastConnTech()==TUConnectionTechnology.UNKNOWN){
            lastNetworkClass = TNAT_INTERNAL_Globals.getLastNetworkClass();
        }else{
            lastNetworkClass = TUEnums.NETWORK_CLASS.getNetworkClassFromTechnology(TNAT_INTERNAL_Globals.getLastConnTech());
        }


        // The assignment inside the condition runs only on API 28+, and the later clauses are
        // evaluated only when the codeaurora classes are available.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                (isDeviceUsingCodeAurora = checkIfCodeauroraClassesAvailable()) &&
                (lastNetworkClass == TUEnums.NETWORK_CLASS._4G || lastNetworkClass == TUEnums.NETWORK_CLASS._5G) &&
                TUExtTelephonyManager.getExtTelephonyManager(context) != null) {

            // Signal strength is read only when the reported NR state is not NONE; element 0 goes
            // to the CSI RSRP field and element 1 to the CSI SNR field.
            nrStateCodeaurora =  TUExtTelephonyManager.getExtTelephonyManager(context).getNrState();
            if(nrStateCodeaurora != TUEnums.NR_STATE.NONE) {
                int[] nrSignalStrengthInfo = TUExtTelephonyManager.getExtTelephonyManager(context).getNRSignalStrength();
                csiRsrpCodeaurora = nrSignalStrengthInfo[0];
                csiSnrCodeaurora = nrSignalStrengthInfo[1];
            }
            // On API 28 EN-DC comes from the extension manager and the frequency range is set to
            // UNKNOWN; the ServiceState-based lookups below are then skipped for codeaurora
            // devices.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P){
                endcAvailable = TUExtTelephonyManager.getExtTelephonyManager(context).getENDCStatus();
                nrFrequencyRange =  TUEnums.NR_FREQUENCY_RANGE.UNKNOWN;
            }
        }

        // Without a ServiceState, everything except the codeaurora values keeps its default, and
        // the static serviceStateInfo keeps its earlier value.
        serviceState = tuServiceState.getServiceState();
        if(serviceState != null){
            voiceServiceState = serviceState.getState();
            // Overwrites the static serviceStateInfo, so the value is shared with every other
            // instance.
            serviceStateInfo = getInfoServiceState();

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N &&
                    (lastNetworkClass == TUEnums.NETWORK_CLASS._4G || lastNetworkClass == TUEnums.NETWORK_CLASS._5G)) {

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    // Only the first registered PS-domain entry is kept; if none is registered,
                    // nri stays null and nriString keeps its not-performed default.
                    for (NetworkRegistrationInfo registrationInfo : serviceState.getNetworkRegistrationInfoList()) {
                        if (registrationInfo.isRegistered() && registrationInfo.getDomain()==NetworkRegistrationInfo.DOMAIN_PS){
                            nri = registrationInfo;
                            setNRIString(nri);
                            break;
                        }
                    }
                }
                else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    // On API 29 the registration text is parsed from the ServiceState string,
                    // because no NetworkRegistrationInfo object is passed.
                    setNRIString(null);
                }

                // Collect all methods from serviceState class
                methods = serviceState.getClass().getDeclaredMethods();
                // The shared methods array is refreshed just before this call, and the later find
                // calls depend on it being filled first.
                lteUsingCA = findIfUsingLTECA(serviceState);

                // Duplex mode and bandwidths are read on API 28+; bandwidths must be assigned
                // before findNRFrequency uses their count.
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.O_MR1) {
                    lteCADuplexMode = getLteCaDuplexMode(serviceState.getDuplexMode());
                    cellBandwidths = serviceState.getCellBandwidths();
                    // On API 28 codeaurora devices, the values already taken from the extension
                    // manager are kept; elsewhere they are derived from the ServiceState.
                    if(!isDeviceUsingCodeAurora || Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        // The NR state stored in the incoming data is passed as the last known
                        // state, so above API 30 it becomes the result once reflection is
                        // unavailable.
                        nrState  = findNrStatus(serviceState, tuServiceState.getNrState(), false);
                        endcAvailable =  findENDCStatus(serviceState);
                        nrFrequencyRange =  findNRFrequency(serviceState);
                    }
                }
            }
        }
    }

    /**
     * Looks for the exact name "getNrFrequencyRange" and maps a non-null result through
     * nrFrequencyRangeEnum. A missing method, a null result or an exception clears the flag for
     * the rest of the process.
     */
    private TUEnums.NR_FREQUENCY_RANGE findNRFrequency(ServiceState ss) {
        if (nrFreqRangeMethodAvailable) {
            try {
                for (Method method : methods) {
                    if (method.getName().equals("getNrFrequencyRange")) { // matched class.method
                        method.setAccessible(true); // allows us to access private method
                        Integer retValue = (Integer) method.invoke(ss);
                        if (retValue != null) {
                            return nrFrequencyRangeEnum(retValue);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, "SS", "Ex while retrieving n state.", e);
            }
        }
        nrFreqRangeMethodAvailable = false;
        // On API 31+ the value is read from the parcelled ServiceState, using the bandwidth count
        // collected earlier; on older releases it is parsed from the toString text.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return parseNRFreqRangeFromParcelable(ss, cellBandwidths.length);
        }
        else{
            return parseNRFreqRangeFromString(ss.toString());
        }
    }
}
