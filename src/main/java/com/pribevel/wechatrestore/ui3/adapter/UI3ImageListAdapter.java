/*
 * Shows picture rows straight from the base class's path list: position indexes files directly,
 * and Glide loads the thumbnail from the file. bindSelection from UI3SelectListAdapter draws the
 * checkbox and handles taps. onRecoveredClick is the hook that bindSelection calls on recovered
 * lists; here it opens the picture through NavigateUtil.
 */
package com.pribevel.wechatrestore.ui3.adapter;

import android.support.annotation.NonNull;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

/**
 * Picture rows: thumbnail, name and size. A tap selects or unselects a picture; on recovered lists
 * (isRecovered) there is no selection and a tap opens the picture large. UI3VideoListAdapter
 * shows videos in the same rows.
 */
public class UI3ImageListAdapter extends UI3SelectListAdapter<UI3ImageListAdapter.ViewHolder> {

    public UI3ImageListAdapter(boolean isRecovered) {
        super(isRecovered);
    }

    public void addImages(UnqliteArray list) {
        // Only another name for addFiles, which sets the list and its size and then notifies.
        addFiles(list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ui3_image_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The row count is the base class's count, so position stays within the size the list had
        // when it was handed over.
        final String path = files.get(position);
        File file = new File(path);
        // centerCrop fills the thumbnail view by cropping; loading into a recycled view replaces
        // the request it had before.
        GlideApp.with(holder.ivImage.getContext()).load(file).centerCrop().into(holder.ivImage);
        holder.tvName.setText(file.getName());
        holder.tvInfo.setText(Formatter.formatFileSize(holder.tvInfo.getContext(), file.length()));
        bindSelection(holder, path);
    }

    @Override
    protected void onRecoveredClick(View v, String path) {
        NavigateUtil.goImageViewActivity(v.getContext(), path, true);
    }

    static class ViewHolder extends SelectViewHolder {
        final ImageView ivImage;
        final TextView tvName;
        final TextView tvInfo;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
        }
    }
}
