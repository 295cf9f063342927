/*
 * Lists the images already recovered into the directory that UI4ImageListActivity copies into. An
 * ImageFinder scans PathUtil.getRecoveredImageDir and streams batches into a linear list adapter.
 * A loading view stays up until onFindComplete, and the count prompt follows each batch. The
 * save-location text is fixed and selection changes are ignored.
 */
package com.pribevel.wechatrestore.ui4.activitys.features;

import android.support.v4.content.ContextCompat;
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
import com.pribevel.wechatrestore.utils.StatusBarUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

public class UI4RecoveredImageActivity extends BaseActivity implements
        FileFinder.FileFindListener, UI3ImageListAdapter.ImageSelectChangedListener {

    protected int getLayoutId() {
        return R.layout.activity_ui4_recovered_images;
    }

    private ImageFinder imageFinder;
    private UI3ImageListAdapter adapter;
    private TextView tvSelectPrompt;
    private TextView tvPath;
    private RecyclerView rvImageList;
    private View loadingView;

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_white), 0);
        setToolbarBackground(ContextCompat.getColor(this, R.color.color_white));
        setToolbarTitleRight("已恢复图片");
        setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        rvImageList = findViewById(R.id.rvImagelist);
        loadingView = findViewById(R.id.loadingView);
        tvPath = findViewById(R.id.tv_recovered_path);
        tvSelectPrompt = findViewById(R.id.tv_select_prompt);

        // This text is a fixed string, not built from PathUtil.getRecoveredImageDir, so it will
        // not follow a change to that directory.
        tvPath.setText("已保存在：手机存储/XlyWxImageRecover");

        LinearLayoutManager glm = new LinearLayoutManager(this);
        rvImageList.setLayoutManager(glm);
        getResources().getDisplayMetrics();
        // A linear layout manager is used here, so items appear in one column rather than the grid
        // of the scan screen.
        adapter = new UI3ImageListAdapter(true);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Resuming Glide when scrolling stops undoes the pause set during fast flings.
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // As on the document screen, the threshold here is 3000. Returning false keeps
                // RecyclerView's normal fling.
                if (Math.abs(velocityY) > 3000)
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                return false;
            }
        });
        loadingView.setVisibility(View.VISIBLE);
        // The key "recovered_wximagelist" keeps this finder separate from the "wximagelist" scan.
        imageFinder = new ImageFinder("recovered_wximagelist");
        imageFinder.setFileFindListener(this);
        String recoveredDir = PathUtil.getRecoveredImageDir();
        // Scanning this directory is what lets copies made by onRecoverClick in the scan screen
        // appear here.
        imageFinder.startFind(recoveredDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the finder created in initView.
        imageFinder.destroy();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        adapter.addImages(list);
        // The count shown comes from the latest batch and is not updated again when the scan
        // completes.
        tvSelectPrompt.setText("共" + totalCount + "张");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        adapter.addImages(allImgs);
        // Only the loading view changes on completion; the count prompt keeps the last batch
        // total.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int position, File image, int selectCount) {

    }
}
