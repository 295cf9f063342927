package com.pribevel.wechatrestore.core.services.commonfinder;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds office documents, PDFs and text files by their extension.
 */
public class DocumentFinder extends FileFinder {

    private static final Set<String> EXTENSIONS = new HashSet<>(Arrays.asList(
            ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".txt",
            ".wps", ".et", ".dps", ".csv", ".rtf"));

    public DocumentFinder(String name) {
        super(name);
    }

    @Override
    protected boolean accept(File file) {
        return EXTENSIONS.contains(ExtFile.nameExtension(file.getName()));
    }
}
