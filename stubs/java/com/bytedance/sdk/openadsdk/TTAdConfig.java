// Stand-in for the CSJ/Pangle ad SDK (com.bytedance.sdk.openadsdk), which Maven Central does not serve.
package com.bytedance.sdk.openadsdk;

/**
 * SDK settings given to TTAdSdk.init.
 */
public class TTAdConfig {

    public static class Builder {
        /** No ad network here, so the app id goes nowhere. */
        public Builder appId(String appId) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
