package com.raltatia.sdk.framework;

import java.lang.reflect.Method;

/**
 * Reads the telephony system properties (gsm.* and net.dns*) where the platform API gives no
 * per-SIM answer; with several SIMs the gsm.* values hold one comma-separated entry per slot.
 */
class TUPhoneProperty {

    static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String slotValue(String key, int slot, boolean storedInArray) {
        String value = get(key);
        if (!storedInArray) {
            return value;
        }
        String[] values = value.split(",");
        return slot >= 0 && slot < values.length ? values[slot].trim() : "";
    }

    public static boolean arePhonePropertiesStoredInArray() {
        return get("gsm.network.type").contains(",");
    }

    public static String getDNSProperty(int index) {
        return get("net.dns" + index);
    }

    public static String getNetworkServiceProviderFromProperties(int slot, boolean storedInArray) {
        return slotValue("gsm.operator.alpha", slot, storedInArray);
    }

    /** @return {mcc, mnc} of the SIM's network, the error code where unknown */
    public static String[] getNetworkMCCMNCFromProperties(TU_SIM_Config config, boolean storedInArray) {
        String numeric = slotValue("gsm.operator.numeric", config.getSlotID(), storedInArray);
        if (numeric.length() < 5) {
            return new String[]{T_StaticDefaultValues.getDefaultErrorCodeString(), T_StaticDefaultValues.getDefaultErrorCodeString()};
        }
        return new String[]{numeric.substring(0, 3), numeric.substring(3)};
    }

    /** @return the TelephonyManager network type named by gsm.network.type (0 = unknown) */
    public static int getNetworkTypeFromProperties(int slot, boolean storedInArray) {
        String name = slotValue("gsm.network.type", slot, storedInArray).toUpperCase(java.util.Locale.ROOT);
        String[] names = {"UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1XRTT", "HSDPA", "HSUPA", "HSPA",
                "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPA+", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }
}
