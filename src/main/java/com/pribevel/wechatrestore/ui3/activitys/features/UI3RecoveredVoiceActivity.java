/*
 * Shows recovered voice files from the recovered-voice directory in a four-column grid, and plays
 * them through one shared Mp3Palyer2. initView builds the adapter around that player and starts a
 * VoiceFinder that reports to this activity. onFileFind adds each batch and updates the count
 * label, and onFindComplete adds the final list and hides the loading view. Playback stops in
 * onPause, and the finder is destroyed in onDestroy.
 */
package com.pribevel.wechatrestore.ui3.activitys.features;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VoiceFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer2;
import com.pribevel.wechatrestore.ui.adapters.VoiceListAdapter;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

public class UI3RecoveredVoiceActivity extends BaseActivity implements FileFinder.FileFindListener, VoiceListAdapter.ImageSelectChangedListener {

    private RecyclerView rvImageList;
    private VoiceFinder voiceFinder;
    private VoiceListAdapter adapter;
    private TextView tvSelectPrompt;
    private View loadingView;
    private TextView tvPath;
    /**
     * Created with the activity so it already exists when initView hands it to the adapter;
     * keeping the same instance here lets onPause stop whatever the adapter started.
     */
    private Mp3Palyer2 mp3Palyer = new Mp3Palyer2();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_recovered_voice;
    }

    @Override
    protected void initView() {
        super.initView();

        setToolbarTitle("已恢复")
                .setToolbarLeftIcon(R.drawable.ic_ui3_white_back);

        rvImageList = findViewById(R.id.rvImagelist);
        loadingView = findViewById(R.id.loadingView);
        tvPath = findViewById(R.id.tv_recovered_path);
        tvSelectPrompt = findViewById(R.id.tv_select_prompt);

        tvPath.setText("已恢复语音保存在：手机存储/XlyWxVoiceRecover");

        // Four items per row.
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));

        adapter = new VoiceListAdapter(this, true, mp3Palyer);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        // Hidden again only by onFindComplete.
        loadingView.setVisibility(View.VISIBLE);
        voiceFinder = new VoiceFinder("recovered_voicelist");
        voiceFinder.setFileFindListener(this);
        String recoveredDir = PathUtil.getRecoveredVoiceDir();
        voiceFinder.startFind(recoveredDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        voiceFinder.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the screen leaves the foreground, not only when it is destroyed.
        mp3Palyer.stop();
    }

    @Override
    public void onFileFind(File file, int totalCount, UnqliteArray list) {
        adapter.addVoices(list);
        // A running total of 9 shows 共恢复语音(9个).
        tvSelectPrompt.setText("共恢复语音(" + totalCount + "个)");
    }

    @Override
    public void onFindComplete(UnqliteArray list) {
        adapter.addVoices(list);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int index, File file, int selectCount) {

    }
}
