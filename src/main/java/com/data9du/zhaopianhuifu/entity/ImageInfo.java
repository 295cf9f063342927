/*
 * Holds one scan result whose path and size are fixed at construction; only the select flag
 * changes afterwards.
 */
package com.data9du.zhaopianhuifu.entity;

/**
 * One image found by the scan: its file, its size in bytes and whether the user selected it.
 */
public class ImageInfo {

    private String path;

    /**
     * Bytes as File.length() reported during the scan, always above zero for scanned items.
     */
    private long size;

    // Set on the disk executor by select-all, read on the main thread by the adapter.
    private volatile boolean select;

    public ImageInfo(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
