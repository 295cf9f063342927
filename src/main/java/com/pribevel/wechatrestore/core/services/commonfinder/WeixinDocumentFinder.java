/*
 * Keeps all of DocumentFinder's behaviour and swaps only its root folders for the list
 * getWeixinDirs returns.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import java.util.List;

/**
 * Finds the documents in WeChat's folders on shared storage.
 */
public class WeixinDocumentFinder extends DocumentFinder {

    public WeixinDocumentFinder(String name) {
        super(name);
    }

    @Override
    protected List<String> getRootDirs() {
        return getWeixinDirs();
    }
}
