/*
 * Shows an introduction screen for message recovery: a white status bar and toolbar, a prompt
 * title, and a list of instruction strings taken from a resource array. Two text buttons lead
 * either to a backup tutorial page, whose path comes from the current backup finder, or to the
 * backup file list. A menu item and a FAQ handler open further pages through NavigateUtil.
 */
package com.pribevel.wechatrestore.ui3.activitys.features;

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

public class UI3RecoverIntroActivity extends BaseActivity {

    private TextView tvbtnStartBackup,tvbtnScanBackupFiles,tvPrompt;

    private  ListView lvOpInstruction;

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

        // Dark status bar icons stay visible on the white bar set above; this call sets only this
        // one flag and replaces any other system UI flags on the decor view.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        tvbtnStartBackup = findViewById(R.id.tvbtnStartBackup);
        tvbtnScanBackupFiles = findViewById(R.id.tvbtnScanBackupFiles);
        tvPrompt = findViewById(R.id.tv_title_prompt);

        tvPrompt.setText("消息恢复使用须知");

        lvOpInstruction = findViewById(R.id.lvOpInstruction);
        String[] opInstructions = getResources().getStringArray(R.array.op_instructions);
        // Each string in the array fills the tvOpInstruction text view inside one
        // new_lv_opinstruction row.
        lvOpInstruction.setAdapter(new ArrayAdapter<String>(this, R.layout.new_lv_opinstruction, R.id.tvOpInstruction, opInstructions));


        tvbtnStartBackup.setOnClickListener(v -> goBackup());
        tvbtnScanBackupFiles.setOnClickListener(v -> goScanBackupFiles());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the menu_payzixun item opens an extra page, and every item, matched or not, still
        // goes on to the base class handler.
        if(item.getItemId() == R.id.menu_payzixun) {
            NavigateUtil.goBuyZixunActivity(this);
        }
        return super.onOptionsItemSelected(item);
    }

    public void goScanBackupFiles()
    {
        goActivity(BackupFilesActivity.class);
    }

    public void goBackup()
    {
        // The tutorial path is asked of whichever finder BackupFinderFactory returns at the moment
        // of the click.
        NavigateUtil.goBackupHelpActivity(this,"备份教程", BackupFinderFactory.getBackupFinder().getHelpIndexPath());
    }


    /**
     * The View argument is never read; the signature fits an XML onClick handler, and no listener
     * in this class calls this method.
     */
    public void goFAQClick(View v)
    {
        NavigateUtil.goUI3WebViewActivity(this, PublicUtil.getAppName() + " 常见问题", PathUtil.getFAQFilePath());
    }

}
