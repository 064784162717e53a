package com.raltatia.sdk.framework;

import android.content.Context;

import java.io.Serializable;

/**
 * One registration or key check on its way through the SDK: the keys, where it came from, and
 * its outcome, handed over in the completion broadcasts (in-process only, so the context is not
 * serialized).
 */
class TUInitialization_Object implements Serializable {

    private final transient Context context;
    private String deploymentKey;
    private final String apiKey;
    private final boolean shouldBroadcast;
    private final String referrer;
    private final boolean fromInit;
    private final boolean fromService;
    private boolean wasSuccessful = false;

    public TUInitialization_Object(Context context, String deploymentKey, String apiKey, boolean shouldBroadcast,
                                   String referrer, boolean fromInit, boolean fromService) {
        this.context = context;
        this.deploymentKey = deploymentKey;
        this.apiKey = apiKey;
        this.shouldBroadcast = shouldBroadcast;
        this.referrer = referrer;
        this.fromInit = fromInit;
        this.fromService = fromService;
    }

    public Context getContext() { return context; }

    public String getDeploymentKey() { return deploymentKey; }

    public void setDepKey(String deploymentKey) { this.deploymentKey = deploymentKey; }

    public String getAPIKey() { return apiKey; }

    public String getReferrer() { return referrer; }

    public boolean shouldBroadcast() { return shouldBroadcast; }

    public boolean isFromInit() { return fromInit; }

    public boolean isFromService() { return fromService; }

    public boolean wasSuccessFull() { return wasSuccessful; }

    public void setWasSuccessFull(boolean wasSuccessful) { this.wasSuccessful = wasSuccessful; }
}
