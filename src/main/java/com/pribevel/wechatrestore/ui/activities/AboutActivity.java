/*
 * Shows the cached login's ID, the app name and version, and a QR code built from the login's app
 * URL, then refreshes the VIP text, support QQ text and QR code when login events arrive over
 * EventBus. The share button renders the share layout to an image file on the SD path, runs the
 * media scanner on that file, and passes the resulting Uri to Share2 for the system chooser.
 * EventBus registration happens in initView and is undone in onDestroy, so the subscriber methods
 * only run while the screen exists.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.event.LoginFailedEvent;
import com.pribevel.wechatrestore.event.LoginSuccessEvent;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.share2.Share2;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.QMUIDisplayHelper;
import com.pribevel.wechatrestore.utils.QRCodeUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends BaseActivity {
  private TextView tvUsername;
  private TextView tvVipname;
  private TextView tvAppname;
  private TextView tvKefuqq;
  private TextView tvShareAppName;

  private ImageView ivQrcode;

  private View lvShareAppView;

  /**
   * Fixed file on the SD root, so every share overwrites the same file.
   */
  private String shareAppQRCodePath =
      EnvironmentUtil.getSDPath() + File.separator + "wxhfds_123456.jpg";

  @Override
  protected int getLayoutId() {
    return R.layout.activity_about;
  }

  @Override
  protected void initView() {
    super.initView();
    // Registers onLoginSuccess and onLoginFailed as subscribers; onDestroy unregisters them.
    EventBus.getDefault().register(this);
    setToolbarTitle("设置").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
    tvUsername = findViewById(R.id.tvUsername);
    tvVipname = findViewById(R.id.tvVipname);
    tvAppname = findViewById(R.id.tvAppname);
    tvKefuqq = findViewById(R.id.tvKefuqq);
    ivQrcode = findViewById(R.id.ivQrcode);
    tvShareAppName = findViewById(R.id.tvShareAppName);
    lvShareAppView = findViewById(R.id.lvShareAppView);

    LoginData loginData = CacheUtil.getLoginData();

    // Without cached login data, the username view keeps its layout text and no QR code is drawn.
    if (loginData != null) {
      tvUsername.setText("ID:" + loginData.getUsername());
    }
    tvAppname.setText(PublicUtil.getAppName() + "  V" + PublicUtil.getAppInfo().versionName);
    tvShareAppName.setText(
        PublicUtil.getAppName() + "  v" + PublicUtil.getAppInfo().versionName);

    if (loginData != null) {
      // Side length of the square QR bitmap: 150 dp converted to pixels, for example 450 px on a
      // screen with density 3.0.
      int width = QMUIDisplayHelper.dp2px(this, 150);
      Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(loginData.getAppUrl(), width, width);
      ivQrcode.setImageBitmap(bitmap);
    }

    // The share chain runs saveBitMap, then scanGallery, then this callback; if saving or scanning
    // fails, the callback is never called and nothing is shared.
    findViewById(R.id.tvShareApp).setOnClickListener(v->{
      saveBitMap(this,lvShareAppView,(path,uri)->{
        Share2.Builder share2 = new Share2.Builder(this)
                .setContentType("image/*")
                .setShareFileUri(uri)
                .setTitle("分享App二维码")
                .forcedUseSystemChooser(true);
        share2.build().shareBySystem();
      });
    });


  }


  /**
   * Receives the scanned file's path and the Uri that the media scanner assigned to it.
   */
  public interface OnFileComplete{
    void onComplete(String path,Uri uri);
  }
  /**
   * Renders drawView to a PNG at shareAppQRCodePath, then scans it so the callback gets a Uri. An
   * IOException is logged and told to the user, and nothing is scanned or shared.
   */
  private void saveBitMap(Context context, View drawView, OnFileComplete callback) {
    File pictureFile = new File(shareAppQRCodePath);

    Bitmap bitmap = getBitmapFromView(drawView);

    try {
      // The return value is not needed: the FileOutputStream below creates or truncates the file
      // either way.
      pictureFile.createNewFile();
      try (FileOutputStream oStream = new FileOutputStream(pictureFile)) {
        // The quality argument is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
        oStream.flush();
      }
    } catch (IOException e) {
      e.printStackTrace();
      Log.i("TAG", "There was an issue saving the image.");
      showToast("保存图片失败");
      return;
    }

    // Runs only after try-with-resources has closed the stream, so the scanner sees the complete
    // file.
    scanGallery(context, pictureFile.getAbsolutePath(),callback);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoginSuccess(LoginSuccessEvent event) {
    // The VIP text is the VIP name, plus the end time when the user is VIP and the end time is
    // non-empty, plus one bracketed tag per recovery service in the order image, video, voice,
    // document; for example, only the image and document flags add two tags after the name.
    LoginData loginData = CacheUtil.getLoginData();

    VipInfoData vipinfo = loginData.getVipinfo();
    String vip=vipinfo.getVipname();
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
    tvKefuqq.setText("QQ客服: "+loginData.getKefuqq());

    // The QR code is rebuilt because the login data read here may hold a different app URL than
    // the one used in initView.
    if (loginData != null) {
      int width = QMUIDisplayHelper.dp2px(this, 150);
      Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(loginData.getAppUrl(), width, width);
      ivQrcode.setImageBitmap(bitmap);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoginFailed(LoginFailedEvent data) {
    // On failure the VIP view falls back to the cached VIP name alone, without an end time or
    // service tags.
    ToastUtil.showToast(data.getMessage());
    LoginData loginData = CacheUtil.getLoginData();
    if (loginData != null) {
      tvVipname.setText(loginData.getVipinfo().getVipname());
    }
  }

  /**
   * An exception thrown by scanFile is only logged, and the callback then never runs.
   */
  private void scanGallery(Context cntx, String path, OnFileComplete callback) {
    try {
      MediaScannerConnection.scanFile(cntx, new String[]{path}, null,
              new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                  callback.onComplete(path,uri);
                }
              });
    } catch (Exception e) {
      e.printStackTrace();
      Log.i("TAG", "There was an issue scanning gallery.");
    }
  }

  /**
   * Uses the view's current size, so the view must already be laid out; Bitmap.createBitmap throws
   * IllegalArgumentException for a width or height of 0.
   */
  private Bitmap getBitmapFromView(View view) {
    //Define a bitmap with the same size as the view
    Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    //Bind a canvas to it
    Canvas canvas = new Canvas(returnedBitmap);
    //Get the view's background
    Drawable bgDrawable = view.getBackground();
    if (bgDrawable != null) {
      //has background drawable, then draw it on the canvas
      bgDrawable.draw(canvas);
    } else {
      //does not have background drawable, then draw white background on the canvas
      canvas.drawColor(Color.WHITE);
    }
    // draw the view on the canvas
    view.draw(canvas);
    //return the bitmap
    return returnedBitmap;
  }


}
