package com.pribevel.wechatrestore.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.utils.AppConfig;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Voice cells: a play/stop button, the name and, unless isRecovered, a selection box (a tap on the
 * cell selects). Plays go through the screen's one player. Before recovery, non-members may play
 * AppConfig.VOICE_FREE_PALY_COUNT voices in all.
 */
public class VoiceListAdapter extends RecyclerView.Adapter<VoiceListAdapter.ViewHolder> {

    public interface ImageSelectChangedListener {
        void onImageSelectChanged(boolean isSelected, int index, File voice, int selectCount);
    }

    private static final String PREFS_NAME = "VoicePlayCache";
    private static final String KEY_PLAY_COUNT = "voice_play_count";

    private final Context context;
    private final boolean isRecovered;
    private final Mp3Palyer2 mp3Palyer;
    private UnqliteArray voices;
    /** The list's size when last handed over, so the cells only change on notify. */
    private int count;
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    private ImageSelectChangedListener imageSelectChangedListener;

    public VoiceListAdapter(Context context, boolean isRecovered, Mp3Palyer2 mp3Palyer) {
        this.context = context;
        this.isRecovered = isRecovered;
        this.mp3Palyer = mp3Palyer;
        mp3Palyer.setOnPlayStateChangedListener((path, playing) -> notifyDataSetChanged());
    }

    public void setImageSelectChangedListener(ImageSelectChangedListener listener) {
        this.imageSelectChangedListener = listener;
    }

    public void addVoices(UnqliteArray list) {
        this.voices = list;
        this.count = list.size();
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (int i = 0; i < count; i++) {
            selectedPaths.add(voices.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedPaths.clear();
        notifyDataSetChanged();
    }

    public Collection<File> getSelectedVoices() {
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
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String path = voices.get(position);
        boolean playing = path.equals(mp3Palyer.getPlayingPath());
        holder.tvPlay.setText(playing ? "停止" : "播放");
        holder.tvName.setText(new File(path).getName());
        holder.cbSelect.setVisibility(isRecovered ? View.GONE : View.VISIBLE);
        holder.cbSelect.setChecked(selectedPaths.contains(path));
        holder.tvPlay.setOnClickListener(v -> {
            if (path.equals(mp3Palyer.getPlayingPath())) {
                mp3Palyer.stop();
            } else {
                play(path);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (isRecovered) {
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

    /**
     * Recovered voices and members play freely; others until their free plays are spent, then they
     * are asked to buy.
     */
    private void play(String path) {
        boolean free = isRecovered || CacheUtil.canRecoverVoice();
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        int played = sp.getInt(KEY_PLAY_COUNT, 0);
        if (!free && played >= AppConfig.VOICE_FREE_PALY_COUNT) {
            mp3Palyer.stop();
            new AlertDialog.Builder(context)
                    .setTitle("温馨提示")
                    .setMessage("非会员仅可试听" + AppConfig.VOICE_FREE_PALY_COUNT + "次语音，如需继续试听，请购买会员")
                    .setCancelable(false)
                    .setNegativeButton("再看看", (dlg, which) -> dlg.dismiss())
                    .setPositiveButton("购买会员", (dlg, which) -> {
                        dlg.dismiss();
                        BaseActivity.goUI3PayActivity(context, ProductTypeEnum.TYPE_VOICE_RECOVER);
                    }).show();
            return;
        }
        if (!mp3Palyer.play(path)) {
            Toast.makeText(context, "无法播放该语音", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!free) {
            sp.edit().putInt(KEY_PLAY_COUNT, played + 1).apply();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvPlay;
        final TextView tvName;
        final CheckBox cbSelect;

        ViewHolder(View itemView) {
            super(itemView);
            tvPlay = itemView.findViewById(R.id.tv_play);
            tvName = itemView.findViewById(R.id.tv_name);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }
}
