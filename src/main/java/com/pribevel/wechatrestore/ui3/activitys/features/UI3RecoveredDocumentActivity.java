/*
 * Lists recovered documents found under the file-recover directory, with a keyword box that
 * filters them. initView builds the list and adapter, then starts a DocumentFinder with this
 * activity as its listener. onFileFind feeds each batch to the adapter and updates the count
 * label, and onFindComplete hands over the final list and hides the loading view. Glide loads
 * pause on fast flings and resume once scrolling stops, and the finder is destroyed in onDestroy.
 */
package com.pribevel.wechatrestore.ui3.activitys.features;

import android.os.Build;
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
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

public class UI3RecoveredDocumentActivity extends BaseActivity implements FileFinder.FileFindListener, UI3DocumentListAdapter.DocumentSelectChangedListener {

    private RecyclerView rvImageList;
    private DocumentFinder documentFinder;
    private UI3DocumentListAdapter adapter;
    private TextView tvSelectPrompt;
    private View loadingView;
    private EditText etKeyWord;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_recovered_documents;
    }

    @Override
    protected void initView() {
        super.initView();

        setToolbarTitle("已恢复")
                .setToolbarLeftIcon(R.drawable.ic_ui3_white_back);
       
        tvSelectPrompt = findViewById(R.id.tv_select_prompt);

        rvImageList = findViewById(R.id.rvImagelist);
        etKeyWord = findViewById(R.id.etKeyWord);
        // Keeps the search box from looking active or taking focus as soon as the screen opens.
        etKeyWord.setActivated(false);
        // setFocusedByDefault exists only from API 26 (O), so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            etKeyWord.setFocusedByDefault(false);
        }
        loadingView = findViewById(R.id.loadingView);

        rvImageList.setLayoutManager(new LinearLayoutManager(this));
 
        adapter = new UI3DocumentListAdapter(true);
        adapter.setDocumentSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Resuming on idle undoes the pause set by the fling listener below, so loads
                // carry on once the list settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });

        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Only a vertical fling faster than 3000 pixels per second pauses loads: velocityY
                // -3500 gives 3500 and pauses, while 2000 does not. Returning false leaves the
                // fling itself to RecyclerView.
                if (Math.abs(velocityY) > 3000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });
        
        etKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change using the field's whole current text, not just the
                // changed part.
                adapter.filterFiles(etKeyWord.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        findViewById(R.id.ivClearKeyword).setOnClickListener(view -> {
            // Besides emptying the box, the adapter filter is also reset directly with an empty
            // keyword.
            etKeyWord.getText().clear();
            adapter.filterFiles("");
        });

        // The loading view stays up until onFindComplete hides it.
        loadingView.setVisibility(View.VISIBLE);
        documentFinder = new DocumentFinder("recovered_documentlist");
        documentFinder.setFileFindListener(this);
        String recoveredDir = PathUtil.getFileRecoverDir();
        documentFinder.startFind(recoveredDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class teardown, so the finder is released last.
        documentFinder.destroy();
    }

    @Override
    public void onFileFind(File file, int totalCount, UnqliteArray list) {
        adapter.addFiles(list);
        // The label shows the finder's running total; a totalCount of 12 gives 共恢复文档(12个).
        tvSelectPrompt.setText("共恢复文档(" + totalCount + "个)");
    }

    @Override
    public void onFindComplete(UnqliteArray list) {
        adapter.addFiles(list);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Selection changes from the adapter are received but need no action on this screen.
     */
    @Override
    public void onDocumentSelectChanged(boolean isCheck, int index, ExtFile document, int selectCount) {

    }
}
