package com.raltatia.sdk.framework;

import android.telephony.ServiceState;

/**
 * A service state as the telephony listeners last saw it, with the NR state, the displayed network
 * type and the actual radio technology.
 */
class TUServiceStateData {

    private final ServiceState serviceState;
    private final TUEnums.NR_STATE nrState;
    private final TUEnums.DisplayedNetwork displayedNetworkType;
    private final TUConnectionTechnology actualNetworkType;

    public TUServiceStateData(ServiceState serviceState, TUEnums.NR_STATE nrState,
                              TUEnums.DisplayedNetwork displayedNetworkType, TUConnectionTechnology actualNetworkType) {
        this.serviceState = serviceState;
        this.nrState = nrState;
        this.displayedNetworkType = displayedNetworkType;
        this.actualNetworkType = actualNetworkType;
    }

    public ServiceState getServiceState() { return serviceState; }

    public TUEnums.NR_STATE getNrState() { return nrState; }

    public TUEnums.DisplayedNetwork getDisplayedNetworkType() { return displayedNetworkType; }

    public TUConnectionTechnology getActualNetworkType() { return actualNetworkType; }
}
