package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Encapsulation to store simple SIM information in a single object.
 * Fields supported are MCC, MNC, simServiceType, simState  and service provider.
 */
class TU_SIM_Config {

    private static final String TAG = "TU_SIM_Config";

    private static final String[] MCCMNCmethods = {"getSimOperatorNumericForPhone", "getSimOperator",
            "getSimOperatorNumeric"};
    private static final String[] SIMSPMethods = {
            "getSimOperatorNameForPhone",
            "getSimOperatorNameForSubscription"};

    public enum SIM_TYPE {
        SIM_TYPE_UNKNOWN(0),
        SIM_TYPE_NOT_PERFORMED(1),
        SIM_TYPE_ERROR(2),
        SIM_TYPE_PHYSICAL(3),
        SIM_TYPE_ESIM(4);

        private int value;
        SIM_TYPE(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    private int slotID = -1, dataRoaming = -1;
    private String mcc = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private String mnc = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private String serviceProvider = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

    private int carrierId = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int specificCarrierId = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private String specificCarrierName = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private String groupIdLevel1 = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

    private boolean hasReadPhonePermission;

    private String apn = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

    @SuppressLint("InlinedApi")
    private int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    private int simState = TelephonyManager.SIM_STATE_UNKNOWN;
    private int simServiceType = 0;
    private int simType = SIM_TYPE.SIM_TYPE_UNKNOWN.getValue();

    public TU_SIM_Config() {}

    /**
     * Constructor for simple usage where only slot ID and SIM state are known.
     * @param simState The state of the SIM card.
     * @param slotID The slot ID of the SIM card.
     */
    public TU_SIM_Config(int simState, int slotID) {
        this.slotID = slotID;
        this.simState = simState;
    }

    /**
     * Builds the SIM information for slot 0 from the default {@link TelephonyManager}.
     * @param context The application context.
     * @param hasReadPhonePermission Indicates if the Phone permission has been granted to the app or not.
     */
    @SuppressLint("MissingPermission")
    public TU_SIM_Config(Context context, boolean hasReadPhonePermission) {

        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = TUTelephonyManager.getInstance().getTelephonyManager();
        } catch (TUTelephonyManagerException e) {
            // leave TelephonyManager = null
        }

        String[] simMccMnc = TUConnectionInformation.getSIMMCCandMNC(context, telephonyManager);
        this.mcc = TUUtilityFunctions.validateMccMncFormat(simMccMnc[0]);
        this.mnc = TUUtilityFunctions.validateMccMncFormat(simMccMnc[1]);
        this.serviceProvider = TUConnectionInformation.getSIMServiceProvider(telephonyManager);
        this.hasReadPhonePermission = hasReadPhonePermission;
        this.carrierId = TUConnectionInformation.getCarrierId(telephonyManager, false, Build.VERSION_CODES.P);
        this.specificCarrierId = TUConnectionInformation.getCarrierId(telephonyManager, true, Build.VERSION_CODES.Q);
        this.specificCarrierName = TUConnectionInformation.getSpecificCarrierName(telephonyManager);
        this.groupIdLevel1 = TUConnectionInformation.getGroupIdLevel1(telephonyManager, hasReadPhonePermission);
        this.slotID = 0;
        this.simType = SIM_TYPE.SIM_TYPE_NOT_PERFORMED.getValue();

        if (telephonyManager != null) {
            this.simState = telephonyManager.getSimState();
        }

        this.apn = getAPN(context, true, this.subId, this.simState);

        this.simServiceType = 7;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (TUUtilityFunctions.checkPhonePermissionAvailability(context)) {
                    SubscriptionManager subscriptionManager =
                            (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    if (subscriptionManager != null) {

                        SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
                        if (subscriptionInfo != null) {
                            this.dataRoaming = subscriptionInfo.getDataRoaming();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                this.simType = subscriptionInfo.isEmbedded() ? SIM_TYPE.SIM_TYPE_ESIM.getValue() : SIM_TYPE.SIM_TYPE_PHYSICAL.getValue();
                            }
                        }

                    }
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Ex getting r_data.", e);
            }
        }
    }

    /**
     * Builds the SIM information for a given slot, using reflection where the subscription info is not available.
     * @param context The application context.
     * @param telephonyManager The {@link TelephonyManager} object to obtain SIM/Network information.
     * @param subscriptionInfo The SubscriptionInfo of the SIM.
     * @param slotID Slot Id of the SIM.
     * @param subscriptionID Subscription ID of the SIM (from SubscriptionManager)
     * @param simState The current state of the SIM.
     * @param simServiceType The current service type (from the connected network type).
     * @param hasReadPhonePermission Indicates if the Phone permission has been granted to the app or not.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public TU_SIM_Config(Context context, TelephonyManager telephonyManager, SubscriptionInfo subscriptionInfo,
            int slotID, int subscriptionID, int simState, int simServiceType, boolean hasReadPhonePermission) {
        this.slotID = slotID;
        this.hasReadPhonePermission = hasReadPhonePermission;
        this.simState = simState;
        this.simServiceType = simServiceType;
        this.subId = subscriptionID;

        this.apn = getAPN(context, true, subscriptionID, simState);

        this.simType = SIM_TYPE.SIM_TYPE_NOT_PERFORMED.getValue();

        if (isSIMPresent(this.simState) && hasReadPhonePermission) {
            this.groupIdLevel1 = getGroupIdLevel1ForSlot(telephonyManager, slotID);
        }

        if (hasReadPhonePermission && subscriptionInfo != null) {
            try {
                initializeMCCMNC(subscriptionInfo);
                this.serviceProvider = String.valueOf(subscriptionInfo.getDisplayName());
                this.dataRoaming = subscriptionInfo.getDataRoaming();
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG,
                        "Error trying to retrieve SIM information from SlotID:" + slotID, e);
                this.mcc = T_StaticDefaultValues.getDefaultErrorCodeString();
                this.mnc = T_StaticDefaultValues.getDefaultErrorCodeString();
                this.serviceProvider = T_StaticDefaultValues.getDefaultErrorCodeString();
            }
        } else if (isSIMPresent(this.simState)) {  // If the SIM state is valid -> we will execute Reflection.
            String[] simMccMnc = getSimMccMncReflection(telephonyManager, slotID);
            this.mcc = TUUtilityFunctions.validateMccMncFormat(simMccMnc[0]);
            this.mnc = TUUtilityFunctions.validateMccMncFormat(simMccMnc[1]);
            this.serviceProvider = getSimSpReflection(telephonyManager, slotID);
        }
    }

    /**
     * Constructor for already known SIM values.
     * @param serviceProvider Service provider of the SIM.
     * @param mcc MCC of the SIM.
     * @param mnc MNC of the SIM.
     * @param slotID Slot ID of the SIM.
     * @param simState The state of this SIM card.
     * @param simServiceType The active service type of this SIM card.
     */
    public TU_SIM_Config(String serviceProvider, String mcc, String mnc, int slotID, int simState, int simServiceType) {
        this.slotID = slotID;
        this.simState = simState;
        this.simServiceType = simServiceType;
        this.mcc = TUUtilityFunctions.validateMccMncFormat(mcc);
        this.mnc = TUUtilityFunctions.validateMccMncFormat(mnc);
        this.serviceProvider = serviceProvider;
        this.apn = T_StaticDefaultValues.getDefaultErrorCodeString();
    }

    /**
     * Method to get APN details of the SIM that is preferred for data usage.
     * Only queried up to API 29 and when a SIM is present.
     * @param useSubscriptionID Use subscriptionID in the query path.
     * @param subscriptionID Subscription ID of the SIM in question
     * @return APN as a string.
     */
    private String getAPN(Context context, boolean useSubscriptionID, int subscriptionID, int simState) {

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }

        if (!isSIMPresent(simState)) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }

        // 'subId/#/preferapn" to get preferredApn in Multi-sim
        String path = "";

        if (useSubscriptionID && subscriptionID >= 0) {
            path = String.format(Locale.ENGLISH, "subId/%d", subscriptionID);
        }

        String apnResult = T_StaticDefaultValues.getDefaultErrorCodeString();

        Cursor cursor = null;
        try {
            Uri apn = Uri.parse("content://telephony/carriers/preferapn");
            Uri uri = Uri.withAppendedPath(apn, path);
            String[] columns = {"apn"};
            cursor = context.getContentResolver().query(uri, columns, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                apnResult = cursor.getString(cursor.getColumnIndex("apn"));
                if (apnResult == null || "".equals(apnResult)) {
                    apnResult = T_StaticDefaultValues.getDefaultErrorCodeString();
                }
            }
        } catch (Exception e) {
            // we will just use the ErrorCode values as set above
        } finally {
            TUDBUtilityFunctions.closeCursor(cursor);
        }
        return apnResult;
    }

    /**
     * get Group ID Lv 1 information, by Reflection using slot ID.
     * @param telephonyManager The {@link TelephonyManager} to use by reflection.
     * @param slotID The slot ID to test.
     * @return Group ID Lv 1 for the slot, if available.
     */
    private String getGroupIdLevel1ForSlot(TelephonyManager telephonyManager, int slotID) {
        String groupIdLevel1Result = T_StaticDefaultValues.getDefaultErrorCodeString();

        if (telephonyManager != null) {
            try {
                groupIdLevel1Result = getOutput(telephonyManager, "getGroupIdLevel1", slotID);
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG,
                        "Error#3 while obtaining SIM config for Slot:" + slotID, e);
                return T_StaticDefaultValues.getDefaultErrorCodeString();
            }

            groupIdLevel1Result = TUConnectionInformation.getValidGroupIdLevel1(groupIdLevel1Result);
        }

        return groupIdLevel1Result;
    }

    /**
     * Invokes a no-argument method returning an int, by Reflection.
     * @param o the class declaring the method
     * @param methodName the methodName on the object
     * @param callingObject the object to invoke the method on
     * @return Int from the method, or -1 on failure
     */
    public static int getIntReflection(Class<?> o, String methodName, Object callingObject) {

        try {
            Method reflectionMethod = o.getMethod(methodName);
            return (int) reflectionMethod.invoke(callingObject);
        } catch (NoSuchMethodException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "NoSuchMethodException in " + methodName + " Reflection method.", e);
        } catch (IllegalAccessException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "IllegalAccessException in " + methodName + " Reflection method.", e);
        } catch (InvocationTargetException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "InvocationTargetException in " + methodName + " Reflection method.", e);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Exception in " + methodName + " Reflection method.", e);
        }

        return -1;
    }


    /**
     * Internal method to get arbitrary SIM information, by Reflection here using the sim slot id.
     * An example value would be SIM MCC, MNC or service provider name String.
     *
     * @param telephonyManager The {@link TelephonyManager} to request information from.
     * @param getMethod        A String representation of the method name to execute from {@link TelephonyManager}.
     * @param simSlot          The SIM slot ID of the SIM we want to query.
     * @return the result as a String, or null if there is none.
     */
    public static String getOpByReflection(TelephonyManager telephonyManager, String getMethod, int simSlot)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object param[] = null;

        Class telephonyClass = Class.forName(telephonyManager.getClass().getName());
        Method getSimID = telephonyClass.getMethod(getMethod, int.class);

        param = new Object[]{simSlot};
        if (getSimID != null) {
            Object ob_phone = getSimID.invoke(telephonyManager, param);
            if (ob_phone != null) {
                return ob_phone.toString();
            }
        }
        return null;
    }


    /**
     * Searches the public methods of the {@link TelephonyManager} for one with the given name taking a single int,
     * and invokes it with the SIM slot ID.
     *
     * @param telephonyManager The {@link TelephonyManager} to request information from.
     * @param getMethod        A String representation of the method name to execute from {@link TelephonyManager}.
     * @param simSlot          The SIM slot ID of the SIM we want to query.
     * @return the result as a String, or null if there is none.
     */
    public static String getOutput(TelephonyManager telephonyManager, String getMethod, int simSlot) {
        Class telephonyClass = null;
        String methodName = null;
        String result = null;
        try {
            telephonyClass = Class.forName(telephonyManager.getClass().getName());

            Method[] methods = telephonyClass.getMethods();
            int methodCount = methods.length;
            for (int i = 0; i < methodCount; i++) {
                Method tempMethod = methods[i];
                String tempName = tempMethod.getName();

                if (tempName.equals(getMethod)) {
                    Class[] parTypes = tempMethod.getParameterTypes();
                    if (parTypes.length == 1) {
                        if (parTypes[0].getName().equals("int")) {
                            methodName = tempName;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error in reflection method getOutput.", ex);
        }

        if (methodName != null) {
            try {
                result = getOpByReflection(telephonyManager, methodName, simSlot);
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error in reflection method getOpByReflection.", e);
            }
        }

        return result;
    }


    /**
     * Internal method to get SIM MCC/MNC values, by Reflection here using the sim slot id.
     * If none of the attempts are successful, error values will be returned instead.
     *
     * @param telephonyManager The {@link TelephonyManager} to request information from.
     * @param simSlot          The SIM slot ID of the SIM we want to query.
     * @return MCC and MNC.
     */
    private String[] getSimMccMncReflection(TelephonyManager telephonyManager, int simSlot) {
        try {
            /**
             * List of methods to reflect to obtain SIM MCC/MNC values
             */
            String tempOutput = null;
            for (String operationMethod : MCCMNCmethods) {
                tempOutput = getOutput(telephonyManager, operationMethod, simSlot);
                if (tempOutput != null && tempOutput.length() > 0) {
                    break;
                }
            }

            final String MCC = tempOutput != null && tempOutput.length() > 3 ? tempOutput.substring(0, 3)
                    : T_StaticDefaultValues.getDefaultErrorCodeString();
            final String MNC = tempOutput != null && tempOutput.length() > 3 ? tempOutput.substring(3)
                    : T_StaticDefaultValues.getDefaultErrorCodeString();

            return new String[] {MCC, MNC};

        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG,
                    "Error#1 while obtaining SIM config for Slot:" + simSlot, e);
            return new String[] {
                    T_StaticDefaultValues.getDefaultErrorCodeString(),
                    T_StaticDefaultValues.getDefaultErrorCodeString()};
        }

    }

    /**
     * Internal method to get SIM Service Provider name, by Reflection here using the sim slot id.
     * If none of the attempts are successful, error values will be returned instead.
     *
     * @param telephonyManager The {@link TelephonyManager} to request information from.
     * @param simSlot          The SIM slot ID of the SIM we want to query.
     * @return the service provider name.
     */
    private String getSimSpReflection(TelephonyManager telephonyManager, int simSlot) {
        try {
            String tempOutput = null;
            for (String operationMethod : SIMSPMethods) {
                tempOutput = getOutput(telephonyManager, operationMethod, simSlot);
                if (tempOutput != null && tempOutput.length() > 0) {
                    break;
                }
            }

            if (tempOutput == null || (tempOutput.equals(""))) {
                tempOutput = T_StaticDefaultValues.getDefaultErrorCodeString();
            }

            return tempOutput;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG,
                    "Error#2 while obtaining SIM config for Slot:" + simSlot, e);
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }
    }

    /**
     * This method will check whether a SIM card is present or not.
     * We determine if the SIM card is not present for any of the two values defined here.
     *
     * @return true if a SIM is present.
     */
    private boolean isSIMPresent(int simState) {
        return simState != TelephonyManager.SIM_STATE_UNKNOWN
                && simState != TelephonyManager.SIM_STATE_ABSENT;
    }

    /**
     * Builds the SIM information from a subscription-specific {@link TelephonyManager}.
     * @param simState The current state of the SIM.
     * @param subscriptionID Subscription ID of the SIM (from SubscriptionManager)
     * @param slotID Slot Id of the SIM.
     * @param simServiceType The current service type (from the connected network type).
     */
    @TargetApi(Build.VERSION_CODES.P)
    public TU_SIM_Config(Context context, boolean hasReadPhonePermission,
            TelephonyManager telephonyManager, SubscriptionInfo subscriptionInfo,
            int slotID, int subscriptionID, int simState, int simServiceType) {

        this.slotID = slotID;
        this.subId = subscriptionID;
        this.hasReadPhonePermission = hasReadPhonePermission;
        this.simState = simState;
        this.simServiceType = simServiceType;

        this.apn = getAPN(context, true, subscriptionID, simState);

        TelephonyManager defaultTelephonyManager = telephonyManager.createForSubscriptionId(subscriptionID);

        if (hasReadPhonePermission && subscriptionInfo != null) {
            try {
                initializeMCCMNC(subscriptionInfo);
                if (defaultTelephonyManager != null) {
                    this.serviceProvider = TUConnectionInformation.getSIMServiceProvider(defaultTelephonyManager);
                    this.carrierId = TUConnectionInformation.getCarrierId(defaultTelephonyManager, false, Build.VERSION_CODES.P);
                    this.specificCarrierId = TUConnectionInformation.getCarrierId(telephonyManager, true, Build.VERSION_CODES.Q);
                    this.specificCarrierName = TUConnectionInformation.getSpecificCarrierName(telephonyManager);
                    this.groupIdLevel1 = TUConnectionInformation.getGroupIdLevel1(defaultTelephonyManager, hasReadPhonePermission);
                }

                if (this.serviceProvider.equals(T_StaticDefaultValues.getDefaultErrorCodeString())) {
                    this.serviceProvider = String.valueOf(subscriptionInfo.getDisplayName());
                }

                this.dataRoaming = subscriptionInfo.getDataRoaming();

                this.simType = subscriptionInfo.isEmbedded() ? SIM_TYPE.SIM_TYPE_ESIM.getValue() : SIM_TYPE.SIM_TYPE_PHYSICAL.getValue();

            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG,
                        "Error trying to retrieve SIM information from SlotID:" + slotID, e);
                this.mcc = T_StaticDefaultValues.getDefaultErrorCodeString();
                this.mnc = T_StaticDefaultValues.getDefaultErrorCodeString();
                this.serviceProvider = T_StaticDefaultValues.getDefaultErrorCodeString();
            }

        } else if (defaultTelephonyManager != null) {
            createSIMInfo(defaultTelephonyManager, hasReadPhonePermission, simServiceType);
        }
    }

    private void createSIMInfo(TelephonyManager telephonyManager, boolean hasReadPhonePermission, int simServiceType) {

        String[] simMccMnc = TUConnectionInformation.getSIMMCCandMNC(null, telephonyManager);
        this.mcc = TUUtilityFunctions.validateMccMncFormat(simMccMnc[0]);
        this.mnc = TUUtilityFunctions.validateMccMncFormat(simMccMnc[1]);
        this.serviceProvider = TUConnectionInformation.getSIMServiceProvider(telephonyManager);

        this.carrierId = TUConnectionInformation.getCarrierId(telephonyManager, false, Build.VERSION_CODES.P);
        this.specificCarrierId = TUConnectionInformation.getCarrierId(telephonyManager, true, Build.VERSION_CODES.Q);
        this.specificCarrierName = TUConnectionInformation.getSpecificCarrierName(telephonyManager);
        this.groupIdLevel1 = TUConnectionInformation.getGroupIdLevel1(telephonyManager, hasReadPhonePermission);

        this.hasReadPhonePermission = hasReadPhonePermission;
        this.simState = telephonyManager.getSimState();
        this.simServiceType = simServiceType;

        this.simType = hasReadPhonePermission ? SIM_TYPE.SIM_TYPE_ERROR.getValue() : SIM_TYPE.SIM_TYPE_NOT_PERFORMED.getValue();
    }

    private void initializeMCCMNC(SubscriptionInfo subscriptionInfo) {
        // The String getters are used above API 28
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            this.mcc = TUUtilityFunctions.validateMccMncFormat(subscriptionInfo.getMccString());
            this.mnc = TUUtilityFunctions.validateMccMncFormat(subscriptionInfo.getMncString());
        } else {
            this.mcc = String.valueOf(subscriptionInfo.getMcc());
            this.mnc = String.valueOf(subscriptionInfo.getMnc());
        }
    }

    public int getSlotID() {
        return this.slotID;
    }

    public String getMcc() {
        return this.mcc;
    }

    public String getMnc() {
        return this.mnc;
    }

    public String getServiceProvider() {
        return this.serviceProvider.replaceAll(",", "_");
    }

    public int getCarrierId() {
        return this.carrierId;
    }

    public int getSpecificCarrierId() {
        return this.specificCarrierId;
    }

    public String getSpecificCarrierName() {
        return this.specificCarrierName.replaceAll(",", "_");
    }

    public String getGroupIdLevel1() {
        return this.groupIdLevel1;
    }

    public int getSubId() {
        return subId;
    }

    public boolean hasReadPhonePermission() {
        return hasReadPhonePermission;
    }

    public String getApn() {
        return apn.replaceAll(",", "_");
    }

    public int getSimState() {
        return simState;
    }

    public int getSimServiceType() {
        return simServiceType;
    }
    public int getDataRoaming() {
        return dataRoaming;
    }

    public int getSimType() {
        return simType;
    }

    public boolean isActiveState() {
        int mncCheck = Integer.parseInt(this.mnc);
        boolean isActive = mncCheck >= 0;
        return isActive;
    }

    @Override
    public String toString() {
        return "SlotID: " + this.slotID + " SP: " + this.serviceProvider + " mcc|mnc: " + this.mcc
                + "|" + this.mnc + " SubID: " + this.subId+ " SIM_STATE: " + this.simState+ " SERVICE_TYPE: " + this.simServiceType + " APN: " + this.apn;
    }

    public String toArrayString() {
        return TUUtilityFunctions.getArrayAsArrayString(new Object[] {
                getServiceProvider(), getMcc(), getMnc(), getSimState(), getSimServiceType(),
                getCarrierId(), getGroupIdLevel1(), getSpecificCarrierId(),
                getSpecificCarrierName(),
                getApn(), getSimType()});
    }

    /**
     * Method to compare only the MCC/MNC/SP/SS fields of two {@link TU_SIM_Config} objects to check if they are equal.
     *
     * @param newSIM The {@link TU_SIM_Config} to verify against the current object.
     * @return {@code true} if they are equal.
     */
    public boolean equals(TU_SIM_Config newSIM) {
        return this.mcc.equals(newSIM.getMcc())
                && this.mnc.equals(newSIM.getMnc())
                && this.getServiceProvider().equals(newSIM.getServiceProvider())
                && this.simState == newSIM.getSimState();
    }
}
