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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Video rows: first frame, name, size and date. A tap selects or unselects a video; recovered
 * lists (isRecovered) have no selection.
 */
public class UI3VideoListAdapter extends UI3SelectListAdapter<UI3VideoListAdapter.ViewHolder> {

    public interface VideoSelectChangedListener {
        void onVideoSelectChanged(boolean isSelected, int index, File video, int selectCount);
    }

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public UI3VideoListAdapter(boolean isRecovered) {
        super(isRecovered);
    }

    public void setVideoSelectChangedListener(VideoSelectChangedListener listener) {
        setImageSelectChangedListener(listener::onVideoSelectChanged);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ui3_video_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String path = files.get(position);
        File file = new File(path);
        GlideApp.with(holder.ivImage.getContext()).load(file).centerCrop().into(holder.ivImage);
        holder.tvName.setText(file.getName());
        holder.tvInfo.setText(Formatter.formatFileSize(holder.tvInfo.getContext(), file.length())
                + "  " + dateFormat.format(new Date(file.lastModified())));
        bindSelection(holder, path);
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
