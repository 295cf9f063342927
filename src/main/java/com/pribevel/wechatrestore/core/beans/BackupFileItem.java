/*
 * Immutable pair of a display name and a backup file path, one for each backup offered in the
 * list.
 */
package com.pribevel.wechatrestore.core.beans;

/**
 * One backup found on the phone: the name shown in the list and the path of the backup file.
 */
public class BackupFileItem {
    private String displayname;
    private String bakfilePath;

    public BackupFileItem(String displayname, String bakfilePath) {
        this.displayname = displayname;
        this.bakfilePath = bakfilePath;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getBakfilePath() {
        return bakfilePath;
    }
}
