/*
 * Binds one BannerBean to a banner page. initView looks up the root, title, content and picture
 * views once; updateUI then fills them, turning the bean's colour resource ids into colours
 * through the context and setting the picture from its drawable resource id.
 */
package com.pribevel.wechatrestore.ui3.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui3.bean.BannerBean;

/**
 * Fills one page of the UI3 home banner (item_ui3_banner).
 */
public class UI3BannerAdapter extends Holder<BannerBean> {
    private Context context;
    private View rlRoot;
    private TextView tvTitle;
    private TextView tvContent;
    private ImageView ivImage;

    public UI3BannerAdapter(View itemView, Context context) {
        super(itemView);
        // Kept for ContextCompat.getColor in updateUI; initView does not use it.
        this.context = context;
    }

    @Override
    protected void initView(View itemView) {
        rlRoot = itemView.findViewById(R.id.rl_banner_root);
        tvTitle = itemView.findViewById(R.id.tv_banner_title);
        tvContent = itemView.findViewById(R.id.tv_banner_content);
        ivImage = itemView.findViewById(R.id.iv_banner_image);
    }

    @Override
    public void updateUI(BannerBean data) {
        // getRootBac, getTitleBac and getContentBac are colour resource ids, not colours, so they
        // are resolved here; an id that is not a colour resource makes getColor throw.
        rlRoot.setBackgroundColor(ContextCompat.getColor(context, data.getRootBac()));
        tvTitle.setText(data.getTitle());
        tvTitle.setBackgroundColor(ContextCompat.getColor(context, data.getTitleBac()));
        tvContent.setText(data.getContent());
        tvContent.setBackgroundColor(ContextCompat.getColor(context, data.getContentBac()));
        ivImage.setImageResource(data.getImage());
    }
}
