/*
 * Scans WeChat images into a four-column grid where the user can select images and recover copies
 * into the recovered-image folder, adding each one to the gallery. The finder streams batches into
 * the adapter, and onFindComplete sets listSize, the total shown in every selection prompt.
 * Copying runs on a worker thread and posts MessageRecoverImageComplete, which the main-thread
 * subscriber uses to clear the selection. EventBus registration and the finder's start happen in
 * initView, and both are undone in onDestroy.
 */
package com.pribevel.wechatrestore.ui3.activitys.features;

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

public class UI3ImageListActivity extends BaseActivity implements FileFinder.FileFindListener, NewImageListAdapter.ImageSelectChangedListener {

    private TextView tvbtnRecoveredImage;
    private RecyclerView rvImageList;
    private NewImageListAdapter adapter;
    private TextView tvLoadingPrompt;
    private UI3RotateLoading rotateLoading;
    private LinearLayout loadingView;
    private WeixinImageFinder weixinImageFinder;
    private List<File> tempImgs = new ArrayList<>();


    private TextView tvSelectPrompt;
    private CheckBox cbSelectAll;
    private TextView tvPress;
    private TextView tvRestore;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_image_list;
    }

    @Override
    protected void initView() {
        super.initView();

        // Required for onImageRecoverComplete to receive the event posted from the copy thread;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        setToolbarTitle("数据恢复").setToolbarLeftIcon(R.drawable.ic_ui3_white_back);

        // 判断已恢复图片按钮是否可见以及是否点击
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);

        tvLoadingPrompt = findViewById(R.id.tv_loading_prompt);
        rotateLoading=findViewById(R.id.rotateloading);
        rotateLoading.start();
        String loading_prompt=getResources().getString(R.string.tv_loading_prompt,"照片");
        tvLoadingPrompt.setText(loading_prompt);
        tvbtnRecoveredImage.setVisibility(View.GONE);

        tvSelectPrompt=findViewById(R.id.tv_select_prompt);
        tvPress=findViewById(R.id.tv_press_prompt);
        tvRestore=findViewById(R.id.tv_restore);

        //全选按钮
        cbSelectAll=findViewById(R.id.cb_select_all);
        // listSize stays 0 until onFindComplete, so toggling before the scan ends shows a total of
        // 0.
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                adapter.selectAll();
                tvSelectPrompt.setText("共"+listSize+"张 已选"+listSize+"张");
                cbSelectAll.setText("全不选");
            }else{
                adapter.cancelSelectAll();
                tvSelectPrompt.setText("共"+listSize+"张 已选"+0+"张");
                cbSelectAll.setText("全选");
            }
        });

        tvRestore.setOnClickListener(v-> onRecoverClick(v));
        tvPress.setText("长按可预览大图");

        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Each cell is a quarter of the screen width to match the four-column grid; for example, a
        // 1080-pixel-wide screen gives 270-pixel cells.
        adapter = new NewImageListAdapter(false, dm.widthPixels / 4);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });

        // Glide loads pause when a vertical fling is faster than 4000 pixels per second and resume
        // when scrolling goes idle; returning false leaves the fling itself to RecyclerView.
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {

            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (Math.abs(velocityY) > 4000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });

        // Unlike the document screen there is no intent choice here: only the WeChat image finder
        // is used.
        weixinImageFinder = new WeixinImageFinder("wximagelist");
        weixinImageFinder.setFileFindListener(this);
        weixinImageFinder.startFind();

        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goUI3RecoveredImageActivity(UI3ImageListActivity.this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        weixinImageFinder.destroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving throws away the scan, so exit needs confirmation; the dialog can only be closed
        // with its buttons.
        new AlertDialog.Builder(this)
                .setTitle("退出确认").setMessage("确定要退出吗？ 再次进来需要重新扫描哦")
                .setCancelable(false).setPositiveButton("确定", (dlg, w) -> {
            dlg.dismiss();
            UI3ImageListActivity.this.finish();
        }).setNegativeButton("取消", (dlg, w) -> dlg.dismiss()).show();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        // Each callback appends the reported batch, so the grid fills progressively during the
        // scan.
        adapter.addImages(list);
    }

    private int listSize;
    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        this.adapter.addImages(allImgs);
        rotateLoading.stop();
        loadingView.setVisibility(View.GONE);
        tvbtnRecoveredImage.setVisibility(View.VISIBLE);
        // Becomes the total in every "共…张" prompt, both in the select-all listener and after
        // recovery.
        listSize=allImgs.size();
        tvSelectPrompt.setText("共"+listSize+"张 已选0张");
        setToolbarTitle("全部照片");
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount) {
        tvSelectPrompt.setText("共"+listSize+"张 已选"+selectCount+"张");
    }

    /**
     * Runs on the main thread because the event arrives from the worker thread and the handler
     * updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        // If the box was checked, unchecking it fires its listener as well, which clears the
        // selection and relabels it 全选.
        cbSelectAll.setChecked(false);
        tvSelectPrompt.setText("共"+listSize+"张 已选0张");
    }

    /**
     * Completion event for image recovery; it carries no data and serves only as a signal.
     */
    public class MessageRecoverImageComplete {

    }

    /**
     * Same gate as the document screen, but with the image entitlement and feature flag: a
     * first-time non-member may recover one image for free, and a second use goes to the pay
     * screen.
     */
    public void onRecoverClick(View v) {
        if (adapter.getSelectedImages().size() == 0)
        {
            showToast("请选择要恢复的图片。");
            return;
        }

        if (CacheUtil.isFreeTime() || CacheUtil.canRecoverImage()) {

        } else {
            if (!CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_IMAGE)) {
                goUI3PayActivity(ProductTypeEnum.TYPE_IMAGE_RECOVER, false);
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
                                NavigateUtil.goUI3PayActivity(UI3ImageListActivity.this, ProductTypeEnum.TYPE_IMAGE_RECOVER);
                            }).show();
                    return;
                } else {
                    // Recorded before copying begins, so this free use is consumed as soon as the
                    // copy is started.
                    CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_IMAGE);
                }
            }
        }

        showPgDialog("恢复图片", "正在恢复图片，请稍候...");

        ThreadUtil.runOnMulti(() -> {
            Collection<File> selectedImages = adapter.getSelectedImages();
            for (File f : selectedImages) {
                // Relies on every selected entry being an ExtFile, since getExtension supplies the
                // new file's suffix.
                ExtFile extFile=(ExtFile)f;
                // A dashless random UUID is 32 hex characters, so repeated recoveries of the same
                // image practically never overwrite one another.
                String filename= UUID.randomUUID().toString().replace("-","")+extFile.getExtension();
                String recoveredImgpath = PathUtil.getRecoveredImageDir() + File.separator + filename;
                FileUtil.copyFile(f.getAbsolutePath(), recoveredImgpath);
                // Runs after the copy so the gallery entry points at the recovered file rather
                // than at the source.
                ImageUtil.saveImageToGallery(this, recoveredImgpath);
            }

            postEvent(new MessageRecoverImageComplete());
        });
    }

}
