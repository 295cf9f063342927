/*
 * Lists the documents already saved in the file-recover directory. A DocumentFinder scans that
 * directory and feeds batches into a linear list adapter, while a loading view stays visible until
 * the scan completes. A keyword box filters the list on every text change, and a clear icon
 * empties the box and resets the filter. Selection changes are received but ignored.
 */
package com.pribevel.wechatrestore.ui4.activitys.features;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.DocumentFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui3.adapter.UI3DocumentListAdapter;
import com.pribevel.wechatrestore.utils.StatusBarUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

public class UI4RecoveredDocumentActivity extends BaseActivity implements FileFinder.FileFindListener, UI3DocumentListAdapter.DocumentSelectChangedListener {

    protected int getLayoutId() {
        return R.layout.activity_ui4_recovered_documents;
    }

    private DocumentFinder documentFinder;
    private UI3DocumentListAdapter adapter;
    private View loadingView;
    private RecyclerView rvImageList;
    private TextView tvSelectPrompt;
    private EditText etKeyWord;

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_white), 0);
        setToolbarBackground(ContextCompat.getColor(this, R.color.color_white));
        setToolbarTitleRight("已恢复文档");
        setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        tvSelectPrompt = findViewById(R.id.tv_select_prompt);
        rvImageList = findViewById(R.id.rvImagelist);
        etKeyWord = findViewById(R.id.etKeyWord);
        // These calls keep the search box from taking focus when the screen opens.
        // setFocusedByDefault exists only from API 26, so that call is guarded by the SDK check.
        etKeyWord.setActivated(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            etKeyWord.setFocusedByDefault(false);
        loadingView = findViewById(R.id.loadingView);
        LinearLayoutManager glm = new LinearLayoutManager(this);
        rvImageList.setLayoutManager(glm);
        adapter = new UI3DocumentListAdapter(true);
        adapter.setDocumentSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // This restarts the Glide loads paused by onFling once the list stops
                    // scrolling.
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // The pause threshold is 3000 here, lower than the 4000 used in the image grid.
                // Returning false lets RecyclerView carry on with the fling.
                if (Math.abs(velocityY) > 3000)
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                return false;
            }
        });
        etKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on each keystroke with the whole current text of the box, which
                // matches s.
                adapter.filterFiles(etKeyWord.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.ivClearKeyword).setOnClickListener(v -> {
            // clear() already fires onTextChanged with empty text. The explicit filterFiles call
            // below repeats that reset.
            etKeyWord.getText().clear();
            adapter.filterFiles("");
        });
        loadingView.setVisibility(View.VISIBLE);
        // The key "recovered_documentlist" differs from the keys the other screens' finders use.
        documentFinder = new DocumentFinder("recovered_documentlist");
        documentFinder.setFileFindListener(this);
        String recoveredDir = PathUtil.getFileRecoverDir();
        // The scan is limited to the file-recover directory from PathUtil.
        documentFinder.startFind(recoveredDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the finder created in initView.
        documentFinder.destroy();
    }

    @Override
    public void onFileFind(File file, int totalCount, UnqliteArray list) {
        adapter.addFiles(list);
        // The prompt shows the running total from each batch. onFindComplete does not refresh it,
        // so the last batch's count is what remains.
        tvSelectPrompt.setText("共" + totalCount + "个");
    }

    @Override
    public void onFindComplete(UnqliteArray list) {
        adapter.addFiles(list);
        // Hiding the loading view is the only sign that the scan has completed.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDocumentSelectChanged(boolean isSelected, int position, ExtFile document, int selectCount) {

    }
}
