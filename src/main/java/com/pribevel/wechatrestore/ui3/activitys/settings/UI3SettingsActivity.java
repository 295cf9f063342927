/*
 * Runs the settings screen: a header with user ID, membership summary and badge, and rows for
 * buying or recovering membership, about pages, agreements, logout and account deletion.
 * onLoginSuccess fills the header; it runs at start when the user is logged in, directly after
 * membership recovery, and through EventBus whenever a LoginSuccessEvent is posted, with the
 * subscription kept from initView until onDestroy. Logout and deletion clear the cached login and
 * launch the login screen for a result, and onActivityResult resets the header when that screen
 * returns without success.
 */
package com.pribevel.wechatrestore.ui3.activitys.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.common.AssetWebviewActivity;
import com.pribevel.wechatrestore.common.DeleteSelfUtils;
import com.pribevel.wechatrestore.event.LoginSuccessEvent;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.LoginActivity;
import com.pribevel.wechatrestore.ui.RecoverVipUtils;
import com.pribevel.wechatrestore.ui.activities.AboutActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.StatusBarUtil;
import com.pribevel.wechatrestore.utils.login.LoginUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置
 */
public class UI3SettingsActivity extends BaseActivity {
    /**
     * Request code for the login screen launched after logout or account deletion, checked in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN_BY_USER = 100;
    private TextView tvUserName;
    private TextView tvVipName;
    private TextView tvAppVersion;
    private RecyclerView recyclerView;
    private View rl_buy_vip;
    private View rlRecoverVip;
    private View btnExitLogin;
    private TextView tvFeaturesPrompt;
    private TextView tvConfirm;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_settings;
    }

    @Override
    protected void initView() {
        super.initView();
        // Registered before any click can post a LoginSuccessEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_white), 0);

        setToolbarBackground(ContextCompat.getColor(this, R.color.color_white));
        setToolbarTitleRight("设置");
        //使状态栏成为暗色状态 (高版本可用）
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setToolbarLeftIcon(R.drawable.ic_ui3_back);
        tvUserName = findViewById(R.id.tv_username);
        tvVipName = findViewById(R.id.tv_vip_name);
        tvAppVersion = findViewById(R.id.tv_app_version);
        rl_buy_vip = findViewById(R.id.rl_buy_vip);
        rlRecoverVip = findViewById(R.id.rl_recover_vip);
        btnExitLogin = findViewById(R.id.btnExitLogin);
        rlRecoverVip.setOnClickListener(v -> {
            // After recovery the header is refreshed in place by calling the handler directly,
            // without posting an event.
            RecoverVipUtils.showDialog(this, safeHandler, () -> {
                onLoginSuccess(new LoginSuccessEvent());
            });
        });
        rl_buy_vip.setOnClickListener(v -> {
            // Buying and the about page require a logged-in user; the callback runs once login is
            // ensured.
            ensureLogin(() -> {
                goActivity(UI3BuyVipActivity.class);
            });

        });
        findViewById(R.id.rl_about_us).setOnClickListener(v -> {
            ensureLogin(() -> {
                goActivity(UI3AboutUsActivity.class);
            });

        });
        // This row opens AboutActivity without a login check.
        findViewById(R.id.rl_shape).setOnClickListener(v -> goActivity(AboutActivity.class));
        findViewById(R.id.user_container).setOnClickListener(v -> {

            // Tapping the header prompts only when logged out; a successful login posts an event
            // that comes back to onLoginSuccess.
            if (!CacheUtil.isLogin()) {
                LoginUtil.of(this, safeHandler)
                        .setRejectButtonText("暂不登录")
                        .setLoginSuccesCallback(() -> postEvent(new LoginSuccessEvent())).ensureLogin();
            }


        });
        btnExitLogin.setOnClickListener(v -> {
            // Clears the cached login before launching the login screen; the result is handled in
            // onActivityResult.
            CacheUtil.exitLogin();
            LoginActivity.startActivityForResult(UI3SettingsActivity.this, REQUEST_CODE_LOGIN_BY_USER);
        });
        findViewById(R.id.btnDeleteSelf).setOnClickListener(v -> {
            new DeleteSelfUtils(this, safeHandler).showDeleteSelfDialog(() -> {
                CacheUtil.exitLogin();
                LoginActivity.startActivityForResult(UI3SettingsActivity.this, REQUEST_CODE_LOGIN_BY_USER);
            });
        });
        // Auto-login accounts get no logout button.
        if (CacheUtil.isAutoLogin()) {
            btnExitLogin.setVisibility(View.GONE);
        } else {
            btnExitLogin.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.rl_user_agreement).setOnClickListener(v ->
            AssetWebviewActivity.startUserAgreement(this)
        );
        findViewById(R.id.rl_privacy_policy).setOnClickListener(v ->
                AssetWebviewActivity.startPrivacy(this)
        );
        // Shows the integer version code with a prefix, so 12 becomes "V12".
        int version = PublicUtil.getAppVersionCode();
        tvAppVersion.setText("V" + version);
        // Fill the header at once instead of waiting for an event.
        if (CacheUtil.isLogin()) {
            onLoginSuccess(new LoginSuccessEvent());
        } else {
            tvUserName.setText("未登录");
        }
    }

    private void ensureLogin(Runnable runnable) {
        LoginUtil.of(this, safeHandler).setLoginSuccesCallback(runnable).ensureLogin();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the login screen without logging in shows the header logged out.
        if (requestCode == REQUEST_CODE_LOGIN_BY_USER && resultCode != RESULT_OK) {
            tvUserName.setText("未登录");
            tvUserName.setCompoundDrawables(null, null, null, null);
            tvVipName.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        // Services are appended in a fixed order: image, video, voice, file. With image and file
        // enabled the text is "[图片恢复服务][文档恢复服务]"; with none, or no cached info, it stays empty and
        // the user is shown as an ordinary user.
        String vip = "";
        VipInfoData vipInfo = CacheUtil.getVipInfo();
        if (vipInfo != null) {
            if (vipInfo.isCanRecoverImage()) {
                vip += "[图片恢复服务]";
            }
            if (vipInfo.isCanRecoverVideo()) {
                vip += "[视频恢复服务]";
            }
            if (vipInfo.isCanRecoverVoice()) {
                vip += "[语音恢复服务]";
            }
            if (vipInfo.isCanRecoverFile()) {
                vip += "[文档恢复服务]";
            }
        }
        String username = CacheUtil.getLoginData().getUsername();
        tvUserName.setText("ID:" + username);
        Drawable img;
        if (!TextUtils.isEmpty(vip)) {
            tvVipName.setText("会员：" + vip);
            img = getResources().getDrawable(R.drawable.ic_ui3_have_vip);

        } else {
            tvVipName.setText("普通用户");
            img = getResources().getDrawable(R.drawable.ic_ui3_no_vip);
        }
        // setCompoundDrawables draws with the drawable's bounds, so they are set to its minimum
        // size first.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        tvUserName.setCompoundDrawables(null, null, img, null);
        boolean isFreeTime = CacheUtil.isFreeTime();

        // During free time the buy and recover rows are hidden, and a user with no purchased
        // service also loses the badge.
        rl_buy_vip.setVisibility(isFreeTime ? View.GONE : View.VISIBLE);
        rlRecoverVip.setVisibility(isFreeTime ? View.GONE : View.VISIBLE);
        if (isFreeTime && TextUtils.isEmpty(vip)) {
            tvUserName.setCompoundDrawables(null, null, null, null);
        }
    }

}
