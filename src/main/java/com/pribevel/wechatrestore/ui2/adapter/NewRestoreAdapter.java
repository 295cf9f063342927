/*
 * Shows section headers and tiles with one row layout, toggling which part is visible on each
 * bind. When the list sits in a grid, header rows take every span and tiles take one. Both kinds
 * share item_new_restore, so a recycled row may arrive showing either kind.
 */
package com.pribevel.wechatrestore.ui2.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui2.bean.SectionRestoreBean;

import java.util.List;

/**
 * The sectioned restore grid of UI2: header rows span the whole row, the other rows are tiles.
 * Positions passed to the item click listener count the headers too.
 */
public class NewRestoreAdapter extends BaseQuickAdapter<SectionRestoreBean, BaseViewHolder> {

    public NewRestoreAdapter(Context context, List<SectionRestoreBean> data) {
        super(R.layout.item_new_restore, data);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a GridLayoutManager gets the span lookup; other layout managers are left unchanged.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    List<SectionRestoreBean> data = getData();
                    // Positions beyond the data get one span instead of reading past the list.
                    // Example: with 4 spans, a header fills a row and four tiles share the next.
                    boolean isHeader = position < data.size() && data.get(position).isHeader();
                    return isHeader ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, SectionRestoreBean item) {
        if (item.isHeader()) {
            helper.setText(R.id.tv_header, item.getHeader());
            // Both visibilities are set on every bind because the recycled row may last have shown
            // the other kind.
            helper.getView(R.id.tv_header).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll_restore).setVisibility(View.GONE);
        } else {
            helper.setText(R.id.tv_name, item.getT().getName());
            helper.setImageResource(R.id.iv_image, item.getT().getImage());
            helper.getView(R.id.tv_header).setVisibility(View.GONE);
            helper.getView(R.id.ll_restore).setVisibility(View.VISIBLE);
        }
    }
}
