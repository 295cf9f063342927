package com.pribevel.wechatrestore.core.services.commonfinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A found file that knows its extension, e.g. ".jpg". WeChat's image cache keeps pictures without
 * an extension, so for those the extension comes from the file's first bytes.
 */
public class ExtFile extends File {

    static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"));

    private String extension;

    public ExtFile(String pathname) {
        super(pathname);
    }

    /**
     * The extension with its dot, in lower case: the name's own when it is an image extension,
     * else the image type read from the content, else the name's own ("" when it has none).
     */
    public String getExtension() {
        if (extension == null) {
            String nameExt = nameExtension(getName());
            if (IMAGE_EXTENSIONS.contains(nameExt)) {
                extension = nameExt;
            } else {
                String sniffed = imageExtension(this);
                extension = sniffed != null ? sniffed : nameExt;
            }
        }
        return extension;
    }

    /**
     * An image by its name's extension or, without one, by its first bytes.
     */
    public static boolean isImage(File file) {
        return IMAGE_EXTENSIONS.contains(nameExtension(file.getName())) || imageExtension(file) != null;
    }

    /**
     * The part of the name from the last dot, in lower case, or "" when there is none.
     */
    static String nameExtension(String name) {
        int index = name.lastIndexOf('.');
        if (index <= 0 || index == name.length() - 1) {
            return "";
        }
        return name.substring(index).toLowerCase(Locale.US);
    }

    /**
     * The image type read from the file's first bytes (".jpg", ".png", ".gif", ".bmp", ".webp"),
     * or null when the content is not one of them.
     */
    static String imageExtension(File file) {
        byte[] head = new byte[12];
        int n = 0;
        try (InputStream in = new FileInputStream(file)) {
            int r;
            while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
                n += r;
            }
        } catch (IOException e) {
            return null;
        }
        if (n >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return ".jpg";
        }
        if (n >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return ".png";
        }
        if (n >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return ".gif";
        }
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return ".webp";
        }
        if (n >= 6 && head[0] == 'B' && head[1] == 'M') {
            return ".bmp";
        }
        return null;
    }
}
