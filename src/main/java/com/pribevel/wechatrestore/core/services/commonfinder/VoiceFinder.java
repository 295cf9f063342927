package com.pribevel.wechatrestore.core.services.commonfinder;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds voice and audio files by their extension (WeChat keeps voice messages as .amr).
 */
public class VoiceFinder extends FileFinder {

    private static final Set<String> EXTENSIONS = new HashSet<>(Arrays.asList(
            ".amr", ".silk", ".slk", ".mp3", ".wav", ".m4a", ".aac", ".ogg"));

    public VoiceFinder(String name) {
        super(name);
    }

    @Override
    protected boolean accept(File file) {
        return EXTENSIONS.contains(ExtFile.nameExtension(file.getName()));
    }
}
