/*
 * Shows recovered images from the recovered-image directory in a vertical list. initView sets a
 * fixed save-path label, builds the adapter, and starts an ImageFinder that reports back to this
 * activity. Each onFileFind call adds a batch to the adapter and updates the count label, and
 * onFindComplete adds the full list and hides the loading view. Glide loads pause during fast
 * flings and resume when scrolling goes idle.
 */
package com.pribevel.wechatrestore.ui3.activitys.features;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.ImageFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui3.adapter.UI3ImageListAdapter;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

public class UI3RecoveredImageActivity extends BaseActivity implements FileFinder.FileFindListener, UI3ImageListAdapter.ImageSelectChangedListener {

    private RecyclerView rvImageList;
    private ImageFinder imageFinder;
    private UI3ImageListAdapter adapter;
    private TextView tvSelectPrompt;
    private View loadingView;
    private TextView tvPath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_recovered_images;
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

        // The label text is fixed and is not read from PathUtil, so it does not follow the
        // directory the finder scans.
        tvPath.setText("已恢复照片保存在：手机存储/XlyWxImageRecover");

        rvImageList.setLayoutManager(new LinearLayoutManager(this));
        
        getResources().getDisplayMetrics();
        adapter = new UI3ImageListAdapter(true);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Idle state resumes the requests that a fast fling paused.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });

        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // A fling with vertical speed above 3000 pauses loads, e.g. 4000 pauses and 2500
                // does not; returning false lets RecyclerView still perform the fling.
                if (Math.abs(velocityY) > 3000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });

        // Shown before the search starts and hidden only in onFindComplete.
        loadingView.setVisibility(View.VISIBLE);
        imageFinder = new ImageFinder("recovered_wximagelist");
        imageFinder.setFileFindListener(this);
        String recoveredDir = PathUtil.getRecoveredImageDir();
        // Results come back through onFileFind and onFindComplete, since this activity was set as
        // the listener just above.
        imageFinder.startFind(recoveredDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The finder is destroyed after the base class teardown.
        imageFinder.destroy();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        adapter.addImages(list);
        // Uses the finder's running total, so 7 found images read 共恢复图片(7张).
        tvSelectPrompt.setText("共恢复图片(" + totalCount + "张)");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        adapter.addImages(allImgs);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int index, File file, int selectCount) {
    }
}
