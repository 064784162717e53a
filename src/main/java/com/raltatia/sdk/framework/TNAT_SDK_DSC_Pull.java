package com.raltatia.sdk.framework;

import android.content.Context;

/**
 * The configuration download as a network queue task.
 */
class TNAT_SDK_DSC_Pull implements Runnable {

    private final Context context;
    private final boolean dscPull;
    private final boolean forceRefresh;

    public TNAT_SDK_DSC_Pull(Context context, boolean dscPull, boolean forceRefresh) {
        this.context = context;
        this.dscPull = dscPull;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void run() {
        // on the queue the download runs synchronously (natSettings = true skips queueing again)
        TNAT_SDK_ConfigurationContainer.downloadAndProcessDSC(context, dscPull, forceRefresh, true);
    }
}
