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
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Picture rows: thumbnail, name and size. A tap selects or unselects a picture; on recovered lists
 * (isRecovered) there is no selection and a tap opens the picture large.
 */
public class UI3ImageListAdapter extends RecyclerView.Adapter<UI3ImageListAdapter.ViewHolder> {

    public interface ImageSelectChangedListener {
        void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount);
    }

    private final boolean isRecovered;
    private UnqliteArray images;
    /** The list's size when last handed over, so the rows only change on notify. */
    private int count;
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    private ImageSelectChangedListener imageSelectChangedListener;

    public UI3ImageListAdapter(boolean isRecovered) {
        this.isRecovered = isRecovered;
    }

    public void setImageSelectChangedListener(ImageSelectChangedListener listener) {
        this.imageSelectChangedListener = listener;
    }

    public void addImages(UnqliteArray list) {
        this.images = list;
        this.count = list.size();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ui3_image_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String path = images.get(position);
        File file = new File(path);
        GlideApp.with(holder.ivImage.getContext()).load(file).centerCrop().into(holder.ivImage);
        holder.tvName.setText(file.getName());
        holder.tvInfo.setText(Formatter.formatFileSize(holder.tvInfo.getContext(), file.length()));
        holder.cbSelect.setVisibility(isRecovered ? View.GONE : View.VISIBLE);
        holder.cbSelect.setChecked(selectedPaths.contains(path));
        holder.itemView.setOnClickListener(v -> {
            if (isRecovered) {
                NavigateUtil.goImageViewActivity(v.getContext(), path, true);
                return;
            }
            boolean selected = !selectedPaths.remove(path);
            if (selected) {
                selectedPaths.add(path);
            }
            holder.cbSelect.setChecked(selected);
            if (imageSelectChangedListener != null) {
                imageSelectChangedListener.onImageSelectChanged(selected, holder.getAdapterPosition(), new ExtFile(path), selectedPaths.size());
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
