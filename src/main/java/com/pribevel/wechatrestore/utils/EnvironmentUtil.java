/*
 * Gives the absolute path of the shared external storage root as a string.
 */
package com.pribevel.wechatrestore.utils;

import android.os.Environment;

public class EnvironmentUtil {

    /**
     * 外部存储(SD 卡)根目录.
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
