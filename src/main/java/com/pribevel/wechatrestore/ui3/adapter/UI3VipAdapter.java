/*
 * Shows UI3ServiceBean rows with their name and a state text and colour taken from isOpen, and
 * keeps one selected position. toggleSelection stores the new position and rebinds only the old
 * and new rows. convert compares each item's index with that position to set the row's selected
 * state.
 */
package com.pribevel.wechatrestore.ui3.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui3.bean.UI3ServiceBean;

import java.util.List;

/**
 * Rows of the buy list (UI3) and of the UI2 VIP tab. One row at a time is selected;
 * toggleSelection moves the mark.
 */
public class UI3VipAdapter<T extends UI3ServiceBean> extends BaseQuickAdapter<T, BaseViewHolder> {
    private Context context;
    private int selectedPosition = -1;

    public UI3VipAdapter(List<T> data, Context context) {
        super(R.layout.item_ui3_vip_service, data);
        this.context = context;
    }

    /**
     * Choosing the row that is already selected keeps it selected; it is not toggled off.
     */
    public void toggleSelection(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old != -1) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        helper.setText(R.id.tv_service_name, item.getName());
        TextView tvState = helper.getView(R.id.tv_service_state);
        tvState.setText(item.isOpen() ? "已开通" : "未开通");
        tvState.setTextColor(ContextCompat.getColor(context, item.isOpen() ? R.color.colorPrimary : R.color.media_text_gray));
        // indexOf searches mData by equals, which UI3ServiceBean leaves as identity, so each row
        // finds its own position.
        helper.itemView.setSelected(mData.indexOf(item) == selectedPosition);
    }
}
