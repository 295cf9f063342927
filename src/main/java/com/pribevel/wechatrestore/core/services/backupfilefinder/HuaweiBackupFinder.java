package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Backups made by Huawei's backup tool: each backup is a folder under
 * Huawei/Backup/backupFiles on shared storage, and WeChat's data is the com.tencent.mm.tar in it.
 */
public class HuaweiBackupFinder implements IBackupFinder {

    private static final String BACKUP_DIR = "Huawei/Backup/backupFiles";
    private static final String WX_TAR_NAME = "com.tencent.mm.tar";
    /**
     * Folder in the app's cache the chosen backup is unpacked into, emptied before each unpack.
     */
    private static final String UNPACK_DIR = "wxbackup";

    @Override
    public List<BackupFileItem> listBackupFiles() {
        List<BackupFileItem> items = new ArrayList<>();
        File[] dirs = new File(EnvironmentUtil.getSDPath(), BACKUP_DIR).listFiles();
        if (dirs == null) {
            return items;
        }
        // The tool names each backup after its date, so the newest comes first.
        Arrays.sort(dirs, Collections.reverseOrder());
        for (File dir : dirs) {
            File tar = new File(dir, WX_TAR_NAME);
            if (tar.isFile()) {
                items.add(new BackupFileItem(dir.getName(), tar.getAbsolutePath()));
            }
        }
        return items;
    }

    /**
     * bakFilePath is the tar itself or a backup folder holding it.
     */
    @Override
    public File processBackupFile(String bakFilePath) throws IOException {
        File tar = new File(bakFilePath);
        if (tar.isDirectory()) {
            tar = new File(tar, WX_TAR_NAME);
        }
        File outDir = new File(WxRApplication.getContext().getCacheDir(), UNPACK_DIR);
        deleteDir(outDir);
        if (!outDir.mkdirs()) {
            throw new IOException("无法创建目录 " + outDir);
        }
        TarReader.extract(tar, outDir);
        return outDir;
    }

    @Override
    public String getHelpIndexPath() {
        return "file:///android_asset/backup_help_huawei.html";
    }

    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }
}
