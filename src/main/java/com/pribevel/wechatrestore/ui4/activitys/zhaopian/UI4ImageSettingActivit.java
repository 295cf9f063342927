/*
 * Stores the scan's minimum image size and shows it as a radio group. The value lives in the
 * private ImageScanSetting preferences as kilobytes. getMinImageSize turns it into bytes for
 * readers, and this screen writes it when a choice is checked.
 */
package com.pribevel.wechatrestore.ui4.activitys.zhaopian;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RadioGroup;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui3.event.RefreshImageEvent;

/**
 * Settings of the photo scan: the smallest image size it lists. A change is saved and posts
 * RefreshImageEvent, so an open scan starts again with it.
 */
public class UI4ImageSettingActivit extends BaseActivity {

    private static final String PREFS_NAME = "ImageScanSetting";

    private static final String KEY_MIN_SIZE_KB = "min_image_size_kb";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * In bytes; 0 lists every image.
     */
    public static long getMinImageSize(Context context) {
        // An unset key reads as 0. A stored 100 comes back as 100 * 1024 = 102400 bytes, and the
        // long literal makes the product a long.
        return getPreferences(context).getInt(KEY_MIN_SIZE_KB, 0) * 1024L;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_image_setting;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("扫描设置").setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.color_black));

        // Each choice carries its size in KB as its tag.
        RadioGroup rgMinSize = findViewById(R.id.rg_min_size);
        // Tags are compared as strings, so a child is checked only when its tag is the String form
        // of the stored number. With nothing saved, the choice tagged "0" is checked.
        String current = String.valueOf(getPreferences(this).getInt(KEY_MIN_SIZE_KB, 0));
        for (int i = 0; i < rgMinSize.getChildCount(); i++) {
            View child = rgMinSize.getChildAt(i);
            if (current.equals(child.getTag())) {
                rgMinSize.check(child.getId());
            }
        }
        // The listener is set after the saved choice is checked, so restoring it neither writes
        // nor posts. commit writes synchronously, so the new size is stored before the event goes
        // out.
        rgMinSize.setOnCheckedChangeListener((group, checkedId) -> {
            int sizeKb = Integer.parseInt((String) findViewById(checkedId).getTag());
            getPreferences(this).edit().putInt(KEY_MIN_SIZE_KB, sizeKb).commit();
            postEvent(new RefreshImageEvent());
        });
    }
}
