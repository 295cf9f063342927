/*
 * Lists the backup files the backup finder reports and lets the user open one in DoScanActivity or
 * pick a file by hand, which is then unpacked and parsed here. Parsing runs on a background
 * thread: resolveWxData calls unpackAndParse, and progress, success and failure come back as a UI
 * message and EventBus events to main-thread subscribers that update or dismiss the progress
 * dialog. On success the parsed data is stored in AppData and an account dialog is shown; the
 * chosen account opens RecoverMainActivity. unpackAndParse and showAccountDialog are static and
 * package-visible so DoScanActivity can reuse them.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.pribevel.wechatrestore.core.beans.BackupFileItem;
import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.WxData;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.core.services.backupfilefinder.BackupFinderFactory;
import com.pribevel.wechatrestore.core.services.backupfilefinder.IBackupFinder;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackupFilesActivity extends BaseActivity
    implements AdapterView.OnItemClickListener {

  /**
   * Filled by loadBackupFiles in the same order as the adapter rows, so a clicked row position
   * indexes straight into this list.
   */
  List<BackupFileItem> backupFiles;
  /**
   * Formats usernames for the account dialog.
   */
  TextProcessor textProcessor;
  private ListView lvBackupFiles;
  private ArrayAdapter<String> adapter;

  private TextView tvbtnManualSelectBakFile;
  private TextView tvTopTip;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_backup_list;
  }

  @Override
  protected void initView() {
    super.initView();
    setToolbarTitle(PublicUtil.getAppName()).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
    setToolbarTitleRight("设置");
    tvRightTitle.setOnClickListener(v -> goActivity(SettingActivity.class));
    textProcessor = new VipTextProcessor();
    // Needed for the success, error and progress subscribers below; onDestroy unregisters them.
    EventBus.getDefault().register(this);
    lvBackupFiles = findViewById(R.id.lvBackupFiles);
    tvbtnManualSelectBakFile = findViewById(R.id.tvbtnManualSelectBakFile);
    tvTopTip = findViewById(R.id.tvTopTip);

    // Starts empty; each row shows a display name in tvBackupFileTitle.
    adapter = new ArrayAdapter<>(this, R.layout.lv_backup_file, R.id.tvBackupFileTitle);
    lvBackupFiles.setAdapter(adapter);
    lvBackupFiles.setOnItemClickListener(this);
    // Must run after the adapter is set, because loading adds rows to it.
    loadBackupFiles();

    tvbtnManualSelectBakFile.setOnClickListener(v -> {
      onButtonManualSelectBakFileClick();
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private void loadBackupFiles() {
    IBackupFinder backupFinder = BackupFinderFactory.getBackupFinder();

    backupFiles = backupFinder.listBackupFiles();
    // With no backup files, the tip is hidden and the manual picker button is shown; otherwise the
    // reverse, and one row is added per file.
    if (backupFiles.size() == 0) {
      tvTopTip.setVisibility(View.GONE);
      tvbtnManualSelectBakFile.setVisibility(View.VISIBLE);
    } else {
      tvTopTip.setVisibility(View.VISIBLE);
      tvbtnManualSelectBakFile.setVisibility(View.GONE);
      for (BackupFileItem bf : backupFiles) {
        adapter.add(bf.getDisplayname());
      }
      adapter.notifyDataSetChanged();
    }
  }

  public void onButtonManualSelectBakFileClick() {
    ChooserDialog selectPathDialog = new ChooserDialog()
        .with(this)
        .withStartFile(EnvironmentUtil.getSDPath())
        .withChosenListener(new ChooserDialog.Result() {
          @Override
          public void onChoosePath(String path, File file) {
            // 解析数据
            showPgDialog("请稍后", "正在解析微信数据，请稍后...");
            // resolveWxData is called directly rather than posted, so it runs on this database
            // thread whatever its ASYNC annotation says.
            ThreadUtil.runDbThread(()->{
              resolveWxData(new MsgResolveWxData(file.getAbsolutePath(),getBaseContext()));
            });
          }
        });

    selectPathDialog.build().show();
  }

  /**
   * The what code that processUIMessage matches; resolveWxData posts it with the first progress
   * text.
   */
  private static final int MSG_UPDATE_PGDIALOG = 340;

  @Override
  public void processUIMessage(Message message) {
    if (message.what == MSG_UPDATE_PGDIALOG) {
      MsgUpdatePgDialogContent c = (MsgUpdatePgDialogContent) message.obj;
      updatePgDialogContent(c.getContent());
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // A position outside backupFiles is ignored.
    if (position >= 0 && position < backupFiles.size()) {
      NavigateUtil.goDoScanActivity(this, backupFiles.get(position).getBakfilePath());
    }
  }

  /////////////////////////////////////////////////////////////////////////
  // 事件订阅
  ////////////////////////////////////////////////////////////////////////

  public class MsgResolveWxData {
    private String bakFilePath;
    /**
     * Held weakly so the pending message does not keep the context alive; unpackAndParse returns
     * null once it is collected.
     */
    private WeakReference<Context> context;

    public MsgResolveWxData(String wxbakFilePath, Context context) {
      this.bakFilePath = wxbakFilePath;
      this.context = new WeakReference<Context>(context);
    }

    public String getBakFilePath() {
      return bakFilePath;
    }

    public WeakReference<Context> getContext() {
      return context;
    }
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void resolveWxData(MsgResolveWxData data) {
    // The first progress text goes out as a UI message; later texts go through postEvent to
    // updatePgDialog.
    postUIMessage(MSG_UPDATE_PGDIALOG, 0, 0,
        new MsgUpdatePgDialogContent("正在解压文件,请稍候..."));
    try {
      WxData wxData = unpackAndParse(data.getBakFilePath(), data.getContext(),
          content -> postEvent(new MsgUpdatePgDialogContent(content)));
      // A null result, meaning the context was collected, posts neither a success nor an error
      // event.
      if (wxData != null) {
        postEvent(new MsgResolveWxDataSuccess(wxData));
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Every failure, including those unpackAndParse wraps, becomes an error event that
      // resolveError shows as a toast.
      postEvent(new MsgResolveWxDataError(e.getMessage()));
    }
  }

  /**
   * Receives the progress texts of unpackAndParse.
   */
  interface ParseProgress {
    void onProgress(String content);
  }

  /**
   * Unpacks the backup file and parses its WeChat data, for this screen and DoScanActivity.
   * Returns null when the context has been collected; a failure is thrown with its message.
   */
  static WxData unpackAndParse(String bakFilePath, WeakReference<Context> context,
      ParseProgress progress) throws Exception {
    // Unpacks the file first, then builds WxData from the unpacked directory.
    File unpackedDir = null;
    try {
      unpackedDir = BackupFinderFactory.getBackupFinder()
          .processBackupFile(bakFilePath);

    } catch (Exception e) {
      // Prefixes the cause's message and keeps the cause; an underlying message "bad header"
      // becomes "无法处理文件.\nbad header".
      throw new Exception("无法处理文件.\n" + e.getMessage(), e);
    }

    // A null or missing directory counts as failure, just as a thrown exception does.
    if (unpackedDir == null || !unpackedDir.exists()) {
      throw new Exception("无法处理文件");
    }

    Context ctx = context.get();
    if (ctx != null) {
      // Progress is reported before the WxData constructor runs, and that constructor runs on the
      // caller's thread.
      progress.onProgress("正在解析数据库,请稍候...");
      // 解析成功
      return new WxData(ctx, unpackedDir.getAbsolutePath());
    }
    return null;
  }

  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void updatePgDialog(MsgUpdatePgDialogContent data) {
    updatePgDialogContent(data.getContent());
  }

  public class MsgResolveWxDataSuccess {
    private WxData wxData;

    public MsgResolveWxDataSuccess(WxData w) {
      wxData = w;
    }

    public WxData getWxData() {
      return wxData;
    }
  }

  public class MsgUpdatePgDialogContent {
    private String content;

    public MsgUpdatePgDialogContent(String w) {
      content = w;
    }

    public String getContent() {
      return content;
    }
  }

  public class MsgResolveWxDataError {
    private String errMsg;

    public MsgResolveWxDataError(String msg) {
      errMsg = msg;
    }

    public String getErrMsg() {
      return errMsg;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void resolveSuccess(MsgResolveWxDataSuccess data) {
    // Closes the progress dialog before the account dialog opens.
    dismissPgDialog();
    showAccountDialog(this, data.getWxData(), textProcessor);
  }

  /**
   * Offers the parsed accounts; the chosen one opens RecoverMainActivity. Also used by
   * DoScanActivity.
   */
  static void showAccountDialog(BaseActivity activity, WxData wxData, TextProcessor textProcessor) {
    // 解析数据成功,启动恢复流程
    AppData.setWxData(wxData);

    // Labels follow the order of getUserdatas, so the dialog's selected index maps back to the
    // same UserData.
    List<String> arr = new ArrayList<String>();
    for (UserData userData : wxData.getUserdatas()) {
      arr.add(String.format("%s(微信号：%s)", userData.getNickname(), textProcessor.processUsername(userData.getUsername())));
    }

    // Starts with no item preselected (-1), and onSelection returns true so a tap selects the
    // item. With autoDismiss off, pressing the positive button without a selection leaves the
    // dialog open, and because it cannot be cancelled, only the negative button closes it.
    new MaterialDialog.Builder(activity).title("微信账号").items(arr)
        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
          @Override
          public boolean onSelection(MaterialDialog dialog, View view, int which,
              CharSequence text) {
            return true;
          }
        })
        .positiveText("查看内容")
        .onPositive((dialog, which) -> {
          int index = dialog.getSelectedIndex();
          // The index stays -1 until an item is chosen.
          if (index >= 0) {

            // Reads the data through AppData, which was set at the top of this method.
            AppData.setCurrentUserData(AppData.getWxData().getUserdatas().get(index));

            activity.goActivity(RecoverMainActivity.class);
          }
        })
        .autoDismiss(false)
        .negativeText("取消")
        .onNegative((dialog, which) -> {
          dialog.dismiss();
        })
        .canceledOnTouchOutside(false)
        .cancelable(false).show();
  }

  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void resolveError(MsgResolveWxDataError data) {
    // Closes the progress dialog, then shows the error text.
    dismissPgDialog();
    showToast(data.getErrMsg());
  }
}
