/*
 * Shows the message-recovery instructions screen. It sets a white status bar and toolbar with dark
 * status icons and fills a list from the op_instructions string array. Its two buttons open the
 * backup tutorial and the backup-file scan screen. A menu item opens the consulting purchase
 * screen, and goFAQClick opens the FAQ page in a web view.
 */
package com.pribevel.wechatrestore.ui4.activitys.features;

import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.backupfilefinder.BackupFinderFactory;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.activities.BackupFilesActivity;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.StatusBarUtil;

public class UI4RecoverIntroActivity extends BaseActivity {

    private TextView tvbtnStartBackup;
    private TextView tvbtnScanBackupFiles;
    private TextView tvPrompt;
    private ListView lvOpInstruction;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_recover_intro;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_white), 0);
        setToolbarBackground(ContextCompat.getColor(this, R.color.color_white));
        setToolbarTitleRight("常见问题");
        setToolbarLeftIcon(R.drawable.ic_ui3_back);
        // The light-status-bar flag switches the status icons to dark so they stay visible on the
        // white bar set just above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        lvOpInstruction = findViewById(R.id.lvOpInstruction);
        tvbtnStartBackup = findViewById(R.id.tvbtnStartBackup);
        tvbtnScanBackupFiles = findViewById(R.id.tvbtnScanBackupFiles);
        tvPrompt = findViewById(R.id.tv_title_prompt);
        tvPrompt.setText("消息恢复使用须知");

        String[] opInstructions = getResources().getStringArray(R.array.op_instructions);
        // Each string is inflated into the new_lv_opinstruction row layout, with its text placed
        // in the tvOpInstruction view.
        ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.new_lv_opinstruction, R.id.tvOpInstruction, opInstructions);
        lvOpInstruction.setAdapter(adapter);
        tvbtnStartBackup.setOnClickListener(v -> goBackup());
        tvbtnScanBackupFiles.setOnClickListener(v -> goScanBackupFiles());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; creation is left entirely to the base class.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_payzixun is handled here. super is still called for every item, so the base
        // class keeps handling the others.
        if (item.getItemId() == R.id.menu_payzixun) {
            NavigateUtil.goBuyZixunActivity(this);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 跳转到扫描备份的文件界面
     */
    public void goScanBackupFiles() {
        goActivity(BackupFilesActivity.class);
    }

    /**
     * @Description: 前往备份教程界面
     */
    public void goBackup() {
        // The tutorial page path comes from whichever backup finder BackupFinderFactory currently
        // returns, so the help shown follows that choice.
        NavigateUtil.goBackupHelpActivity(this, "备份教程", BackupFinderFactory.getBackupFinder().getHelpIndexPath());
    }

    public void goFAQClick(View view) {
        // The title is the app name followed by the FAQ label, and the page is loaded from the
        // local FAQ file path.
        NavigateUtil.goUI3WebViewActivity(this, PublicUtil.getAppName() + " 常见问题", PathUtil.getFAQFilePath());
    }
}
