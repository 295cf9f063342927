/*
 * Settings screen that shows the user's ID and a VIP summary and offers entries for VIP restore,
 * agreements, about, login, logout and self-deletion. It registers with EventBus in initView and
 * unregisters in onDestroy, receiving login success and failure events on the main thread. The
 * starting display depends on whether CacheUtil holds login data. onLoginSuccess is also called
 * directly when the screen needs to refresh itself. Two helpers scan a file path into the media
 * store and render a view into a bitmap.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.common.AssetWebviewActivity;
import com.pribevel.wechatrestore.common.DeleteSelfUtils;
import com.pribevel.wechatrestore.event.LoginFailedEvent;
import com.pribevel.wechatrestore.event.LoginSuccessEvent;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.LoginActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.RecoverVipUtils;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;
import com.pribevel.wechatrestore.utils.login.LoginUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {
    private TextView tvUsername;
    private TextView tvVipname;
    private View btnExitLogin;
    private View btnDeleteSelf;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        super.initView();
        // Must stay paired with the unregister in onDestroy so no events arrive at a destroyed
        // screen.
        EventBus.getDefault().register(this);
        setToolbarTitle("设置").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvUsername = findViewById(R.id.tvUsername);
        tvVipname = findViewById(R.id.tvVipname);
        btnExitLogin = findViewById(R.id.btnExitLogin);
        btnDeleteSelf = findViewById(R.id.btnDeleteSelf);
        // After a VIP restore the text is refreshed by calling the handler directly, not by
        // posting an event.
        findViewById(R.id.ll_recover_vip).setOnClickListener(v -> RecoverVipUtils.showDialog(this, safeHandler, () -> {
            onLoginSuccess(new LoginSuccessEvent());
        }));
        findViewById(R.id.ll_user_agreenment).setOnClickListener(v -> AssetWebviewActivity.startUserAgreement(this));
        findViewById(R.id.ll_privacy_policy).setOnClickListener(v -> AssetWebviewActivity.startPrivacy(this));
        //关于我们
        findViewById(R.id.ll_about_us).setOnClickListener(v -> {
            // The about page opens only after ensureLogin reports a logged-in user.
            LoginUtil.of(this, safeHandler).setLoginSuccesCallback(() -> {
                NavigateUtil.goAboutActivity(this);
            }).ensureLogin();
        });
        //点击登录/注册用户
        findViewById(R.id.user_container).setOnClickListener(v -> {
            LoginUtil.of(this, safeHandler).setRejectButtonText("暂不登录").setLoginSuccesCallback(() -> {
                // Posting the event lets this screen and any other subscriber refresh after login.
                postEvent(new LoginSuccessEvent());
            }).ensureLogin();
        });
        // In auto-login mode there is no manual account to leave, so the logout button is hidden.
        if (CacheUtil.isAutoLogin()) { //自动登录模式
            btnExitLogin.setVisibility(View.GONE);
        } else {
            btnExitLogin.setVisibility(View.VISIBLE);
        }
        btnExitLogin.setOnClickListener(view -> {
            // Clears the cached login before opening the login screen, so that screen starts
            // logged out.
            CacheUtil.exitLogin();
            LoginActivity.startActivity(this);
        });
        findViewById(R.id.btnDeleteSelf).setOnClickListener((view -> {
            new DeleteSelfUtils(this, safeHandler).showDeleteSelfDialog(() -> {
                CacheUtil.exitLogin();
                LoginActivity.startActivity(this);
            });
        }));

        // Cached login data decides the starting display: full user info, or the not-logged-in
        // text.
        LoginData loginData = CacheUtil.getLoginData();
        if (loginData != null) {
            onLoginSuccess(new LoginSuccessEvent());
        } else {
            onNotLogin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 登录成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        // Requires cached login data and VIP info to be present, as both are read directly.
        String username = CacheUtil.getLoginData().getUsername();
        tvUsername.setText("ID:" + username);
        VipInfoData vipinfo = CacheUtil.getVipInfo();
        String vip = vipinfo.getVipname();
        // For VIP name X, an active VIP with end time E, and image and voice rights, the text
        // becomes X, then the validity part with E, then the image tag and then the voice tag;
        // tags always follow the order image, video, voice, file.
        if (vipinfo.getVip() && !TextUtils.isEmpty(vipinfo.getEndtime())) {
            vip += "    有效期：" + vipinfo.getEndtime();
        }
        if (vipinfo.isCanRecoverImage()) {
            vip += "[图片恢复服务]";
        }
        if (vipinfo.isCanRecoverVideo()) {
            vip += "[视频恢复服务]";
        }
        if (vipinfo.isCanRecoverVoice()) {
            vip += "[语音恢复服务]";
        }
        if (vipinfo.isCanRecoverFile()) {
            vip += "[文档恢复服务]";
        }
        tvVipname.setText(vip);

    }


    /**
     * 未登录
     */
    public void onNotLogin() {
        // Only the username line changes; the VIP line keeps its layout text.
        tvUsername.setText("未登录");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginFailed(LoginFailedEvent event) {
        ToastUtil.showToast(event.getMessage());
        // On failure the VIP line falls back to the VIP name stored inside the login data, and
        // nothing changes when no login is cached.
        LoginData loginData = CacheUtil.getLoginData();
        if (loginData != null) {
            tvVipname.setText(loginData.getVipinfo().getVipname());
        }
    }

    private void scanGallery(Context cntx, String path, OnFileComplete callback) {
        try {
            // Requests a media scan of one path, passing null MIME types; the callback fires when
            // the scan completes.
            MediaScannerConnection.scanFile(cntx, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            callback.onComplete(path, uri);
                        }
                    });
        } catch (Exception e) {
            // An exception here is logged and swallowed, so the callback is then never called.
            e.printStackTrace();
            Log.i("TAG", "There was an issue scanning gallery.");
        }
    }

    private Bitmap getBitmapFromView(View view) {
        // The bitmap uses the view's current size, so the view must already be laid out, as zero
        // width or height makes createBitmap throw.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The background or a white fill is painted first so that transparent parts of the view
        // come out opaque.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Receives the scanned path and the content Uri from scanGallery.
     */
    public interface OnFileComplete {
        public void onComplete(String path, Uri uri);

    }


}
