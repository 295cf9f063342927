/*
 * Holds the files list handed in by addFiles and the paths the user has chosen, and gives
 * subclasses bindSelection to call from onBindViewHolder. addFiles records the list's size in
 * count, which getItemCount and selectAll use. Selection is by path in a LinkedHashSet, so
 * rebinding, recycling or reordering rows does not lose it and duplicates cannot occur.
 * getSelectedFiles returns the paths in the order they were chosen. isRecovered is fixed at
 * construction.
 */
package com.pribevel.wechatrestore.ui3.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What the file lists share: the finder's list of paths, the selected paths in the order chosen and
 * a tap on a row that selects or unselects it. Recovered lists (isRecovered) have no selection.
 */
public abstract class UI3SelectListAdapter<VH extends UI3SelectListAdapter.SelectViewHolder> extends RecyclerView.Adapter<VH> {

    /** Hears each selection change (named so for the picture and voice screens that use it). */
    public interface ImageSelectChangedListener {
        void onImageSelectChanged(boolean isSelected, int index, File file, int selectCount);
    }

    protected final boolean isRecovered;
    protected UnqliteArray files;
    /** The list's size when last handed over, so the rows only change on notify. */
    private int count;
    /**
     * Insertion order is the tap order; selectAll adds the unselected paths after those already
     * chosen.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    private ImageSelectChangedListener imageSelectChangedListener;

    protected UI3SelectListAdapter(boolean isRecovered) {
        this.isRecovered = isRecovered;
    }

    public void setImageSelectChangedListener(ImageSelectChangedListener listener) {
        this.imageSelectChangedListener = listener;
    }

    public void addFiles(UnqliteArray list) {
        this.files = list;
        this.count = list.size();
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Adds the first count paths; ones already selected keep their place and are not added
        // twice.
        for (int i = 0; i < count; i++) {
            selectedPaths.add(files.get(i));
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
            // A new ExtFile is made for each path on every call, and the returned list is a fresh
            // one.
            selected.add(new ExtFile(path));
        }
        return selected;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * Shows whether the row's path is selected and makes a tap on the row select or unselect it; on
     * recovered lists a tap goes to onRecoveredClick instead.
     */
    protected void bindSelection(VH holder, String path) {
        holder.cbSelect.setVisibility(isRecovered ? View.GONE : View.VISIBLE);
        holder.cbSelect.setChecked(selectedPaths.contains(path));
        // The listener is replaced on every bind and captures this row's path, so a recycled
        // holder acts on its current row.
        holder.itemView.setOnClickListener(v -> {
            if (isRecovered) {
                onRecoveredClick(v, path);
                return;
            }
            // remove returns true only if the path was selected, so one call both unselects and
            // tells which way the tap went. For an unselected path it gives false, so selected
            // becomes true and the path is added, raising the count from, say, 2 to 3.
            boolean selected = !selectedPaths.remove(path);
            if (selected) {
                selectedPaths.add(path);
            }
            // The checkbox is set directly, without a notify, so only this row changes.
            holder.cbSelect.setChecked(selected);
            if (imageSelectChangedListener != null) {
                // selectCount is the size after the change.
                imageSelectChangedListener.onImageSelectChanged(selected, holder.getAdapterPosition(), new ExtFile(path), selectedPaths.size());
            }
        });
    }

    protected void onRecoveredClick(View v, String path) {
    }

    protected static class SelectViewHolder extends RecyclerView.ViewHolder {
        final CheckBox cbSelect;

        protected SelectViewHolder(View itemView) {
            super(itemView);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }
}
