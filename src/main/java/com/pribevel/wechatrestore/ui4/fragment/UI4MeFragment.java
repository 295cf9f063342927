/*
 * Shows the profile and settings page: a header with the user ID and membership entitlements, plus
 * rows for buying or restoring VIP, about pages, agreements, logging out and the delete-self flow.
 * onLoginSuccess fills the header. It runs when a LoginSuccessEvent arrives on the main thread
 * through EventBus, registered from onCreate to onDestroy. It is also called directly after inline
 * logins, after a VIP restore, and at view creation when already logged in. Logging out or
 * deleting clears the cached login and opens LoginActivity for a result, and onActivityResult
 * resets the header when that login is abandoned.
 */
package com.pribevel.wechatrestore.ui4.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.pribevel.wechatrestore.ui4.activitys.UI4MainActivity;
import com.pribevel.wechatrestore.ui3.activitys.settings.UI3AboutUsActivity;
import com.pribevel.wechatrestore.ui3.activitys.settings.UI3BuyVipActivity;
import com.pribevel.wechatrestore.ui.activities.AboutActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.login.LoginUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UI4MeFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code shared by the log-out and delete-self flows, so onActivityResult can recognize
     * their login screen.
     */
    private static final int REQUEST_CODE_LOGIN_BY_USER = 100;

    private String mParam1;
    private String mParam2;

    private View rootView;
    private RelativeLayout rlShareApp;
    private RelativeLayout rlAboutUs;
    private TextView tvUserName;
    private TextView tvVipName;
    private TextView tvAppVersion;
    private View rl_buy_vip;
    private View rlRecoverVip;
    private View btnExitLogin;
    private UI4MainActivity mainActivity;

    /**
     * Runs the action only once LoginUtil reports a successful login, using the safeHandler from
     * the base class.
     */
    public void ensureLogin(Runnable runnable) {
        LoginUtil.of(this, safeHandler).setLoginSuccesCallback(runnable).ensureLogin();
    }

    public UI4MeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UI4MeFragment.
     */
    public static UI4MeFragment newInstance(String param1, String param2) {
        UI4MeFragment fragment = new UI4MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties event delivery to the fragment's
        // whole life, not only to its view.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        // Each granted service adds one bracketed label. A user with image and video rights gets
        // two labels in that order, while a user with none keeps an empty string and is shown as
        // an ordinary user.
        String vipName = "";
        VipInfoData vipInfoData = CacheUtil.getVipInfo();
        if (vipInfoData != null) {
            if (vipInfoData.isCanRecoverImage()) {
                vipName += "[图片恢复服务]";
            }
            if (vipInfoData.isCanRecoverVideo()) {
                vipName += "[视频恢复服务]";
            }
            if (vipInfoData.isCanRecoverVoice()) {
                vipName += "[语音恢复服务]";
            }
            if (vipInfoData.isCanRecoverFile()) {
                vipName += "[文档恢复服务]";
            }
        }
        Drawable drawable = null;
        if (!TextUtils.isEmpty(vipName)) {
            tvVipName.setText("会员：" + vipName);
            drawable = getResources().getDrawable(R.drawable.ic_ui3_have_vip);
        } else {
            tvVipName.setText("普通用户");
            drawable = getResources().getDrawable(R.drawable.ic_ui3_no_vip);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; otherwise the icon would have no area to draw in.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvUserName.setCompoundDrawables(null, null, drawable, null);
        // During the free period the buy and restore rows are hidden, and a user with no
        // entitlements also loses the membership icon.
        boolean freeTime = CacheUtil.isFreeTime();
        rl_buy_vip.setVisibility(freeTime ? View.GONE : View.VISIBLE);
        rlRecoverVip.setVisibility(freeTime ? View.GONE : View.VISIBLE);
        if (freeTime && TextUtils.isEmpty(vipName))
            tvUserName.setCompoundDrawables(null, null, null, null);
        // Relies on cached login data being present whenever this runs.
        String userId = CacheUtil.getLoginData().getUsername();
        tvUserName.setText("ID:" + userId);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // Views and listeners are set up once per fragment instance, and the cached root view
            // is reused afterwards.
            rootView = inflater.inflate(R.layout.fragment_ui4_mine, container, false);
            rlShareApp = rootView.findViewById(R.id.rl_shape);
            rlAboutUs = rootView.findViewById(R.id.rl_about_us);
            tvUserName = rootView.findViewById(R.id.tv_username);
            tvVipName = rootView.findViewById(R.id.tv_vip_name);
            tvAppVersion = rootView.findViewById(com.solneto.xbqad.R.id.tv_app_version);
            rl_buy_vip = rootView.findViewById(R.id.rl_buy_vip);
            rlRecoverVip = rootView.findViewById(R.id.rl_recover_vip);
            rlRecoverVip.setOnClickListener(v -> {
                // Once the restore dialog reports success, the header is rebuilt through
                // onLoginSuccess.
                RecoverVipUtils.showDialog(getContext(), safeHandler, () -> onLoginSuccess(new LoginSuccessEvent()));
            });
            btnExitLogin = rootView.findViewById(R.id.btnExitLogin);
            rlAboutUs.setOnClickListener(v -> ensureLogin(()-> goActivity(UI3AboutUsActivity.class)));
            rlShareApp.setOnClickListener(v -> goActivity(AboutActivity.class));
            rl_buy_vip.setOnClickListener(v -> ensureLogin(()-> goActivity(UI3BuyVipActivity.class)));
            btnExitLogin.setOnClickListener(v -> {
                // The cached login is cleared before the login screen opens, so leaving that
                // screen without logging in leaves the user logged out.
                CacheUtil.exitLogin();
                LoginActivity.startActivityForResult(this, REQUEST_CODE_LOGIN_BY_USER);
            });
            rootView.findViewById(R.id.btnDeleteSelf).setOnClickListener(v -> {
                new DeleteSelfUtils(getContext(), safeHandler).showDeleteSelfDialog(() -> {
                    CacheUtil.exitLogin();
                    LoginActivity.startActivityForResult(this, REQUEST_CODE_LOGIN_BY_USER);
                });
            });

            int versionCode = PublicUtil.getAppVersionCode();
            tvAppVersion.setText("V" + versionCode);

            // Sets the initial header state; later changes arrive through onLoginSuccess or
            // onActivityResult.
            if (CacheUtil.isLogin()) {
                onLoginSuccess(new LoginSuccessEvent());
            }else {
                tvUserName.setText("未登录");
            }
            // Auto-login users get no log-out button.
            if (CacheUtil.isAutoLogin()) {
                btnExitLogin.setVisibility(View.GONE);
            }else {
                btnExitLogin.setVisibility(View.VISIBLE);
            }
            rootView.findViewById(R.id.rl_user_agreement).setOnClickListener(v -> {
                AssetWebviewActivity.startUserAgreement(getContext());
            });
            rootView.findViewById(R.id.rl_privacy_policy).setOnClickListener(v -> {
                AssetWebviewActivity.startPrivacy(getContext());
            });
            rootView.findViewById(R.id.user_container).setOnClickListener(v -> {
                // Tapping the header offers a login that can be declined, and the header is
                // refreshed on success.
                LoginUtil.of(this, safeHandler)
                        .setRejectButtonText("暂不登录")
                        .setLoginSuccesCallback(() -> onLoginSuccess(new LoginSuccessEvent()))
                        .ensureLogin();
            });
        }
        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the login screen without logging in shows the header logged out.
        if (requestCode == REQUEST_CODE_LOGIN_BY_USER && resultCode != Activity.RESULT_OK) {
            tvUserName.setText("未登录");
            tvUserName.setCompoundDrawables(null, null, null, null);
            tvVipName.setText("");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host activity to be a UI4MainActivity; any other host fails this cast.
        mainActivity = (UI4MainActivity) getActivity();
    }


}
