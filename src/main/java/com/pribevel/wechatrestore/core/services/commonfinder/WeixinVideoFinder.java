/*
 * Keeps all of VideoFinder's behaviour and swaps only its root folders for the list getWeixinDirs
 * returns.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import java.util.List;

/**
 * Finds the videos in WeChat's folders on shared storage.
 */
public class WeixinVideoFinder extends VideoFinder {

    public WeixinVideoFinder(String name) {
        super(name);
    }

    @Override
    protected List<String> getRootDirs() {
        return getWeixinDirs();
    }
}
