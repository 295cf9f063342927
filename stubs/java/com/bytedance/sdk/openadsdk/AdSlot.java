// Stand-in for the CSJ/Pangle ad SDK (com.bytedance.sdk.openadsdk), which Maven Central does not serve.
package com.bytedance.sdk.openadsdk;

/**
 * One ad request: the ad position id and the size the ad may take.
 */
public class AdSlot {

    String codeId;
    float expressViewAcceptedWidth;
    float expressViewAcceptedHeight;
    int imgAcceptedWidth;
    int imgAcceptedHeight;

    public static class Builder {
        private final AdSlot adSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            adSlot.codeId = codeId;
            return this;
        }

        /** Deep links and ad counts do not matter when no ad loads. */
        public Builder setSupportDeepLink(boolean supportDeepLink) {
            // This stub drops the deep-link flag and the ad count, while the real builder stores
            // both in the slot it builds.
            return this;
        }

        public Builder setAdCount(int adCount) {
            return this;
        }

        /** Width and height in dp; a height of 0 means "as high as the ad needs". */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            adSlot.expressViewAcceptedWidth = width;
            adSlot.expressViewAcceptedHeight = height;
            return this;
        }

        /** Width and height in px. */
        public Builder setImageAcceptedSize(int width, int height) {
            adSlot.imgAcceptedWidth = width;
            adSlot.imgAcceptedHeight = height;
            return this;
        }

        public AdSlot build() {
            return adSlot;
        }
    }
}
