/*
 * Creates the shared executors once, when the process starts, and exposes them through a static
 * instance.
 */
package com.data9du.zhaopianhuifu.ui;

import android.app.Application;

import com.data9du.zhaopianhuifu.AppExecutors;

/**
 * 照片恢复模块的 Application: 保存实例和全局线程池.
 */
public class ImageRecoverApplication extends Application {
    private static ImageRecoverApplication instance;
    private AppExecutors appExecutors;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity starts, so getInstance is non-null for code that runs after this
        // point.
        instance = this;
        appExecutors = new AppExecutors();
    }

    public static ImageRecoverApplication getInstance() {
        return instance;
    }

    public AppExecutors appExecutors() {
        return appExecutors;
    }
}
