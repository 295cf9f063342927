package com.pribevel.wechatrestore.ui4.activitys;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui4.fragment.UI4FastRestoreFragment;
import com.pribevel.wechatrestore.ui4.fragment.UI4HomeFragment;
import com.pribevel.wechatrestore.ui4.fragment.UI4MeFragment;
import com.pribevel.wechatrestore.ui4.fragment.UI4RestoredFragment;

/**
 * Home of the fourth UI: the bottom tabs switch between home (0), fast restore (1), restored (2)
 * and me (3); the fragments switch tabs through switchFragment.
 */
public class UI4MainActivity extends BaseActivity {
    private static final String TAG_PREFIX = "ui4_main_tab_";
    private static final int[] TAB_IDS = {R.id.rb_home, R.id.rb_fast_restore, R.id.rb_restored, R.id.rb_mine};

    private RadioGroup rgTabs;
    private int currentIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_main;
    }

    @Override
    protected void initView() {
        super.initView();
        rgTabs = findViewById(R.id.rg_tabs);
        rgTabs.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == checkedId) {
                    switchFragment(i);
                }
            }
        });
        switchFragment(0);
    }

    public void switchFragment(int index) {
        if (index == currentIndex) {
            return;
        }
        currentIndex = index;
        rgTabs.check(TAB_IDS[index]);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment fragment = manager.findFragmentByTag(TAG_PREFIX + i);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.fl_content, createFragment(i), TAG_PREFIX + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    private Fragment createFragment(int index) {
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
