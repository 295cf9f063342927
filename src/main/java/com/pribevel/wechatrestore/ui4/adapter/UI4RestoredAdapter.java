/*
 * Binds each UI4RestoredBean to an item_ui4_restored row, showing its name text and its icon
 * resource.
 */
package com.pribevel.wechatrestore.ui4.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui4.bean.UI4RestoredBean;

import java.util.List;

/**
 * Rows of the UI4 restored tab; the "查看" button of a row is reported as a child click.
 */
public class UI4RestoredAdapter extends BaseQuickAdapter<UI4RestoredBean, BaseViewHolder> {
    public UI4RestoredAdapter(List<UI4RestoredBean> data, Context context) {
        super(R.layout.item_ui4_restored, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UI4RestoredBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setImageResource(R.id.iv_image, item.getImage());
        // Registering tv_look sends its taps to the adapter's item-child click listener instead of
        // the row's item click. The screen can then tell which row's button was hit from the
        // position.
        helper.addOnClickListener(R.id.tv_look);
    }
}
