/*
 * Hosts three fragments in one container and switches between them with a RadioGroup of tabs.
 * switchFragment is the single path: it records the index, checks the matching button, updates the
 * title, then adds the fragment on its first visit or shows it, and hides the others. Fragments
 * are tagged with tagPrefix plus their index. Subclasses override tabIds, tagPrefix, onTabSwitched
 * and createFragment to reuse the mechanism.
 */
package com.pribevel.wechatrestore.ui2.activitys;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui2.fragment.NewRestoreFragment;
import com.pribevel.wechatrestore.ui2.fragment.NewSettingFragment;
import com.pribevel.wechatrestore.ui2.fragment.NewVipServiceFragment;

/**
 * Home of the second UI: the bottom tabs switch between restore, VIP service and settings.
 * UI4MainActivity hosts its own tabs the same way.
 */
public class NewMainActivity extends BaseActivity {
    private static final int[] TAB_IDS = {R.id.rb_restore, R.id.rb_vip_service, R.id.rb_setting};
    private static final String[] TAB_TITLES = {"数据恢复", "会员服务", "设置"};

    private RadioGroup rgTabs;
    /**
     * Starts at -1 so the first switchFragment(0) is not skipped as a repeat.
     */
    private int currentIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_main;
    }

    @Override
    protected void initView() {
        super.initView();
        rgTabs = findViewById(R.id.rg_tabs);
        rgTabs.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < tabIds().length; i++) {
                if (tabIds()[i] == checkedId) {
                    switchFragment(i);
                }
            }
        });
        switchFragment(0);
    }

    public void switchFragment(int index) {
        // Needed because check() below fires the checked-change listener, which calls back here
        // with the same index; this return ends that loop.
        if (index == currentIndex) {
            return;
        }
        // Set before check() so the call coming back from the listener returns at once.
        currentIndex = index;
        rgTabs.check(tabIds()[index]);
        onTabSwitched(index);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabIds().length; i++) {
            Fragment fragment = manager.findFragmentByTag(tagPrefix() + i);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.fl_content, createFragment(i), tagPrefix() + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // Commits at once, so the fragment is in place when the method returns, and tolerates
        // calls made after the state was saved.
        transaction.commitNowAllowingStateLoss();
    }

    protected int[] tabIds() {
        return TAB_IDS;
    }

    protected String tagPrefix() {
        return "new_main_tab_";
    }

    protected void onTabSwitched(int index) {
        setToolbarTitle(TAB_TITLES[index]);
    }

    /**
     * Any index other than 1 or 2 gives the restore fragment.
     */
    protected Fragment createFragment(int index) {
        switch (index) {
            case 1:
                return NewVipServiceFragment.newInstance("", "");
            case 2:
                return NewSettingFragment.newInstance("", "");
            default:
                return NewRestoreFragment.newInstance("", "");
        }
    }
}
