/*
 * Robolectric tests of the image recovery screen UI4RecoverActivity: scanning external storage,
 * selecting results, copying them to PathUtil.getRecoveredImageDir, the free-use and payment gate,
 * the settings screen and the preview. Before each test four files are written: a.jpg (1 KB),
 * DCIM/b.png (20 KB), .cache/c (60 KB, starting with the JPEG start bytes) and notes.txt (30 KB).
 * open builds the activity and waits until ll_bottom shows, which marks the end of a scan; results
 * live in the ImageDataHelper singleton, whose indices match the adapter positions (item 1 is
 * .cache/c). recovered lists the sizes of the copied files, so tests check what was copied by
 * size.
 */
package com.pribevel.wechatrestore.ui4.activitys.zhaopian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.data9du.zhaopianhuifu.database.ImageDataHelper;
import com.data9du.zhaopianhuifu.entity.ImageScan;
import com.data9du.zhaopianhuifu.ui.activity.RecoverYulanActivity;
import com.data9du.zhaopianhuifu.viewmodel.ImageScanViewModel;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.AppTestBase;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.stub.StubServer;
import com.pribevel.wechatrestore.ui3.activitys.settings.UI3PayActivity;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4RecoveredImageActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class PhotoScanTest extends AppTestBase {

    private ActivityController<UI4RecoverActivity> controller;
    private UI4RecoverActivity activity;
    private File root;

    @Before
    public void putFiles() throws IOException {
        root = Environment.getExternalStorageDirectory();
        write("a.jpg", 1024, false);
        write("DCIM/b.png", 20 * 1024, false);
        // No extension and a hidden folder: only the leading bytes make this file an image, and at
        // 60 KB it is the only file left under the 50 minimum size setting.
        write(".cache/c", 60 * 1024, true);
        // Larger than a.jpg and b.png, so its absence from the results shows size alone does not
        // include a file.
        write("notes.txt", 30 * 1024, false);
    }

    @After
    public void close() {
        if (controller != null) {
            // Without this teardown the next test's activity would run alongside this one's, both
            // working on the ImageDataHelper singleton.
            controller.pause().stop().destroy();
        }
    }

    private void write(String name, int size, boolean jpegHeader) throws IOException {
        File file = new File(root, name);
        // Creates DCIM and .cache; for files at the root the parent already exists.
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) 'x');
        if (jpegHeader) {
            data[0] = (byte) 0xff;
            data[1] = (byte) 0xd8;
            data[2] = (byte) 0xff;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private void open() {
        controller = Robolectric.buildActivity(UI4RecoverActivity.class).setup();
        activity = controller.get();
        waitScan();
    }

    private void waitScan() {
        // Also used after a rotation and after a settings change, which both start a new scan.
        waitFor(() -> activity.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
    }

    private String prompt() {
        return ((TextView) activity.findViewById(R.id.tv_select_prompt)).getText().toString();
    }

    private View item(int position) {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // findViewByPosition gives null for positions that are not laid out; the fixed layout pass
        // fits all three items.
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private void restore() {
        activity.findViewById(R.id.tv_restore).performClick();
    }

    private static List<Long> recovered() {
        List<Long> sizes = new ArrayList<>();
        // Sizes are sorted so file order does not matter, and duplicates stay, so an image copied
        // twice counts twice.
        for (File f : new File(PathUtil.getRecoveredImageDir()).listFiles()) {
            sizes.add(f.length());
        }
        sizes.sort(null);
        return sizes;
    }

    private void waitRecovered(Long... sizes) {
        // The prompt check also waits for the selection to clear, which happens after a finished
        // restore.
        waitFor(() -> recovered().equals(Arrays.asList(sizes)) && prompt().endsWith("已选0张"));
    }

    private static void buyImage() {
        // Buys img_forever with an empty phone, marks it paid and caches the VIP info, so the open
        // screen sees the paid state without a new login.
        String no = HttpManager.pay("img_forever", "", PayEnum.ALIPAY, "").getData().getPayorderno();
        StubServer.markPaid(no);
        CacheUtil.setVipInfo(HttpManager.getvipInfo().getData());
    }

    private Intent nextStarted() {
        // Removes the intent it returns, so each call sees the next started activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void scanFindsOnlyImagesAndCountsThem() {
        open();
        HashSet<String> found = new HashSet<>();
        for (int i = 0; i < ImageDataHelper.getInstance().size(); i++) {
            found.add(ImageDataHelper.getInstance().get(i).getPath());
        }
        // notes.txt is left out; .cache/c is included despite its hidden folder and missing
        // extension.
        assertEquals(new HashSet<>(Arrays.asList(new File(root, "a.jpg").getPath(),
                new File(root, "DCIM/b.png").getPath(), new File(root, ".cache/c").getPath())), found);
        assertEquals("共3张 已选0张", prompt());
    }

    @Test
    public void rotationKeepsTheScanAndLeavingDropsItsObservers() {
        open();
        // After recreate the screen is checked again for the same three results.
        controller.recreate();
        activity = controller.get();
        waitScan();
        assertEquals("共3张 已选0张", prompt());
        LiveData<ImageScan> scan = ViewModelProviders.of(activity).get(ImageScanViewModel.class).getImageScanData();
        activity.finish();
        controller.pause().stop().destroy();
        controller = null;
        // After the activity is destroyed, the ViewModel's LiveData holds no observers, so it
        // keeps no reference to the finished activity.
        assertFalse(scan.hasObservers());
    }

    @Test
    public void selectAllNoneAndTapsUpdateCount() {
        open();
        activity.findViewById(R.id.cb_select_all).performClick();
        // Select all updates the prompt only after a wait, so the checks wait for it.
        waitFor(() -> prompt().equals("共3张 已选3张"));
        activity.findViewById(R.id.cb_select_all).performClick();
        waitFor(() -> prompt().equals("共3张 已选0张"));
        item(1).performClick();
        assertEquals("共3张 已选1张", prompt());
        item(2).performClick();
        // Taps toggle: item 1 on then off and item 2 on leave one selected, and ImageDataHelper
        // holds the same flags.
        item(1).performClick();
        assertEquals("共3张 已选1张", prompt());
        assertTrue(ImageDataHelper.getInstance().get(2).isSelect());
        assertFalse(ImageDataHelper.getInstance().get(1).isSelect());
    }

    @Test
    public void nothingSelectedToasts() {
        open();
        restore();
        assertEquals("请选择要恢复的图片。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, recovered().size());
    }

    @Test
    public void freeTimeOrPaidCopiesSelectedAndClearsSelection() {
        open();
        activity.findViewById(R.id.cb_select_all).performClick();
        waitFor(() -> prompt().endsWith("已选3张"));
        restore();
        // All three are copied, and the selection clears.
        waitRecovered(1024L, 20 * 1024L, 60 * 1024L);
        loadConfigs();
        registerAndLogin("paid", "pw");
        buyImage();
        // The selection was cleared by the restore, so only items 0 and 1 (a.jpg 1 KB and .cache/c
        // 60 KB) are chosen; the list grows to 1 KB, 1 KB, 20 KB, 60 KB, 60 KB.
        item(0).performClick();
        item(1).performClick();
        restore();
        waitRecovered(1024L, 1024L, 20 * 1024L, 60 * 1024L, 60 * 1024L);
        // A paid restore leaves the free first use unspent.
        assertTrue(CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_IMAGE));
    }

    @Test
    public void vanishedImageIsNotReportedRecovered() {
        open();
        item(0).performClick();
        // Deleted after the scan but before the restore: nothing is copied, the failure toast
        // shows and the selection stays.
        new File(root, "a.jpg").delete();
        restore();
        waitFor(() -> "恢复失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, recovered().size());
        assertEquals("共3张 已选1张", prompt());
    }

    @Test
    public void unpaidFirstUseRecoversOneThenAsksToBuy() {
        loadConfigs();
        registerAndLogin("unpaid", "pw");
        open();
        item(0).performClick();
        item(1).performClick();
        // With two images selected and no purchase, restoring copies nothing and asks to buy in a
        // dialog.
        restore();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, recovered().size());
        // The positive button opens the pay screen; the free first use is still unspent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(UI3PayActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_IMAGE));

        // Tapping item 1 again unselects it, leaving only a.jpg; one image on the first use is
        // copied for free (1 KB), and the free use is then spent.
        item(1).performClick();
        restore();
        waitRecovered(1024L);
        assertFalse(CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_IMAGE));

        // The selection was cleared, so only b.png (20 KB) is chosen; with the free use spent,
        // restore goes straight to the pay screen with type 1 and copies nothing.
        item(2).performClick();
        restore();
        Intent pay = nextStarted();
        assertEquals(UI3PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("producttypeno", 0));
        assertEquals(1, recovered().size());
        // paying and coming back recovers the waiting selection
        buyImage();
        // Coming back after the purchase restores the waiting b.png, adding 20 KB to the 1 KB
        // copy.
        controller.pause().resume();
        waitRecovered(1024L, 20 * 1024L);
    }

    @Test
    public void menuOpensRecoveredListAndSettings() {
        open();
        shadowOf(activity).clickMenuItem(R.id.menu_recover_dir);
        assertEquals(UI4RecoveredImageActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(UI4ImageSettingActivit.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void settingChangeRescansWithMinimumSize() {
        open();
        // The settings screen runs beside the open recover screen; choosing the 50 option starts a
        // new scan there.
        UI4ImageSettingActivit settings = Robolectric.setupActivity(UI4ImageSettingActivit.class);
        settings.findViewById(R.id.rb_min_size_50).performClick();
        waitScan();
        // Only the 60 KB .cache/c is left; the 1 KB and 20 KB images fall below the minimum.
        assertEquals("共1张 已选0张", prompt());
        assertEquals(new File(root, ".cache/c").getPath(), ImageDataHelper.getInstance().get(0).getPath());
        // The choice is stored: a new settings screen starts with it checked.
        RadioButton again = Robolectric.setupActivity(UI4ImageSettingActivit.class).findViewById(R.id.rb_min_size_50);
        assertTrue(again.isChecked());
    }

    @Test
    public void longTapPreviewsImage() {
        open();
        // The long click is consumed and opens the preview of item 1, .cache/c, whose info text
        // starts with the file path.
        assertTrue(item(1).performLongClick());
        Intent intent = nextStarted();
        assertEquals(RecoverYulanActivity.class.getName(), intent.getComponent().getClassName());
        RecoverYulanActivity preview = Robolectric.buildActivity(RecoverYulanActivity.class, intent).setup().get();
        TextView info = preview.findViewById(R.id.tv_yulan_info);
        assertTrue(info.getText().toString().startsWith(new File(root, ".cache/c").getPath()));
    }
}
