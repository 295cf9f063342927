/*
 * Lets the user pick one recovery service to buy and passes its product type number to the payment
 * screen. getData builds one row per name in the vip_service_name array, marks rows as open from
 * cached permissions, and preselects the first row not yet owned. currnetPosition holds the chosen
 * row index, with -1 meaning none. Row taps change that index only for rows that are not open, and
 * the confirm button maps the index to a ProductTypeEnum value sent as the producttypeno extra.
 */
package com.pribevel.wechatrestore.ui3.activitys.settings;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui3.adapter.UI3VipAdapter;
import com.pribevel.wechatrestore.ui3.bean.UI3ServiceBean;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.StatusBarUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UI3BuyVipActivity extends BaseActivity {
    /**
     * Row indices, used both in getData and in the confirm switch; the names array order must
     * match: 0 image, 1 file, 2 video, 3 voice.
     */
    private static final int ZER0 = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THERE = 3;
    private RecyclerView recyclerView;
    private UI3VipAdapter adapter;
    private List<UI3ServiceBean> list;
    private TextView tvFeaturesPrompt;
    private TextView tvConfirm;
    private int currnetPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_buy_vip;
    }

    @Override
    protected void initView() {
        super.initView();

        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_white), 0);

        setToolbarBackground(ContextCompat.getColor(this, R.color.color_white));
        setToolbarTitleRight("购买会员");
        //使状态栏成为暗色状态 (高版本可用）
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setToolbarLeftIcon(R.drawable.ic_ui3_back);
        recyclerView = findViewById(R.id.recyclerView);
        tvFeaturesPrompt = findViewById(R.id.tv_title_prompt);
        tvConfirm = findViewById(R.id.tv_confirm);

        tvFeaturesPrompt.setText("选择你要购买的服务类型");
        list = new ArrayList<>();
        // Reset before getData so its first-unowned checks start from no selection.
        currnetPosition = -1;
        adapter = new UI3VipAdapter(list, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        tvConfirm.setOnClickListener(v -> {
            // With no selection, for example when every service is already open, the button does
            // nothing.
            if (currnetPosition == -1) {
                return;
            }
            Intent intent = new Intent(this, UI3PayActivity.class);

            // An index outside 0 to 3 adds no extra, so the payment screen reads its UNKOWN
            // default and closes itself.
            switch (currnetPosition) {
                case ZER0:
                    intent.putExtra("producttypeno", ProductTypeEnum.TYPE_IMAGE_RECOVER.getTypeno());
                    break;
                case ONE:
                    intent.putExtra("producttypeno", ProductTypeEnum.TYPE_FILE_RECOVER.getTypeno());
                    break;
                case TWO:
                    intent.putExtra("producttypeno", ProductTypeEnum.TYPE_VIDEO_RECOVER.getTypeno());
                    break;
                case THERE:
                    intent.putExtra("producttypeno", ProductTypeEnum.TYPE_VOICE_RECOVER.getTypeno());
                    break;
            }
            startActivity(intent);
        });
        adapter.setOnItemClickListener((adapter, view, position) -> {
            UI3ServiceBean serviceBean = list.get(position);
            // Tapping an owned row only shows a toast and keeps the previous selection.
            if (serviceBean.isOpen()) {
                ToastUtil.showToast("您已开通此服务");
            } else {
                currnetPosition = position;
                this.adapter.toggleSelection(position);
            }
        });
        getData();
    }

    private void getData() {
        String[] names = getResources().getStringArray(R.array.vip_service_name);
        for (int i = 0, length = names.length; i < length; i++) {
            UI3ServiceBean bean = new UI3ServiceBean();
            bean.setName(names[i]);
            switch (i) {
                case ZER0:
                    // Index 0 needs no -1 check because it is the first row; its preselection
                    // looks only at canRecoverImage, while its open flag also counts free time.
                    if (!CacheUtil.canRecoverImage()) {
                        currnetPosition = ZER0;
                    }
                    bean.setOpen(CacheUtil.isFreeTime() || CacheUtil.canRecoverImage());
                    break;
                case ONE:
                    bean.setOpen(CacheUtil.canRecoverFile());
                    // Each later row is preselected only if no earlier row was; for example, with
                    // image and file owned and video not, the loop leaves the selection at 2.
                    if (currnetPosition == -1 && !CacheUtil.canRecoverFile()) {
                        currnetPosition = ONE;
                    }
                    break;
                case TWO:
                    bean.setOpen(CacheUtil.canRecoverVideo());
                    if (currnetPosition == -1 && !CacheUtil.canRecoverVideo()) {
                        currnetPosition = TWO;
                    }
                    break;
                case THERE:
                    bean.setOpen(CacheUtil.canRecoverVoice());
                    if (currnetPosition == -1 && !CacheUtil.canRecoverVoice()) {
                        currnetPosition = THERE;
                    }
                    break;
            }
            list.add(bean);
        }
        // The adapter gets the same list that the click handler reads by position.
        adapter.setNewData(list);
        // Highlight the preselected row so the display agrees with currnetPosition.
        if (currnetPosition != -1) {
            adapter.toggleSelection(currnetPosition);
        }

    }

}
