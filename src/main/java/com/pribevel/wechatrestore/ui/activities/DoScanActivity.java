/*
 * initView starts the shared unpack-and-parse on the database thread. Progress text, the result
 * and any error are posted back to the UI thread, where each handler first checks that the screen
 * is still alive.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.beans.WxData;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.ThreadUtil;

import java.lang.ref.WeakReference;

/**
 * Unpacks and parses the backup in the "path" extra the same way BackupFilesActivity does for a
 * hand-picked file, then offers its accounts.
 */
public class DoScanActivity extends BaseActivity {

    private TextView tvScanStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_do_scan;
    }

    @Override
    protected void initView() {
        setToolbarTitle("解析备份").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvScanStatus = findViewById(R.id.tvScanStatus);
        String path = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        // The dialog is shown before the first status so that onProgress can put the text in it
        // too.
        showPgDialog("请稍后", "正在解析微信数据，请稍后...");
        onProgress("正在解压文件,请稍候...");
        // Only a weak reference to the application context is handed to unpackAndParse.
        WeakReference<Context> context = new WeakReference<>(getApplicationContext());
        ThreadUtil.runDbThread(() -> {
            try {
                WxData wxData = BackupFilesActivity.unpackAndParse(path, context,
                        content -> runOnUiThread(() -> onProgress(content)));
                runOnUiThread(() -> onParsed(wxData));
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> onParseError(e.getMessage()));
            }
        });
    }

    private boolean isGone() {
        return isFinishing() || isDestroyed();
    }

    private void onProgress(String content) {
        if (isGone()) {
            return;
        }
        tvScanStatus.setText(content);
        // The status text is always updated, but the dialog only while it exists.
        if (progressDialog != null) {
            updatePgDialogContent(content);
        }
    }

    private void onParsed(WxData wxData) {
        if (isGone()) {
            return;
        }
        dismissPgDialog();
        tvScanStatus.setText("解析完成，请选择要查看的微信账号");
        // The progress dialog is dismissed first so the account choice is not covered by it.
        BackupFilesActivity.showAccountDialog(this, wxData, new VipTextProcessor());
    }

    private void onParseError(String errMsg) {
        if (isGone()) {
            return;
        }
        dismissPgDialog();
        // The exception message is shown both in the status line and as a toast.
        tvScanStatus.setText(errMsg);
        showToast(errMsg);
    }
}
