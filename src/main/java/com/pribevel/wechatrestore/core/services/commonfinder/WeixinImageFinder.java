/*
 * Keeps all of ImageFinder's behaviour and swaps only its root folders for the list getWeixinDirs
 * returns.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import java.util.List;

/**
 * Finds the pictures in WeChat's folders on shared storage.
 */
public class WeixinImageFinder extends ImageFinder {

    public WeixinImageFinder(String name) {
        super(name);
    }

    @Override
    protected List<String> getRootDirs() {
        return getWeixinDirs();
    }
}
