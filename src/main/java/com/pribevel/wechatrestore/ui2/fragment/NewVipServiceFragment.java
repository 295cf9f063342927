/*
 * Shows a selectable list of paid recovery services and launches the payment screen for the chosen
 * one. There is one row per entry of the vip_service_name string array, and rows whose service is
 * already available are marked as open. onCreateView builds the views once and wires the row and
 * confirm listeners, then getData fills the list and preselects the first service that is not yet
 * unlocked. currnetPosition is state shared between these steps: getData and row taps set it, and
 * the confirm button reads it after a login check to pick the product type passed to
 * UI3PayActivity.
 */
package com.pribevel.wechatrestore.ui2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.fragments.BaseFragment;
import com.pribevel.wechatrestore.ui2.activitys.NewMainActivity;
import com.pribevel.wechatrestore.ui3.activitys.settings.UI3PayActivity;
import com.pribevel.wechatrestore.ui2.adapter.VipServiceAdapter;
import com.pribevel.wechatrestore.ui2.bean.ServiceBean;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;
import com.pribevel.wechatrestore.utils.login.LoginUtil;

import java.util.ArrayList;
import java.util.List;

public class NewVipServiceFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    private View rootView;
    private RecyclerView recyclerView;
    private TextView tvFeaturesPrompt;
    private TextView tvConfirm;

    private NewMainActivity mainActivity;
    private VipServiceAdapter adapter;
    private List<ServiceBean> list;


    /**
     * Index of the selected row, or -1 when nothing is selected. The confirm handler maps it to a
     * product type, and only the values 0 to 3 from the constants below put a product extra on the
     * intent.
     */
    private int currnetPosition;

    /**
     * Row indices in the order of the vip_service_name array; the switches in both the confirm
     * handler and getData rely on this order.
     */
    private static final int ZER0 = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THERE = 3;


    public NewVipServiceFragment() {

    }

    /**
     * The arguments are stored in a Bundle so they survive fragment recreation, and onCreate reads
     * them back.
     */
    public static NewVipServiceFragment newInstance(String param1, String param2) {
        NewVipServiceFragment fragment = new NewVipServiceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated hierarchy is kept in rootView and reused on later calls, so list setup,
        // listeners and getData run once per fragment instance, not every time the view is
        // recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_vip_service, container, false);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            tvFeaturesPrompt = rootView.findViewById(R.id.tv_title_prompt);
            tvConfirm = rootView.findViewById(R.id.tv_confirm);
            tvFeaturesPrompt.setText("选择你要购买的服务类型");
            list = new ArrayList<>();
            // Start with no selection; getData may replace this with a default row.
            currnetPosition = -1;
            adapter = new VipServiceAdapter(list, getActivity());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(adapter);

            tvConfirm.setOnClickListener(v -> {
                // With nothing selected there is no product to buy, so the tap is ignored.
                if (currnetPosition == -1) {
                    return;
                }

                // The payment screen starts only from the login success callback. For example,
                // with row 2 selected the intent carries the type number of TYPE_VIDEO_RECOVER
                // under "producttypeno".
                ensureLogin(() -> {
                    Intent intent = new Intent(getActivity(), UI3PayActivity.class);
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

            });
            // A row for a service that is already open cannot be selected; a toast is shown
            // instead and the previous selection stays.
            adapter.setOnItemClickListener((adapter, view, position) -> {
                ServiceBean serviceBean = list.get(position);
                if (serviceBean.isOpen()) {
                    ToastUtil.showToast("您已开通此服务");
                    return;
                }
                currnetPosition = position;
                this.adapter.toggleSelection(position);
            });
            getData();
        }
        return rootView;
    }

    /**
     * Runs the given task from LoginUtil's success callback, using the base fragment's
     * safeHandler.
     */
    public void ensureLogin(Runnable runnable) {
        LoginUtil.of(this, safeHandler).setLoginSuccesCallback(runnable).ensureLogin();
    }

    /**
     * Builds one ServiceBean per name, so the row count follows the string array, and indices past
     * 3 get no open state and no default selection. The first index whose service cannot be
     * recovered yet becomes currnetPosition. For example, if image recovery is unlocked but file
     * recovery is not, index 1 is preselected. The -1 checks in the later cases keep that earliest
     * choice.
     */
    private void getData() {
        String[] names = getResources().getStringArray(R.array.vip_service_name);
        for (int i = 0, len = names.length; i < len; i++) {
            ServiceBean serviceBean = new ServiceBean();
            serviceBean.setName(names[i]);
            switch (i) {
                case ZER0:
                    if (!CacheUtil.canRecoverImage()) {
                        currnetPosition = ZER0;
                    }

                    // The image and voice rows also count as open while CacheUtil.isFreeTime() is
                    // true.
                    serviceBean.setOpen(CacheUtil.isFreeTime() || CacheUtil.canRecoverImage());
                    break;
                case ONE:
                    serviceBean.setOpen(CacheUtil.canRecoverFile());
                    if (currnetPosition == -1 && !CacheUtil.canRecoverFile()) {
                        currnetPosition = ONE;
                    }
                    break;
                case TWO:
                    serviceBean.setOpen(CacheUtil.canRecoverVideo());
                    if (currnetPosition == -1 && !CacheUtil.canRecoverVideo()) {
                        currnetPosition = TWO;
                    }
                    break;
                case THERE:
                    serviceBean.setOpen(CacheUtil.isFreeTime() || CacheUtil.canRecoverVoice());
                    if (currnetPosition == -1 && !CacheUtil.canRecoverVoice()) {
                        currnetPosition = THERE;
                    }
                    break;
            }
            list.add(serviceBean);
        }
        adapter.setNewData(list);

        // A row is highlighted only if a default was found; when every service is unlocked nothing
        // is selected, and confirm does nothing until a row is tapped.
        if (currnetPosition != -1) {
            adapter.toggleSelection(currnetPosition);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Caches the host with a cast, so the fragment expects to be attached to NewMainActivity.
        mainActivity = (NewMainActivity) getActivity();
    }
}
