package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;

import java.io.File;
import java.util.List;

/**
 * Finds the WeChat backups a phone's own backup tool made, and unpacks one for parsing.
 */
public interface IBackupFinder {

    /**
     * The backups found on the phone, never null.
     */
    List<BackupFileItem> listBackupFiles();

    /**
     * Unpacks the backup at bakFilePath and returns the folder holding its files, or null when
     * this finder cannot unpack backups.
     */
    File processBackupFile(String bakFilePath) throws Exception;

    /**
     * URL of the bundled page that explains how to make a backup on this phone.
     */
    String getHelpIndexPath();
}
