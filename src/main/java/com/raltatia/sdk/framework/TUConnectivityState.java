package com.raltatia.sdk.framework;

/**
 * The kind of connection the device has, as stored in the connection table.
 */
enum TUConnectivityState {
    NONE(0), WIFI(1), MOBILE(2), WIFI_ROAMING(3), MOBILE_ROAMING(4), ETHERNET(5), CALL_SERVICE_ONLY(6),
    CALL_SERVICE_ONLY_ROAMING(7), NO_SERVICE(8), UNKNOWN(9);

    private final int repNumber;

    TUConnectivityState(int repNumber) {
        this.repNumber = repNumber;
    }

    public int getRepNumber() {
        return repNumber;
    }

    public static TUConnectivityState fromRepNumber(int repNumber) {
        for (TUConnectivityState state : values()) {
            if (state.repNumber == repNumber) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
