package com.data9du.zhaopianhuifu.entity;

/**
 * A step of the image scan or of the selection, posted by ImageScanViewModel. p is the position
 * of the item a CLICK changed.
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

    private int p;

    public ImageScan(ImageScanState imageScanState) {
        this(imageScanState, -1);
    }

    public ImageScan(ImageScanState imageScanState, int p) {
        this.imageScanState = imageScanState;
        this.p = p;
    }

    public ImageScanState getImageScanState() {
        return imageScanState;
    }

    public int getP() {
        return p;
    }

    @Override
    public String toString() {
        return "ImageScan{" + imageScanState + ", p=" + p + "}";
    }
}
