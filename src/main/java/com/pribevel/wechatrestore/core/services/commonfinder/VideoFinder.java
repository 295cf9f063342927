package com.pribevel.wechatrestore.core.services.commonfinder;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds videos by their extension.
 */
public class VideoFinder extends FileFinder {

    private static final Set<String> EXTENSIONS = new HashSet<>(Arrays.asList(
            ".mp4", ".3gp", ".mov", ".avi", ".mkv", ".wmv", ".flv", ".m4v", ".rmvb", ".rm",
            ".mpg", ".mpeg", ".webm"));

    public VideoFinder(String name) {
        super(name);
    }

    @Override
    protected boolean accept(File file) {
        return EXTENSIONS.contains(ExtFile.nameExtension(file.getName()));
    }
}
