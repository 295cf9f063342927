package com.pribevel.wechatrestore.core.services;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;

/**
 * Folders on shared storage where recovered files are saved, and the FAQ page.
 */
public class PathUtil {

    /**
     * The FAQ page packed in the app's assets.
     */
    public static String getFAQFilePath() {
        return "file:///android_asset/faq.html";
    }

    public static String getRecoveredImageDir() {
        return getDir("XlyWxImageRecover");
    }

    public static String getRecoveredVideoDir() {
        return getDir("XlyWxVideoRecover");
    }

    public static String getRecoveredVoiceDir() {
        return getDir("XlyWxVoiceRecover");
    }

    public static String getFileRecoverDir() {
        return getDir("XlyWxFileRecover");
    }

    /**
     * The folder of that name at the top of shared storage, made when missing so copies can go
     * straight into it.
     */
    private static String getDir(String name) {
        File dir = new File(EnvironmentUtil.getSDPath(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
