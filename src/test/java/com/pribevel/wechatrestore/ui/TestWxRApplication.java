/*
 * Drops the Glide and Fresco instances left by the previous test before the app sets them up
 * again. SoLoader is put into test mode before super.onCreate.
 */
package com.pribevel.wechatrestore.ui;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs tests with "Test" + the manifest's application class, by itself. Fresco's
 * SoLoader cannot load Android .so files on the JVM, so it goes into test mode first; the previous
 * test's Glide and Fresco singletons are dropped, as they outlive a test in one sandbox.
 */
public class TestWxRApplication extends WxRApplication {
    @Override
    public void onCreate() {
        Glide.tearDown();
        Fresco.shutDown();
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
