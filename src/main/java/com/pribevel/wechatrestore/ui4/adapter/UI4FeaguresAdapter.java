/*
 * Binds UI4FeaturesBean tiles with UI3FeaguresAdapter's logic and supplies only the
 * item_ui4_features row layout.
 */
package com.pribevel.wechatrestore.ui4.adapter;

import android.content.Context;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui3.adapter.UI3FeaguresAdapter;
import com.pribevel.wechatrestore.ui4.bean.UI4FeaturesBean;

import java.util.List;

/**
 * Tiles of the UI4 home grid: UI3's tiles, laid out as icon above name.
 */
public class UI4FeaguresAdapter extends UI3FeaguresAdapter<UI4FeaturesBean> {
    public UI4FeaguresAdapter(List<UI4FeaturesBean> data, Context context) {
        super(R.layout.item_ui4_features, data);
    }
}
