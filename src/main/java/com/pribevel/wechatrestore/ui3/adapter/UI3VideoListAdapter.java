/*
 * Reuses the picture rows for videos and adds the last-modified date after the size in tvInfo. The
 * video listener is adapted by method reference onto the base ImageSelectChangedListener, whose
 * arguments match, so selection still goes through UI3SelectListAdapter.
 */
package com.pribevel.wechatrestore.ui3.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Video rows: the picture rows (first frame, name, size) plus the date. A tap selects or unselects
 * a video; recovered lists (isRecovered) have no selection, and a tap there opens nothing.
 */
public class UI3VideoListAdapter extends UI3ImageListAdapter {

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

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Must run after super.onBindViewHolder, which sets tvInfo to the size; append then adds
        // two spaces and the date after it.
        holder.tvInfo.append("  " + dateFormat.format(new Date(new File(files.get(position)).lastModified())));
    }

    @Override
    protected void onRecoveredClick(View v, String path) {
    }
}
