// Stand-in for the CSJ/Pangle ad SDK (com.bytedance.sdk.openadsdk), which Maven Central does not serve.
package com.bytedance.sdk.openadsdk;

/**
 * SDK settings given to TTAdSdk.init.
 */
public class TTAdConfig {

    private final String appId;

    private TTAdConfig(Builder builder) {
        this.appId = builder.appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
