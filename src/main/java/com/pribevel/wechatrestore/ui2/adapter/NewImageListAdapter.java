/*
 * Grid adapter that shows image files as fixed square cells, each loaded by Glide at cell size and
 * center-cropped. Selection comes from UI3SelectListAdapter through bindSelection. A long press
 * opens the file in the full image screen and passes along whether these are recovered images.
 */
package com.pribevel.wechatrestore.ui2.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui3.adapter.UI3SelectListAdapter;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;

/**
 * Square picture cells for a grid. A tap selects or unselects a picture, a long press opens it
 * large.
 */
public class NewImageListAdapter extends UI3SelectListAdapter<NewImageListAdapter.ViewHolder> {

    private final int cellSize;

    public NewImageListAdapter(boolean isRecovered, int cellSize) {
        super(isRecovered);
        this.cellSize = cellSize;
    }

    /**
     * Shows the pictures of the list (the finder's list grows while it looks).
     */
    public void addImages(UnqliteArray list) {
        addFiles(list);
    }

    public Collection<File> getSelectedImages() {
        return getSelectedFiles();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_image_list, parent, false);
        // Forcing both width and height to cellSize makes every cell square, whatever the layout
        // file says.
        view.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String path = files.get(position);
        // override(cellSize) decodes at cell size, so large photos do not load at full resolution.
        GlideApp.with(holder.ivImage.getContext()).load(new File(path)).override(cellSize).centerCrop().into(holder.ivImage);
        bindSelection(holder, path);
        holder.itemView.setOnLongClickListener(v -> {
            NavigateUtil.goImageViewActivity(v.getContext(), path, isRecovered);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    static class ViewHolder extends SelectViewHolder {
        final ImageView ivImage;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
        }
    }
}
