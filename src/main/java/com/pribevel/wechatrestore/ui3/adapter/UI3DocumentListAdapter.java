/*
 * Filters and shows the document list that UI3SelectListAdapter holds. addFiles and filterFiles
 * both end in refresh, which rebuilds shownPaths from the finder's list and the current keyword.
 * getItemCount and onBindViewHolder then read only shownPaths. Selection stays keyed by path in
 * the base class, so a selected document keeps its mark when it is filtered out and back in.
 */
package com.pribevel.wechatrestore.ui3.adapter;

import android.support.annotation.NonNull;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Document rows: type, name, size and date, narrowed to the names holding a keyword. A tap
 * selects or unselects a document; recovered lists (isRecovered) have no selection.
 */
public class UI3DocumentListAdapter extends UI3SelectListAdapter<UI3DocumentListAdapter.ViewHolder> {

    public interface DocumentSelectChangedListener {
        void onDocumentSelectChanged(boolean isSelected, int index, ExtFile document, int selectCount);
    }

    /**
     * Kept trimmed and lowercased; the empty string means no filter.
     */
    private String keyword = "";
    /** The rows shown: the paths of the list whose names hold the keyword. */
    private final List<String> shownPaths = new ArrayList<>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public UI3DocumentListAdapter(boolean isRecovered) {
        super(isRecovered);
    }

    public void setDocumentSelectChangedListener(DocumentSelectChangedListener listener) {
        // bindSelection always passes a new ExtFile to the base listener, so the cast to ExtFile
        // holds.
        setImageSelectChangedListener((isSelected, index, document, selectCount) ->
                listener.onDocumentSelectChanged(isSelected, index, (ExtFile) document, selectCount));
    }

    @Override
    public void addFiles(UnqliteArray list) {
        super.addFiles(list);
        // The base call sets files and notifies, but the rows come from shownPaths, so refresh
        // must run to rebuild them.
        refresh();
    }

    /**
     * Shows only the documents whose names hold the keyword, ignoring case; "" shows them all.
     */
    public void filterFiles(String keyword) {
        // Example: " Report " becomes "report", which then matches a file named Q3_Report.PDF.
        this.keyword = keyword == null ? "" : keyword.trim().toLowerCase(Locale.getDefault());
        refresh();
    }

    private void refresh() {
        shownPaths.clear();
        if (files != null) {
            // Walks the whole list by its current size and keeps each path whose file name,
            // lowercased in the same locale as the keyword, contains it.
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
        // The type is the text after the last dot, in capitals: a.tar.gz shows GZ, a name without
        // a dot shows ?, and .bashrc shows BASHRC.
        int dot = file.getName().lastIndexOf('.');
        holder.tvType.setText(dot < 0 ? "?" : file.getName().substring(dot + 1).toUpperCase(Locale.US));
        holder.tvName.setText(file.getName());
        // File.length gives 0 for a file that is gone, and lastModified gives 0, which formats as
        // a 1970 date.
        holder.tvInfo.setText(Formatter.formatFileSize(holder.tvInfo.getContext(), file.length())
                + "  " + dateFormat.format(new Date(file.lastModified())));
        bindSelection(holder, path);
    }

    static class ViewHolder extends SelectViewHolder {
        final TextView tvType;
        final TextView tvName;
        final TextView tvInfo;

        ViewHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
        }
    }
}
