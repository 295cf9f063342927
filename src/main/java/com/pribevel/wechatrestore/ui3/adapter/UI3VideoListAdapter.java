package com.pribevel.wechatrestore.ui3.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Video rows: first frame, name, size and date. A tap selects or unselects a video; recovered
 * lists (isRecovered) have no selection.
 */
public class UI3VideoListAdapter extends RecyclerView.Adapter<UI3VideoListAdapter.ViewHolder> {

    public interface VideoSelectChangedListener {
        void onVideoSelectChanged(boolean isSelected, int index, File video, int selectCount);
    }

    private final boolean isRecovered;
    private UnqliteArray videos;
    /** The list's size when last handed over, so the rows only change on notify. */
    private int count;
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    private VideoSelectChangedListener videoSelectChangedListener;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public UI3VideoListAdapter(boolean isRecovered) {
        this.isRecovered = isRecovered;
    }

    public void setVideoSelectChangedListener(VideoSelectChangedListener listener) {
        this.videoSelectChangedListener = listener;
    }

    public void addFiles(UnqliteArray list) {
        this.videos = list;
        this.count = list.size();
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (int i = 0; i < count; i++) {
            selectedPaths.add(videos.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedPaths.clear();
        notifyDataSetChanged();
    }

    public Collection<File> getSelectedFiles() {
        List<File> selected = new ArrayList<>();
        for (String path : selectedPaths) {
            selected.add(new ExtFile(path));
        }
        return selected;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ui3_video_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String path = videos.get(position);
        File file = new File(path);
        GlideApp.with(holder.ivImage.getContext()).load(file).centerCrop().into(holder.ivImage);
        holder.tvName.setText(file.getName());
        holder.tvInfo.setText(Formatter.formatFileSize(holder.tvInfo.getContext(), file.length())
                + "  " + dateFormat.format(new Date(file.lastModified())));
        holder.cbSelect.setVisibility(isRecovered ? View.GONE : View.VISIBLE);
        holder.cbSelect.setChecked(selectedPaths.contains(path));
        holder.itemView.setOnClickListener(v -> {
            if (isRecovered) {
                return;
            }
            boolean selected = !selectedPaths.remove(path);
            if (selected) {
                selectedPaths.add(path);
            }
            holder.cbSelect.setChecked(selected);
            if (videoSelectChangedListener != null) {
                videoSelectChangedListener.onVideoSelectChanged(selected, holder.getAdapterPosition(), new ExtFile(path), selectedPaths.size());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final TextView tvName;
        final TextView tvInfo;
        final CheckBox cbSelect;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }
}
