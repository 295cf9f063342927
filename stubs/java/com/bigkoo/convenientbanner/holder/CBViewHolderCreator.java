// Stand-in for com.bigkoo.convenientbanner.holder.CBViewHolderCreator of the ConvenientBanner library
// (not served by Maven Central). Only the members the app calls.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

/**
 * Makes the holder of one banner page from the view inflated from getLayoutId().
 */
public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
