/*
 * Lets the grid adapter reach its host screen without knowing its class: the host supplies a
 * context and receives the taps.
 */
package com.data9du.zhaopianhuifu.itf;

import android.support.v7.app.AppCompatActivity;

import com.data9du.zhaopianhuifu.entity.ImageInfo;

/**
 * What ImageRecoverAdapter needs from the screen that shows it: a context, and where taps go.
 */
public interface AdapterDelegate {

    /**
     * Used for the inflater and the display width; the adapter reads the width once, in its
     * constructor.
     */
    AppCompatActivity activity();

    /**
     * Called after a tap has flipped the item's select flag.
     */
    void showSelectPhotoCount(ImageInfo imageInfo, int position);

    void onItemLongClick(ImageInfo imageInfo, int position);

    /**
     * While a scan runs the adapter ignores taps.
     */
    boolean isLoading();
}
