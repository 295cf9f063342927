/*
 * Shows a QR code for the contact id passed in the "username" intent extra, with the contact's
 * name above it. initView closes the screen at once when the extra is missing. Otherwise it names
 * the contact through the current account's data, falling back to the raw id, and encodes the id,
 * after VipTextProcessor has processed it, into a square bitmap.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.QMUIDisplayHelper;
import com.pribevel.wechatrestore.utils.QRCodeUtil;

/**
 * A QR code of the contact id in the "username" extra, shown as contact info shows it.
 */
public class FriendQrcodeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_qrcode;
    }

    @Override
    protected void initView() {
        String username = getIntent().getStringExtra("username");
        if (username == null) {
            finish();
            return;
        }
        setToolbarTitle("二维码名片").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        UserData userData = AppData.getCurrentUserData();
        ((TextView) findViewById(R.id.tvContactName)).setText(userData != null ? userData.getDisplayName(username) : username);
        // 240 dp converted to pixels is used for both width and height, so the bitmap is square on
        // every screen density.
        int size = QMUIDisplayHelper.dp2px(this, 240);
        Bitmap qrcode = QRCodeUtil.createQRCodeBitmap(new VipTextProcessor().processUsername(username), size, size);
        ((ImageView) findViewById(R.id.ivQrcode)).setImageBitmap(qrcode);
    }
}
