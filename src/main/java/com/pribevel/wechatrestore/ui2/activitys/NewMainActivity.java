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
 */
public class NewMainActivity extends BaseActivity {
    private static final String TAG_PREFIX = "new_main_tab_";
    private static final int[] TAB_IDS = {R.id.rb_restore, R.id.rb_vip_service, R.id.rb_setting};
    private static final String[] TAB_TITLES = {"数据恢复", "会员服务", "设置"};

    private RadioGroup rgTabs;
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
        setToolbarTitle(TAB_TITLES[index]);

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
                return NewVipServiceFragment.newInstance("", "");
            case 2:
                return NewSettingFragment.newInstance("", "");
            default:
                return NewRestoreFragment.newInstance("", "");
        }
    }
}
