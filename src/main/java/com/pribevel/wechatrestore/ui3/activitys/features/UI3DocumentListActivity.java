/*
 * Scans for documents and lists them so the user can filter, select and copy chosen files into a
 * recovery folder. The intent extra picks either a whole-device finder or a WeChat-only one; the
 * finder streams batches into the list adapter, and onFindComplete records the total in listSize,
 * which every selection prompt then shows. Copying runs on a worker thread, and its completion
 * event comes back through EventBus on the main thread to reset the selection. initView registers
 * the EventBus subscription and starts the finder, and onDestroy undoes both in the same activity
 * lifetime.
 */
package com.pribevel.wechatrestore.ui3.activitys.features;

import android.app.AlertDialog;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.DocumentFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinDocumentFinder;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui3.adapter.UI3DocumentListAdapter;
import com.pribevel.wechatrestore.ui3.customize.UI3RotateLoading;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UI3DocumentListActivity extends BaseActivity implements FileFinder.FileFindListener, UI3DocumentListAdapter.DocumentSelectChangedListener {

    /**
     * Serves as both the extra's key and the value it is compared against, so a caller must store
     * EXTRA_SCAN_ALL under the key EXTRA_SCAN_ALL to get the whole-device scan.
     */
    public static final String EXTRA_SCAN_ALL="EXTRA_SCAN_ALL";

    private TextView tvbtnRecoveredImage;
    private RecyclerView rvImageList;
    private UI3DocumentListAdapter adapter;
    private TextView tvLoadingPrompt;
    private UI3RotateLoading rotateLoading;
    private View loadingView;
    private DocumentFinder documentFinder;

    private TextView tvSelectPrompt;
    private CheckBox cbSelectAll;
    private TextView tvPress;
    private TextView tvRestore;
    private EditText etKeyWord;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_documentlist;
    }

    @Override
    protected void initView() {
        super.initView();

        // Needed so onDocumentRecoverComplete receives the event posted by the copy thread; it is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        setToolbarTitle("数据恢复").setToolbarLeftIcon(R.drawable.ic_ui3_white_back);

        //搜索框去焦点
        etKeyWord= findViewById(R.id.etKeyWord);
        etKeyWord.setActivated(false);

        // setFocusedByDefault exists only from API 26, hence the version guard; older devices keep
        // only the setActivated(false) call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            etKeyWord.setFocusedByDefault(false);

        // 判断已恢复图片按钮是否可见以及是否点击
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);

        tvLoadingPrompt = findViewById(R.id.tv_loading_prompt);
        rotateLoading=findViewById(R.id.rotateloading);
        rotateLoading.start();
        // The loading string resource takes one format argument, filled here with the word for
        // documents.
        String loading_prompt=getResources().getString(R.string.tv_loading_prompt,"文档");
        tvLoadingPrompt.setText(loading_prompt);
        tvbtnRecoveredImage.setVisibility(View.GONE);

        tvSelectPrompt=findViewById(R.id.tv_select_prompt);
        tvPress=findViewById(R.id.tv_press_prompt);
        tvRestore=findViewById(R.id.tv_restore);

        //全选按钮
        cbSelectAll=findViewById(R.id.cb_select_all);

        // Before onFindComplete runs, listSize is still 0, so the prompt shows a total of 0 until
        // the scan ends.
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) ->{
            if(isChecked){
                adapter.selectAll();
                tvSelectPrompt.setText("共"+listSize+"份 已选"+listSize+"份");
                cbSelectAll.setText("全不选");
            }else{
                adapter.cancelSelectAll();
                tvSelectPrompt.setText("共"+listSize+"份 已选"+0+"份");
                cbSelectAll.setText("全选");
            }
        });

        tvRestore.setOnClickListener(v-> onRecoverClick(v));
        tvPress.setText("长按可预览大图");

        loadingView=findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new LinearLayoutManager(this));

        adapter = new UI3DocumentListAdapter(false);
        adapter.setDocumentSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });

        // A vertical fling faster than 3000 pixels per second pauses Glide loads, and the scroll
        // listener above resumes them once scrolling goes idle; returning false keeps
        // RecyclerView's own fling handling.
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {

            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (Math.abs(velocityY) > 3000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });

        findViewById(R.id.ivClearKeyword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etKeyWord.getText().clear();
                adapter.filterFiles("");
            }
        });

        etKeyWord.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every keystroke using the field's full current text rather than the
                // changed range.
                adapter.filterFiles(etKeyWord.getText().toString());
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        loadingView=findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        // The WeChat-only finder is the default both when there are no extras and when the extra
        // holds any other value; the match ignores case.
        if(getIntent().getExtras()!=null){
            String extra_scan_type=getIntent().getExtras().getString(EXTRA_SCAN_ALL);
            if(EXTRA_SCAN_ALL.equalsIgnoreCase(extra_scan_type)){
                documentFinder = new DocumentFinder("alldocumentlist");
            }else {
                documentFinder = new WeixinDocumentFinder("wxdocumentlist");
            }
        }else {
            documentFinder = new WeixinDocumentFinder("wxdocumentlist");
        }

        // The listener is attached before startFind so the finder has somewhere to report from its
        // first result onward.
        documentFinder.setFileFindListener(this);
        documentFinder.startFind();

        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goUI3RecoveredDocumentActivity(UI3DocumentListActivity.this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        documentFinder.destroy();
    }

    @Override
    public void onFileFind(File file, int totalCount, UnqliteArray list) {
        // Each callback hands over a batch list that the adapter appends, so the list fills while
        // the scan is still running.
        adapter.addFiles(list);
    }

    private int listSize;
    @Override
    public void onFindComplete(UnqliteArray allFiles) {
        adapter.addFiles(allFiles);
        rotateLoading.stop();
        loadingView.setVisibility(View.GONE);
        tvbtnRecoveredImage.setVisibility(View.VISIBLE);
        // Stored as the total for every "共…份" prompt, including the select-all listener and the
        // post-recovery reset.
        listSize=allFiles.size();
        tvSelectPrompt.setText("共"+listSize+"份 已选0份");
        setToolbarTitle("全部文档");
    }

    @Override
    public void onBackPressed() {
        // Leaving discards the scan results, so exit asks first; setCancelable(false) means only
        // the two buttons close the dialog.
        new AlertDialog.Builder(this)
                .setTitle("退出确认").setMessage("确定要退出吗？ 再次进来需要重新扫描哦")
                .setCancelable(false).setPositiveButton("确定", (dlg, w) -> {
            dlg.dismiss();
            UI3DocumentListActivity.this.finish();
        }).setNegativeButton("取消", (dlg, w) -> dlg.dismiss()).show();
    }

    @Override
    public void onDocumentSelectChanged(boolean isSelected, int index, ExtFile document, int selectCount) {
        tvSelectPrompt.setText("共"+listSize+"份 已选"+selectCount+"份");
    }

    /**
     * MAIN thread mode is required because the event is posted from the copy worker thread, while
     * this handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDocumentRecoverComplete(MessageRecoverDocumentComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        // If the box was checked, unchecking it also fires its listener, which cancels the
        // selection again and relabels it 全选.
        cbSelectAll.setChecked(false);
        tvSelectPrompt.setText("共"+listSize+"份 已选0份");
    }

    /**
     * Checks the user's entitlement and then copies the selected files on a worker thread.
     * Completion returns through MessageRecoverDocumentComplete.
     */
    public void onRecoverClick(View v) {
        if (adapter.getSelectedFiles().size() == 0) {
            showToast("请选择要恢复的文档。");
            return;
        }

        // Free time or the file-recovery entitlement goes straight to copying. Otherwise a
        // non-member who has already used the feature is sent to the pay screen, and a first-time
        // non-member may recover exactly one document; picking more than one shows the purchase
        // dialog instead.
        if (CacheUtil.isFreeTime() || CacheUtil.canRecoverFile()) {
        } else {
            if (!CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_DOCUMENT)) {
                goUI3PayActivity(ProductTypeEnum.TYPE_FILE_RECOVER, false);
                return;
            } else {
                if (adapter.getSelectedFiles().size() > 1) {
                    new AlertDialog.Builder(this)
                            .setTitle("温馨提示")
                            .setMessage("非会员第一次使用免费，但是仅限于恢复一份文档，如需恢复多份文档，请购买会员")
                            .setCancelable(false)
                            .setNegativeButton("再看看", (dlg, which) -> dlg.dismiss())
                            .setPositiveButton("购买会员", (dlg, which) -> {
                                dlg.dismiss();
                                NavigateUtil.goUI3PayActivity(UI3DocumentListActivity.this, ProductTypeEnum.TYPE_FILE_RECOVER);
                            }).show();
                    return;
                } else {
                    // Marked as used before copying starts, so the next click by this non-member
                    // goes to the pay screen.
                    CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_DOCUMENT);
                }
            }
        }

        showPgDialog("恢复文档", "正在恢复文档，请稍候...");

        ThreadUtil.runOnMulti(() -> {
            // The selection is read on the worker thread, after the progress dialog has already
            // been shown.
            Collection<File> selectedFiles = adapter.getSelectedFiles();
            for (File f : selectedFiles) {
                // Each source file gets a name that does not yet exist in the recovery folder, so
                // earlier recoveries are not overwritten.
                String recoveredFilePath = getRecoveredFilePath(f.getAbsolutePath());
                FileUtil.copyFile(f.getAbsolutePath(), recoveredFilePath);
            }
            postEvent(new MessageRecoverDocumentComplete());
        });
    }

    /**
     * An inner class, so it is a different type from the image screen's completion event,
     * and EventBus delivers each only to its own subscriber.
     */
    public  class MessageRecoverDocumentComplete {

    }

    /**
     * Keeps the original name when it is free, otherwise appends a counter before the extension.
     * With "report.pdf" already present it tries "report1.pdf", then "report2.pdf", and returns
     * the first that does not exist. A name with no dot such as "notes" becomes "notes1". For
     * ".bashrc" the dot sits at index 0, so the base is empty and the result is "1.bashrc".
     */
    public String getRecoveredFilePath(String filePath) {

        String fileName = new File(filePath).getName();
        String fileNameWithoutExtention = fileName;
        String ext = "";

        int eindex = fileName.lastIndexOf(".");
        if (eindex != -1) {
            fileNameWithoutExtention = fileName.substring(0, eindex);
            ext = fileName.substring(eindex);
        }

        String newfileName=fileName;
        String newfilePath = PathUtil.getFileRecoverDir() + File.separator + newfileName;

        int index = 1;
        // The bound on index keeps the counter from overflowing past Integer.MAX_VALUE.
        while (new File(newfilePath).exists() && index < Integer.MAX_VALUE) {
            newfileName = fileNameWithoutExtention + index + ext;

            newfilePath = PathUtil.getFileRecoverDir() + File.separator +newfileName;
            index++;
        }

        return newfilePath;
    }
}
