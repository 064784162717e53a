package com.raltatia.sdk.framework;

import android.telephony.TelephonyManager;

/**
 * The coded values the SDK stores for device and network states. Every constant carries the
 * number written to the database; ERROR (-1) and NOT_PERFORMED (-2) follow the default codes.
 */
class TUEnums {

    interface Valued {
        int getValue();
    }

    static <E extends Enum<E> & Valued> E byValue(E[] values, int value, E fallback) {
        for (E e : values) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return fallback;
    }

    enum APP_STATE implements Valued {
        BACKGROUND(0),
        FOREGROUND(1);

        private final int value;

        APP_STATE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        public static APP_STATE fromValue(int value) {
            return value == FOREGROUND.value ? FOREGROUND : BACKGROUND;
        }

        public String getStringRep() {
            return this == FOREGROUND ? "Foreground" : "Background";
        }
    }

    enum AppStandByBucket implements Valued {
        ACTIVE(10),
        WORKING_SET(20),
        FREQUENT(30),
        RARE(40),
        RESTRICTED(45),
        UNKNOWN(0),
        ERROR(-1),
        NOT_PERFORMED(-2);

        private final int value;

        AppStandByBucket(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum CELL_CONNECTION_STATUS implements Valued {
        NONE(0),
        PRIMARY(1),
        SECONDARY(2),
        UNKNOWN(3),
        ERROR(-1),
        NOT_PERFORMED(-2);

        private final int value;

        CELL_CONNECTION_STATUS(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /** From CellInfo.CONNECTION_* (none 0, primary 1, secondary 2, unknown Integer.MAX_VALUE). */
        public static CELL_CONNECTION_STATUS fromConnectionStatusConstant(int status) {
            return byValue(values(), status, UNKNOWN);
        }
    }

    enum DATA_CONNECTION_ALLOWED implements Valued {
        NOT_ALLOWED(0),
        ALLOWED(1),
        ERROR(-1),
        NOT_PERFORMED(-2);

        private final int value;

        DATA_CONNECTION_ALLOWED(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum DisplayedNetwork implements Valued {
        NONE(0),
        LTE_CA(1),
        LTE_ADVANCED_PRO(2),
        NR_NSA(3),
        NR_NSA_MMWAVE(4),
        NR_ADVANCED(5),
        UNKNOWN(6),
        ERROR(-1),
        NOT_PERFORMED(-2);

        private final int value;

        DisplayedNetwork(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /** From TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_* (0..5). */
        public static DisplayedNetwork getType(int overrideNetworkType) {
            return byValue(values(), overrideNetworkType, UNKNOWN);
        }
    }

    enum ENDC_STATE implements Valued {
        NOT_AVAILABLE(0),
        AVAILABLE(1),
        UNKNOWN(2),
        NOT_PERFORMED(-2);

        private final int value;

        ENDC_STATE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum ESIM_STATE implements Valued {
        NOT_ACTIVE(0),
        ACTIVE(1),
        UNKNOWN(2),
        ERROR(-1),
        NOT_PERFORMED(-2);

        private final int value;

        ESIM_STATE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum IGNORING_BATTERY_OPTIMIZATION_STATE implements Valued {
        NO(0),
        YES(1),
        ERROR(-1),
        NOT_PERFORMED(-2);

        private final int value;

        IGNORING_BATTERY_OPTIMIZATION_STATE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum LOCATION_ACCURACY implements Valued {
        APPROXIMATE(0),
        PRECISE(1),
        UNKNOWN(2);

        private final int value;

        LOCATION_ACCURACY(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum LOCATION_AVAILABILITY implements Valued {
        COARSE_ACCURACY(0),
        FINE_ACCURACY(1),
        ERROR(-1);

        private final int value;

        LOCATION_AVAILABILITY(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum LTE_CA_DUPLEX_MODE implements Valued {
        FDD(1),
        TDD(2),
        UNKNOWN(0),
        NOT_PERFORMED(-2);

        private final int value;

        LTE_CA_DUPLEX_MODE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum LTE_CA_STATE implements Valued {
        NOT_USING_LTE_CA(0),
        USING_LTE_CA(1),
        UNKNOWN(2),
        NOT_PERFORMED(-2);

        private final int value;

        LTE_CA_STATE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum METEREDNESS_STATUS implements Valued {
        NOT_METERED(0),
        METERED(1),
        UNKNOWN(2),
        NOT_PERFORMED(-2);

        private final int value;

        METEREDNESS_STATUS(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum MOBILE_DATA_SETTING implements Valued {
        DATA_OFF_ROAMING_OFF(0),
        DATA_OFF_ROAMING_ON(1),
        DATA_ON_ROAMING_OFF(2),
        DATA_ON_ROAMING_ON(3),
        DATA_ON_ROAMING_UNSUPPORTED(4),
        DATA_OFF_ROAMING_UNSUPPORTED(5),
        DATA_UNSUPPORTED_ROAMING_OFF(6),
        DATA_UNSUPPORTED_ROAMING_ON(7);

        private final int value;

        MOBILE_DATA_SETTING(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum NETWORK_CLASS implements Valued {
        _2G(2),
        _3G(3),
        _4G(4),
        _5G(5),
        CDMA(6),
        TD_SCDMA(7),
        UNKNOWN(0),
        NOT_PERFORMED(-2);

        private final int value;

        NETWORK_CLASS(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        public static NETWORK_CLASS getNetworkClassFromTechnology(TUConnectionTechnology technology) {
            if (technology == null) {
                return UNKNOWN;
            }
            switch (technology) {
                case GPRS: case EDGE: case GSM: case IDEN: return _2G;
                case CDMA: case XRTT: case EVDO0: case EVDOA: case EVDOB: case EHRPD: return CDMA;
                case TD_SCDMA: return TD_SCDMA;
                case UMTS: case HSDPA: case HSUPA: case HSPA: case HSPAP: return _3G;
                case LTE: case IWLAN: case FIVEG_LTE: return _4G;
                case NR_5G: case FIVEG_UNKNOWN: return _5G;
                default: return UNKNOWN;
            }
        }
    }

    enum NETWORK_CONNECTION_TYPE implements Valued {
        TYPE_MOBILE(0),
        TYPE_WIFI(1),
        TYPE_BLUETOOTH(7),
        TYPE_ETHERNET(9),
        TYPE_VPN(17),
        TYPE_WIFI_AWARE(18),
        TYPE_LOWPAN(19),
        TYPE_USB(20),
        ERROR(-1);

        private final int value;

        NETWORK_CONNECTION_TYPE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /** From ConnectivityManager.TYPE_*. */
        public static NETWORK_CONNECTION_TYPE getNetworkConnectionTypeEnum(int type) {
            return byValue(values(), type, ERROR);
        }
    }

    enum NETWORK_SELECTION_MODE implements Valued {
        NO(0),
        YES(1),
        NOT_PERFORMED(-2);

        private final int value;

        NETWORK_SELECTION_MODE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum NR_BEARER implements Valued {
        NONE(0),
        FREQUENCY_RANGE_1(1),
        FREQUENCY_RANGE_2(2),
        UNKNOWN(3),
        ERROR(-1),
        NOT_PERFORMED(-2);

        private final int value;

        NR_BEARER(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum NR_FREQUENCY_RANGE implements Valued {
        UNKNOWN(0),
        LOW(1),
        MID(2),
        HIGH(3),
        MMWAVE(4),
        NOT_PERFORMED(-2);

        private final int value;

        NR_FREQUENCY_RANGE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum NR_STATE implements Valued {
        NONE(0),
        RESTRICTED(1),
        NOT_RESTRICTED(2),
        CONNECTED(3),
        UNKNOWN(4),
        NOT_PERFORMED(-2);

        private final int value;

        NR_STATE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /** Keeps a parcel value only when it is one of the known states. */
        public static int validateNRState(int state) {
            for (NR_STATE nrState : values()) {
                if (nrState.value == state) {
                    return state;
                }
            }
            return UNKNOWN.value;
        }
    }

    enum PERMISSION_GRANTED_STATE implements Valued {
        DENIED(0),
        GRANTED(1),
        NOT_AVAILABLE(2),
        ERROR(-1),
        NOT_PERFORMED(-2);

        private final int value;

        PERMISSION_GRANTED_STATE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum PHONE_TYPE implements Valued {
        PHONE_TYPE_NONE(0),
        PHONE_TYPE_GSM(1),
        PHONE_TYPE_CDMA(2),
        PHONE_TYPE_SIP(3),
        UNKNOWN(4),
        ERROR(-1);

        private final int value;

        PHONE_TYPE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum PREFERRED_NETWORK_MODE implements Valued {
        MODE_0(0),
        MODE_1(1),
        MODE_2(2),
        MODE_3(3),
        MODE_4(4),
        MODE_5(5),
        MODE_6(6),
        MODE_7(7),
        MODE_8(8),
        MODE_9(9),
        MODE_10(10),
        MODE_11(11),
        MODE_12(12),
        MODE_13(13),
        MODE_14(14),
        MODE_15(15),
        MODE_16(16),
        MODE_17(17),
        MODE_18(18),
        MODE_19(19),
        MODE_20(20),
        MODE_21(21),
        MODE_22(22),
        MODE_23(23),
        MODE_24(24),
        MODE_25(25),
        MODE_26(26),
        MODE_27(27),
        MODE_28(28),
        MODE_29(29),
        MODE_30(30),
        MODE_31(31),
        MODE_32(32),
        MODE_33(33),
        ERROR(-1),
        NOT_PERFORMED(-2);

        private final int value;

        PREFERRED_NETWORK_MODE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /** From Settings.Global "preferred_network_mode" (RILConstants NETWORK_MODE_*). */
        public static PREFERRED_NETWORK_MODE getPreferredNetworkModeEnum(int mode) {
            return byValue(values(), mode, ERROR);
        }
    }

    enum SIX_GHZ_BAND_SUPPORT implements Valued {
        UNSUPPORTED(0),
        SUPPORTED(1),
        UNKNOWN(2),
        NOT_PERFORMED(-2);

        private final int value;

        SIX_GHZ_BAND_SUPPORT(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum SLICING_SUPPORT implements Valued {
        NO(0),
        YES(1),
        ERROR(-1),
        NOT_PERFORMED(-2);

        private final int value;

        SLICING_SUPPORT(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum WIFI_BAND_SUPPORT implements Valued {
        UNSUPPORTED(0),
        SUPPORTED(1),
        ERROR(-1),
        NOT_PERFORMED(-2);

        private final int value;

        WIFI_BAND_SUPPORT(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    enum WIFI_CHANNEL_WIDTH implements Valued {
        WIDTH_20MHZ(0),
        WIDTH_40MHZ(1),
        WIDTH_80MHZ(2),
        WIDTH_160MHZ(3),
        WIDTH_80MHZ_PLUS_MHZ(4),
        WIDTH_320MHZ(5),
        UNKNOWN(6),
        NOT_PERFORMED(-2);

        private final int value;

        WIFI_CHANNEL_WIDTH(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /** From ScanResult.CHANNEL_WIDTH_* (0..5). */
        public static WIFI_CHANNEL_WIDTH getChannelWidthEnum(int width) {
            return byValue(values(), width, UNKNOWN);
        }
    }

    enum WIFI_SECURITY_TYPE implements Valued {
        SECURITY_TYPE_0(0),
        SECURITY_TYPE_1(1),
        SECURITY_TYPE_2(2),
        SECURITY_TYPE_3(3),
        SECURITY_TYPE_4(4),
        SECURITY_TYPE_5(5),
        SECURITY_TYPE_6(6),
        SECURITY_TYPE_7(7),
        SECURITY_TYPE_8(8),
        SECURITY_TYPE_9(9),
        SECURITY_TYPE_10(10),
        SECURITY_TYPE_11(11),
        SECURITY_TYPE_12(12),
        SECURITY_TYPE_13(13),
        UNKNOWN(-1),
        NOT_PERFORMED(-2);

        private final int value;

        WIFI_SECURITY_TYPE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /** From WifiInfo.getCurrentSecurityType() (WifiInfo.SECURITY_TYPE_*). */
        public static WIFI_SECURITY_TYPE fromWifiInfoConstant(int type) {
            return byValue(values(), type, UNKNOWN);
        }
    }

    enum WIFI_STANDARD implements Valued {
        UNKNOWN(0),
        LEGACY(1),
        STANDARD_11N(4),
        STANDARD_11AC(5),
        STANDARD_11AX(6),
        STANDARD_11AD(7),
        STANDARD_11BE(8),
        NOT_PERFORMED(-2);

        private final int value;

        WIFI_STANDARD(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /** From ScanResult.WIFI_STANDARD_*. */
        public static WIFI_STANDARD getWifiStandardEnum(int standard) {
            return byValue(values(), standard, UNKNOWN);
        }
    }

    /** The reasons TelephonyManager.isDataEnabledForReason checks. */
    enum DATA_DISABLED_REASON implements Valued {
        USER(TelephonyManager.DATA_ENABLED_REASON_USER),
        POLICY(TelephonyManager.DATA_ENABLED_REASON_POLICY),
        CARRIER(TelephonyManager.DATA_ENABLED_REASON_CARRIER),
        THERMAL(TelephonyManager.DATA_ENABLED_REASON_THERMAL);

        private final int reason;

        DATA_DISABLED_REASON(int reason) {
            this.reason = reason;
        }

        public int getTelephonyManagerConst() {
            return reason;
        }

        @Override
        public int getValue() {
            return reason;
        }
    }
}
