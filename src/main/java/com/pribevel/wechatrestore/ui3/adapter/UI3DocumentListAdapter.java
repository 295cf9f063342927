package com.pribevel.wechatrestore.ui3.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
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
 * Document rows: type, name, size and date, narrowed to the names holding a keyword. A tap
 * selects or unselects a document; recovered lists (isRecovered) have no selection.
 */
public class UI3DocumentListAdapter extends RecyclerView.Adapter<UI3DocumentListAdapter.ViewHolder> {

    public interface DocumentSelectChangedListener {
        void onDocumentSelectChanged(boolean isSelected, int index, ExtFile document, int selectCount);
    }

    private final boolean isRecovered;
    private UnqliteArray files;
    private String keyword = "";
    /** The rows shown: the paths of the list whose names hold the keyword. */
    private final List<String> shownPaths = new ArrayList<>();
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    private DocumentSelectChangedListener documentSelectChangedListener;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public UI3DocumentListAdapter(boolean isRecovered) {
        this.isRecovered = isRecovered;
    }

    public void setDocumentSelectChangedListener(DocumentSelectChangedListener listener) {
        this.documentSelectChangedListener = listener;
    }

    public void addFiles(UnqliteArray list) {
        this.files = list;
        refresh();
    }

    /**
     * Shows only the documents whose names hold the keyword, ignoring case; "" shows them all.
     */
    public void filterFiles(String keyword) {
        this.keyword = keyword == null ? "" : keyword.trim().toLowerCase(Locale.getDefault());
        refresh();
    }

    public void selectAll() {
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                selectedPaths.add(files.get(i));
            }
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

    private void refresh() {
        shownPaths.clear();
        if (files != null) {
            for (int i = 0, n = files.size(); i < n; i++) {
                String path = files.get(i);
                if (keyword.isEmpty() || new File(path).getName().toLowerCase(Locale.getDefault()).contains(keyword)) {
                    shownPaths.add(path);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shownPaths.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ui3_document_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String path = shownPaths.get(position);
        File file = new File(path);
        int dot = file.getName().lastIndexOf('.');
        holder.tvType.setText(dot < 0 ? "?" : file.getName().substring(dot + 1).toUpperCase(Locale.US));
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
            if (documentSelectChangedListener != null) {
                documentSelectChangedListener.onDocumentSelectChanged(selected, holder.getAdapterPosition(), new ExtFile(path), selectedPaths.size());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvType;
        final TextView tvName;
        final TextView tvInfo;
        final CheckBox cbSelect;

        ViewHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }
}
