/*
 * Looks the contact up in the shared account and fills in its name, nickname and WeChat ID. Two
 * buttons lead to the chat and QR code screens.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.text.TextUtils;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.beans.Contact;
import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

/**
 * A contact of the current account (the "username" extra), leading to its chat and its QR code.
 */
public class ContactInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_info;
    }

    @Override
    protected void initView() {
        UserData userData = AppData.getCurrentUserData();
        String username = getIntent().getStringExtra("username");
        // A missing account, extra or contact all end in finish, so nothing below runs with a null
        // contact.
        Contact contact = userData == null || username == null ? null : userData.getContact(username);
        if (contact == null) {
            finish();
            return;
        }
        setToolbarTitle("详细资料").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        TextProcessor textProcessor = new VipTextProcessor();
        ((TextView) findViewById(R.id.tvContactName)).setText(contact.getDisplayName());
        ((TextView) findViewById(R.id.tvContactNickname)).setText("昵称：" + contact.getNickname());
        // Shows the alias when there is one, otherwise the internal username, after
        // VipTextProcessor has processed it.
        String wxid = TextUtils.isEmpty(contact.getAlias()) ? contact.getUsername() : contact.getAlias();
        ((TextView) findViewById(R.id.tvContactUsername)).setText("微信号：" + textProcessor.processUsername(wxid));
        // Both buttons pass the internal username from the extra, not the displayed ID, because
        // contacts are looked up by that username.
        findViewById(R.id.tvbtnChatMessage).setOnClickListener(v -> goChatMessageActivity(username, false));
        findViewById(R.id.tvbtnQrcode).setOnClickListener(v -> goFriendQrcodeActivity(username, false));
    }
}
