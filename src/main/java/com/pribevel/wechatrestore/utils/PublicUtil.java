/*
 * Reads this app's label, package version and manifest meta-data, and checks for other packages,
 * all through the application context's PackageManager.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pribevel.wechatrestore.ui.WxRApplication;

/**
 * 应用信息: 名称, 版本, manifest 中 application 的 meta-data, 已安装的应用.
 */
public class PublicUtil {

    public static String getAppName() {
        Context context = WxRApplication.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static PackageInfo getAppInfo() {
        Context context = WxRApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this exception is treated as
            // impossible. It is rethrown unchecked so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }

    public static int getAppVersionCode() {
        return getAppInfo().versionCode;
    }

    /**
     * 读取 application 的 meta-data, 没有时返回 "".
     */
    public static String metadata(String name) {
        Context context = WxRApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key, or a manifest with no meta-data at all, gives "", the same as a
            // failed lookup.
            if (info.metaData == null || !info.metaData.containsKey(name)) {
                return "";
            }
            Object value = info.metaData.get(name);
            // 值写成资源引用时可能读到资源 id
            if (value instanceof Integer) {
                try {
                    return context.getString((Integer) value);
                } catch (Exception e) {
                    return String.valueOf(value);
                }
            }
            return String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 是否安装了包名为 packageName 的应用.
     */
    public static boolean checkApkExist(String packageName) {
        try {
            // On Android versions with package visibility rules, a package this app cannot see
            // also reports false.
            WxRApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
