/*
 * Reuses UI3VipAdapter unchanged for ServiceBean rows, passing the list and context straight
 * through.
 */
package com.pribevel.wechatrestore.ui2.adapter;

import android.content.Context;

import com.pribevel.wechatrestore.ui2.bean.ServiceBean;
import com.pribevel.wechatrestore.ui3.adapter.UI3VipAdapter;

import java.util.List;

/**
 * The recovery services of the UI2 VIP tab: the same list as UI3's buy screen.
 */
public class VipServiceAdapter extends UI3VipAdapter<ServiceBean> {

    public VipServiceAdapter(List<ServiceBean> data, Context context) {
        super(data, context);
    }
}
