/*
 * Scans for video files, lists them for selection, and copies the chosen ones under random names
 * into the recovered-video directory. The finder streams results into the adapter through
 * FileFindListener, and onFindComplete hides the loading view and shows the total. Copying runs on
 * a worker thread and then posts MessageRecoverComplete on EventBus. The main-thread subscriber
 * resets the selection only when the message came from its own class. The package-private
 * constructor and the protected hooks let a subclass list another kind of file.
 */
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
import com.pribevel.wechatrestore.ui3.adapter.UI3SelectListAdapter;
import com.pribevel.wechatrestore.ui3.adapter.UI3VideoListAdapter;
import com.pribevel.wechatrestore.ui3.customize.UI3RotateLoading;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists videos found in WeChat's folders (or on the whole storage with EXTRA_SCAN_ALL) and copies
 * the selected ones into the recovered-video folder. UI3VoiceListActivity does the same for voices.
 */
public class UI3VideoListActivity extends BaseActivity implements FileFinder.FileFindListener, UI3SelectListAdapter.ImageSelectChangedListener {

    /**
     * Serves as both the extra's key and the value that turns on the whole-storage scan.
     */
    public static final String EXTRA_SCAN_ALL = "EXTRA_SCAN_ALL";

    /** What the screen lists, as its texts name it. */
    private final String what;
    /** Tells non-members that their free first use recovers one file only. */
    private final String firstUseLimit;
    /**
     * Identifies the feature when CacheUtil records its first use.
     */
    private final AppFunctionEnum function;
    /**
     * The product offered when the user has to buy.
     */
    private final ProductTypeEnum productType;

    private TextView tvbtnRecovered;
    private UI3SelectListAdapter<?> adapter;
    private UI3RotateLoading rotateLoading;
    private View loadingView;
    private FileFinder finder;

    private TextView tvSelectPrompt;
    private CheckBox cbSelectAll;

    /**
     * Set only by onFindComplete, so every prompt shown before the scan ends reads a total of 0.
     */
    private int listSize;

    /**
     * The no-argument constructor, which the system uses to create the activity, sets the screen
     * up for videos.
     */
    public UI3VideoListActivity() {
        this("视频", "非会员第一次使用免费，但是仅限于恢复一个视频，如需恢复多个视频，请购买会员",
                AppFunctionEnum.RECOVER_VIDEO, ProductTypeEnum.TYPE_VIDEO_RECOVER);
    }

    /**
     * Package-private, so only classes in this package can reuse the screen for another file kind.
     */
    UI3VideoListActivity(String what, String firstUseLimit, AppFunctionEnum function, ProductTypeEnum productType) {
        this.what = what;
        this.firstUseLimit = firstUseLimit;
        this.function = function;
        this.productType = productType;
    }

    /** Sets the list's layout and makes its adapter. */
    protected UI3SelectListAdapter<?> initList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(this));
        return new UI3VideoListAdapter(false);
    }

    protected FileFinder newFinder(boolean scanAll) {
        // scanAll chooses VideoFinder, otherwise WeixinVideoFinder, each with its own list name.
        return scanAll ? new VideoFinder("allvideolist") : new WeixinVideoFinder("wxvideolist");
    }

    protected void goRecovered() {
        NavigateUtil.goUI4RecoveredVideoActivity(this);
    }

    protected boolean canRecover() {
        return CacheUtil.canRecoverVideo();
    }

    protected String getRecoveredDir() {
        return PathUtil.getRecoveredVideoDir();
    }

    /** The picture list's layout; its long-press hint stays empty here. */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_image_list;
    }

    @Override
    protected void initView() {
        super.initView();

        // Registered before the scan starts and unregistered in onDestroy; onRecoverComplete
        // depends on it.
        EventBus.getDefault().register(this);

        setToolbarTitle("数据恢复").setToolbarLeftIcon(R.drawable.ic_ui3_white_back);

        tvbtnRecovered = findViewById(R.id.tvbtnRecoveredImage);
        TextView tvLoadingPrompt = findViewById(R.id.tv_loading_prompt);
        rotateLoading = findViewById(R.id.rotateloading);
        rotateLoading.start();
        // The loading text is a string resource filled with the screen's what.
        tvLoadingPrompt.setText(getResources().getString(R.string.tv_loading_prompt, what));
        // The button for recovered files stays hidden until the scan completes.
        tvbtnRecovered.setVisibility(View.GONE);

        tvSelectPrompt = findViewById(R.id.tv_select_prompt);

        //全选按钮
        cbSelectAll = findViewById(R.id.cb_select_all);
        // After selecting all, the prompt uses listSize for both counts instead of asking the
        // adapter.
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                adapter.selectAll();
                tvSelectPrompt.setText("共" + listSize + "个 已选" + listSize + "个");
                cbSelectAll.setText("全不选");
            } else {
                // Also reached through onRecoverComplete's setChecked(false) when the box was
                // checked.
                adapter.cancelSelectAll();
                tvSelectPrompt.setText("共" + listSize + "个 已选" + 0 + "个");
                cbSelectAll.setText("全选");
            }
        });

        findViewById(R.id.tv_restore).setOnClickListener(v -> onRecoverClick(v));

        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        RecyclerView rvList = findViewById(R.id.rvImagelist);
        // The adapter must exist before the finder starts, because finder callbacks add files to
        // it.
        adapter = initList(rvList);
        adapter.setImageSelectChangedListener(this);
        rvList.setAdapter(adapter);

        // The whole storage is scanned only when EXTRA_SCAN_ALL holds "EXTRA_SCAN_ALL", as on the
        // document list.
        finder = newFinder(getIntent().getExtras() != null
                && EXTRA_SCAN_ALL.equalsIgnoreCase(getIntent().getExtras().getString(EXTRA_SCAN_ALL)));
        // The listener is set before startFind so that no results arrive without a receiver.
        finder.setFileFindListener(this);
        finder.startFind();

        tvbtnRecovered.setOnClickListener(v -> goRecovered());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        finder.destroy();
    }

    @Override
    public void onBackPressed() {
        // The back press is not passed on; only the dialog's confirm button finishes the screen,
        // since leaving drops the scan results.
        new AlertDialog.Builder(this)
                .setTitle("退出确认").setMessage("确定要退出吗？ 再次进来需要重新扫描哦")
                .setCancelable(false).setPositiveButton("确定", (dlg, w) -> {
            dlg.dismiss();
            finish();
        }).setNegativeButton("取消", (dlg, w) -> dlg.dismiss()).show();
    }

    @Override
    public void onFileFind(File file, int totalCount, UnqliteArray list) {
        // Only the finder's list is passed on; the single file and the count are not used here.
        adapter.addFiles(list);
    }

    @Override
    public void onFindComplete(UnqliteArray allFiles) {
        // The final list is handed over once more so that the adapter ends up with every file.
        adapter.addFiles(allFiles);
        rotateLoading.stop();
        loadingView.setVisibility(View.GONE);
        tvbtnRecovered.setVisibility(View.VISIBLE);
        listSize = allFiles.size();
        tvSelectPrompt.setText("共" + listSize + "个 已选0个");
        setToolbarTitle("全部" + what);
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int index, File file, int selectCount) {
        // selectCount comes from the adapter, so single taps keep the prompt in step with the
        // selection.
        tvSelectPrompt.setText("共" + listSize + "个 已选" + selectCount + "个");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecoverComplete(MessageRecoverComplete data) {
        // Every registered screen receives the event. Comparing exact classes keeps a subclass
        // instance and an instance of this class from reacting to each other's recoveries.
        if (data.screen != getClass()) {
            return;
        }
        // Closes the progress dialog opened in onRecoverClick.
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        cbSelectAll.setChecked(false);
        tvSelectPrompt.setText("共" + listSize + "个 已选0个");
    }

    /** Posted when the copies are done; only screens of the class that posted it answer. */
    public static class MessageRecoverComplete {
        /**
         * The exact runtime class of the screen that posted the message.
         */
        final Class<?> screen;

        MessageRecoverComplete(Class<?> screen) {
            this.screen = screen;
        }
    }

    public void onRecoverClick(View v) {
        if (adapter.getSelectedFiles().size() == 0) {
            showToast("请选择要恢复的" + what + "。");
            return;
        }

        // Free time or the entitlement skips the checks; otherwise the first use recovers one file
        // only.
        if (!CacheUtil.isFreeTime() && !canRecover()) {
            // With no free time and no entitlement, a feature already used once sends the user
            // straight to the pay screen.
            if (!CacheUtil.isFunctionFirstUse(function)) {
                goUI3PayActivity(productType, false);
                return;
            }
            // On first use, more than one selected file brings up the dialog and returns before
            // the use is recorded, so the free use is kept.
            if (adapter.getSelectedFiles().size() > 1) {
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage(firstUseLimit)
                        .setCancelable(false)
                        .setNegativeButton("再看看", (dlg, which) -> dlg.dismiss())
                        .setPositiveButton("购买会员", (dlg, which) -> {
                            dlg.dismiss();
                            NavigateUtil.goUI3PayActivity(this, productType);
                        }).show();
                return;
            }
            // Recorded only when exactly one file is about to be copied. Example: a first use with
            // 3 files selected shows the dialog; reselecting 1 file then copies it and uses up the
            // free use.
            CacheUtil.setFunctionUsed(function);
        }

        showPgDialog("恢复" + what, "正在恢复" + what + "，请稍候...");

        // Copying runs off the main thread; completion comes back through EventBus on the main
        // thread.
        ThreadUtil.runOnMulti(() -> {
            for (File f : adapter.getSelectedFiles()) {
                // 32 hex characters from a random UUID, plus whatever getExtension returns, keep
                // new copies from overwriting earlier ones. Every selected file must be an ExtFile
                // for the cast to succeed.
                String filename = UUID.randomUUID().toString().replace("-", "") + ((ExtFile) f).getExtension();
                FileUtil.copyFile(f.getAbsolutePath(), getRecoveredDir() + File.separator + filename);
            }
            // getClass() is the runtime class, so a subclass posts its own class and its
            // onRecoverComplete matches it.
            postEvent(new MessageRecoverComplete(getClass()));
        });
    }
}
