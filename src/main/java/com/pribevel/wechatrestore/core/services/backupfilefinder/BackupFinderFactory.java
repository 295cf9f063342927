package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.utils.Rom;

/**
 * Picks the backup finder for this phone's ROM.
 */
public class BackupFinderFactory {

    /**
     * Huawei/Honor (EMUI) phones get the Huawei backup tool's finder; other phones have no
     * supported backup tool.
     */
    public static IBackupFinder getBackupFinder() {
        if (Rom.isEmui()) {
            return new HuaweiBackupFinder();
        }
        return new DonothingBackupFinder();
    }
}
