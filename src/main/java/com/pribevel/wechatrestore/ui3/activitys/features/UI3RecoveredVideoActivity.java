/*
 * Shows recovered videos from the recovered-video directory in a vertical list. initView sets a
 * fixed save-path label, wires the adapter, and starts a VideoFinder with this activity as
 * listener. Batches from onFileFind are added to the adapter while the count label tracks the
 * total, and onFindComplete adds the final list and hides the loading view. Fast flings pause
 * Glide loads until scrolling goes idle again.
 */
package com.pribevel.wechatrestore.ui3.activitys.features;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VideoFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui3.adapter.UI3VideoListAdapter;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

public class UI3RecoveredVideoActivity extends BaseActivity implements FileFinder.FileFindListener, UI3VideoListAdapter.VideoSelectChangedListener {

    private RecyclerView rvImageList;
    private VideoFinder videoFinder;
    private UI3VideoListAdapter adapter;
    private TextView tvSelectPrompt;
    private View loadingView;
    private TextView tvPath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_recovered_videos;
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

        // Fixed text; it does not come from the directory the finder scans below.
        tvPath.setText("已恢复视频保存在：手机存储/XlyWxVideoRecover");

        rvImageList.setLayoutManager(new LinearLayoutManager(this));
        
        adapter = new UI3VideoListAdapter(true);
        adapter.setVideoSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scrolling that comes to rest resumes the requests paused by a fast fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });

        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Vertical speed above 3000 pauses loads, so -3200 pauses while 3000 exactly does
                // not; returning false keeps normal fling handling.
                if (Math.abs(velocityY) > 3000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });

        // Stays visible until onFindComplete reports the end of the search.
        loadingView.setVisibility(View.VISIBLE);
        videoFinder = new VideoFinder("recovered_videolist");
        videoFinder.setFileFindListener(this);
        String recoveredDir = PathUtil.getRecoveredVideoDir();
        // Results arrive through this activity's finder callbacks below.
        videoFinder.startFind(recoveredDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed after the base class teardown, once the screen is finishing.
        videoFinder.destroy();
    }

    @Override
    public void onFileFind(File file, int totalCount, UnqliteArray list) {
        adapter.addFiles(list);
        // A running total of 5 shows 共恢复视频(5个).
        tvSelectPrompt.setText("共恢复视频(" + totalCount + "个)");
    }

    @Override
    public void onFindComplete(UnqliteArray list) {
        adapter.addFiles(list);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onVideoSelectChanged(boolean isSelected, int index, File video, int selectCount) {
    }
}
