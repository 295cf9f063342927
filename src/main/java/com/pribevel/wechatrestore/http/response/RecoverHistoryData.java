/*
 * Read-only record of one recovery. time is a long in milliseconds, which java.util.Date accepts
 * directly.
 */
package com.pribevel.wechatrestore.http.response;

/**
 * 恢复记录: 联系电话(已打码), 恢复内容说明和时间(毫秒).
 */
public class RecoverHistoryData {
    private String contactPhone;
    private String recoverDesc;
    private long time;

    public String getContactPhone() {
        return contactPhone;
    }

    public String getRecoverDesc() {
        return recoverDesc;
    }

    public long getTime() {
        return time;
    }
}
