/*
 * Gates an action behind a logged-in session for a FragmentActivity. ensureLogin runs the success
 * callback at once when the cache already reports a login. Otherwise it tries a background login
 * with saved credentials, then returns to the UI thread to post an EventBus event. If there are no
 * saved credentials or that login fails, it opens LoginActivity and maps its result to the success
 * or failure callback. Set the callbacks before calling ensureLogin, because they are read only
 * when a result arrives.
 */
package com.pribevel.wechatrestore.utils.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pribevel.wechatrestore.event.LoginFailedEvent;
import com.pribevel.wechatrestore.event.LoginSuccessEvent;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.ui.LoginActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.SafeHandler;
import com.pribevel.wechatrestore.utils.UserPassword;
import com.pribevel.wechatrestore.utils.activityforresult.StartActivityForResultHelper;

import org.greenrobot.eventbus.EventBus;

public class LoginUtil {

    /**
     * Taken from the fragment at construction time, so a fragment passed to of must already be
     * attached to an activity.
     */
    FragmentActivity activity;
    SafeHandler safeHandler;

    Runnable loginSuccesCallback;
    Runnable loginFailedCallback;
    Runnable permissionRejectCallback;
    String rejectButtonText = "暂不使用";

    private LoginUtil(Fragment fragment, SafeHandler safeHandler) {
        this.activity = fragment.getActivity();
        this.safeHandler = safeHandler;
    }

    private LoginUtil(FragmentActivity activity, SafeHandler safeHandler) {
        this.activity = activity;
        this.safeHandler = safeHandler;
    }

    public static LoginUtil of(Fragment fragment, SafeHandler safeHandler) {
        return new LoginUtil(fragment, safeHandler);
    }

    public static LoginUtil of(FragmentActivity activity, SafeHandler safeHandler) {
        return new LoginUtil(activity, safeHandler);
    }

    public LoginUtil setLoginSuccesCallback(Runnable loginSuccesCallback) {
        this.loginSuccesCallback = loginSuccesCallback;
        return this;
    }

    public LoginUtil setLoginFailedCallback(Runnable loginFailedCallback) {
        this.loginFailedCallback = loginFailedCallback;
        return this;
    }

    public LoginUtil setPermissionRejectCallback(Runnable permissionRejectCallback) {
        this.permissionRejectCallback = permissionRejectCallback;
        return this;
    }

    public LoginUtil setRejectButtonText(String rejectButtonText) {
        this.rejectButtonText = rejectButtonText;
        return this;
    }

    /**
     * Three outcomes: already logged in, silent re-login with cached credentials, or the
     * interactive login screen.
     */
    public void ensureLogin() {
        if(CacheUtil.isLogin()) {
            if (loginSuccesCallback != null) loginSuccesCallback.run();
        } else {
            UserPassword userPassword = CacheUtil.getUserPassword();
            if(userPassword!=null) {
                // Try a silent login with the cached credentials before showing the login screen
                safeHandler.newChainRunBuilder()
                        .beginOnMulti(() -> login(userPassword.getUserName(), userPassword.getPassword()))
                        .continueOnUI(obj -> {
                            // The chain passes the background step's return value as Object; it is
                            // always the response returned by login.
                            @SuppressWarnings("unchecked") DataResponse<LoginData> res = (DataResponse<LoginData>) obj;
                            if (res.isOk()) {
                                EventBus.getDefault().post(new LoginSuccessEvent());
                                if (loginSuccesCallback != null) loginSuccesCallback.run();
                            } else {
                                // Here the failure event is posted, but loginFailedCallback is not
                                // run; it runs only if the login screen below also ends without
                                // RESULT_OK.
                                EventBus.getDefault().post(new LoginFailedEvent(res.getMessage()));
                                goLoginActivity();
                            }
                        }).start();
            } else {
                goLoginActivity();
            }
        }
    }

    private void goLoginActivity() {
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        // Any result other than RESULT_OK, including the user backing out, is treated as failure.
        StartActivityForResultHelper.startActivityForResult(activity, loginIntent, (resultCode, intent) -> {
            if (resultCode == Activity.RESULT_OK) {
                if(loginSuccesCallback!=null) {
                    loginSuccesCallback.run();
                }
            } else {
                if (loginFailedCallback != null) {
                    loginFailedCallback.run();
                }
            }
        });
    }

    /**
     * Runs the HTTP call on the calling thread and returns the response either way. Login data and
     * credentials are cached only on success, so a rejected password never overwrites the stored
     * pair.
     */
    public static DataResponse<LoginData> login(String userName, String password) {
        DataResponse<LoginData> res = HttpManager.login(userName, password);
        if(res.isOk()) {
            CacheUtil.setLoginData(res.getData());
            CacheUtil.setUserPassword(userName, password);
        }
        return res;
    }

    /**
     * Returns false without a network call when nothing is stored. Unlike ensureLogin, it posts no
     * events.
     */
    public static boolean loginByCache() {
        UserPassword userPassword = CacheUtil.getUserPassword();
        if(userPassword!=null) {
            DataResponse<LoginData> res = login(userPassword.getUserName(), userPassword.getPassword());
            return res.isOk();
        } else {
            return false;
        }
    }

}
