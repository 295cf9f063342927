/*
 * Tests the account screens: SettingActivity, UI3SettingsActivity, AboutActivity and their
 * dialogs. The app state is set through StubServer, HttpManager and CacheUtil, and each test then
 * checks the labels, toasts and started intents that result. Result-driven flows are finished with
 * receiveResult on the shadow. Dialogs are answered by answer(), which types into the first
 * EditText of the latest dialog and presses a button by its DialogInterface constant.
 * ScannerShadow is enabled only for the test that shares the QR image.
 */
package com.pribevel.wechatrestore.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pribevel.wechatrestore.AppTestBase;
import com.pribevel.wechatrestore.common.AssetWebviewActivity;
import com.pribevel.wechatrestore.event.LoginSuccessEvent;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.stub.StubServer;
import com.pribevel.wechatrestore.ui.LoginActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui3.activitys.settings.UI3AboutUsActivity;
import com.pribevel.wechatrestore.ui3.activitys.settings.UI3SettingsActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.login.LoginUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class AccountScreensTest extends AppTestBase {

    /** Robolectric's scanner never calls back; this one answers with the file's Uri. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener l) {
            // Completes at once on the calling thread, and only for the first path given.
            l.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    private static SettingActivity setting() { return Robolectric.setupActivity(SettingActivity.class); }
    private static UI3SettingsActivity ui3() { return Robolectric.setupActivity(UI3SettingsActivity.class); }
    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    /**
     * String.valueOf turns a missing toast into the text null, so checks inside waitFor do not
     * throw before any toast appears.
     */
    private static String toast() { return String.valueOf(ShadowToast.getTextOfLatestToast()); }

    private static Intent assertStarted(Activity a, Class<?> cls) {
        // Pops the next started intent, so a second call checks the one after it.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        // Depth-first search; returns the first EditText found, or null when the tree has none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Types into the latest dialog's field (if text given) and presses its button. */
    private static void answer(String text, int button) {
        // These screens use the de.mrapp MaterialDialog, not the afollestad one.
        de.mrapp.android.dialog.MaterialDialog dlg = (de.mrapp.android.dialog.MaterialDialog) ShadowDialog.getLatestDialog();
        if (text != null) edit(dlg.getWindow().getDecorView()).setText(text);
        dlg.getButton(button).performClick();
    }

    @Test
    public void settingsShowLoginState() {
        assertEquals("未登录", text(setting(), R.id.tvUsername));
        assertEquals("未登录", text(ui3(), R.id.tv_username));
        registerAndLogin("alice", "pw1");
        SettingActivity s = setting();
        assertEquals("ID:alice", text(s, R.id.tvUsername));
        assertEquals("普通用户", text(s, R.id.tvVipname));
        UI3SettingsActivity u = ui3();
        assertEquals("ID:alice", text(u, R.id.tv_username));
        assertEquals("普通用户", text(u, R.id.tv_vip_name));
        // UI3SettingsActivity also shows the app version, expected as V16.
        assertEquals("V16", text(u, R.id.tv_app_version));
    }

    @Test
    public void tappingUserAreaLogsIn() {
        tapLogin(setting(), R.id.tvUsername);
        // The cached login is cleared so the second screen also opens logged out.
        CacheUtil.exitLogin();
        tapLogin(ui3(), R.id.tv_username);
    }

    private static void tapLogin(Activity a, int nameId) {
        // Tapping the user area while logged out starts LoginActivity. The login is then made
        // directly, and a RESULT_OK is delivered so the screen refreshes its name asynchronously.
        a.findViewById(R.id.user_container).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        registerAndLogin("bob", "pw2");
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> text(a, nameId).equals("ID:bob"));
    }

    @Test
    public void backupListOpensSettingsWhoseAboutShowsTheMembersVip() {
        registerAndLogin("hank", "pw9");
        // markPaid returns whether the order was found and marked; this gives hank the
        // image-recovery membership.
        assertTrue(StubServer.markPaid(HttpManager.pay("img_forever", "", PayEnum.ALIPAY, "").getData().getPayorderno()));
        BackupFilesActivity b = Robolectric.setupActivity(BackupFilesActivity.class);
        assertEquals("设置", text(b, R.id.toolbar_right));
        b.findViewById(R.id.toolbar_right).performClick();
        // Each screen is built from the intent started by the previous one: backups, then
        // settings, then about.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
        s.findViewById(R.id.ll_about_us).performClick();
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        LoginUtil.login("hank", "pw9");
        // After another login the event is posted by hand; the about screen is expected to refresh
        // its membership label from it.
        EventBus.getDefault().post(new LoginSuccessEvent());
        assertEquals("会员[图片恢复服务]", text(a, R.id.tvVipname));
    }

    @Test
    public void refusedRememberedPasswordShowsServerMessageThenLogin() {
        // A remembered password for an account the server does not know: tapping tries it, shows
        // the server's refusal and then opens the login screen.
        CacheUtil.setUserPassword("ghost", "pw");
        SettingActivity s = setting();
        s.findViewById(R.id.user_container).performClick();
        waitFor(() -> toast().equals("账号或密码错误"));
        assertStarted(s, LoginActivity.class);
    }

    @Test
    public void logOutClearsCacheAndOpensLogin() {
        // Pass 0 checks SettingActivity and pass 1 UI3SettingsActivity; both clear the login data
        // and the remembered password.
        for (int k = 0; k < 2; k++) {
            registerAndLogin("carol", "pw3");
            Activity a = k == 0 ? setting() : ui3();
            a.findViewById(R.id.btnExitLogin).performClick();
            assertFalse(CacheUtil.isLogin());
            assertNull(CacheUtil.getLoginData());
            assertNull(CacheUtil.getUserPassword());
            Intent login = assertStarted(a, LoginActivity.class);
            if (k == 1) {
                // Only the UI3 screen is checked for cancelling login, which leaves it showing
                // logged out with an empty membership label.
                shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
                assertEquals("未登录", text(a, R.id.tv_username));
                assertEquals("", text(a, R.id.tv_vip_name));
            }
        }
    }

    @Test
    public void navigationWithoutExtrasOpensTheScreen() {
        UI3SettingsActivity u = ui3();
        u.goActivity(AboutActivity.class, null, false);
        assertStarted(u, AboutActivity.class);
    }

    private static void delete(Activity a, String password) {
        a.findViewById(R.id.btnDeleteSelf).performClick();
        // The first dialog is answered with its negative button and the second, which holds the
        // password field, with its positive button.
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        answer(password, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void deleteAccountAsksPasswordAndDeletesOnServer() {
        registerAndLogin("dave", "pw4");
        SettingActivity s = setting();
        // A blank password is refused before any request, so its toast is read without waiting.
        delete(s, " ");
        assertEquals("请输入密码", toast());
        delete(s, "bad");
        waitFor(() -> toast().equals("注销失败，密码错误"));
        // A wrong password leaves the account and the login in place.
        assertTrue(CacheUtil.isLogin());
        delete(s, "pw4");
        waitFor(() -> !CacheUtil.isLogin());
        assertEquals("注销成功", toast());
        assertStarted(s, LoginActivity.class);
        // After deletion the server refuses the old credentials.
        assertFalse(HttpManager.login("dave", "pw4").isOk());
        registerAndLogin("erin", "pw5");
        UI3SettingsActivity u = ui3();
        delete(u, "pw5");
        waitFor(() -> !CacheUtil.isLogin());
        assertStarted(u, LoginActivity.class);
    }

    private static void recover(Activity a, int id, String orderNo) {
        a.findViewById(id).performClick();
        answer(orderNo, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void recoverVipMovesPaidOrder() {
        registerAndLogin("buyer", "pw6");
        // The order is bought by another account so that frank can claim it by its order number.
        String no = HttpManager.pay("img_forever", "13800000000", PayEnum.ALIPAY, "图片恢复").getData().getPayorderno();
        assertTrue(StubServer.markPaid(no));
        registerAndLogin("frank", "pw7");
        // The configs are cached before the settings screen opens, which then reads them.
        loadConfigs();
        SettingActivity s = setting();
        recover(s, R.id.ll_recover_vip, "");
        assertEquals("请输入订单号", toast());
        recover(s, R.id.ll_recover_vip, no);
        // Claiming the paid order updates the membership label, and image recovery becomes
        // allowed.
        waitFor(() -> text(s, R.id.tvVipname).equals("会员[图片恢复服务]"));
        assertEquals("会员恢复成功", toast());
        assertTrue(CacheUtil.canRecoverImage());
        UI3SettingsActivity u = ui3();
        // The UI3 screen writes the same membership with a colon and shows its own recover entry.
        assertEquals("会员：[图片恢复服务]", text(u, R.id.tv_vip_name));
        assertEquals(View.VISIBLE, u.findViewById(R.id.rl_recover_vip).getVisibility());
        recover(u, R.id.rl_recover_vip, "WXR0");
        // An order number the server does not know gets the not-found message.
        waitFor(() -> toast().equals("订单不存在"));
    }

    @Test
    @Config(shadows = ScannerShadow.class)
    public void aboutShowsQrAndSharesIt() throws Exception {
        registerAndLogin("gina", "pw8");
        AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("ID:gina", text(a, R.id.tvUsername));
        assertEquals(a.getString(R.string.app_name) + "  V16", text(a, R.id.tvAppname));
        // The QR image is decoded with ZXing from its ARGB pixels and must contain the app url
        // from the login data.
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ivQrcode)).getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        assertEquals(CacheUtil.getLoginData().getAppUrl(), new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());

        a.findViewById(R.id.tvShareApp).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND whose EXTRA_STREAM points at a
        // non-empty file.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.length() > 0);

        UI3AboutUsActivity us = Robolectric.setupActivity(UI3AboutUsActivity.class);
        // The about-us screen shows the support QQ number from resources, and its prompt names the
        // app.
        assertEquals("QQ客服: 10000", text(us, R.id.tv_kefu));
        assertTrue(text(us, R.id.tv_prompt).contains(a.getString(R.string.app_name)));
    }

    @Test
    public void agreementsOpenBundledAndRemotePages() throws Exception {
        SettingActivity s = setting();
        s.findViewById(R.id.ll_user_agreenment).performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        AssetWebviewActivity w = Robolectric.buildActivity(AssetWebviewActivity.class, i).setup().get();
        String url = shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
        // The user agreement loads from the bundled assets, and the asset file must be non-empty.
        assertEquals("file:///android_asset/user_agreement.html", url);
        assertTrue(w.getAssets().open("user_agreement.html").read() > 0);
        UI3SettingsActivity u = ui3();
        u.findViewById(R.id.rl_privacy_policy).performClick();
        // The privacy page url carries the app name, company name and support QQ from resources as
        // its n, gs and qq query parameters.
        assertEquals("https://privacy-host.example/xbqstatic/privacy/wxhf.html?n=" + u.getString(R.string.app_name)
                + "&gs=" + u.getString(R.string.company_name) + "&qq=" + u.getString(R.string.service_qq),
                shadowOf(u).getNextStartedActivity().getStringExtra("url"));
    }
}
