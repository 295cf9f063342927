/*
 * These are static holders, so the values live as long as the process. They read as null until set
 * and again after the process restarts, so screens must check for null, as ChatMessageActivity and
 * ContactInfoActivity do.
 */
package com.pribevel.wechatrestore.ui;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.WxData;

/**
 * The parsed backup and the account being viewed, shared by the recovery screens.
 */
public class AppData {
    private static WxData wxData;
    private static UserData currentUserData;

    public static WxData getWxData() {
        return wxData;
    }

    public static void setWxData(WxData data) {
        wxData = data;
    }

    public static UserData getCurrentUserData() {
        return currentUserData;
    }

    public static void setCurrentUserData(UserData userData) {
        currentUserData = userData;
    }
}
