// Stand-in for com.bigkoo.convenientbanner.holder.Holder of the ConvenientBanner library
// (not served by Maven Central). Only the members the app calls.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

/**
 * Holds the views of one banner page: initView finds them, updateUI fills them with the page data.
 */
public abstract class Holder<T> {
    /**
     * This stub keeps itemView in a field of its own, while the library's Holder extends
     * RecyclerView.ViewHolder and inherits itemView from it.
     */
    public final View itemView;

    public Holder(View itemView) {
        this.itemView = itemView;
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
