/*
 * register validates the three fields. The chain then registers and, only if that worked, logs in
 * with the same account. The UI step receives a single BaseResponse and decides what to show.
 */
package com.pribevel.wechatrestore.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.pribevel.wechatrestore.event.LoginSuccessEvent;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.BaseResponse;
import com.pribevel.wechatrestore.utils.ToastUtil;
import com.pribevel.wechatrestore.utils.login.LoginUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册: 用账号密码注册, 成功后用同一账号登录(并记住账号密码), 通知登录成功后关闭.
 */
public class RegisterActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        setToolbarTitle("注册").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        findViewById(R.id.tvRegister).setOnClickListener(v -> register());
    }

    /**
     * All three fields are trimmed, so leading or trailing spaces in a password are dropped before
     * both the check and the server call.
     */
    private void register() {
        String username = ((EditText) findViewById(R.id.etUserName)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.etPassword)).getText().toString().trim();
        String passwordAgain = ((EditText) findViewById(R.id.etPasswordAgain)).getText().toString().trim();

        // The checks run in this order and stop at the first failure, so only one toast appears.
        // An empty account is reported even if the passwords also differ.
        if (TextUtils.isEmpty(username)) {
            showToast("账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
            return;
        }
        // The repeat field is not checked for emptiness on its own; an empty repeat simply fails
        // this comparison.
        if (!password.equals(passwordAgain)) {
            showToast("两次输入的密码不一致");
            return;
        }

        safeHandler.newChainRunBuilder()
                .beginOnMulti(() -> {
                    BaseResponse res = HttpManager.registerByUser(username, password);
                    if (!res.isOk()) {
                        // The register response is passed on unchanged, so its error message
                        // reaches the toast below.
                        return res;
                    }
                    // 注册成功后登录, 登录信息和账号密码由 LoginUtil 缓存
                    return LoginUtil.login(username, password);
                })
                .continueOnUI(obj -> {
                    BaseResponse res = (BaseResponse) obj;
                    // 只有注册和登录都成功时 res 才是成功的(登录应答)
                    if (res.isOk()) {
                        ToastUtil.showToast("注册成功");
                        // The event is posted before finish, so screens subscribed to
                        // LoginSuccessEvent can refresh as this one closes.
                        EventBus.getDefault().post(new LoginSuccessEvent());
                        finish();
                    } else {
                        ToastUtil.showToast(res.getMessage());
                    }
                })
                .start();
    }
}
