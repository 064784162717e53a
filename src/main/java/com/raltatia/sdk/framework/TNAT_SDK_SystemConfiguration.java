/*
 * Holds the SDK's fixed build constants and reads and writes two file size limits, which persist
 * in the SDK's general preference store and fall back to T_StaticDefaultValues when unset.
 */
package com.raltatia.sdk.framework;

class TNAT_SDK_SystemConfiguration {
    private static final boolean NAT_RELEASE = false;
    private static final int database_version = 17;
    private static final String SDK_Version = "12.0.42";
    private static final int sdkId = 16;
    /**
     * getAllRequiredPermissions returns this array itself, so any change a caller makes to it is
     * seen by all later callers.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET", "android.permission-group.LOCATION"};

    public TNAT_SDK_SystemConfiguration() {
    }

    public static String[] getAllRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    /**
     * The preference key is the getter's own signature string, and setHardFileSizeLimitation
     * writes under that same string, so the pair stays linked only while both literals match.
     */
    public static long getHardFileSizeLimitation() {
        return TNAT_INTERNAL_Preference.getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()", T_StaticDefaultValues.hardFileLimit);
    }

    public static long getSoftFileSizeLimitation() {
        return TNAT_INTERNAL_Preference.getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()", T_StaticDefaultValues.softFileLimit);
    }

    /**
     * Writes under the getter-named key, which is the key getHardFileSizeLimitation reads.
     */
    public static void setHardFileSizeLimitation(long value) {
        TNAT_INTERNAL_Preference.setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()", value);
    }

    public static void setSoftFileSizeLimitation(long value) {
        TNAT_INTERNAL_Preference.setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()", value);
    }

    /**
     * Returns a literal rather than the field, so editing database_version alone does not change
     * what this reports; getSdkId and isNatRelease work the same way.
     */
    public static int getDatabaseVersion() {
        return 17;
    }

    public static String getSDKVersion() {
        return SDK_Version;
    }

    public static int getSdkId() {
        return 16;
    }

    public static boolean isNatRelease() {
        return false;
    }
}
