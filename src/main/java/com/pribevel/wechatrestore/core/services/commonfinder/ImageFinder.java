package com.pribevel.wechatrestore.core.services.commonfinder;

import java.io.File;

/**
 * Finds pictures: files named as images, and files whose first bytes are an image (WeChat's image
 * cache keeps them without an extension).
 */
public class ImageFinder extends FileFinder {

    public ImageFinder(String name) {
        super(name);
    }

    @Override
    protected boolean accept(File file) {
        return ExtFile.isImage(file);
    }
}
