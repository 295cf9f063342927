/*
 * Exercises the image, document, video and voice recovery screens under Robolectric, using files
 * placed in fake external storage. open builds a screen and waits until its loading view hides,
 * meaning the background scan is done; recover then drives the select-all box and restore button.
 * Results are read back from the recovered directories, the select prompt and toasts. Tests differ
 * in account state: one copies everything, one buys the document product through the stub server,
 * and one lets an unpaid first use recover a single item before the pay screen opens.
 */
package com.pribevel.wechatrestore.ui3.activitys.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.AppTestBase;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.stub.StubServer;
import com.pribevel.wechatrestore.ui3.activitys.settings.UI3PayActivity;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4ImageListActivity;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4RecoveredDocumentActivity;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4RecoveredImageActivity;
import com.pribevel.wechatrestore.utils.AppConfig;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaTest extends AppTestBase {

    /**
     * Header bytes the image lists accept as pictures; the extensionless file written with them is
     * later recovered as .jpg and the other as .png.
     */
    private static final byte[] JPG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F', 0, 1};
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0};
    /**
     * Two separate app data roots; the lists must find files under both.
     */
    private static final String WX = "tencent/MicroMsg/u1/", WX2 = "Android/data/com.tencent.mm/MicroMsg/u2/";
    /**
     * Controllers are paused, stopped and destroyed after each test, which also stops any voice
     * playback.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private static File put(String rel, byte[] data) throws IOException {
        // Paths are relative to external storage, and missing parent folders are created.
        File f = new File(Environment.getExternalStorageDirectory(), rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /** Opens the screen and waits for its scan to end. */
    private Activity open(Class<? extends Activity> type, boolean scanAll) {
        Intent intent = new Intent();
        if (scanAll) {
            // The constant serves as both key and value; its presence widens the document scan,
            // raising the count from 2 to 3.
            intent.putExtra(UI3DocumentListActivity.EXTRA_SCAN_ALL, UI3DocumentListActivity.EXTRA_SCAN_ALL);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        // Polls because the scan finishes off the main thread.
        waitFor(() -> c.get().findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return c.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list's first row, after a layout pass binds the rows. */
    private static View firstRow(Activity a) {
        View root = a.getWindow().getDecorView();
        // An exact 1080x1920 pass gives the RecyclerView room to bind its first row; without
        // measure and layout it has no children.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return ((RecyclerView) a.findViewById(R.id.rvImagelist)).getChildAt(0);
    }

    private static void recover(Activity a, boolean all) {
        // Resets toasts so a later wait sees only this recovery's message.
        ShadowToast.reset();
        ((CheckBox) a.findViewById(R.id.cb_select_all)).setChecked(all);
        a.findViewById(R.id.tv_restore).performClick();
    }

    private static void recoverAll(Activity a) {
        recover(a, true);
        waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static List<String> names(String dir) {
        String[] names = new File(dir).list();
        // File.list has no defined order, so names are sorted before comparison.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** The extensions of the files in dir; each must be named by 32 hex digits. */
    private static Set<String> newNameExtensions(String dir) {
        Set<String> exts = new HashSet<>();
        for (String name : names(dir)) {
            assertTrue(name, name.matches("[0-9a-f]{32}\\.\\w+"));
            // The extension keeps its dot: a 36-character name yields .jpg.
            exts.add(name.substring(32));
        }
        return exts;
    }

    private static void assertPayOpened(Activity a, ProductTypeEnum type) {
        // Runs pending main-looper work so any launch queued by the click has happened before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UI3PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type.getTypeno(), next.getIntExtra("producttypeno", -1));
    }

    /** Open list, empty recover asks, count shows, select all/none updates the prompt. */
    private void checkList(Class<? extends Activity> type, boolean scanAll, String what, String unit, int count) {
        Activity a = open(type, scanAll);
        recover(a, false);
        assertEquals("请选择要恢复的" + what + "。", ShadowToast.getTextOfLatestToast());
        // Total then selected: for two images the prompt moves from 共2张 已选0张 to 共2张 已选2张 on select
        // all.
        String prompt = "共" + count + unit + " 已选%d" + unit;
        assertEquals(String.format(prompt, 0), text(a, R.id.tv_select_prompt));
        ((CheckBox) a.findViewById(R.id.cb_select_all)).setChecked(true);
        assertEquals(String.format(prompt, count), text(a, R.id.tv_select_prompt));
        ((CheckBox) a.findViewById(R.id.cb_select_all)).setChecked(false);
        assertEquals(String.format(prompt, 0), text(a, R.id.tv_select_prompt));
    }

    @Test
    public void listsFindTheirFilesCountAndSelect() throws IOException {
        put(WX + "image2/ab/cd/3f9a0c", JPG);
        put(WX + "image2/ab/cd/3f9a0d", "not a picture".getBytes());
        put(WX2 + "image2/p.png", PNG);
        put(WX + "Download/report.pdf", "a".getBytes());
        put(WX2 + "Download/plan.docx", "b".getBytes());
        put(WX + "video/v1.mp4", "c".getBytes());
        put(WX + "voice2/ab/msg_1.amr", "d".getBytes());
        put("DCIM/other.jpg", JPG);
        put("Documents/notes.txt", "e".getBytes());
        put("Movies/m.mp4", "f".getBytes());
        put("Music/song.mp3", "g".getBytes());
        // Expected counts: two images, since the text file in the image folder is skipped; two
        // documents from the app folders, three with scan-all; one video and one voice. Files
        // under DCIM, Movies and Music are not counted by the image, video and voice lists.
        checkList(UI3ImageListActivity.class, false, "图片", "张", 2);
        checkList(UI4ImageListActivity.class, false, "图片", "张", 2);
        checkList(UI3DocumentListActivity.class, false, "文档", "份", 2);
        checkList(UI3DocumentListActivity.class, true, "文档", "份", 3);
        checkList(UI3VideoListActivity.class, false, "视频", "个", 1);
        checkList(UI3VoiceListActivity.class, false, "语音", "个", 1);
    }

    @Test
    public void freeTimeCopiesUnderNewNamesAndRecoveredScreensListThem() throws IOException {
        put(WX + "image2/ab/cd/3f9a0c", JPG);
        put(WX2 + "image2/p.png", PNG);
        put(WX + "video/v1.mp4", "c".getBytes());
        put(WX + "voice2/ab/msg_1.amr", "d".getBytes());
        // In free time every selected item is copied, each under a name of 32 hex digits plus an
        // extension.
        recoverAll(open(UI3ImageListActivity.class, false));
        recoverAll(open(UI3VideoListActivity.class, false));
        recoverAll(open(UI3VoiceListActivity.class, false));
        assertEquals(Set.of(".jpg", ".png"), newNameExtensions(PathUtil.getRecoveredImageDir()));
        assertEquals(Set.of(".mp4"), newNameExtensions(PathUtil.getRecoveredVideoDir()));
        assertEquals(Set.of(".amr"), newNameExtensions(PathUtil.getRecoveredVoiceDir()));
        assertEquals("共恢复图片(2张)", text(open(UI3RecoveredImageActivity.class, false), R.id.tv_select_prompt));
        assertEquals("共2张", text(open(UI4RecoveredImageActivity.class, false), R.id.tv_select_prompt));
        assertEquals("共恢复视频(1个)", text(open(UI3RecoveredVideoActivity.class, false), R.id.tv_select_prompt));
        assertEquals("共恢复语音(1个)", text(open(UI3RecoveredVoiceActivity.class, false), R.id.tv_select_prompt));
    }

    /** Types the keyword, then clears it with the clear button. */
    private static void checkFilter(Activity a, int all) {
        RecyclerView rv = a.findViewById(R.id.rvImagelist);
        ((EditText) a.findViewById(R.id.etKeyWord)).setText("REPO");
        assertEquals(all - 1, rv.getAdapter().getItemCount());
        a.findViewById(R.id.ivClearKeyword).performClick();
        assertEquals(all, rv.getAdapter().getItemCount());
    }

    @Test
    public void paidDocumentsAreNumberedOnClashesAndFiltered() throws IOException {
        put(WX + "Download/report.pdf", "a".getBytes());
        put(WX2 + "Download/report.pdf", "b".getBytes());
        put(WX + "Download/plan.docx", "c".getBytes());
        registerAndLogin("buyer", "pw");
        loadConfigs();
        assertFalse(CacheUtil.isFreeTime());
        // Buys the document product through the stub server and stores the resulting VIP info, so
        // the screen sees a paid user without going through the pay screen.
        String sku = HttpManager.getProducts(ProductTypeEnum.TYPE_FILE_RECOVER.getTypeno()).getData().get(0).getProductSku();
        assertTrue(StubServer.markPaid(HttpManager.pay(sku, "", PayEnum.ALIPAY, "").getData().getPayorderno()));
        CacheUtil.setVipInfo(HttpManager.getvipInfo().getData());

        Activity list = open(UI3DocumentListActivity.class, false);
        checkFilter(list, 3);
        recoverAll(list);
        // The first-use flag stays set for a paid user, unlike the unpaid case where one recovery
        // clears it.
        assertTrue(CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_DOCUMENT));
        String dir = PathUtil.getFileRecoverDir();
        // Same-named files from two roots don't overwrite: the second gets a 1 before the
        // extension. Which source gets which name isn't fixed, so contents are compared as a set.
        assertEquals(List.of("plan.docx", "report.pdf", "report1.pdf"), names(dir));
        assertEquals(Set.of("a", "b"), Set.of(new String(Files.readAllBytes(new File(dir, "report.pdf").toPath())),
                new String(Files.readAllBytes(new File(dir, "report1.pdf").toPath()))));
        Activity recovered = open(UI3RecoveredDocumentActivity.class, false);
        assertEquals("共恢复文档(3个)", text(recovered, R.id.tv_select_prompt));
        checkFilter(recovered, 3);
        Activity ui4 = open(UI4RecoveredDocumentActivity.class, false);
        assertEquals("共3个", text(ui4, R.id.tv_select_prompt));
        checkFilter(ui4, 3);
    }

    @Test
    public void unpaidFirstUseRecoversOneThenAsksToBuy() throws IOException {
        put(WX + "image2/ab/cd/3f9a0c", JPG);
        put(WX2 + "image2/p.png", PNG);
        registerAndLogin("user", "pw");
        loadConfigs();
        Activity a = open(UI3ImageListActivity.class, false);
        recover(a, true);
        // Recovering both items as a non-member raises a dialog whose positive button opens the
        // image recovery pay screen, and first use stays unspent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertPayOpened(a, ProductTypeEnum.TYPE_IMAGE_RECOVER);
        assertTrue(CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_IMAGE));

        ((CheckBox) a.findViewById(R.id.cb_select_all)).setChecked(false);
        // With one item selected the free first use applies: it copies exactly that item and
        // clears the flag.
        firstRow(a).performClick();
        assertEquals("共2张 已选1张", text(a, R.id.tv_select_prompt));
        a.findViewById(R.id.tv_restore).performClick();
        waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, names(PathUtil.getRecoveredImageDir()).size());
        assertFalse(CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_IMAGE));

        // A second single item now goes to the pay screen, and the recovered folder keeps its one
        // file.
        firstRow(a).performClick();
        a.findViewById(R.id.tv_restore).performClick();
        assertPayOpened(a, ProductTypeEnum.TYPE_IMAGE_RECOVER);
        assertEquals(1, names(PathUtil.getRecoveredImageDir()).size());
    }

    private static String playButton(Activity a) {
        return ((TextView) firstRow(a).findViewById(R.id.tv_play)).getText().toString();
    }

    @Test
    public void voicePlaysStopsOnPauseAndNonMembersGetFreePlays() throws IOException {
        File voice = put(WX + "voice2/ab/msg_1.amr", "#!AMR".getBytes());
        // Registers a 1000 ms length for the file with the media player shadow so playback can
        // start on data that is not real audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        loadConfigs();
        Activity a = open(UI3VoiceListActivity.class, false);
        // Each free play flips the label to 停止, and pausing the activity stops playback and sets
        // it back to 播放.
        for (int i = 0; i < AppConfig.VOICE_FREE_PALY_COUNT; i++) {
            firstRow(a).findViewById(R.id.tv_play).performClick();
            assertEquals("停止", playButton(a));
            opened.get(0).pause().resume();
            assertEquals("播放", playButton(a));
        }
        // With the free plays used up, another tap shows a dialog and playback does not start.
        firstRow(a).findViewById(R.id.tv_play).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("播放", playButton(a));
    }
}
