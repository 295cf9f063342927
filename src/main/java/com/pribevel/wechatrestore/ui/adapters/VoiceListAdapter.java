/*
 * Binds found voice files to rows whose button plays or stops them through a shared Mp3Palyer2,
 * and limits how often non-members may listen. Every play or stop makes the player's listener
 * redraw the whole list, so each row's button text follows the player's current path. The count of
 * limited plays lives in shared preferences, so it survives restarts and is shared by every
 * instance of this adapter.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui3.adapter.UI3SelectListAdapter;
import com.pribevel.wechatrestore.utils.AppConfig;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

/**
 * Voice cells: a play/stop button, the name and, unless isRecovered, a selection box (a tap on the
 * cell selects). Plays go through the screen's one player. Before recovery, non-members may play
 * AppConfig.VOICE_FREE_PALY_COUNT voices in all.
 */
public class VoiceListAdapter extends UI3SelectListAdapter<VoiceListAdapter.ViewHolder> {

    private static final String PREFS_NAME = "VoicePlayCache";
    private static final String KEY_PLAY_COUNT = "voice_play_count";

    private final Context context;
    private final Mp3Palyer2 mp3Palyer;

    public VoiceListAdapter(Context context, boolean isRecovered, Mp3Palyer2 mp3Palyer) {
        super(isRecovered);
        this.context = context;
        this.mp3Palyer = mp3Palyer;
        // Replaces any listener already set on the player, so only the last adapter built with
        // this player gets redrawn.
        mp3Palyer.setOnPlayStateChangedListener((path, playing) -> notifyDataSetChanged());
    }

    public void addVoices(UnqliteArray list) {
        addFiles(list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String path = files.get(position);
        // Comparing with the player's current path, not a stored flag, keeps the text correct
        // after rows are recycled.
        boolean playing = path.equals(mp3Palyer.getPlayingPath());
        holder.tvPlay.setText(playing ? "停止" : "播放");
        holder.tvName.setText(new File(path).getName());
        holder.tvPlay.setOnClickListener(v -> {
            // The path is read again at tap time, because the row may have been bound before the
            // player changed.
            if (path.equals(mp3Palyer.getPlayingPath())) {
                mp3Palyer.stop();
            } else {
                play(path);
            }
        });
        bindSelection(holder, path);
    }

    /**
     * Recovered voices and members play freely; others until their free plays are spent, then they
     * are asked to buy.
     */
    private void play(String path) {
        // Recovered files and users for whom CacheUtil.canRecoverVoice is true are never counted
        // and never blocked.
        boolean free = isRecovered || CacheUtil.canRecoverVoice();
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        // Example: if the limit were 3, plays at stored counts 0, 1 and 2 go through and raise the
        // count; at count 3 the dialog appears instead.
        int played = sp.getInt(KEY_PLAY_COUNT, 0);
        if (!free && played >= AppConfig.VOICE_FREE_PALY_COUNT) {
            // Stops any voice already playing, so nothing keeps playing behind the dialog.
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
        // The count is raised only after a successful start, so an unplayable file costs no free
        // play.
        if (!mp3Palyer.play(path)) {
            Toast.makeText(context, "无法播放该语音", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!free) {
            sp.edit().putInt(KEY_PLAY_COUNT, played + 1).apply();
        }
    }

    /**
     * Row views are looked up once when a row is inflated and reused on every bind.
     */
    static class ViewHolder extends SelectViewHolder {
        final TextView tvPlay;
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvPlay = itemView.findViewById(R.id.tv_play);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
