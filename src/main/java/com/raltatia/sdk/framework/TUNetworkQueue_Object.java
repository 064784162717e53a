package com.raltatia.sdk.framework;

/**
 * One tagged entry of the network queue.
 */
class TUNetworkQueue_Object {

    private final Runnable runnable;
    private final String tag;

    public TUNetworkQueue_Object(Runnable runnable, String tag) {
        this.runnable = runnable;
        this.tag = tag;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public String getTag() {
        return tag;
    }
}
