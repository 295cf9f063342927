/*
 * context is set in onCreate after super.onCreate, so getContext returns null if it is called
 * before the application has been created.
 */
package com.pribevel.wechatrestore.ui;

import android.content.Context;

import com.data9du.zhaopianhuifu.ui.ImageRecoverApplication;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 应用入口: 保存全局 Context, 启动图片库(Fresco); 广告 SDK 由启动页在拿到配置后初始化.
 */
public class WxRApplication extends ImageRecoverApplication {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Fresco.initialize(this);
    }

    public static Context getContext() {
        return context;
    }
}
