// Stand-in for the CSJ/Pangle ad SDK (com.bytedance.sdk.openadsdk), which Maven Central does not serve.
// There is no ad network here: every load answers onError.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Entry point of the SDK: init once, then getAdManager().createAdNative(context) for loads.
 */
public class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public static TTAdManager init(Context context, TTAdConfig config) {
        // This stub ignores the context and the config and does no setup; the real init sets the
        // SDK up with them.
        return AD_MANAGER;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
