// Stand-in for the CSJ/Pangle ad SDK (com.bytedance.sdk.openadsdk), which Maven Central does not serve.
// There is no ad network here: every load answers onError at once, on the caller's thread.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * Loads ads. The error message names the request (code id and sizes) so the log shows what was asked.
 */
public class TTAdNative {

    /** The SDK's "no ad" error code. */
    static final int ERROR_NO_AD = 20001;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        listener.onError(ERROR_NO_AD, noAdMessage(adSlot));
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        listener.onError(ERROR_NO_AD, noAdMessage(adSlot));
    }

    /**
     * This stub ignores the timeout and never calls onTimeout, while the real SDK calls onTimeout
     * when a splash load runs past the given timeout.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        listener.onError(ERROR_NO_AD, noAdMessage(adSlot));
    }

    private static String noAdMessage(AdSlot adSlot) {
        return "no ad (no ad network): codeId=" + adSlot.codeId
                + " expressViewAcceptedSize=" + adSlot.expressViewAcceptedWidth + "x" + adSlot.expressViewAcceptedHeight
                + " imageAcceptedSize=" + adSlot.imgAcceptedWidth + "x" + adSlot.imgAcceptedHeight;
    }
}
