package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * For phones without a supported backup tool: finds no backups and unpacks nothing.
 */
public class DonothingBackupFinder implements IBackupFinder {

    @Override
    public List<BackupFileItem> listBackupFiles() {
        return new ArrayList<>();
    }

    @Override
    public File processBackupFile(String bakFilePath) {
        return null;
    }

    @Override
    public String getHelpIndexPath() {
        return "file:///android_asset/backup_help_other.html";
    }
}
