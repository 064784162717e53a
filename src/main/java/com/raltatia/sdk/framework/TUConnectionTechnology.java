package com.raltatia.sdk.framework;

/**
 * The mobile radio technology of a connection; the numbers are TelephonyManager's NETWORK_TYPE_*
 * values, with two for LTE anchoring 5G (NSA) and an unspecified 5G.
 */
enum TUConnectionTechnology {
    UNKNOWN(0), GPRS(1), EDGE(2), UMTS(3), CDMA(4), EVDO0(5), EVDOA(6), XRTT(7), HSDPA(8), HSUPA(9), HSPA(10),
    IDEN(11), EVDOB(12), LTE(13), EHRPD(14), HSPAP(15), GSM(16), TD_SCDMA(17), IWLAN(18), NR_5G(20),
    FIVEG_LTE(21), FIVEG_UNKNOWN(22);

    private final int repNumber;

    TUConnectionTechnology(int repNumber) {
        this.repNumber = repNumber;
    }

    public int getRepNumber() {
        return repNumber;
    }

    public static TUConnectionTechnology fromRepNumber(int repNumber) {
        for (TUConnectionTechnology technology : values()) {
            if (technology.repNumber == repNumber) {
                return technology;
            }
        }
        return UNKNOWN;
    }

    /** From TelephonyManager.getDataNetworkType() and TelephonyDisplayInfo.getNetworkType(). */
    public static TUConnectionTechnology fromMobileTechnology(int networkType) {
        return fromRepNumber(networkType);
    }
}
