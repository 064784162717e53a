package com.raltatia.sdk.framework;

/**
 * Settings the host application gives the SDK before initializing it: the install referrer
 * (which switches registration to the API key + package + referrer form).
 */
public class SDKConfig {

    private final String referrer;

    private SDKConfig(String referrer) {
        this.referrer = referrer;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getReferrer() {
        return referrer;
    }

    public static final class Builder {
        private String referrer = null;

        public Builder referrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public SDKConfig build() {
            return new SDKConfig(referrer);
        }
    }
}
