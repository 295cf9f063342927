/*
 * Opens the app's screens from any Context. Most methods build an Intent for one target, put that
 * screen's arguments in as extras, and hand it to start, which adds a new task when the caller is
 * not an Activity. The web and pay entries instead delegate to AssetWebviewActivity and
 * BaseActivity, which do the launch themselves.
 */
package com.pribevel.wechatrestore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pribevel.wechatrestore.common.AssetWebviewActivity;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.activities.AboutActivity;
import com.pribevel.wechatrestore.ui.activities.ChatMessageActivity;
import com.pribevel.wechatrestore.ui.activities.ContactInfoActivity;
import com.pribevel.wechatrestore.ui.activities.DoScanActivity;
import com.pribevel.wechatrestore.ui.activities.FriendQrcodeActivity;
import com.pribevel.wechatrestore.ui.activities.ImageViewActivity;
import com.pribevel.wechatrestore.ui.activities.OrderStatusActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3RecoveredDocumentActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3RecoveredImageActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3RecoveredVideoActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3RecoveredVoiceActivity;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4RecoveredDocumentActivity;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4RecoveredImageActivity;

/**
 * 页面跳转.
 */
public class NavigateUtil {

    /**
     * Without the flag, startActivity from such a context throws. An Activity caller keeps the new
     * screen in its current task.
     */
    private static void start(Context context, Intent intent) {
        // 非 Activity 的 Context(如 Application) 需要新任务栈
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shortcut for screens that take no extras.
     */
    private static void start(Context context, Class<? extends Activity> pClass) {
        start(context, new Intent(context, pClass));
    }

    public static void goChatMessageActivity(Context context, String talker) {
        Intent intent = new Intent(context, ChatMessageActivity.class);
        // The target must read the extra back under this exact key. The same holds for "username",
        // "imgpath", "isRecovered" and "path" below.
        intent.putExtra("talker", talker);
        start(context, intent);
    }

    public static void goContactInfoActivity(Context context, String username) {
        Intent intent = new Intent(context, ContactInfoActivity.class);
        intent.putExtra("username", username);
        start(context, intent);
    }

    public static void goFriendQrcodeActivity(Context context, String username) {
        Intent intent = new Intent(context, FriendQrcodeActivity.class);
        intent.putExtra("username", username);
        start(context, intent);
    }

    public static void goImageViewActivity(Context context, String imgpath, boolean isRecovered) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra("imgpath", imgpath);
        // isRecovered goes in as a boolean extra, so the target must read it as a boolean, not as
        // a string.
        intent.putExtra("isRecovered", isRecovered);
        start(context, intent);
    }

    public static void goDoScanActivity(Context context, String path) {
        Intent intent = new Intent(context, DoScanActivity.class);
        intent.putExtra("path", path);
        start(context, intent);
    }

    /**
     * 备份教程(本地网页).
     */
    public static void goBackupHelpActivity(Context context, String title, String url) {
        // Bypasses start, so the new-task handling there does not apply here; startLocalWebview
        // does the launch. goUI3WebViewActivity below makes exactly the same call.
        AssetWebviewActivity.startLocalWebview(context, title, url);
    }

    public static void goUI3WebViewActivity(Context context, String title, String url) {
        AssetWebviewActivity.startLocalWebview(context, title, url);
    }

    public static void goUI3RecoveredImageActivity(Context context) {
        start(context, UI3RecoveredImageActivity.class);
    }

    public static void goUI3RecoveredDocumentActivity(Context context) {
        start(context, UI3RecoveredDocumentActivity.class);
    }

    public static void goUI4RecoveredImageActivity(Context context) {
        start(context, UI4RecoveredImageActivity.class);
    }

    public static void goUI4RecoveredDocumentActivity(Context context) {
        start(context, UI4RecoveredDocumentActivity.class);
    }

    public static void goUI4RecoveredVoiceActivity(Context context) {
        // Opens UI3RecoveredVoiceActivity, so this UI4 entry and the UI3 screen are the same page.
        // goUI4RecoveredVideoActivity likewise opens the UI3 video page.
        start(context, UI3RecoveredVoiceActivity.class);
    }

    public static void goUI4RecoveredVideoActivity(Context context) {
        start(context, UI3RecoveredVideoActivity.class);
    }

    public static void goBuyVipActivity(Context context) {
        // Goes through goUI3PayActivity with TYPE_VIP, so buying VIP always opens the UI3 pay
        // page.
        goUI3PayActivity(context, ProductTypeEnum.TYPE_VIP);
    }

    public static void goBuyProductActivity(Context context, ProductTypeEnum typeEnum) {
        // Same call as goUI3PayActivity; both end in BaseActivity.goUI3PayActivity.
        BaseActivity.goUI3PayActivity(context, typeEnum);
    }

    /**
     * 付费咨询.
     */
    public static void goBuyZixunActivity(Context context) {
        goBuyProductActivity(context, ProductTypeEnum.TYPE_ZIXUN);
    }

    public static void goUI3PayActivity(Context context, ProductTypeEnum typeEnum) {
        BaseActivity.goUI3PayActivity(context, typeEnum);
    }

    public static void goUI4PayActivity(Context context, ProductTypeEnum typeEnum) {
        BaseActivity.goUI4PayActivity(context, typeEnum);
    }

    public static void goOrderStatusActivity(Context context, String name, float price, String payorderno) {
        Intent intent = new Intent(context, OrderStatusActivity.class);
        intent.putExtra(OrderStatusActivity.ARG_VIP_TYPE_NAME, name);
        // price travels as a float extra, so the reader must fetch it as a float. All three keys
        // are OrderStatusActivity's own constants, which keeps both sides in step.
        intent.putExtra(OrderStatusActivity.ARG_VIP_TYPE_PRICE, price);
        intent.putExtra(OrderStatusActivity.ARG_PAY_ORDER, payorderno);
        start(context, intent);
    }

    public static void goAboutActivity(Context context) {
        start(context, AboutActivity.class);
    }
}
