/*
 * Shows the settings screen: the user's ID and membership label, the app version code, and entries
 * for the about pages, the agreement pages, sharing, logout, account deletion and the
 * recover-membership dialog. The fragment registers with the default EventBus in onCreate and
 * unregisters in onDestroy. Between those two calls, any LoginSuccessEvent posted anywhere
 * refreshes the user header on the main thread. The same refresh method is also called directly
 * after a login, after a membership recovery, and when the view is first built for a logged-in
 * user. CacheUtil holds the shared state this screen reads: login data, VIP info, and the
 * free-time and auto-login flags.
 */
package com.pribevel.wechatrestore.ui2.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.common.AssetWebviewActivity;
import com.pribevel.wechatrestore.common.DeleteSelfUtils;
import com.pribevel.wechatrestore.event.LoginSuccessEvent;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.ui.LoginActivity;
import com.pribevel.wechatrestore.ui.RecoverVipUtils;
import com.pribevel.wechatrestore.ui.fragments.BaseFragment;
import com.pribevel.wechatrestore.ui3.activitys.settings.UI3AboutUsActivity;
import com.pribevel.wechatrestore.ui.activities.AboutActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.login.LoginUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewSettingFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RelativeLayout rlShareApp;
    private RelativeLayout rlAboutUs;
    private RelativeLayout rlRecoverVip;
    private TextView tvAppVersion;
    private TextView tvUserName;
    private TextView tvVipName;
    private View btnExitLogin;
    private String mParam1;
    private String mParam2;
    /**
     * Inflated once and reused, so the listeners and initial state below are set up only on the
     * first onCreateView.
     */
    private View rootView;

    public NewSettingFragment() {
    }

    public static NewSettingFragment newInstance(String param1, String param2) {
        NewSettingFragment fragment = new NewSettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime rather than its view's, matching the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_setting, container, false);
            rlShareApp = rootView.findViewById(R.id.rl_shape);
            rlAboutUs = rootView.findViewById(R.id.rl_about_us);
            rlRecoverVip = rootView.findViewById(R.id.rl_recover_vip);
            tvUserName = rootView.findViewById(R.id.tv_username);
            tvVipName = rootView.findViewById(R.id.tv_vip_name);
            tvAppVersion = rootView.findViewById(com.solneto.xbqad.R.id.tv_app_version);
            btnExitLogin = rootView.findViewById(R.id.btnExitLogin);
            rlRecoverVip.setOnClickListener(v ->
                    RecoverVipUtils.showDialog(getContext(), safeHandler, () -> onLoginSuccess(new LoginSuccessEvent())));
            rlAboutUs.setOnClickListener(v -> {
                //关于我们
                LoginUtil.of(this, safeHandler).setLoginSuccesCallback(() ->
                        goActivity(UI3AboutUsActivity.class)).ensureLogin();
            });
            rlShareApp.setOnClickListener(v -> {
                //分享应用,跳转分享页面
                goActivity(AboutActivity.class);
            });

            //获取版本号
            int version = packageCode(getContext());
            // The integer version code is shown with a "V" prefix: a versionCode of 12 displays as
            // V12, and a failed lookup displays V0.
            tvAppVersion.setText("V" + version);
            //点击登录布局
            View loginLayout = rootView.findViewById(R.id.user_container);
            // The login prompt opened from the header has a "暂不登录" reject button, and a successful
            // login refreshes the header.
            loginLayout.setOnClickListener(v -> LoginUtil.of(this, safeHandler).setRejectButtonText("暂不登录")
                    .setLoginSuccesCallback(() -> onLoginSuccess(new LoginSuccessEvent())).ensureLogin());

            rootView.findViewById(R.id.rl_user_agreement).setOnClickListener(v ->
                    AssetWebviewActivity.startUserAgreement(getContext()));
            rootView.findViewById(R.id.rl_privacy_policy).setOnClickListener(v ->
                    AssetWebviewActivity.startPrivacy(getContext()));

            // A logged-in user gets the header filled at once. Otherwise the name field shows the
            // logged-out text until a login event arrives.
            if (CacheUtil.isLogin()) {
                onLoginSuccess(new LoginSuccessEvent());
            } else {
                tvUserName.setText("未登录");
            }

            // The logout button is hidden whenever the auto-login flag is set.
            if (CacheUtil.isAutoLogin()) {
                btnExitLogin.setVisibility(View.GONE);
            } else {
                btnExitLogin.setVisibility(View.VISIBLE);
            }
            //退出登录
            btnExitLogin.setOnClickListener(v -> {
                // Clears the cached login before opening the login screen. The account-deletion
                // callback below does the same after its dialog confirms.
                CacheUtil.exitLogin();
                LoginActivity.startActivity(getContext());
            });

            //点击注销用户
            rootView.findViewById(R.id.btnDeleteSelf).setOnClickListener(view1 -> {
                new DeleteSelfUtils(getContext(), safeHandler).showDeleteSelfDialog(() -> {
                    CacheUtil.exitLogin();
                    LoginActivity.startActivity(getContext());
                });
            });

            // The recover-membership entry is hidden in free-time mode. onLoginSuccess applies the
            // same rule again on every refresh.
            if (CacheUtil.isFreeTime()) {
                rlRecoverVip.setVisibility(View.GONE);
            } else {
                rlRecoverVip.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        // The label joins one bracketed tag for each enabled capability, in the fixed order image,
        // video, voice, file. For example, image and voice enabled gives "[图片恢复服务][语音恢复服务]".
        // Missing VIP info or no enabled capabilities leaves it empty, and the user is then shown
        // as a regular user.
        String vipName = "";
        VipInfoData vipData = CacheUtil.getVipInfo();
        if (vipData != null) {
            if (vipData.isCanRecoverImage()) {
                vipName += "[图片恢复服务]";
            }
            if (vipData.isCanRecoverVideo()) {
                vipName += "[视频恢复服务]";
            }
            if (vipData.isCanRecoverVoice()) {
                vipName += "[语音恢复服务]";
            }
            if (vipData.isCanRecoverFile()) {
                vipName += "[文档恢复服务]";
            }
        }

        Drawable drawable;
        if (!TextUtils.isEmpty(vipName)) {
            tvVipName.setText("会员：" + vipName);
            drawable = getActivity().getResources().getDrawable(R.drawable.ic_new_have_vip);
        } else {
            tvVipName.setText("普通用户");
            drawable = getActivity().getResources().getDrawable(R.drawable.ic_new_no_have_vip);
        }

        int minimumWidth = drawable.getMinimumWidth();
        int minimumHeight = drawable.getMinimumHeight();
        // setCompoundDrawables draws using the drawable's current bounds, so the bounds are set to
        // its minimum size first or the icon would not appear at the intended size.
        drawable.setBounds(0, 0, minimumWidth, minimumHeight);
        tvUserName.setCompoundDrawables(null, null, drawable, null);

        boolean isFreeTime = CacheUtil.isFreeTime();
        //判断是否为免审
        if (isFreeTime && TextUtils.isEmpty(vipName)) {
            tvUserName.setCompoundDrawables(null, null, null, null);
        }
        //免审时隐藏恢复会员入口
        rlRecoverVip.setVisibility(isFreeTime ? View.GONE : View.VISIBLE);
        String userId = CacheUtil.getLoginData().getUsername();
        // Replaces any earlier name text, including the logged-out label, with the cached
        // username.
        tvUserName.setText("ID:" + userId);
    }

    /**
     * 获取版本号
     */
    public static int packageCode(Context context) {
        // Returns the versionCode of this app's own package, or 0 if the package lookup throws
        // NameNotFoundException.
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
}
