/*
 * Lists ProductData rows with name and price and keeps a single selected position. The click
 * listener, set once in onCreateViewHolder, goes through selectItem, which moves the selection and
 * rebinds all rows, and then reports the product. onBindViewHolder marks only the row whose
 * position equals selectedPosition, so the layout's selected state draws the highlight.
 */
package com.pribevel.wechatrestore.ui3.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.http.response.ProductData;

import java.util.ArrayList;
import java.util.List;

/**
 * Price list of the pay screen. One product is selected at a time; a tap selects the row and tells
 * the listener.
 */
public class UI3PayAdapter extends RecyclerView.Adapter<UI3PayAdapter.ViewHolder> {

    public interface OnVipSelectChangedListener {
        void onVipSelectedChanged(ProductData vipListItemData);
    }

    private List<ProductData> list = new ArrayList<>();
    /**
     * -1 means nothing is selected; setList resets it to -1.
     */
    private int selectedPosition = -1;
    private OnVipSelectChangedListener onVipSelectChangedListener;

    public void setOnVipSelectChangedListener(OnVipSelectChangedListener listener) {
        this.onVipSelectChangedListener = listener;
    }

    /**
     * Replaces the list and clears the selection.
     */
    public void setList(List<ProductData> data) {
        // The caller's list is kept, not copied. Null becomes an empty list, so getItemCount and
        // the bounds checks never see null.
        list = data == null ? new ArrayList<>() : data;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void selectItem(int position) {
        // Out-of-range positions, including -1, are ignored and leave the selection as it was.
        if (position < 0 || position >= list.size()) {
            return;
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Null while nothing is selected.
     */
    public ProductData getSelectedItem() {
        if (selectedPosition < 0 || selectedPosition >= list.size()) {
            return null;
        }
        return list.get(selectedPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ui3_pay_product, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(v -> {
            // Read at click time because the holder is recycled for other rows. NO_POSITION means
            // the row is being removed or is not yet laid out, and the tap is dropped.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selectItem(position);
            if (onVipSelectChangedListener != null) {
                // The listener fires even when the tapped row was already selected.
                onVipSelectChangedListener.onVipSelectedChanged(list.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductData data = list.get(position);
        holder.tvName.setText(data.getName());
        // getCurrentprice is joined to the yuan sign as it is, so a price of 19.9 shows ￥19.9.
        holder.tvPrice.setText("￥" + data.getCurrentprice());
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_product_name);
            tvPrice = itemView.findViewById(R.id.tv_product_price);
        }
    }
}
