package com.raltatia.sdk.framework;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The vendor (Code Aurora) telephony extension of some devices, which reports NR details the
 * platform API lacks. Reached by reflection; absent on devices without it.
 */
class TUExtTelephonyManager {

    private static final String EXTENSION_CLASS = "org.codeaurora.internal.IExtTelephony";
    private final Object extension;

    private TUExtTelephonyManager(Object extension) {
        this.extension = extension;
    }

    /** @return the extension, or null where the device has none */
    public static TUExtTelephonyManager getExtTelephonyManager(Context context) {
        try {
            Class<?> stub = Class.forName(EXTENSION_CLASS + "$Stub");
            Object binder = Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
                    .invoke(null, "extphone");
            if (binder == null) {
                return null;
            }
            Object extension = stub.getMethod("asInterface", android.os.IBinder.class).invoke(null, binder);
            return extension == null ? null : new TUExtTelephonyManager(extension);
        } catch (Throwable e) {
            return null;
        }
    }

    private Object call(String method) {
        try {
            Method m = extension.getClass().getMethod(method, int.class);
            return m.invoke(extension, 0);
        } catch (Throwable e) {
            return null;
        }
    }

    public TUEnums.NR_STATE getNrState() {
        Object state = call("getNrState");
        if (state instanceof Integer) {
            for (TUEnums.NR_STATE nrState : TUEnums.NR_STATE.values()) {
                if (nrState.getValue() == (Integer) state) {
                    return nrState;
                }
            }
        }
        return TUEnums.NR_STATE.NOT_PERFORMED;
    }

    /** @return {csi RSRP, csi SNR}, not-performed codes where unknown */
    public int[] getNRSignalStrength() {
        Object strength = call("getNrSignalStrength");
        if (strength instanceof int[] && ((int[]) strength).length >= 2) {
            return (int[]) strength;
        }
        int notPerformed = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        return new int[]{notPerformed, notPerformed};
    }

    public TUEnums.ENDC_STATE getENDCStatus() {
        Object available = call("isEnDcAvailable");
        if (available instanceof Boolean) {
            return (Boolean) available ? TUEnums.ENDC_STATE.AVAILABLE : TUEnums.ENDC_STATE.NOT_AVAILABLE;
        }
        return TUEnums.ENDC_STATE.UNKNOWN;
    }
}
