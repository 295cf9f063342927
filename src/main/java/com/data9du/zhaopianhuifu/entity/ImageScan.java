/*
 * Pairs a scan or selection state with an item position; ImageScanViewModel sets one of these on
 * its state LiveData for each step.
 */
package com.data9du.zhaopianhuifu.entity;

/**
 * A step of the image scan or of the selection, posted by ImageScanViewModel. A CLICK carries the
 * position of the item it changed.
 */
public class ImageScan {

    public enum ImageScanState {
        // a scan was asked for; the list is emptied
        START_SCAN,
        // the scan has started walking the storage
        SCANNING,
        // images were added to the list
        CHANGE,
        // the scan is done
        END_SCAN,
        // every item was selected or unselected
        CHECK,
        // one item was selected or unselected
        CLICK
    }

    private ImageScanState imageScanState;

    /**
     * Only CLICK carries a real position. The one-argument constructor stores -1, and CLICK takes
     * indexOf's result, which is also -1 when the item is no longer in the list.
     */
    private int position;

    public ImageScan(ImageScanState imageScanState) {
        this(imageScanState, -1);
    }

    public ImageScan(ImageScanState imageScanState, int position) {
        this.imageScanState = imageScanState;
        this.position = position;
    }

    public ImageScanState getImageScanState() {
        return imageScanState;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        // For example, a tap on the fifth cell prints ImageScan{CLICK, position=4}.
        return "ImageScan{" + imageScanState + ", position=" + position + "}";
    }
}
