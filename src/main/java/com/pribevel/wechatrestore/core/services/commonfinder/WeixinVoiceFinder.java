/*
 * Keeps all of VoiceFinder's behaviour and swaps only its root folders for the list getWeixinDirs
 * returns.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import java.util.List;

/**
 * Finds the voice messages in WeChat's folders on shared storage.
 */
public class WeixinVoiceFinder extends VoiceFinder {

    public WeixinVoiceFinder(String name) {
        super(name);
    }

    @Override
    protected List<String> getRootDirs() {
        return getWeixinDirs();
    }
}
