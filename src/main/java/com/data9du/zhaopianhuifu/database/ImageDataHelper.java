/*
 * Keeps one process-wide list of scanned images behind a single lock. Every read and write,
 * including the select-flag loops, synchronizes on the instance, so a count or a copy sees the
 * list as it was at one moment.
 */
package com.data9du.zhaopianhuifu.database;

import com.data9du.zhaopianhuifu.entity.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The images found by the scan. There is one list, shared by the scan screen, its adapter and the
 * preview screen, which gets only a position. The list changes on the main thread; select flags
 * may change on the disk executor, hence the locking.
 */
public class ImageDataHelper {

    /**
     * Created eagerly when the class loads, so every caller gets the same list.
     */
    private static final ImageDataHelper INSTANCE = new ImageDataHelper();

    private final List<ImageInfo> imageInfos = new ArrayList<>();

    public static ImageDataHelper getInstance() {
        return INSTANCE;
    }

    public synchronized int size() {
        return imageInfos.size();
    }

    public synchronized ImageInfo get(int position) {
        // Throws IndexOutOfBoundsException outside 0..size()-1, so callers holding an old position
        // check size() first, as the preview screen does.
        return imageInfos.get(position);
    }

    public synchronized int indexOf(ImageInfo imageInfo) {
        // ImageInfo does not override equals, so this matches by identity and gives -1 once the
        // object has left the list.
        return imageInfos.indexOf(imageInfo);
    }

    public synchronized void addAll(List<ImageInfo> list) {
        imageInfos.addAll(list);
    }

    public synchronized void clear() {
        imageInfos.clear();
    }

    public synchronized void setAllSelect(boolean select) {
        for (ImageInfo imageInfo : imageInfos) {
            imageInfo.setSelect(select);
        }
    }

    /**
     * Walks the whole list on each call; for example, 3 flagged items out of 10 give 3.
     */
    public synchronized int getSelectCount() {
        int count = 0;
        for (ImageInfo imageInfo : imageInfos) {
            if (imageInfo.isSelect()) {
                count++;
            }
        }
        return count;
    }

    /**
     * A copy, so it can be read while the list changes.
     */
    public synchronized List<ImageInfo> getSelectImageInfos() {
        List<ImageInfo> list = new ArrayList<>();
        for (ImageInfo imageInfo : imageInfos) {
            if (imageInfo.isSelect()) {
                list.add(imageInfo);
            }
        }
        return list;
    }
}
