/*
 * Reads one fixed package's version through the application's PackageManager and opens the system
 * uninstall screen for any package.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pribevel.wechatrestore.ui.WxRApplication;

/**
 * 手机上其它应用的信息和卸载.
 */
public class PhoneSystemUtil {
    /**
     * 华为系统自带的备份工具.
     */
    private static final String HUAWEI_BACKUP_PACKAGE = "com.huawei.KoBackup";

    /**
     * Only the package name and the version code are copied out of PackageInfo.
     */
    public static class AppInfo {
        public String packageName;
        public int versionCode;
    }

    /**
     * 华为备份工具的信息, 未安装时返回 null.
     */
    public static AppInfo getHuaweiBackupAppInfo() {
        try {
            // Flags 0 fetch only the basic package data. A missing package throws
            // NameNotFoundException, which becomes null.
            PackageInfo info = WxRApplication.getContext().getPackageManager().getPackageInfo(HUAWEI_BACKUP_PACKAGE, 0);
            AppInfo appInfo = new AppInfo();
            appInfo.packageName = info.packageName;
            appInfo.versionCode = info.versionCode;
            return appInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 打开系统的卸载页面卸载 packageName.
     */
    public static void deleteOtherApp(String packageName) {
        Context context = WxRApplication.getContext();
        // ACTION_DELETE with a package: URI only shows the uninstall confirmation; the app removes
        // nothing itself and gets no result back. The application context needs
        // FLAG_ACTIVITY_NEW_TASK to start it.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
