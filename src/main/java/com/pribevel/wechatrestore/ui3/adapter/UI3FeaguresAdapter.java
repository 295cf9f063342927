package com.pribevel.wechatrestore.ui3.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui3.bean.UI3FeaturesBean;

import java.util.List;

/**
 * Tiles of the UI3 home grid. A feature the phone does not support is shown dimmed.
 */
public class UI3FeaguresAdapter extends BaseQuickAdapter<UI3FeaturesBean, BaseViewHolder> {
    public UI3FeaguresAdapter(List<UI3FeaturesBean> data, Context context) {
        super(R.layout.item_ui3_features, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UI3FeaturesBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setImageResource(R.id.iv_image, item.getImage());
        helper.itemView.setAlpha(item.isOpen() ? 1f : 0.4f);
    }
}
