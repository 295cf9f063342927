/*
 * Shows one scanned image full screen, with its path and its size in KB. The only input is the
 * grid position in the intent. The activity reads the shared ImageDataHelper list at that index,
 * closes with a toast if the index is out of range, and loads the file through Fresco, decoded no
 * larger than the screen.
 */
package com.data9du.zhaopianhuifu.ui.activity;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.data9du.zhaopianhuifu.database.ImageDataHelper;
import com.data9du.zhaopianhuifu.entity.ImageInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui.BaseActivity;

import java.io.File;

/**
 * Previews one scanned image. The scan screen passes only its grid position; the image is taken
 * from the scanned list at that position.
 */
public class RecoverYulanActivity extends BaseActivity {

    /**
     * Intent key for the int grid position; when the key is absent the default of -1 fails the
     * range check.
     */
    private static final String EXTRA_IMAGEINFO_POINT = "EXTRA_IMAGEINFO_POINT";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recover_yulan;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("预览").setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.color_black));

        int point = getIntent().getIntExtra(EXTRA_IMAGEINFO_POINT, -1);
        ImageDataHelper imageDataHelper = ImageDataHelper.getInstance();
        // The list may have been emptied by a new scan meanwhile.
        if (point < 0 || point >= imageDataHelper.size()) {
            showToast("图片不存在");
            finish();
            return;
        }
        ImageInfo imageInfo = imageDataHelper.get(point);

        TextView tvInfo = findViewById(R.id.tv_yulan_info);
        // Rounds up to whole KB: 1 byte shows 1KB, 1024 bytes show 1KB and 1025 bytes show 2KB.
        tvInfo.setText(imageInfo.getPath() + "\n" + (imageInfo.getSize() + 1023) / 1024 + "KB");

        SimpleDraweeView ivYulan = findViewById(R.id.iv_yulan);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // ResizeOptions at screen size make Fresco downsample large photos while decoding, instead
        // of holding full-resolution bitmaps.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(imageInfo.getPath())))
                .setResizeOptions(new ResizeOptions(dm.widthPixels, dm.heightPixels))
                .build();
        // Passing the current controller as the old one lets Fresco reuse it for the new request.
        ivYulan.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(ivYulan.getController())
                .setImageRequest(request)
                .build());
    }
}
