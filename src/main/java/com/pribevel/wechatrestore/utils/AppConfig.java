/*
 * Compile-time switches for the active UI, first-use free access and non-member voice plays.
 */
package com.pribevel.wechatrestore.utils;

public class AppConfig {
    //当前使用的UI
    public static final int CURRENT_UI=1;

    public static final boolean IS_FREE_FOR_FIRST_USE=true;//true:启用首次免费  false:不管首次免费

    //非会员语音播放次数
    public static final int VOICE_FREE_PALY_COUNT=3;
}
