/*
 * Shows one image file through Glide, scaled to fit inside the view. Without the "imgpath" extra
 * the screen closes before any view is set up. The "isRecovered" flag defaults to false and
 * changes only the toolbar title.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;

import java.io.File;

/**
 * One picture in full: the file in the "imgpath" extra; "isRecovered" tells a recovered copy from
 * a found one.
 */
public class ImageViewActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_view;
    }

    @Override
    protected void initView() {
        String imgpath = getIntent().getStringExtra("imgpath");
        if (imgpath == null) {
            finish();
            return;
        }
        boolean isRecovered = getIntent().getBooleanExtra("isRecovered", false);
        setToolbarTitle(isRecovered ? "已恢复图片" : "图片预览").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        ImageView ivImage = findViewById(R.id.ivImage);
        GlideApp.with(this).load(new File(imgpath)).fitCenter().into(ivImage);
    }
}
