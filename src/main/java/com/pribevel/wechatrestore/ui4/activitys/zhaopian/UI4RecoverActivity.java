/*
 * Shows scanned photos in a three-column grid, lets the user select them and starts a recovery
 * that may need payment. onCreate builds the two view models, binds the views with an adapter over
 * the scan view model's image list, subscribes observers and starts loading. Scan state events
 * then drive the loading overlay, the bottom bar and adapter refreshes. Selection changes come
 * back through the AdapterDelegate callbacks into the view model, and the select prompt is
 * recomputed from its count. Because the observers have no lifecycle, clearData must run on back
 * and on destroy to detach them and stop loading.
 */
package com.pribevel.wechatrestore.ui4.activitys.zhaopian;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.data9du.zhaopianhuifu.database.ImageDataHelper;
import com.data9du.zhaopianhuifu.entity.ImageInfo;
import com.data9du.zhaopianhuifu.entity.ImageScan;
import com.data9du.zhaopianhuifu.entity.PayEntry;
import com.data9du.zhaopianhuifu.itf.AdapterDelegate;
import com.data9du.zhaopianhuifu.ui.ImageRecoverApplication;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.data9du.zhaopianhuifu.ui.activity.RecoverYulanActivity;
import com.data9du.zhaopianhuifu.ui.adapter.ImageRecoverAdapter;
import com.data9du.zhaopianhuifu.ui.adapter.RecyclerViewNoBugGridLayoutManager;
import com.data9du.zhaopianhuifu.viewmodel.ImageScanViewModel;
import com.data9du.zhaopianhuifu.viewmodel.PayViewModel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui3.customize.UI3RotateLoading;
import com.pribevel.wechatrestore.ui3.event.RefreshImageEvent;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the AdapterDelegate whose callbacks handle selection taps, long presses and the
 * loading query for the grid.
 */
public class UI4RecoverActivity extends BaseActivity implements AdapterDelegate {

    /**
     * Request code passed when opening the settings screen for a result.
     */
    public static final int REQUEST_CODE = 1000;

    /**
     * Set while a select-all or unselect-all job runs on the disk executor; a request arriving
     * while it is set is dropped, not queued.
     */
    AtomicBoolean selecting = new AtomicBoolean(false);

    private UI3RotateLoading rotateLoading;

    private ImageScanViewModel imageScanViewModel;

    private PayViewModel payViewModel;

    private RecyclerView recyclerView;

    private TextView tvRestore, tvPress, tvSelectPrompt;

    private TextView tvLoadingPrompt, tvLoadingCancel, tvLoadingTitle;

    private CheckBox cbSelectAll;

    private LinearLayout loadingView;

    private LinearLayout llBottom;

    /**
     * Total item count for the select prompt; it is read from the adapter only when a scan ends,
     * so it stays 0 until then.
     */
    private int listSize;

    private ViewModelProvider provider, payProvider;

    private UI4RecoverActivity context;

    private ImageRecoverAdapter adapter;

    /**
     * True between onResume and onPause; CHECK and CLICK scan events skip their grid refresh while
     * it is set.
     */
    boolean isResume = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_recover;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        EventBus.getDefault().register(this);
        setToolbarTitle("全部照片").setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        toolbar_title.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        // The view model must exist before initView2, which reads its LiveData for the adapter.
        // The observers, which touch the views, and the loading start only after the views are
        // bound.
        initViewModel();
        initView2();
        subViewModel();
        loadData();
    }

    private void initView2() {
        recyclerView = findViewById(R.id.recyclerView);
        // Three columns per row.
        RecyclerView.LayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built over the view model's current ImageDataHelper, so later scan
        // results reach the grid through that shared object plus the notify calls in the scan
        // observer rather than through a new adapter.
        ImageDataHelper itemList = imageScanViewModel.getImageInfoData().getValue();
        adapter = new ImageRecoverAdapter(context, itemList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Resumes the image pipeline once scrolling stops, undoing any pause made by the
                // fling listener below.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Fresco.getImagePipeline().resume();
                }
            }
        });
        // Pause image loading during fast flings
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Only vertical speed counts: a fling at 4000 pixels per second pauses loading,
                // one at 2500 does not. Returning false leaves the fling itself to the
                // RecyclerView.
                if (Math.abs(velocityY) > 3000) {
                    Fresco.getImagePipeline().pause();
                }
                return false;
            }
        });

        tvPress = findViewById(R.id.tv_press_prompt);
        tvPress.setText("长按可预览大图");

        tvSelectPrompt = findViewById(R.id.tv_select_prompt);
        tvLoadingPrompt = findViewById(R.id.tv_loading_prompt);
        tvLoadingCancel = findViewById(R.id.tv_loading_cancel);
        tvLoadingTitle = findViewById(R.id.tv_loading_title);
        rotateLoading = findViewById(R.id.rotateloading);
        // The spinner starts at once; the loading overlay stays up until the scan observer sees
        // END_SCAN.
        rotateLoading.start();

        String loadingTitle = getResources().getString(R.string.tv_loading_title, "照片");

        tvLoadingTitle.setText(loadingTitle);

        cbSelectAll = findViewById(R.id.cb_select_all);
        loadingView = findViewById(R.id.loadingView);
        llBottom = findViewById(R.id.ll_bottom);

        // Cancelling the loading asks for confirmation instead of leaving directly.
        tvLoadingCancel.setOnClickListener(v -> showBackPressed());
        // Checking the box selects every item and unchecking clears them all; the work runs off
        // the main thread in allSelect and allUnselect.
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                allSelect();
            } else {
                allUnselect();
            }
        });
        tvRestore = findViewById(R.id.tv_restore);
        tvRestore.setOnClickListener(v -> onRecoverClick());
    }

    private void initViewModel() {
        // Both view models come from factories bound to the application instance and are scoped to
        // this activity, so they outlive configuration changes.
        ImageScanViewModel.ImageInfoFactory factory = new ImageScanViewModel.ImageInfoFactory(ImageRecoverApplication.getInstance());
        provider = ViewModelProviders.of(this, factory);
        imageScanViewModel = provider.get(ImageScanViewModel.class);

        PayViewModel.PayViewModelFactory payViewModelFactory = new PayViewModel.PayViewModelFactory(ImageRecoverApplication.getInstance());
        payProvider = ViewModelProviders.of(this, payViewModelFactory);
        payViewModel = payProvider.get(PayViewModel.class);
    }

    private void subViewModel() {
        // observeForever ties these observers to no lifecycle, so they fire even while the
        // activity is stopped. They are removed in clearData, on back and on destroy.
        imageScanViewModel.getImageInfoData().observeForever(imageInfoObserver);
        imageScanViewModel.getImageScanData().observeForever(imageScanObserver);
        payViewModel.getPayEntryLiveData().observeForever(payEntryObserver);
    }

    private void allUnselect() {
        // Ignore the request while an earlier select or unselect job is still running.
        if (selecting.get()) return;
        selecting.set(true);
        // The view model clears every selection on the disk IO executor, the UI updates are posted
        // back to the main thread, and the flag is released from the worker thread, possibly
        // before those posted updates run.
        ImageRecoverApplication.getInstance().appExecutors().diskIO().execute(() -> {
            imageScanViewModel.allUnselect();
            runOnUiThread(() -> {
                tvSelectPrompt.setText("共" + listSize + "张 已选0张");
                cbSelectAll.setText("全选");
                // Setting the box unchecked keeps it in step when the call came from a payment
                // rather than from the box; if it is already unchecked, the listener does not fire
                // again.
                cbSelectAll.setChecked(false);
                uiShowSelectPotoCount();
                adapter.notifyDataSetChanged();
            });
            selecting.set(false);
        });
    }

    private void allSelect() {
        if (selecting.get()) return;
        selecting.set(true);
        ImageRecoverApplication.getInstance().appExecutors().diskIO().execute(() -> {
            imageScanViewModel.allSelect();
            runOnUiThread(() -> {
                cbSelectAll.setText("全不选");
                cbSelectAll.setChecked(true);
                // Every item is now selected, so listSize fills both numbers; with 40 items the
                // prompt shows 40 of 40.
                tvSelectPrompt.setText("共" + listSize + "张 已选" + listSize + "张");
                uiShowSelectPotoCount();
                adapter.notifyDataSetChanged();
            });
            selecting.set(false);
        });
    }

    private void showRecoveryView() {
        uiShowSelectPotoCount();
    }

    private void loadData() {
        // Starts the scan; progress arrives through the image list and scan state LiveData
        // observed in subViewModel.
        imageScanViewModel.loadImageInfos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_recover_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Show icons in the overflow menu
        if (menu != null) {
            // Only a menu whose class is named MenuBuilder is changed, through its hidden
            // setOptionalIconsVisible method; any reflection failure is printed and the menu opens
            // without icons.
            if (menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items still fall through to the superclass after starting their screen.
        if (item.getItemId() == R.id.menu_recover_dir) {
            NavigateUtil.goUI4RecoveredImageActivity(this);
        } else if (item.getItemId() == R.id.menu_settings) {
            Intent intent = new Intent(context, UI4ImageSettingActivit.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQUEST_CODE);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Delivered on the main thread; the running scan is stopped before a new one starts, so two
     * loads never overlap here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshImageEvent event) {
        if (event != null) {
            imageScanViewModel.stopLoad();
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // View model cleanup runs first, then observers are detached and loading stopped.
        // clearData may already have run from onBackPressed, and removing an observer that is no
        // longer registered does nothing.
        imageScanViewModel.onDestroy();
        clearData();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public AppCompatActivity activity() {
        return UI4RecoverActivity.this;
    }

    /**
     * Refreshes the scanned count on the loading overlay each time the image list changes; the
     * view is looked up again if it is not yet bound.
     */
    private Observer<ImageDataHelper> imageInfoObserver = imageInfos -> {
        int count = imageInfos.size();
        if (tvLoadingPrompt == null) {
            tvLoadingPrompt = findViewById(R.id.tv_loading_prompt);
        }
        tvLoadingPrompt.setText("已扫描出" + count + "张");
    };

    private Observer<ImageScan> imageScanObserver = new Observer<ImageScan>() {
        @Override
        public void onChanged(ImageScan imageScan) {
            Log.i("recover", "" + imageScan);
            // START_SCAN and SCANNING both empty the view model's data, show the loading overlay
            // and hide the bottom bar, so a rescan starts from an empty grid.
            if (imageScan.getImageScanState() == ImageScan.ImageScanState.START_SCAN) {
                imageScanViewModel.clearData();
                loadingView.setVisibility(View.VISIBLE);
                llBottom.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.notifyChanged();
                }
            } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.SCANNING) {
                imageScanViewModel.clearData();
                loadingView.setVisibility(View.VISIBLE);
                llBottom.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.notifyChanged();
                }
            } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.CHANGE) {
                if (adapter != null) {
                    adapter.notifyChanged();
                }
            } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.END_SCAN) {
                // END_SCAN fixes listSize from the adapter count before the prompt is redrawn,
                // then swaps the overlay for the bottom bar.
                listSize = adapter.getItemCount();
                showRecoveryView();
                loadingView.setVisibility(View.GONE);
                llBottom.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.CHECK) {
                uiShowSelectPotoCount();
                if (adapter != null) {
                    if (!isResume) {
                        adapter.notifyChanged();
                    }
                }
            } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.CLICK) {
                uiShowSelectPotoCount();
                if (adapter != null) {
                    if (!isResume) {
                        adapter.notifyItemChanged(imageScan.getPosition());
                    }
                }
            }
        }
    };

    private Observer<PayEntry> payEntryObserver = new Observer<PayEntry>() {
        @Override
        public void onChanged(PayEntry payEntry) {
            // A successful payment clears every selection through the same executor path as the
            // unselect-all box.
            if (payEntry.isSuccess()) {
                allUnselect();
            }
        }
    };


    @Override
    public void showSelectPhotoCount(ImageInfo imageInfo, int position) {
        // Passes the item's current select flag to the view model, then recomputes the prompt from
        // the view model's count.
        imageScanViewModel.selectImageInfo(imageInfo.isSelect(), imageInfo);
        uiShowSelectPotoCount();
    }

    @Override
    public void onItemLongClick(ImageInfo imageInfo, int position) {
        // Opens the full-size preview in a new task, passing only the grid position under
        // EXTRA_IMAGEINFO_POINT.
        Intent intent = new Intent(UI4RecoverActivity.this, RecoverYulanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_IMAGEINFO_POINT", position);
        startActivity(intent);
    }

    @Override
    public boolean isLoading() {
        // Answers the adapter with the scan view model's loading flag.
        return imageScanViewModel.isLoading();
    }

    private void uiShowSelectPotoCount() {
        int count = imageScanViewModel.getSelectCount();
        // listSize is the total fixed at END_SCAN while count is read fresh, so the prompt might
        // read 3 of 40.
        tvSelectPrompt.setText("共" + listSize + "张 已选" + count + "张");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, detaches the observers and stops loading so no further
        // callbacks reach the finishing activity.
        clearData();
    }

    private void clearData() {
        imageScanViewModel.getImageInfoData().removeObserver(imageInfoObserver);
        imageScanViewModel.getImageScanData().removeObserver(imageScanObserver);
        payViewModel.getPayEntryLiveData().removeObserver(payEntryObserver);
        // Observers are removed before the load is stopped, so any update the stop causes is not
        // delivered here.
        imageScanViewModel.stopLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Each return to the foreground calls checkPayAndRecovery; a successful payment entry then
        // reaches payEntryObserver, which clears the selection.
        payViewModel.checkPayAndRecovery(UI4RecoverActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    public void showBackPressed() {
        // The dialog closes only through its buttons; confirming finishes the activity, which
        // leads to onDestroy and clearData, while cancelling keeps the scan.
        new android.app.AlertDialog.Builder(this)
                .setTitle("退出确认")
                .setMessage("确定要退出吗？ 再次进来需要重新扫描哦")
                .setCancelable(false)
                .setPositiveButton("确定", (dlg, which) -> {
                    dlg.dismiss();
                    finish();
                }).setNegativeButton("取消", (dlg, which) -> {
            dlg.dismiss();
        }).show();
    }

    public void onRecoverClick() {
        // Without at least one selected image, nothing is recovered and no payment starts.
        if (imageScanViewModel.getSelectCount() == 0) {
            showToast("请选择要恢复的图片。");
            return;
        }

        // Order of checks: free time recovers directly; otherwise canRecoverImage allows recovery;
        // otherwise a first use of RECOVER_IMAGE allows one image; otherwise the pay screen opens.
        // With 3 selected on first use, the purchase dialog appears and first use stays unspent.
        if (!CacheUtil.isFreeTime()) {
            if (CacheUtil.canRecoverImage()) {
                // recoverPay receives the full image list from the scan view model, not a filtered
                // selection.
                payViewModel.recoverPay(context, imageScanViewModel.getImageInfoData().getValue());
            } else {
                // First use is free for a single item only
                if (CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_IMAGE)) {
                    if (imageScanViewModel.getSelectCount() > 1) {
                        new android.app.AlertDialog.Builder(this)
                                .setTitle("温馨提示")
                                .setMessage("非会员第一次使用免费，但是仅限于恢复一张图片，如需恢复多张图片，请购买会员")
                                .setCancelable(false)
                                .setNegativeButton("再看看", (dlg, which) -> {
                                    dlg.dismiss();
                                })
                                .setPositiveButton("购买会员", (dlg, which) -> {
                                    dlg.dismiss();
                                    NavigateUtil.goUI4PayActivity(this, ProductTypeEnum.TYPE_IMAGE_RECOVER);
                                }).show();
                    } else {
                        // The free use is marked spent before recovery starts, so it counts even
                        // if recoverPay does not complete.
                        CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_IMAGE);
                        payViewModel.recoverPay(context, imageScanViewModel.getImageInfoData().getValue());
                    }
                } else {
                    // No recovery right and first use already spent: open the pay screen for the
                    // image-recovery product.
                    goUI4PayActivity(ProductTypeEnum.TYPE_IMAGE_RECOVER, false);
                }
            }
        } else {
            payViewModel.recoverPay(context, imageScanViewModel.getImageInfoData().getValue());
        }
    }
}
