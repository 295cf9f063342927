/*
 * Login screen that signs the user in either with typed credentials or, on creation, with a
 * username and password cached earlier. The network login and the cache writes run in the first
 * step of a safeHandler chain. Its DataResponse is passed to a UI step that either finishes with
 * RESULT_OK and posts LoginSuccessEvent, or shows the server message. Each resume also closes the
 * screen if CacheUtil already reports a login, and back presses do nothing.
 */
package com.pribevel.wechatrestore.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.EditText;

import com.pribevel.wechatrestore.event.LoginSuccessEvent;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;
import com.pribevel.wechatrestore.utils.UserPassword;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {


    private static final String[] ALL_PERMISSONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    String descStorage = "使用软件功能需授权以下权限：\n\n" +
            "存储权限：存储已恢复数据,生成本地数据库。\n\n" +
            "没有这些权限将无法正常使用本软件。";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only callers that start this screen for a result receive the RESULT_OK set after a login
     * succeeds.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), LoginActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public String appName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        appName = getIntent().getStringExtra("appName");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("登录");
        }

        findViewById(R.id.tvLogin).setOnClickListener(v -> {
            login();
        });

        findViewById(R.id.tvRegister).setOnClickListener(v -> {
            register();
        });

        UserPassword userNamePassword = CacheUtil.getUserPassword();
        // Auto-login starts as soon as the view is built, so a cached pair can close the screen
        // before the user types anything.
        if (userNamePassword != null) {
            doLogin(userNamePassword.getUserName(), userNamePassword.getPassword());
        }
    }



    private void login() {
        // Both fields are trimmed first, so input made only of spaces counts as empty and is
        // rejected with a toast before any request is sent.
        String username = ((EditText) findViewById(R.id.etUserName)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.etPassword)).getText().toString().trim();

        if(TextUtils.isEmpty(username)) {
            showToast("账号不能为空");
            return;
        }

        if(TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
            return;
        }

        doLogin(username, password);
    }


    private void doLogin(String username, String password) {
        // The value returned by the beginOnMulti step is the object the continueOnUI step
        // receives, which is why it is cast back to DataResponse<LoginData> there.
        safeHandler.newChainRunBuilder()
                .beginOnMulti(() -> {
                    DataResponse<LoginData> loginData = HttpManager.loginByUser(username, password);
                    // The login data and credentials are cached only on success, so a failed
                    // attempt leaves any earlier cached pair in place for the next auto-login.
                    if(loginData.isOk()) {
                        CacheUtil.setLoginData(loginData.getData());
                        CacheUtil.setUserPassword(username, password);
                    }
                    return loginData;
                })
                .continueOnUI(obj -> {
                    DataResponse<LoginData> loginData = (DataResponse<LoginData>)obj;
                    if(loginData.isOk()) {
                        setResult(RESULT_OK);
                        EventBus.getDefault().post(new LoginSuccessEvent());

                        finish();
                    }else {
                        // On failure the screen stays open and shows the message from the
                        // response, so the user can correct the fields and tap login again.
                        ToastUtil.showToast(loginData.getMessage());
                    }
                })
                .start();
    }

    private void register() {
        RegisterActivity.startActivity(this);
    }

    @Override
    protected void onResume() {
        // super.onResume also clears redirecting. This check runs on the first resume too, so if
        // the user is already logged in, the screen closes before it is used.
        super.onResume();
        // 注册页注册并登录成功后回到这里, 已登录则直接关闭
        if (CacheUtil.isLogin()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on the login screen
    }


}
