/*
 * Supplies NewMainActivity with this screen's layout, its bottom-tab ids, a tag prefix and one
 * fragment per tab. Position i in TAB_IDS is the index that createFragment receives, so the array
 * and the switch must keep the same order.
 */
package com.pribevel.wechatrestore.ui4.activitys;

import android.support.v4.app.Fragment;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui2.activitys.NewMainActivity;
import com.pribevel.wechatrestore.ui4.fragment.UI4FastRestoreFragment;
import com.pribevel.wechatrestore.ui4.fragment.UI4HomeFragment;
import com.pribevel.wechatrestore.ui4.fragment.UI4MeFragment;
import com.pribevel.wechatrestore.ui4.fragment.UI4RestoredFragment;

/**
 * Home of the fourth UI: the bottom tabs switch between home (0), fast restore (1), restored (2)
 * and me (3); the fragments switch tabs through switchFragment.
 */
public class UI4MainActivity extends NewMainActivity {
    /**
     * Order matters: position 0 is home, 1 fast restore, 2 restored and 3 me, matching the cases
     * in createFragment.
     */
    private static final int[] TAB_IDS = {R.id.rb_home, R.id.rb_fast_restore, R.id.rb_restored, R.id.rb_mine};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_main;
    }

    @Override
    protected int[] tabIds() {
        return TAB_IDS;
    }

    @Override
    protected String tagPrefix() {
        return "ui4_main_tab_";
    }

    /**
     * Switching tabs does nothing beyond what the parent does.
     */
    @Override
    protected void onTabSwitched(int index) {
    }

    @Override
    protected Fragment createFragment(int index) {
        // Index 0, and any index outside 1 to 3, falls to the default branch and gets the home
        // fragment.
        switch (index) {
            case 1:
                return UI4FastRestoreFragment.newInstance("", "");
            case 2:
                return UI4RestoredFragment.newInstance("", "");
            case 3:
                return UI4MeFragment.newInstance("", "");
            default:
                return UI4HomeFragment.newInstance("", "");
        }
    }
}
