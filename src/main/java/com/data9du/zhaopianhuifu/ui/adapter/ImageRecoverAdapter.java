/*
 * Binds the shared scan list to a three-column grid of square thumbnails. The item count and every
 * bind read ImageDataHelper directly, so the host must call notifyChanged after the list changes
 * on the main thread. A tap flips the item's select flag, refreshes that cell and reports it to
 * the delegate; a long tap hands the item to the delegate. Both listeners find the item by the
 * holder's current adapter position, not the one it had at bind time.
 */
package com.data9du.zhaopianhuifu.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.data9du.zhaopianhuifu.database.ImageDataHelper;
import com.data9du.zhaopianhuifu.entity.ImageInfo;
import com.data9du.zhaopianhuifu.itf.AdapterDelegate;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pdehua.recov.R;

import java.io.File;

/**
 * Three-column grid of the scanned images. A tap flips the item's selection and tells the delegate;
 * a long tap asks the delegate to preview it. Both are ignored while the scan runs.
 */
public class ImageRecoverAdapter extends RecyclerView.Adapter<ImageRecoverAdapter.ViewHolder> {

    /**
     * itemSize divides the screen width by this, so the cells fill the width only in a grid with
     * the same number of columns.
     */
    private static final int SPAN_COUNT = 3;

    private AdapterDelegate delegate;

    private ImageDataHelper imageDataHelper;

    private int itemSize;

    public ImageRecoverAdapter(AdapterDelegate delegate, ImageDataHelper imageDataHelper) {
        this.delegate = delegate;
        this.imageDataHelper = imageDataHelper;
        // For example, a screen 1080 pixels wide gives 360-pixel cells; integer division drops any
        // remainder.
        this.itemSize = delegate.activity().getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
    }

    /**
     * The list behind the adapter changed as a whole.
     */
    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imageDataHelper.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(delegate.activity()).inflate(R.layout.item_image_recover, parent, false);
        // Square cells
        view.getLayoutParams().height = itemSize;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageInfo imageInfo = imageDataHelper.get(position);
        // Decodes each thumbnail at cell size, so no cell holds a full-size photo.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(imageInfo.getPath())))
                .setResizeOptions(new ResizeOptions(itemSize, itemSize))
                .build();
        holder.ivImage.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(holder.ivImage.getController())
                .setImageRequest(request)
                .build());
        // Set on every bind because holders are recycled and would otherwise keep the check state
        // of an earlier item.
        holder.cbSelect.setChecked(imageInfo.isSelect());
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time because the bind-time position can be stale after inserts;
            // NO_POSITION means the holder is being removed or a layout is pending.
            int p = holder.getAdapterPosition();
            if (delegate.isLoading() || p == RecyclerView.NO_POSITION) {
                return;
            }
            ImageInfo info = imageDataHelper.get(p);
            info.setSelect(!info.isSelect());
            // Rebinding the cell updates the checkbox from the flag just flipped, before the
            // delegate hears of it.
            notifyItemChanged(p);
            delegate.showSelectPhotoCount(info, p);
        });
        holder.itemView.setOnLongClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (delegate.isLoading() || p == RecyclerView.NO_POSITION) {
                return false;
            }
            delegate.onItemLongClick(imageDataHelper.get(p), p);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView ivImage;

        CheckBox cbSelect;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }
}
