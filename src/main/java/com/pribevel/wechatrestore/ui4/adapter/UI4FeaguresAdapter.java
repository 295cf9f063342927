package com.pribevel.wechatrestore.ui4.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui4.bean.UI4FeaturesBean;

import java.util.List;

/**
 * Tiles of the UI4 home grid. A feature the phone does not support is shown dimmed.
 */
public class UI4FeaguresAdapter extends BaseQuickAdapter<UI4FeaturesBean, BaseViewHolder> {
    public UI4FeaguresAdapter(List<UI4FeaturesBean> data, Context context) {
        super(R.layout.item_ui4_features, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UI4FeaturesBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setImageResource(R.id.iv_image, item.getImage());
        helper.itemView.setAlpha(item.isOpen() ? 1f : 0.4f);
    }
}
