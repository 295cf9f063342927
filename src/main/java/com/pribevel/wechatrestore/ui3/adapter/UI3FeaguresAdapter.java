/*
 * Fills the home grid tiles from UI3FeaturesBean: the name, the icon, and full opacity or 0.4
 * depending on isOpen. The public constructor uses item_ui3_features; the protected one lets a
 * subclass supply its own layout with the same view ids.
 */
package com.pribevel.wechatrestore.ui3.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui3.bean.UI3FeaturesBean;

import java.util.List;

/**
 * Tiles of the UI3 home grid (and, in its own layout, of UI4's). A feature the phone does not
 * support is shown dimmed.
 */
public class UI3FeaguresAdapter<T extends UI3FeaturesBean> extends BaseQuickAdapter<T, BaseViewHolder> {
    public UI3FeaguresAdapter(List<T> data, Context context) {
        this(R.layout.item_ui3_features, data);
    }

    protected UI3FeaguresAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setImageResource(R.id.iv_image, item.getImage());
        // Alpha is set on every bind, so a recycled tile never keeps a dimmed state from an
        // earlier item.
        helper.itemView.setAlpha(item.isOpen() ? 1f : 0.4f);
    }
}
