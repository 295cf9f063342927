/*
 * Shows the about screen: a white toolbar and status bar with dark status icons, a prompt
 * formatted with the app name, and the customer-service contact taken from cached login data.
 */
package com.pribevel.wechatrestore.ui3.activitys.settings;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.StatusBarUtil;

public class UI3AboutUsActivity extends BaseActivity {
    private TextView tvKefu;
    private TextView tvPrompt;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_about_us;
    }

    @Override
    protected void initView() {
        super.initView();

        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_white), 0);

        setToolbarBackground(ContextCompat.getColor(this, R.color.color_white));
        setToolbarTitleRight("关于我们 ");
        setToolbarLeftIcon(R.drawable.ic_ui3_back);
        //使状态栏成为暗色状态 (高版本可用）
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        tvKefu = findViewById(R.id.tv_kefu);
        tvPrompt = findViewById(R.id.tv_prompt);
        // The string resource takes the app name as its single format argument.
        String prompt = getResources().getString(R.string.tv_about_us_prompt, PublicUtil.getAppName());
        tvPrompt.setText(prompt);
        // Reads the contact from cached login data, so that data is expected to exist when this
        // screen opens; the settings screen opens it through ensureLogin.
        String kefuqq = CacheUtil.getLoginData().getKefuqq();
        tvKefu.setText("QQ客服: " + kefuqq);
    }



}
