/*
 * Drives the three main screens through taps on their tile lists. Every test works through one
 * activity, which open() keeps in controller so close() can tear it down. After each tap, opened()
 * pops the activity that was started and keeps its Intent in last for extra checks. A null result
 * means no screen opened, and dialog() then reads the text of the dialog shown instead. The
 * huawei() helper changes the reported manufacturer and installs a backup tool package.
 * pause().resume() is called after such changes so the screen picks up the new state before the
 * next tap.
 */
package com.pribevel.wechatrestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.stub.StubServer;
import com.pribevel.wechatrestore.ui2.activitys.NewMainActivity;
import com.pribevel.wechatrestore.ui3.activitys.UI3MainActivity;
import com.pribevel.wechatrestore.ui4.activitys.UI4MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.IntFunction;

/** The three main screens: tiles behind log-in and storage permission, the chat tile's ROM branches, tabs. */
public class MainScreensTest extends AppTestBase {

    /**
     * The Intent from the latest opened() call; it is null when nothing was started.
     */
    private Intent last;
    /**
     * Only the most recently opened activity is tracked; each test opens just one.
     */
    private ActivityController<? extends FragmentActivity> controller;

    private <T extends FragmentActivity> T open(Class<T> cls) {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // fragments exist on return.
        ActivityController<T> ac = Robolectric.buildActivity(cls).setup();
        controller = ac;
        return ac.get();
    }

    @After
    public void close() {
        // Guarded because a test that fails before open() leaves controller null.
        if (controller != null) controller.pause().stop().destroy();
    }

    private String opened() {
        // Click handlers may post the start of an activity, so the looper is idled before the
        // queue of started activities is read.
        shadowOf(Looper.getMainLooper()).idle();
        last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The greedy pattern strips everything up to the last dot, so
        // com.pribevel.wechatrestore.ui.LoginActivity becomes LoginActivity.
        return last == null ? null : last.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private static String dialog() {
        // Reads the content text of the latest dialog; this assumes the screen showed an
        // afollestad MaterialDialog.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static View row(RecyclerView rv, int position) {
        // RecyclerView binds no rows until it is measured and laid out. A 1080 by 4000 px frame
        // gives room for every tile, so findViewHolderForAdapterPosition returns a holder instead
        // of null for the positions used here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView rv, int position) {
        row(rv, position).performClick();
    }

    private static void login(String user) {
        registerAndLogin(user, "pw");
        // Tiles check both login and storage permission, so both are granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Makes the phone a Huawei one with the backup tool of that version (0: none). */
    private static void huawei(int backupVersion) {
        // Only the manufacturer string and the installed package change; each call with a version
        // installs again under the same package name.
        ShadowBuild.setManufacturer("HUAWEI");
        if (backupVersion > 0) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = "com.huawei.KoBackup";
            pi.versionCode = backupVersion;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pi.packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        }
    }

    /** Presses the dialog's download button: the old backup tool comes over https. */
    private static void downloadOldBackupTool() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Reading the started intent also removes it from the queue, so the next opened() call
        // does not see this download.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());
    }

    private static View tab(FragmentActivity a, String tag, int id) {
        // Fragments are found by the tags the screens give them; the fragment must already have
        // its view, or this throws.
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    private static String text(FragmentActivity a, String tag, int id) {
        return ((TextView) tab(a, tag, id)).getText().toString();
    }

    @Test
    public void ui3TilesOpenTheirScreensAndChatFollowsTheRom() {
        RecyclerView rv = open(UI3MainActivity.class).findViewById(R.id.recyclerView);
        // One tap per tile. The pause and resume afterwards bring the screen back to the
        // foreground state, as when returning from the opened screen, before the next tile is
        // tried.
        IntFunction<String> tile = p -> {
            tap(rv, p);
            String s = opened();
            controller.pause().resume();
            return s;
        };
        // Logged out, the image tile asks for login, while the settings tile at 9 opens
        // regardless.
        assertEquals("LoginActivity", tile.apply(0));
        assertEquals("UI3SettingsActivity", tile.apply(9));
        login("u3");
        assertEquals("UI3ImageListActivity", tile.apply(0));
        assertEquals("UI3DocumentListActivity", tile.apply(5));
        // The scan-all flag is passed as an extra whose value equals its key.
        assertEquals("EXTRA_SCAN_ALL", last.getStringExtra("EXTRA_SCAN_ALL"));
        assertEquals("UI4RecoverActivity", tile.apply(7));

        // Chat tile on the default build: nothing opens and a not-supported dialog is shown.
        assertEquals(null, tile.apply(1));
        assertTrue(dialog().contains("暂时还不支持"));
        huawei(0);
        // With that manufacturer but no backup tool, the dialog offers the tool for download;
        // downloadOldBackupTool then checks the link that this offers.
        assertEquals(null, tile.apply(1));
        assertTrue(dialog().contains("没有系统备份工具"));
        downloadOldBackupTool();
        huawei(80000305);
        // The test expects backup tool version 80000305 to bring up the dialog asking to uninstall
        // the tool, and 80000304 to open the intro screen.
        assertEquals(null, tile.apply(1));
        assertTrue(dialog().contains("卸载备份工具"));
        huawei(80000304);
        assertEquals("UI3RecoverIntroActivity", tile.apply(1));
    }

    @Test
    public void ui2GridFollowsTheRomAndSettingsShowTheAccount() {
        NewMainActivity a = open(NewMainActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // This grid has 11 tiles; position 1 is the chat tile and 5 the documents tile.
        assertEquals(11, rv.getAdapter().getItemCount());
        tap(rv, 1);
        assertEquals("LoginActivity", opened());
        login("u2");
        tap(rv, 1);
        assertEquals("UI4RecoverActivity", opened());
        tap(rv, 8);
        assertEquals("UI3ImageListActivity", opened());
        tap(rv, 7);
        assertEquals("UI3VideoListActivity", opened());
        assertEquals("EXTRA_SCAN_ALL", last.getStringExtra("EXTRA_SCAN_ALL"));
        tap(rv, 5);
        // On the default build the documents tile shows the not-supported dialog as well, whereas
        // in the UI3 list it opens directly.
        assertEquals(null, opened());
        assertTrue(dialog().contains("暂时还不支持"));

        huawei(80000304);
        // The resume lets the grid see the new manufacturer and backup tool before tile 1 is
        // tapped again.
        controller.pause().resume();
        tap(rv, 1);
        assertEquals("UI3RecoverIntroActivity", opened());
        tap(rv, 5);
        assertEquals("UI3DocumentListActivity", opened());

        // The settings tab is shown under the tag new_main_tab_2 and reads the cached account.
        a.findViewById(R.id.rb_setting).performClick();
        assertEquals("ID:u2", text(a, "new_main_tab_2", R.id.tv_username));
        assertEquals("普通用户", text(a, "new_main_tab_2", R.id.tv_vip_name));
    }

    @Test
    public void ui4HomeNoticeTabsRestoredListAndTiles() throws Exception {
        login("u4");
        // Two paid orders for the first product of type 1. The notice shows the later one, with
        // its phone 13800002041 masked to its first three and last four digits as 138****2041.
        String product = HttpManager.getProducts(1).getData().get(0).getProductSku();
        StubServer.markPaid(HttpManager.pay(product, "13900003052", PayEnum.ALIPAY, "").getData().getPayorderno());
        StubServer.markPaid(HttpManager.pay(product, "13800002041", PayEnum.ALIPAY, "").getData().getPayorderno());
        // One file in the recovered image folder gives the restored-data list its single row.
        File img = new File(PathUtil.getRecoveredImageDir(), "a.jpg");
        assertTrue(img.createNewFile());
        UI4MainActivity a = open(UI4MainActivity.class);
        String home = "ui4_main_tab_0";
        // The notice is filled asynchronously after the screen opens, so the test waits until it
        // has text.
        waitFor(() -> text(a, home, R.id.tvNotice).length() > 0);
        assertEquals("138****2041  购买了图片恢复服务(单次)  1分钟前", text(a, home, R.id.tvNotice));
        controller.pause();
        // Six seconds pass on the looper while the screen is paused, and the notice must stay the
        // same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("138****2041  购买了图片恢复服务(单次)  1分钟前", text(a, home, R.id.tvNotice));
        controller.resume();

        RecyclerView rv = (RecyclerView) tab(a, home, R.id.recyclerView);
        tap(rv, 3);
        assertEquals("UI3PayActivity", opened());
        // While is_charge is true by default, the paid tile opens the pay screen for product type
        // 4.
        assertEquals(4, last.getIntExtra("producttypeno", 0));
        // With charging off and the configs cached again, the same list opens the recovery screens
        // directly.
        StubServer.setConfig("is_charge", "false");
        loadConfigs();
        tap(rv, 1);
        assertEquals("UI4RecoverActivity", opened());
        tap(rv, 2);
        assertEquals("UI3VideoListActivity", opened());
        assertEquals("EXTRA_SCAN_ALL", last.getStringExtra("EXTRA_SCAN_ALL"));

        tap(rv, 5);
        // Tile 5 switches to tab 1, whose grey chat entry is visible and shows the not-supported
        // dialog on the default build.
        assertTrue(tab(a, "ui4_main_tab_1", R.id.rl_wechat_gray).isShown());
        tab(a, "ui4_main_tab_1", R.id.rl_wechat_gray).performClick();
        assertEquals(null, opened());
        assertTrue(dialog().contains("暂时还不支持"));

        tab(a, home, R.id.ll_restored_data).performClick();
        // Switching to the restored-data tab hides the home notice; going back home at the end
        // shows it again.
        assertFalse(tab(a, home, R.id.tvNotice).isShown());
        assertEquals("已恢复的数据", text(a, "ui4_main_tab_2", R.id.tv_title_prompt));
        RecyclerView restored = (RecyclerView) tab(a, "ui4_main_tab_2", R.id.recyclerView);
        assertEquals(1, restored.getAdapter().getItemCount());
        row(restored, 0).findViewById(R.id.tv_look).performClick();
        assertEquals("UI4RecoveredImageActivity", opened());

        a.findViewById(R.id.rb_home).performClick();
        tab(a, home, R.id.iv_go_mine).performClick();
        assertEquals("ID:u4", text(a, "ui4_main_tab_3", R.id.tv_username));
        // getCompoundDrawables is ordered start, top, end, bottom, so index 2 checks that the name
        // has no end drawable.
        assertNull(((TextView) tab(a, "ui4_main_tab_3", R.id.tv_username)).getCompoundDrawables()[2]);
        a.findViewById(R.id.rb_home).performClick();
        assertTrue(tab(a, home, R.id.tvNotice).isShown());
        // With no backup tool installed, both the home tile 4 and the grey entry in tab 1 offer
        // the download.
        huawei(0);
        tap(rv, 4);
        downloadOldBackupTool();
        tab(a, "ui4_main_tab_1", R.id.rl_wechat_gray).performClick();
        downloadOldBackupTool();
        huawei(80000304);
        tap(rv, 4);
        assertEquals("UI4RecoverIntroActivity", opened());

        a.findViewById(R.id.rb_mine).performClick();
        tab(a, "ui4_main_tab_3", R.id.btnExitLogin).performClick();
        // Log-out starts LoginActivity; cancelling it returns the mine tab to the logged-out
        // label.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("未登录", text(a, "ui4_main_tab_3", R.id.tv_username));
    }
}
