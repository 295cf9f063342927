package com.pribevel.wechatrestore.ui3.activitys.features;

import android.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VoiceFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinVoiceFinder;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer2;
import com.pribevel.wechatrestore.ui.adapters.VoiceListAdapter;
import com.pribevel.wechatrestore.ui3.customize.UI3RotateLoading;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists voice messages found in WeChat's folders (or audio on the whole storage with
 * EXTRA_SCAN_ALL), plays them one at a time and copies the selected ones into the
 * recovered-voice folder.
 */
public class UI3VoiceListActivity extends BaseActivity implements FileFinder.FileFindListener, VoiceListAdapter.ImageSelectChangedListener {

    public static final String EXTRA_SCAN_ALL = "EXTRA_SCAN_ALL";

    private TextView tvbtnRecoveredVoice;
    private RecyclerView rvVoiceList;
    private VoiceListAdapter adapter;
    private TextView tvLoadingPrompt;
    private UI3RotateLoading rotateLoading;
    private View loadingView;
    private VoiceFinder voiceFinder;
    private Mp3Palyer2 mp3Palyer = new Mp3Palyer2();

    private TextView tvSelectPrompt;
    private CheckBox cbSelectAll;
    private TextView tvRestore;

    private int listSize;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_voice_list;
    }

    @Override
    protected void initView() {
        super.initView();

        EventBus.getDefault().register(this);

        setToolbarTitle("数据恢复").setToolbarLeftIcon(R.drawable.ic_ui3_white_back);

        tvbtnRecoveredVoice = (TextView) findViewById(R.id.tvbtnRecoveredImage);
        tvLoadingPrompt = (TextView) findViewById(R.id.tv_loading_prompt);
        rotateLoading = (UI3RotateLoading) findViewById(R.id.rotateloading);
        rotateLoading.start();
        tvLoadingPrompt.setText(getResources().getString(R.string.tv_loading_prompt, "语音"));
        tvbtnRecoveredVoice.setVisibility(View.GONE);

        tvSelectPrompt = (TextView) findViewById(R.id.tv_select_prompt);
        tvRestore = (TextView) findViewById(R.id.tv_restore);

        //全选按钮
        cbSelectAll = (CheckBox) findViewById(R.id.cb_select_all);
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                adapter.selectAll();
                tvSelectPrompt.setText("共" + listSize + "个 已选" + listSize + "个");
                cbSelectAll.setText("全不选");
            } else {
                adapter.cancelSelectAll();
                tvSelectPrompt.setText("共" + listSize + "个 已选" + 0 + "个");
                cbSelectAll.setText("全选");
            }
        });

        tvRestore.setOnClickListener(v -> onRecoverClick(v));

        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        rvVoiceList = (RecyclerView) findViewById(R.id.rvImagelist);
        rvVoiceList.setLayoutManager(new GridLayoutManager(this, 4));

        adapter = new VoiceListAdapter(this, false, mp3Palyer);
        adapter.setImageSelectChangedListener(this);
        rvVoiceList.setAdapter(adapter);

        // The whole storage is scanned only when EXTRA_SCAN_ALL holds "EXTRA_SCAN_ALL", as on the
        // document list.
        if (getIntent().getExtras() != null
                && EXTRA_SCAN_ALL.equalsIgnoreCase(getIntent().getExtras().getString(EXTRA_SCAN_ALL))) {
            voiceFinder = new VoiceFinder("allvoicelist");
        } else {
            voiceFinder = new WeixinVoiceFinder("wxvoicelist");
        }
        voiceFinder.setFileFindListener(this);
        voiceFinder.startFind();

        tvbtnRecoveredVoice.setOnClickListener(v -> NavigateUtil.goUI4RecoveredVoiceActivity(UI3VoiceListActivity.this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mp3Palyer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        voiceFinder.destroy();
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("退出确认").setMessage("确定要退出吗？ 再次进来需要重新扫描哦")
                .setCancelable(false).setPositiveButton("确定", (dlg, w) -> {
            dlg.dismiss();
            UI3VoiceListActivity.this.finish();
        }).setNegativeButton("取消", (dlg, w) -> dlg.dismiss()).show();
    }

    @Override
    public void onFileFind(File voiceFile, int totalCount, UnqliteArray list) {
        adapter.addVoices(list);
    }

    @Override
    public void onFindComplete(UnqliteArray allVoices) {
        adapter.addVoices(allVoices);
        rotateLoading.stop();
        loadingView.setVisibility(View.GONE);
        tvbtnRecoveredVoice.setVisibility(View.VISIBLE);
        listSize = allVoices.size();
        tvSelectPrompt.setText("共" + listSize + "个 已选0个");
        setToolbarTitle("全部语音");
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int index, File voice, int selectCount) {
        tvSelectPrompt.setText("共" + listSize + "个 已选" + selectCount + "个");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRecoverComplete(MessageRecoverVoiceComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
    }

    public class MessageRecoverVoiceComplete {

    }

    public void onRecoverClick(View v) {
        if (adapter.getSelectedVoices().size() == 0) {
            showToast("请选择要恢复的语音。");
            return;
        }

        // Free time or voice entitlement skips the checks; otherwise the first use recovers one
        // voice only.
        if (CacheUtil.isFreeTime() || CacheUtil.canRecoverVoice()) {
        } else {
            if (!CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_VOICE)) {
                goUI3PayActivity(ProductTypeEnum.TYPE_VOICE_RECOVER, false);
                return;
            } else {
                if (adapter.getSelectedVoices().size() > 1) {
                    new AlertDialog.Builder(this)
                            .setTitle("温馨提示")
                            .setMessage("非会员第一次使用免费，但是仅限于恢复一条语音，如需恢复多条语音，请购买会员")
                            .setCancelable(false)
                            .setNegativeButton("再看看", (dlg, which) -> dlg.dismiss())
                            .setPositiveButton("购买会员", (dlg, which) -> {
                                dlg.dismiss();
                                NavigateUtil.goUI3PayActivity(UI3VoiceListActivity.this, ProductTypeEnum.TYPE_VOICE_RECOVER);
                            }).show();
                    return;
                } else {
                    CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_VOICE);
                }
            }
        }

        showPgDialog("恢复语音", "正在恢复语音，请稍候...");

        ThreadUtil.runOnMulti(() -> {
            Collection<File> selectedVoices = adapter.getSelectedVoices();
            for (File f : selectedVoices) {
                String filename = UUID.randomUUID().toString().replace("-", "") + ((ExtFile) f).getExtension();
                FileUtil.copyFile(f.getAbsolutePath(), PathUtil.getRecoveredVoiceDir() + File.separator + filename);
            }
            postEvent(new MessageRecoverVoiceComplete());
        });
    }
}
