/*
 * Drives the backup-recovery screens end to end under Robolectric. Each test builds a fake phone
 * backup archive holding two encrypted account databases, starts the list, scan and viewer
 * activities, and follows the intents they fire. start keeps every controller in opened so
 * closeAll can destroy them. next consumes started intents one at a time, so calls must follow the
 * order in which screens launch. Scanning and server calls finish in the background, so helpers
 * poll with waitFor for a dialog, toast or text before asserting.
 */
package com.pribevel.wechatrestore.ui.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.AppTestBase;
import com.pribevel.wechatrestore.common.AssetWebviewActivity;
import com.pribevel.wechatrestore.core.beans.WxData;
import com.pribevel.wechatrestore.stub.StubServer;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3ImageListActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3RecoverIntroActivity;
import com.pribevel.wechatrestore.ui3.activitys.settings.UI3PayActivity;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4RecoverIntroActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.QRCodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.sqlite.mc.SQLiteMCSqlCipherConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ChatRecoveryTest extends AppTestBase {

    /**
     * IMEI is the device id the fake phone reports and the one the backup databases are keyed
     * with; MM is the path prefix every archive entry sits under.
     */
    private static final String IMEI = "864000000000001", MM = "apps/com.tencent.mm/";
    /**
     * Two account uins, each written into a different prefs file and combined with the IMEI to
     * derive that account's database key.
     */
    private static final String[] UINS = {"11111", "-22222"};
    /**
     * Controllers created by start, destroyed in closeAll so one test's activities don't outlive
     * it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private File huaweiTar;
    private ShadowTelephonyManager phone;

    /**
     * Runs before each test: the manufacturer and device id set how the app sees the phone, and
     * huaweiTar points into the dated backup folder layout whose folder name the backup list
     * shows.
     */
    @Before
    public void huaweiPhone() {
        ShadowBuild.setManufacturer("HUAWEI");
        phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setDeviceId(IMEI);
        huaweiTar = new File(Environment.getExternalStorageDirectory(), "Huawei/Backup/backupFiles/2024-01-01_10-00-00/com.tencent.mm.tar");
    }

    /**
     * Clears the current account and the canned payment result, both set through static calls, so
     * they don't carry over to the next test.
     */
    @After
    public void closeAll() {
        for (ActivityController<?> c : opened) {
            c.destroy();
        }
        AppData.setCurrentUserData(null);
        PayTask.setTestResultStatus(null);
    }

    @Test
    public void backupListShowsHuaweiBackupsElseOffersManualChoice() throws Exception {
        // With the archive in place the list shows exactly its folder and hides manual choice;
        // after the manufacturer changes, a fresh list shows nothing and manual choice opens a
        // file dialog.
        backup(IMEI, huaweiTar);
        BackupFilesActivity list = start(BackupFilesActivity.class, null);
        ListView lv = list.findViewById(R.id.lvBackupFiles);
        assertEquals("2024-01-01_10-00-00", lv.getAdapter().getItem(0));
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.tvbtnManualSelectBakFile).getVisibility());
        ShadowBuild.setManufacturer("Xiaomi");
        list = start(BackupFilesActivity.class, null);
        assertEquals(0, ((ListView) list.findViewById(R.id.lvBackupFiles)).getAdapter().getCount());
        list.findViewById(R.id.tvbtnManualSelectBakFile).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void introOpensHelpPageBackupListAndFaq() throws Exception {
        for (Class<? extends Activity> c : Arrays.asList(UI3RecoverIntroActivity.class, UI4RecoverIntroActivity.class)) {
            Activity intro = start(c, null);
            intro.findViewById(R.id.tvbtnStartBackup).performClick();
            assertPage(next(AssetWebviewActivity.class), "backup_help_huawei.html");
            intro.findViewById(R.id.toolbar_right).performClick();
            assertPage(next(AssetWebviewActivity.class), "faq.html");
            intro.findViewById(R.id.tvbtnScanBackupFiles).performClick();
            next(BackupFilesActivity.class);
        }
    }

    @Test
    public void choosingBackupByListOrByHandOffersBothAccounts() throws Exception {
        backup(IMEI, huaweiTar);
        BackupFilesActivity list = start(BackupFilesActivity.class, null);
        // Both entry points must reach the same two-account dialog: first by tapping the listed
        // backup, then by picking the renamed archive by name in the manual file dialog.
        shadowOf((ListView) list.findViewById(R.id.lvBackupFiles)).performItemClick(0);
        start(DoScanActivity.class, next(DoScanActivity.class));
        assertAccounts(accountDialog());
        // Clears the first dialog so accountDialog waits for the one the second scan shows.
        ShadowDialog.reset();
        File tar = new File(Environment.getExternalStorageDirectory(), "wx.tar");
        assertTrue(huaweiTar.renameTo(tar));
        start(BackupFilesActivity.class, null).findViewById(R.id.tvbtnManualSelectBakFile).performClick();
        ListView files = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The test does not fix the dialog's file order, so the entry is found by name.
        for (int i = 0; i < files.getCount(); i++) {
            if ("wx.tar".equals(files.getItemAtPosition(i))) {
                shadowOf(files).performItemClick(i);
            }
        }
        assertAccounts(accountDialog());
    }

    @Test
    public void nonBackupFilesGiveErrorToast() throws Exception {
        File junk = new File(app.getCacheDir(), "junk.tar");
        Files.write(junk.toPath(), "not a tar".getBytes(UTF_8));
        // A plain text file fails as an archive; a valid archive without the expected app data
        // gives a second, different message.
        assertEquals("无法处理文件.\n不是有效的备份文件", scanError(junk));
        tar(junk, Map.of("apps/readme.txt", "x".getBytes(UTF_8)));
        assertEquals("备份中没有找到微信聊天数据", scanError(junk));
    }

    @Test
    public void wrongImeiGivesErrorToastAndNoPermissionUsesDefaultImei() throws Exception {
        // A backup keyed for another IMEI can't be decrypted; without the read-phone-state
        // permission the scan uses WxData.DEFAULT_IMEI, so a backup keyed for that value opens.
        assertEquals("无法解密微信数据库，请在备份微信数据的手机上进行恢复", scanError(backup("860000000000009", huaweiTar)));
        phone.setReadPhoneStatePermission(false);
        assertAccounts(scan(backup(WxData.DEFAULT_IMEI, huaweiTar)));
    }

    @Test
    public void choosingAccountOpensViewer() throws Exception {
        MaterialDialog d = scan(backup(IMEI, huaweiTar));
        // Confirming with no account selected starts nothing; after selecting Carol, confirming
        // opens the viewer and makes her the current user.
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        d.setSelectedIndex(carol(d));
        d.getActionButton(DialogAction.POSITIVE).performClick();
        next(RecoverMainActivity.class);
        assertEquals("wxid_carol", AppData.getCurrentUserData().getUsername());
    }

    @Test
    public void viewerListsConversationsAndContacts() throws Exception {
        RecoverMainActivity rm = viewer();
        ListView conv = page(rm, 0);
        // Two rows come from rconversation; Dave's is first, with the later conversationTime of
        // 2000 against the group's 1000, and shows its last content.
        assertEquals(2, conv.getCount());
        assertEquals("Dave", text(conv, 0, R.id.tvConversationName));
        assertEquals("bye Dave", text(conv, 0, R.id.tvConversationContent));
        rm.findViewById(R.id.tabAddressBook).performClick();
        assertTrue(rm.findViewById(R.id.tabAddressBook).isSelected());
        ListView contacts = page(rm, 1);
        // Of the three rcontact rows only Dave's is listed: neither the chatroom entry nor the
        // type 0 stranger appears.
        assertEquals(1, contacts.getCount());
        assertEquals("Dave", text(contacts, 0, R.id.tvContactName));
        rm.findViewById(R.id.tabImages).performClick();
        next(UI3ImageListActivity.class);
    }

    @Test
    public void conversationOpensMessagesForMembersAndSendsOthersToBuyMembership() throws Exception {
        loadConfigs();
        registerAndLogin("member", "pw");
        shadowOf(page(viewer(), 0)).performItemClick(0);
        Intent chat = next(ChatMessageActivity.class);
        assertEquals("wxid_dave", chat.getStringExtra("talker"));
        // Without membership the chat screen finishes at once and sends the user to the payment
        // screen.
        assertTrue(start(ChatMessageActivity.class, chat).isFinishing());
        UI3PayActivity pay = start(UI3PayActivity.class, next(UI3PayActivity.class));
        // The price loads in the background, so the test polls until it shows.
        waitFor(() -> "￥68.0".equals(((TextView) pay.findViewById(R.id.tvPrice)).getText().toString()));
        ((EditText) pay.findViewById(R.id.etContactPhone)).setText("13800000000");
        pay.findViewById(R.id.tvbtnPay).performClick();
        // With no canned result the payment task reports a cancel, and the chat screen still
        // closes and redirects.
        waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(start(ChatMessageActivity.class, chat).isFinishing());
        next(UI3PayActivity.class);
        // Status 9000 makes the payment task report success, so the pay screen finishes and opens
        // the order status screen.
        PayTask.setTestResultStatus("9000");
        pay.findViewById(R.id.tvbtnPay).performClick();
        waitFor(pay::isFinishing);
        OrderStatusActivity status = start(OrderStatusActivity.class, next(OrderStatusActivity.class));
        assertEquals("聊天记录会员(一年)", ((TextView) status.findViewById(R.id.tv_order_content)).getText().toString());
        // Two payment attempts were made, so there are two order numbers; the one at index 1 comes
        // from the second, successful attempt.
        assertTrue(StubServer.markPaid(StubServer.orderNumbers().get(1)));
        // The status text changes only after the stub marks the order paid, so the test waits for
        // the screen to show it.
        waitFor(() -> "支付成功".equals(((TextView) status.findViewById(R.id.tv_order_status)).getText().toString()));
        assertTrue(CacheUtil.getVipInfo().isCanViewChat());
        ListView messages = start(ChatMessageActivity.class, chat).findViewById(R.id.lvMessages);
        waitFor(() -> messages.getAdapter() != null);
        // Dave's two messages in time order: hi at createTime 1000, then bye Dave at 2000.
        assertEquals(2, messages.getCount());
        assertEquals("hi", text(messages, 0, R.id.tvMessageContent));
        assertEquals("bye Dave", text(messages, 1, R.id.tvMessageContent));
    }

    @Test
    public void contactOpensInfoChatAndQrcode() throws Exception {
        shadowOf(page(viewer(), 1)).performItemClick(0);
        Activity info = start(ContactInfoActivity.class, next(ContactInfoActivity.class));
        assertEquals("Dave", ((TextView) info.findViewById(R.id.tvContactName)).getText().toString());
        info.findViewById(R.id.tvbtnChatMessage).performClick();
        assertEquals("wxid_dave", next(ChatMessageActivity.class).getStringExtra("talker"));
        // Pauses and resumes the contact info screen, the newest controller, as if the user came
        // back from the chat screen.
        opened.get(opened.size() - 1).pause().resume();
        info.findViewById(R.id.tvbtnQrcode).performClick();
        assertQrcode(next(FriendQrcodeActivity.class), "wxid_dave");
    }

    @Test
    public void nonMembersSeeMaskedIdInContactInfoAndQrcode() throws Exception {
        loadConfigs();
        viewer();
        Intent i = new Intent().putExtra("username", "wxid_dave");
        Activity info = start(ContactInfoActivity.class, i);
        // Without membership the username keeps only its first two and last characters with six
        // stars between: wxid_dave becomes wx******e, and the QR code encodes that masked text.
        assertEquals("微信号：wx******e", ((TextView) info.findViewById(R.id.tvContactUsername)).getText().toString());
        assertQrcode(i, "wx******e");
    }

    @Test
    public void backAsksToConfirm() throws Exception {
        RecoverMainActivity rm = viewer();
        rm.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(rm.isFinishing());
        rm.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(rm.isFinishing());
    }

    private <T extends Activity> T start(Class<T> c, Intent i) {
        // Runs the activity through setup; a given intent is retargeted at c so intents taken by
        // next can be replayed to really start the screen.
        ActivityController<T> ac = Robolectric.buildActivity(c, i == null ? null : i.setClass(app, c)).setup();
        opened.add(ac);
        return ac.get();
    }

    private Intent next(Class<?> c) {
        // Takes the next unread started intent and fails unless it targets c; each call consumes
        // one.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private MaterialDialog scan(File tar) {
        // Scans the given archive path and returns the account choice dialog.
        start(DoScanActivity.class, new Intent().putExtra("path", tar.getPath()));
        return accountDialog();
    }

    private String scanError(File file) {
        // Resets toasts so the wait sees only the message this scan produces.
        ShadowToast.reset();
        start(DoScanActivity.class, new Intent().putExtra("path", file.getPath()));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static MaterialDialog accountDialog() {
        // Polls until the latest dialog is a MaterialDialog with a list, the form the account
        // choice takes once the background scan ends.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertAccounts(MaterialDialog d) {
        // The dialog order is not asserted, so items are sorted through a TreeSet; each entry is
        // the display name followed by the username from userinfo.
        assertEquals("[Alice(微信号：wxid_alice), Carol(微信号：wxid_carol)]", String.valueOf(new TreeSet<>(d.getItems())));
    }

    private static int carol(MaterialDialog d) {
        // Finds Carol's position, since the two accounts may appear in either order.
        return d.getItems().get(0).toString().startsWith("Carol") ? 0 : 1;
    }

    private RecoverMainActivity viewer() throws Exception {
        MaterialDialog d = scan(backup(IMEI, huaweiTar));
        d.setSelectedIndex(carol(d));
        d.getActionButton(DialogAction.POSITIVE).performClick();
        return start(RecoverMainActivity.class, next(RecoverMainActivity.class));
    }

    private static ListView page(RecoverMainActivity rm, int index) {
        // ViewPager fragments carry the tag FragmentPagerAdapter gives them, built from the pager
        // id and page index; index 0 holds conversations and 1 contacts.
        return rm.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index)
                .getView().findViewById(R.id.lvItems);
    }

    private static String text(ListView lv, int position, int id) {
        // Builds the row view straight from the adapter, so rows are checked without a layout
        // pass.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    private void assertPage(Intent web, String asset) throws Exception {
        assertEquals("file:///android_asset/" + asset, web.getStringExtra("url"));
        // Opening the asset proves the page exists in the app's assets, since open throws when it
        // is missing.
        app.getAssets().open(asset).close();
    }

    private void assertQrcode(Intent i, String content) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) start(FriendQrcodeActivity.class, i).findViewById(R.id.ivQrcode)).getDrawable()).getBitmap();
        // Renders the expected code at the shown bitmap's size and compares pixels.
        assertTrue(shown.sameAs(QRCodeUtil.createQRCodeBitmap(content, shown.getWidth(), shown.getHeight())));
    }

    /** Two accounts' SQLCipher 1 databases keyed for the IMEI, with the uins in shared_prefs, as a ustar tar. */
    private static File backup(String imei, File tar) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // The two uins sit in two prefs files under different keys, so both accounts appear only
        // if the scan reads both.
        entries.put(MM + "sp/system_config_prefs.xml", prefs("default_uin", UINS[0]));
        entries.put(MM + "sp/auth_info_key_prefs.xml", prefs("_auth_uin", UINS[1]));
        // Each database uses the key derived from the given IMEI and its uin, so a backup built
        // for another IMEI fails to open.
        entries.put(MM + "r/MicroMsg/a/EnMicroMsg.db", db(WxData.getDbKey(imei, UINS[0]), "alice", "Bob"));
        entries.put(MM + "r/MicroMsg/b/EnMicroMsg.db", db(WxData.getDbKey(imei, UINS[1]), "carol", "Dave"));
        tar(tar, entries);
        return tar;
    }

    private static byte[] prefs(String name, String uin) {
        return ("<map>\n    <int name=\"" + name + "\" value=\"" + uin + "\" />\n</map>").getBytes(UTF_8);
    }

    private static byte[] db(String key, String me, String friend) throws Exception {
        File f = File.createTempFile("wxdb", ".db");
        // Only the unique path is wanted; the file is removed so the driver creates a fresh
        // database there.
        f.delete();
        String fid = "wxid_" + friend.toLowerCase();
        try (Connection c = SQLiteMCSqlCipherConfig.getV1Defaults().withKey(key).build().createConnection("jdbc:sqlite:" + f);
             Statement s = c.createStatement()) {
            // Format arguments: first the account suffix, second its capitalised display name,
            // third the friend's username, fourth the friend's name. For alice and Bob this gives
            // userinfo values wxid_alice and Alice, contact wxid_bob, and messages hi and bye Bob.
            // The script is split on semicolons, so no value may contain one.
            for (String sql : String.format("create table userinfo(id int, type int, value text);"
                    + "insert into userinfo values(2,3,'wxid_%s'),(4,3,'%s');"
                    + "create table rcontact(username text, alias text, conRemark text, nickname text, type int);"
                    + "insert into rcontact values('%3$s','','','%4$s',3),('g@chatroom','','','Group',3),('x','','','Stranger',0);"
                    + "create table rconversation(username text, content text, conversationTime long);"
                    + "insert into rconversation values('g@chatroom','yo',1000),('%3$s','bye %4$s',2000);"
                    + "create table message(talker text, content text, createTime long, isSend int, type int, imgPath text);"
                    + "insert into message values('%3$s','bye %4$s',2000,1,1,null),('%3$s','hi',1000,0,1,null)",
                    me, Character.toUpperCase(me.charAt(0)) + me.substring(1), fid, friend).split(";")) {
                s.execute(sql);
            }
        }
        // The encrypted file bytes become the archive entry.
        return Files.readAllBytes(f.toPath());
    }

    /**
     * Writes a minimal ustar archive: each entry is a 512-byte header, then the data, then zero
     * padding to a 512 boundary, and two zero blocks end the archive. For example 700 bytes of
     * data occupy 700 + 324 = 1024 bytes.
     */
    private static void tar(File out, Map<String, byte[]> entries) throws Exception {
        out.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                byte[] h = new byte[512], d = e.getValue();
                put(h, 0, e.getKey());
                put(h, 100, "0000644");
                // Size is 11 octal digits: a 1000-byte entry is written as 00000001750.
                put(h, 124, String.format("%011o", d.length));
                put(h, 257, "ustar");
                // Type flag '0' marks a regular file.
                h[156] = '0';
                // The checksum counts its own eight bytes as spaces, as the ustar format requires,
                // then is written as six octal digits and a NUL, leaving the last space.
                Arrays.fill(h, 148, 156, (byte) ' ');
                int sum = 0;
                for (byte b : h) {
                    sum += b & 0xff;
                }
                put(h, 148, String.format("%06o\0", sum));
                o.write(h);
                o.write(d);
                // For a length already a multiple of 512 the outer % 512 makes the padding zero
                // rather than a full block.
                o.write(new byte[(512 - d.length % 512) % 512]);
            }
            o.write(new byte[1024]);
        }
    }

    private static void put(byte[] h, int offset, String s) {
        // Copies the UTF-8 bytes at offset without a terminator; the header starts zeroed, so the
        // rest of each field stays NUL.
        byte[] b = s.getBytes(UTF_8);
        System.arraycopy(b, 0, h, offset, b.length);
    }
}
