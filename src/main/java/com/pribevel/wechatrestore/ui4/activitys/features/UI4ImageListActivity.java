/*
 * Scans for WeChat images with a WeixinImageFinder started in initView and streams each batch into
 * a four-column selectable grid, showing a running count under a spinner until the scan completes.
 * Completion hides the loading panel and stores the final total in listSize, which every "total /
 * selected" prompt then uses. Recovery runs on a worker thread: each selected file is copied under
 * a random name into the recovered-image directory and added to the gallery, then a completion
 * message is posted. onImageRecoverComplete, subscribed through the EventBus registration made in
 * initView, receives that message on the main thread and clears the selection. The back key and
 * the loading cancel link both ask for confirmation before finishing.
 */
package com.pribevel.wechatrestore.ui4.activitys.features;

import android.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinImageFinder;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui2.adapter.NewImageListAdapter;
import com.pribevel.wechatrestore.ui3.customize.UI3RotateLoading;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.ImageUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UI4ImageListActivity extends BaseActivity implements FileFinder.FileFindListener, NewImageListAdapter.ImageSelectChangedListener {
    protected int getLayoutId() {
        return R.layout.activity_ui4_image_list;
    }

    private WeixinImageFinder weixinImageFinder;
    private NewImageListAdapter adapter;
    private UI3RotateLoading rotateLoading;
    private TextView tvLoadingPrompt;
    private TextView tvLoadingCancel;
    private TextView tvLoadingTitle;
    private LinearLayout loadingView;
    private TextView tvbtnRecoveredImage;

    @Override
    protected void initView() {
        super.initView();
        // Registration is needed for onImageRecoverComplete to receive the completion message;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setToolbarTitle("数据检索").setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);
        tvLoadingPrompt = findViewById(R.id.tv_loading_prompt);
        tvLoadingCancel = findViewById(R.id.tv_loading_cancel);
        tvLoadingTitle = findViewById(R.id.tv_loading_title);
        rotateLoading = findViewById(R.id.rotateloading);
        // The spinner runs for the whole scan and is stopped only in onFindComplete.
        rotateLoading.start();
        String title = getResources().getString(R.string.tv_loading_title, "照片");
        tvLoadingTitle.setText(title);
        tvbtnRecoveredImage.setVisibility(View.GONE);
        tvSelectPrompt = findViewById(R.id.tv_select_prompt);
        tvPress = findViewById(R.id.tv_press_prompt);
        tvRestore = findViewById(R.id.tv_restore);
        cbSelectAll = findViewById(R.id.cb_select_all);
        // listSize stays 0 until onFindComplete, so toggling this before the scan finishes shows
        // zero counts. setChecked called from code also fires this listener when the state
        // actually changes, as happens in onImageRecoverComplete.
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                adapter.selectAll();
                // Select-all counts every item, so the same listSize appears as both the total and
                // the selected count.
                tvSelectPrompt.setText("共" + listSize + "张 已选" + listSize + "张");
                cbSelectAll.setText("全不选");
            } else {
                adapter.cancelSelectAll();
                tvSelectPrompt.setText("共" + listSize + "张 已选0张");
                cbSelectAll.setText("全选");
            }
        });
        tvLoadingCancel.setOnClickListener(v -> showBackPressed());
        tvRestore.setOnClickListener(this::onRecoverClick);

        tvPress.setText("长按可预览大图");
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        rvImageList = findViewById(R.id.rvImagelist);
        GridLayoutManager glm = new GridLayoutManager(this, 4);
        rvImageList.setLayoutManager(glm);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Each cell is a quarter of the screen width to match the four grid columns. For example,
        // a 1080 px wide screen gives 270 px cells.
        adapter = new NewImageListAdapter(false, dm.widthPixels / 4);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This undoes the pause set in onFling, so thumbnails load again once scrolling
                // stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Glide loads are paused only on fast vertical flings above 4000 in absolute
                // value. Returning false leaves the fling itself to RecyclerView.
                if (Math.abs(velocityY) > 4000)
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                return false;
            }
        });

        weixinImageFinder = new WeixinImageFinder("wximagelist");
        weixinImageFinder.setFileFindListener(this);
        // Unlike the recovered-file screens, startFind gets no directory here.
        weixinImageFinder.startFind();

        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goUI4RecoveredImageActivity(UI4ImageListActivity.this));
    }

    private List<File> tempImgs = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the finder created in initView.
        weixinImageFinder.destroy();
    }

    @Override
    public void onBackPressed() {
        showBackPressed();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        // listSize is not updated here, so the select prompt stays unset until the scan completes;
        // only the scan progress text changes.
        adapter.addImages(list);
        tvLoadingPrompt.setText("已扫描出" + totalCount + "张");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        adapter.addImages(allImgs);
        rotateLoading.stop();
        loadingView.setVisibility(View.GONE);
        tvbtnRecoveredImage.setVisibility(View.VISIBLE);
        // From this point the select-all handler and the selection callback show real totals.
        listSize = allImgs.size();
        tvSelectPrompt.setText("共" + listSize + "张 已选0张");
        setToolbarTitle("全部照片");
    }

    private int listSize;
    private RecyclerView rvImageList;
    private TextView tvPress;
    private TextView tvSelectPrompt;
    private TextView tvRestore;
    private CheckBox cbSelectAll;

    @Override
    public void onImageSelectChanged(boolean isSelected, int position, File image, int selectCount) {
        tvSelectPrompt.setText("共" + listSize + "张 已选" + selectCount + "张");
    }

    /**
     * An empty marker type: its arrival is the whole message.
     */
    public class MessageRecoverImageComplete {
    }

    /**
     * MAIN mode is required because the message is posted from the worker thread in
     * onRecoverClick, while this handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        cbSelectAll.setChecked(false);
        tvSelectPrompt.setText("共" + listSize + "张 已选0张");
    }


    /**
     * Gate order: an empty selection only shows a toast. Outside free time, and without recover
     * permission, a user who has already spent the one free use goes to the pay screen. On a first
     * use, more than one selected image opens a purchase dialog without using up the free use, so
     * the user can retry with one image. With exactly one image, the free use is consumed and
     * recovery goes ahead.
     */
    public void onRecoverClick(View view) {
        if (adapter.getSelectedImages().size() == 0) {
            showToast("请选择要恢复的图片。");
            return;
        }
        if (!CacheUtil.isFreeTime() &&  !CacheUtil.canRecoverImage()) {
            if (!CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_IMAGE)) {
                goUI4PayActivity(ProductTypeEnum.TYPE_IMAGE_RECOVER, false);
                return;
            } else {
                if (adapter.getSelectedImages().size() > 1) {
                    new AlertDialog.Builder(this)
                            .setTitle("温馨提示")
                            .setMessage("非会员第一次使用免费，但是仅限于恢复一张图片，如需恢复多张图片，请购买会员")
                            .setCancelable(false)
                            .setNegativeButton("再看看", (dlg, which) -> dlg.dismiss())
                            .setPositiveButton("购买会员", (dlg, which) -> {
                                dlg.dismiss();
                                NavigateUtil.goUI4PayActivity(this, ProductTypeEnum.TYPE_IMAGE_RECOVER);
                            }).show();
                    return;
                }
                // The free use is marked before copying starts, so it is spent even if the copy
                // later fails.
                CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_IMAGE);
            }
        }
        showPgDialog("恢复图片", "正在恢复图片，请稍候...");
        ThreadUtil.runOnMulti(() -> {
            // The selection is read on the worker thread at the moment copying starts, not
            // captured on the UI thread beforehand.
            Collection<File> files = adapter.getSelectedImages();
            for (File f : files) {
                // The cast requires every selected item from the adapter to be an ExtFile; any
                // other File would throw ClassCastException here.
                ExtFile extFile = (ExtFile) f;
                // A UUID with its dashes removed gives a fresh name each time, so recovering the
                // same source twice does not overwrite the earlier copy.
                String filename = UUID.randomUUID().toString().replace("-", "") + extFile.getExtension();
                String recoveredImgpath = PathUtil.getRecoveredImageDir() + File.separator + filename;
                FileUtil.copyFile(f.getAbsolutePath(), recoveredImgpath);
                // The gallery entry is made from the copy's path, so it must come after copyFile.
                ImageUtil.saveImageToGallery(this, recoveredImgpath);
            }
            // One message is posted per batch, after all files have been handled.
            postEvent(new MessageRecoverImageComplete());
        });
    }

    /**
     * Shared by the back key and the cancel link. The dialog cannot be dismissed by tapping
     * outside, and only the positive button finishes the activity.
     */
    public void showBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出确认")
                .setMessage("确定要退出吗？ 再次进来需要重新扫描哦")
                .setCancelable(false)
                .setPositiveButton("确定", (dlg, w) -> {
                    dlg.dismiss();
                    finish();
                })
                .setNegativeButton("取消", (dlg, w) -> {
                    dlg.dismiss();
                }).show();
    }
}
