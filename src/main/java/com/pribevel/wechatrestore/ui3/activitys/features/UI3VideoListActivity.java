package com.pribevel.wechatrestore.ui3.activitys.features;

import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VideoFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinVideoFinder;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui3.adapter.UI3VideoListAdapter;
import com.pribevel.wechatrestore.ui3.customize.UI3RotateLoading;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists videos found in WeChat's folders (or on the whole storage with EXTRA_SCAN_ALL) and copies
 * the selected ones into the recovered-video folder.
 */
public class UI3VideoListActivity extends BaseActivity implements FileFinder.FileFindListener, UI3VideoListAdapter.VideoSelectChangedListener {

    public static final String EXTRA_SCAN_ALL = "EXTRA_SCAN_ALL";

    private TextView tvbtnRecoveredVideo;
    private RecyclerView rvVideoList;
    private UI3VideoListAdapter adapter;
    private TextView tvLoadingPrompt;
    private UI3RotateLoading rotateLoading;
    private View loadingView;
    private VideoFinder videoFinder;

    private TextView tvSelectPrompt;
    private CheckBox cbSelectAll;
    private TextView tvRestore;

    private int listSize;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_video_list;
    }

    @Override
    protected void initView() {
        super.initView();

        EventBus.getDefault().register(this);

        setToolbarTitle("数据恢复").setToolbarLeftIcon(R.drawable.ic_ui3_white_back);

        tvbtnRecoveredVideo = (TextView) findViewById(R.id.tvbtnRecoveredImage);
        tvLoadingPrompt = (TextView) findViewById(R.id.tv_loading_prompt);
        rotateLoading = (UI3RotateLoading) findViewById(R.id.rotateloading);
        rotateLoading.start();
        tvLoadingPrompt.setText(getResources().getString(R.string.tv_loading_prompt, "视频"));
        tvbtnRecoveredVideo.setVisibility(View.GONE);

        tvSelectPrompt = (TextView) findViewById(R.id.tv_select_prompt);
        tvRestore = (TextView) findViewById(R.id.tv_restore);

        //全选按钮
        cbSelectAll = (CheckBox) findViewById(R.id.cb_select_all);
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                adapter.selectAll();
                tvSelectPrompt.setText("共" + listSize + "个 已选" + listSize + "个");
                cbSelectAll.setText("全不选");
            } else {
                adapter.cancelSelectAll();
                tvSelectPrompt.setText("共" + listSize + "个 已选" + 0 + "个");
                cbSelectAll.setText("全选");
            }
        });

        tvRestore.setOnClickListener(v -> onRecoverClick(v));

        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        rvVideoList = (RecyclerView) findViewById(R.id.rvImagelist);
        rvVideoList.setLayoutManager(new LinearLayoutManager(this));

        adapter = new UI3VideoListAdapter(false);
        adapter.setVideoSelectChangedListener(this);
        rvVideoList.setAdapter(adapter);

        // The whole storage is scanned only when EXTRA_SCAN_ALL holds "EXTRA_SCAN_ALL", as on the
        // document list.
        if (getIntent().getExtras() != null
                && EXTRA_SCAN_ALL.equalsIgnoreCase(getIntent().getExtras().getString(EXTRA_SCAN_ALL))) {
            videoFinder = new VideoFinder("allvideolist");
        } else {
            videoFinder = new WeixinVideoFinder("wxvideolist");
        }
        videoFinder.setFileFindListener(this);
        videoFinder.startFind();

        tvbtnRecoveredVideo.setOnClickListener(v -> NavigateUtil.goUI4RecoveredVideoActivity(UI3VideoListActivity.this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        videoFinder.destroy();
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("退出确认").setMessage("确定要退出吗？ 再次进来需要重新扫描哦")
                .setCancelable(false).setPositiveButton("确定", (dlg, w) -> {
            dlg.dismiss();
            UI3VideoListActivity.this.finish();
        }).setNegativeButton("取消", (dlg, w) -> dlg.dismiss()).show();
    }

    @Override
    public void onFileFind(File videoFile, int totalCount, UnqliteArray list) {
        adapter.addFiles(list);
    }

    @Override
    public void onFindComplete(UnqliteArray allVideos) {
        adapter.addFiles(allVideos);
        rotateLoading.stop();
        loadingView.setVisibility(View.GONE);
        tvbtnRecoveredVideo.setVisibility(View.VISIBLE);
        listSize = allVideos.size();
        tvSelectPrompt.setText("共" + listSize + "个 已选0个");
        setToolbarTitle("全部视频");
    }

    @Override
    public void onVideoSelectChanged(boolean isSelected, int index, File video, int selectCount) {
        tvSelectPrompt.setText("共" + listSize + "个 已选" + selectCount + "个");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoRecoverComplete(MessageRecoverVideoComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
    }

    public class MessageRecoverVideoComplete {

    }

    public void onRecoverClick(View v) {
        if (adapter.getSelectedFiles().size() == 0) {
            showToast("请选择要恢复的视频。");
            return;
        }

        // Free time or video entitlement skips the checks; otherwise the first use recovers one
        // video only.
        if (CacheUtil.isFreeTime() || CacheUtil.canRecoverVideo()) {
        } else {
            if (!CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_VIDEO)) {
                goUI3PayActivity(ProductTypeEnum.TYPE_VIDEO_RECOVER, false);
                return;
            } else {
                if (adapter.getSelectedFiles().size() > 1) {
                    new AlertDialog.Builder(this)
                            .setTitle("温馨提示")
                            .setMessage("非会员第一次使用免费，但是仅限于恢复一个视频，如需恢复多个视频，请购买会员")
                            .setCancelable(false)
                            .setNegativeButton("再看看", (dlg, which) -> dlg.dismiss())
                            .setPositiveButton("购买会员", (dlg, which) -> {
                                dlg.dismiss();
                                NavigateUtil.goUI3PayActivity(UI3VideoListActivity.this, ProductTypeEnum.TYPE_VIDEO_RECOVER);
                            }).show();
                    return;
                } else {
                    CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_VIDEO);
                }
            }
        }

        showPgDialog("恢复视频", "正在恢复视频，请稍候...");

        ThreadUtil.runOnMulti(() -> {
            Collection<File> selectedVideos = adapter.getSelectedFiles();
            for (File f : selectedVideos) {
                String filename = UUID.randomUUID().toString().replace("-", "") + ((ExtFile) f).getExtension();
                FileUtil.copyFile(f.getAbsolutePath(), PathUtil.getRecoveredVideoDir() + File.separator + filename);
            }
            postEvent(new MessageRecoverVideoComplete());
        });
    }
}
