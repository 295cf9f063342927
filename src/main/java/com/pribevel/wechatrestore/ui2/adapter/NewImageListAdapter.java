package com.pribevel.wechatrestore.ui2.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Square picture cells for a grid. A tap selects or unselects a picture, a long press opens it
 * large. On recovered lists (isRecovered) there is no selection and a tap opens the picture.
 */
public class NewImageListAdapter extends RecyclerView.Adapter<NewImageListAdapter.ViewHolder> {

    public interface ImageSelectChangedListener {
        void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount);
    }

    private final boolean isRecovered;
    private final int cellSize;
    private UnqliteArray images;
    /** The list's size when last handed over, so the grid only changes on notify. */
    private int count;
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    private ImageSelectChangedListener imageSelectChangedListener;

    public NewImageListAdapter(boolean isRecovered, int cellSize) {
        this.isRecovered = isRecovered;
        this.cellSize = cellSize;
    }

    public void setImageSelectChangedListener(ImageSelectChangedListener listener) {
        this.imageSelectChangedListener = listener;
    }

    /**
     * Shows the pictures of the list (the finder's list grows while it looks).
     */
    public void addImages(UnqliteArray list) {
        this.images = list;
        this.count = list.size();
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            selectedPaths.add(images.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedPaths.clear();
        notifyDataSetChanged();
    }

    public Collection<File> getSelectedImages() {
        List<File> files = new ArrayList<>();
        for (String path : selectedPaths) {
            files.add(new ExtFile(path));
        }
        return files;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_image_list, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String path = images.get(position);
        GlideApp.with(holder.ivImage.getContext()).load(new File(path)).override(cellSize).centerCrop().into(holder.ivImage);
        holder.cbSelect.setVisibility(isRecovered ? View.GONE : View.VISIBLE);
        holder.cbSelect.setChecked(selectedPaths.contains(path));
        holder.itemView.setOnClickListener(v -> {
            if (isRecovered) {
                NavigateUtil.goImageViewActivity(v.getContext(), path, true);
                return;
            }
            int index = holder.getAdapterPosition();
            boolean selected = !selectedPaths.remove(path);
            if (selected) {
                selectedPaths.add(path);
            }
            holder.cbSelect.setChecked(selected);
            if (imageSelectChangedListener != null) {
                imageSelectChangedListener.onImageSelectChanged(selected, index, new ExtFile(path), selectedPaths.size());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            NavigateUtil.goImageViewActivity(v.getContext(), path, isRecovered);
            return true;
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final CheckBox cbSelect;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }
}
