/*
 * Asks the media scanner to index one saved picture. The call returns at once, without waiting for
 * the scan to finish.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Helpers for pictures.
 */
public class ImageUtil {

    /**
     * Tells the media scanner about a picture saved on shared storage, so the gallery shows it.
     */
    public static void saveImageToGallery(Context context, String imagePath) {
        // The null MIME type lets the scanner infer the type from the file.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{imagePath}, null, null);
    }
}
