/*
 * Detects EMUI from Build fields first and falls back to a system property.
 */
package com.pribevel.wechatrestore.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 手机系统(ROM) 判断.
 */
public class Rom {
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";

    /**
     * 华为/荣耀的 EMUI: 厂商或品牌为 HUAWEI/HONOR, 或有 EMUI 版本号.
     */
    public static boolean isEmui() {
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)
                || "HUAWEI".equalsIgnoreCase(Build.BRAND)
                || "HONOR".equalsIgnoreCase(Build.BRAND)) {
            return true;
        }
        return !TextUtils.isEmpty(getProp(KEY_VERSION_EMUI));
    }

    private static String getProp(String name) {
        try {
            // SystemProperties is hidden from apps, so it is reached by reflection. An unset key
            // gives "" and any failure gives null; isEmpty treats both as not EMUI.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
