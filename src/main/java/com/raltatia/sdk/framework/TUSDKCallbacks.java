package com.raltatia.sdk.framework;

/**
 * The action and extra names of the SDK's broadcasts (connectivity, key, export, location and
 * Wi-Fi scan notices). The uninitialize request/response actions go to other apps with the SDK.
 */
class TUSDKCallbacks {

    static String getAuthTimeExtra() {
        return "TU: AUTH_TIME_EXTRA";
    }

    static String getBandwidthExtra() {
        return "TU: BANDWIDTH_EXTRA";
    }

    static String getBsicExtra() {
        return "TU: BSIC_EXTRA";
    }

    static String getBssidExtra() {
        return "TU: BSSID_EXTRA";
    }

    static String getCPID() {
        return "TU: CPID";
    }

    static String getCellBands() {
        return "TU: CELL_BANDS";
    }

    static String getCellConnectionStatus() {
        return "TU: CELL_CONNECTION_STATUS";
    }

    static String getCellType() {
        return "TU: CELL_TYPE";
    }

    static String getCidExtra() {
        return "TU: CID_EXTRA";
    }

    static String getConnectivityChangedTime_Extra() {
        return "TU: CONNECTIVITY_CHANGED_TIME_EXTRA";
    }

    static String getConnectivityChangedType_Extra() {
        return "TU: CONNECTIVITY_CHANGED_TYPE_EXTRA";
    }

    static String getConnectivityChanged_Action() {
        return "TU: CONNECTIVITY_CHANGED_ACTION";
    }

    static String getDKValidationCompleteAction() {
        return "TU: DKVALIDATION_COMPLETE_ACTION";
    }

    static String getDKValidationSuccessExtra() {
        return "TU: DKVALIDATION_SUCCESS_EXTRA";
    }

    static String getDeploymentKeyReceivedAction() {
        return "TU: DEPLOYMENT_KEY_RECEIVED_ACTION";
    }

    static String getDeploymentKeyReceivedSuccessExtra() {
        return "TU: DEPLOYMENT_KEY_RECEIVED_SUCCESS_EXTRA";
    }

    static String getDhcpResponseTimeExtra() {
        return "TU: DHCP_RESPONSE_TIME_EXTRA";
    }

    static String getEqHomePlmnList() {
        return "TU: EQ_HOME_PLMN_LIST";
    }

    static String getExportCompleteSuccess_Extra() {
        return "TU: EXPORT_COMPLETE_SUCCESS_EXTRA";
    }

    static String getExportComplete_Action() {
        return "TU: EXPORT_COMPLETE_ACTION";
    }

    static String getExportDbEmpty_Extra() {
        return "TU: EXPORT_DB_EMPTY_EXTRA";
    }

    static String getExportFromStart_Extra() {
        return "TU: EXPORT_FROM_START_EXTRA";
    }

    static String getLacExtra() {
        return "TU: LAC_EXTRA";
    }

    static String getLocAge() {
        return "TU: LOC_AGE";
    }

    static String getLocUptodate() {
        return "TU: LOC_UPTODATE";
    }

    static String getLocationChangedAction() {
        return "TU: LOCATION_CHANGED_ACTION";
    }

    static String getLocationServiceConnected() {
        return "TU: LOCATION_SERVICE_CONNECTED";
    }

    static String getMaximumDBFileSizeLimitExceeded_Action() {
        return "TU: MAXIMUM_DBFILE_SIZE_LIMIT_EXCEEDED_ACTION";
    }

    static String getMaximumDBFileSizeLimitExceeded_Extra() {
        return "TU: MAXIMUM_DBFILE_SIZE_LIMIT_EXCEEDED_EXTRA";
    }

    static String getMccCell() {
        return "TU: MCC_CELL";
    }

    static String getMccExtra() {
        return "TU: MCC_EXTRA";
    }

    static String getMeterednessExtra() {
        return "TU: METEREDNESS_EXTRA";
    }

    static String getMncCell() {
        return "TU: MNC_CELL";
    }

    static String getMncExtra() {
        return "TU: MNC_EXTRA";
    }

    static String getMobileChannelExtra() {
        return "TU: MOBILE_CHANNEL_EXTRA";
    }

    static String getMobileDataAllowed() {
        return "TU: MOBILE_DATA_ALLOWED";
    }

    static String getMobileDataEnableReasons() {
        return "TU: MOBILE_DATA_ENABLE_REASONS";
    }

    static String getNetworkCapabilities() {
        return "TU: NETWORK_CAPABILITIES";
    }

    static String getNetworkConnectionType() {
        return "TU: NETWORK_CONNECTION_TYPE";
    }

    static String getNrBearer() {
        return "TU: NR_BEARER";
    }

    static String getPSCExtra() {
        return "TU: PSCEXTRA";
    }

    static String getPciExtra() {
        return "TU: PCI_EXTRA";
    }

    static String getPlmnList() {
        return "TU: PLMN_LIST";
    }

    static String getPreferredNetworkType() {
        return "TU: PREFERRED_NETWORK_TYPE";
    }

    static String getServiceProviderExtra() {
        return "TU: SERVICE_PROVIDER_EXTRA";
    }

    static String getSsidExtra() {
        return "TU: SSID_EXTRA";
    }

    static String getTechExtra() {
        return "TU: TECH_EXTRA";
    }

    static String getTzoneExtra() {
        return "TU: TZONE_EXTRA";
    }

    static String getUninitializeAlternateSDKRequestAction() {
        return "TU: UNINITIALIZE_ALTERNATE_SDKREQUEST_ACTION";
    }

    static String getUninitializeAlternateSDKResponseAction() {
        return "TU: UNINITIALIZE_ALTERNATE_SDKRESPONSE_ACTION";
    }

    static String getUninitializeAlternateSDK_IS_DK_EXTRA() {
        return "TU: UNINITIALIZE_ALTERNATE_SDK_IS_DK_EXTRA";
    }

    static String getUninitializeAlternateSDK_KEY_EXTRA() {
        return "TU: UNINITIALIZE_ALTERNATE_SDK_KEY_EXTRA";
    }

    static String getUninitializeAlternateSDK_PACKAGE_EXTRA() {
        return "TU: UNINITIALIZE_ALTERNATE_SDK_PACKAGE_EXTRA";
    }

    static String getUninitializeAlternateSDK_REFERRER_EXTRA() {
        return "TU: UNINITIALIZE_ALTERNATE_SDK_REFERRER_EXTRA";
    }

    static String getWifiChannelWidth() {
        return "TU: WIFI_CHANNEL_WIDTH";
    }

    static String getWifiFreqExtra() {
        return "TU: WIFI_FREQ_EXTRA";
    }

    static String getWifiKeyLocation() {
        return "TU: WIFI_KEY_LOCATION";
    }

    static String getWifiKeyScan() {
        return "TU: WIFI_KEY_SCAN";
    }

    static String getWifiKeyTimestamp() {
        return "TU: WIFI_KEY_TIMESTAMP";
    }

    static String getWifiSecurityType() {
        return "TU: WIFI_SECURITY_TYPE";
    }

    static String getWifiServiceProvider() {
        return "TU: WIFI_SERVICE_PROVIDER";
    }

    static String getWifiStandard() {
        return "TU: WIFI_STANDARD";
    }
}
