package com.pribevel.wechatrestore.ui;

import android.content.Context;

import com.data9du.zhaopianhuifu.ui.ImageRecoverApplication;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.solneto.xbqad.csj.TTAdManagerHolder;

/**
 * 应用入口: 保存全局 Context, 启动图片库(Fresco)和广告 SDK.
 */
public class WxRApplication extends ImageRecoverApplication {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Fresco.initialize(this);
        // 广告 appid 来自服务端配置; 配置未到时这里什么也不做, 启动页拿到配置后再次初始化.
        TTAdManagerHolder.INSTANCE.init(this);
    }

    public static Context getContext() {
        return context;
    }
}
