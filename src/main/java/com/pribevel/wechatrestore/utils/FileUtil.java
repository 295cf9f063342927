/*
 * Copies one file byte for byte through an 8 KB buffer.
 */
package com.pribevel.wechatrestore.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * 复制文件, 目标目录不存在时先创建. 成功返回 true.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        // A missing parent directory is created first. If that fails, opening the output throws
        // and the copy returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Both streams are closed even on failure. An existing destination is truncated and
        // overwritten, and a failed copy can leave a partial file behind.
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
