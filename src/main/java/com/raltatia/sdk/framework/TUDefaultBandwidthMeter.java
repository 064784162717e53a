package com.raltatia.sdk.framework;

import com.google.android.exoplayer2.C;

/**
 * Passes the connection technology the SDK sees to the bandwidth meter of a running ExoPlayer
 * test, so its initial estimate matches the network in use.
 */
class TUDefaultBandwidthMeter {

    interface OnConnectionTechListener {
        void onConnectionTechChanged(int exoPlayerNetworkType);
    }

    private static volatile OnConnectionTechListener listener = null;
    private static volatile int networkType = C.NETWORK_TYPE_UNKNOWN;

    public static void setOnConnectionTechListener(OnConnectionTechListener onConnectionTechListener) {
        listener = onConnectionTechListener;
    }

    static int getNetworkType() {
        return networkType;
    }

    public static void notifyConnectionTechChanged(TUConnectionTechnology technology, int nrBearer, boolean isNrNsa) {
        networkType = toExoPlayerNetworkType(technology, isNrNsa);
        OnConnectionTechListener current = listener;
        if (current != null) {
            current.onConnectionTechChanged(networkType);
        }
    }

    private static int toExoPlayerNetworkType(TUConnectionTechnology technology, boolean isNrNsa) {
        if (technology == null) {
            return C.NETWORK_TYPE_UNKNOWN;
        }
        switch (technology) {
            case NR_5G:
                return C.NETWORK_TYPE_5G_SA;
            case LTE:
            case FIVEG_LTE:
                return isNrNsa ? C.NETWORK_TYPE_5G_NSA : C.NETWORK_TYPE_4G;
            case UNKNOWN:
                return C.NETWORK_TYPE_UNKNOWN;
            default:
                // the older mobile technologies (2G/3G) need no finer split for the estimate
                return C.NETWORK_TYPE_3G;
        }
    }
}
