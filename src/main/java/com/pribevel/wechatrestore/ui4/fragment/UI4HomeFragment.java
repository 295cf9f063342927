/*
 * Builds the home screen: a three-column grid of recovery features, shortcut rows, and a notice
 * line that cycles through recent recovery history. onCreateView inflates and wires everything
 * once and caches the root view. onResume then rebuilds the feature list with getData and starts a
 * history fetch; its result reaches mHandle, which runs UpdateNoticeRunner to start a five-second
 * rotation. Each paid feature first goes through ensureLogin, then opens either its own screen or
 * the payment screen with the matching product type. The host must be a UI4MainActivity, which
 * onAttach stores for tab switching and dialogs.
 */
package com.pribevel.wechatrestore.ui4.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.backupfilefinder.BackupFinderFactory;
import com.pribevel.wechatrestore.core.services.backupfilefinder.DonothingBackupFinder;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.ui.fragments.BaseFragment;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4RecoverIntroActivity;
import com.pribevel.wechatrestore.ui2.decoration.MyDecoration;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3VideoListActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3VoiceListActivity;
import com.pribevel.wechatrestore.ui4.activitys.UI4MainActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3DocumentListActivity;
import com.pribevel.wechatrestore.ui3.activitys.settings.UI3PayActivity;
import com.pribevel.wechatrestore.ui3.activitys.settings.UI3BuyVipActivity;
import com.pribevel.wechatrestore.ui4.activitys.zhaopian.UI4RecoverActivity;
import com.pribevel.wechatrestore.ui4.adapter.UI4FeaguresAdapter;
import com.pribevel.wechatrestore.ui4.bean.UI4FeaturesBean;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PhoneSystemUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.Rom;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.pribevel.wechatrestore.utils.login.LoginUtil;

import java.util.ArrayList;
import java.util.List;

public class UI4HomeFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View rootView;
    private TextView tvNotice;
    private RecyclerView recyclerView;
    private LinearLayout llRestoredData, llHelp, llBuyVip;
    private ImageView ivGoMine;
    private TextView tvBuyVip;
    private UI4FeaguresAdapter adapter;

    private String[] names;
    private int[] images;
    private List<UI4FeaturesBean> list;
    /**
     * Replaced wholesale by the latest successful fetch; it starts empty, so UpdateNoticeRunner
     * does nothing until a response arrives.
     */
    private List<RecoverHistoryData> historyData = new ArrayList<>();
    /**
     * Only ever grows; the runner takes it modulo the current history size, so with 3 entries a
     * value of 7 shows entry 1.
     */
    private int noticeIndex = 0;
    /**
     * Message code that mHandle maps to starting the notice rotation.
     */
    static final private int MSG_GET_RECOVERHISTORY_SUCCESS = 611;
    private UI4MainActivity mainActivity;

    /**
     * Requests the history through ThreadUtil.runOnMulti rather than on the caller, then hands the
     * update to mHandle as a message so the views are changed from the handler. A response that is
     * not OK leaves the previous history and notice untouched.
     */
    public void getRecoverHistory() {
        ThreadUtil.runOnMulti(()-> {
            DataResponse<List<RecoverHistoryData>> response = HttpManager.getRecoveryHistory();
            if (response.isOk()) {
                historyData = response.getData();
                Message message = Message.obtain(mHandle);
                message.what = MSG_GET_RECOVERHISTORY_SUCCESS;
                message.sendToTarget();
            }
        });
    }

    // Shows the next recover history entry and reschedules itself every 5 seconds while the
    // fragment is resumed; onResume reloads the history, which starts it again
    public Runnable UpdateNoticeRunner = new Runnable() {
        @Override
        public void run() {
            // Stops the rotation when there is nothing to show or the fragment is no longer
            // resumed; nothing restarts it until the next fetch succeeds.
            if (historyData.size() == 0 || !isResumed()) return;
            int index = noticeIndex % historyData.size();
            RecoverHistoryData data = historyData.get(index);
            String timeStr = "";
            // Picks the coarsest whole unit that is at least 1. An entry 90 minutes old gives day
            // 0 and hour 1, so it reads as 1 hour ago. Anything under a minute is still shown as
            // one minute ago.
            long temp = System.currentTimeMillis() - data.getTime();
            long day = temp/(24*60*60*1000);
            long hour = temp/(60*60*1000);
            long minite = temp / (60 * 1000);
            if (day > 0) {
                timeStr = day + "天前";
            } else if (hour > 0) {
                timeStr = hour + "小时前";
            } else if (minite > 0) {
                timeStr = minite + "分钟前";
            } else {
                timeStr = "1分钟前";
            }
            tvNotice.setText(data.getContactPhone() + "  " + data.getRecoverDesc() + "  " + timeStr);
            noticeIndex++;
            // Dropping any pending post first keeps a single loop, even when a new fetch result
            // calls run while a delayed run is still queued.
            mHandle.removeCallbacks(UpdateNoticeRunner);
            mHandle.postDelayed(UpdateNoticeRunner, 5000);
        }};

    /**
     * Receives fetch results, and is also the handler the runner posts to, so removeCallbacks on
     * it can cancel earlier posts.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_RECOVERHISTORY_SUCCESS:
                    UpdateNoticeRunner.run();
                    break;
            }
        }
    };

    /**
     * Runs the action only once LoginUtil reports a successful login, using the safeHandler from
     * the base class.
     */
    public void ensureLogin(Runnable runnable) {
        LoginUtil.of(this, safeHandler).setLoginSuccesCallback(runnable).ensureLogin();
    }

    public UI4HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UI4HomeFragment.
     */
    public static UI4HomeFragment newInstance(String param1, String param2) {
        UI4HomeFragment fragment = new UI4HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // The root view is kept when the view is recreated, so the lookups, adapter and
            // listeners below are set up only once per fragment instance.
            rootView = inflater.inflate(R.layout.fragment_ui4_home, container, false);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            llRestoredData = rootView.findViewById(R.id.ll_restored_data);
            llHelp = rootView.findViewById(R.id.ll_question_help);
            llBuyVip = rootView.findViewById(R.id.ll_buy_vip);
            ivGoMine = rootView.findViewById(R.id.iv_go_mine);
            tvBuyVip = rootView.findViewById(R.id.tv_go_buy_vip);
            tvNotice = rootView.findViewById(R.id.tvNotice);

            // The adapter starts empty; getData fills it on each resume.
            list = new ArrayList<>();
            adapter = new UI4FeaguresAdapter(list, getActivity());
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
            MyDecoration decorationTwo = new MyDecoration(getActivity());
            recyclerView.addItemDecoration(decorationTwo);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            // Positions follow the order of names and images below: 0 documents, 1 images, 2
            // videos, 3 voice, 4 chat messages, 5 more. The payment intent is built up front but
            // started only when the logged-in user lacks the entitlement, carrying the product
            // type number of the tile that was clicked.
            adapter.setOnItemClickListener((adapter, view, postion) -> {
                Intent intent = new Intent(getActivity(), UI3PayActivity.class);
                final Bundle bundle = new Bundle();
                switch (postion) {
                    case 0:
                        ensureLogin(() -> {
                             // Entitled users open the full list with EXTRA_SCAN_ALL set; others
                             // go to payment for the file recovery product.
                             if (CacheUtil.canRecoverFile()) {
                                 bundle.putString("EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
                                 goActivity(UI3DocumentListActivity.class, bundle);
                             } else {
                                 intent.putExtra("producttypeno", ProductTypeEnum.TYPE_FILE_RECOVER.getTypeno());
                                 startActivity(intent);
                             }
                        });
                        break;
                    case 1:
                        ensureLogin(() -> {
                            // Images are also open during the free period, unlike the other media
                            // types.
                            if (CacheUtil.isFreeTime() || CacheUtil.canRecoverImage()) {
                                goActivity(UI4RecoverActivity.class);
                            } else {
                                intent.putExtra("producttypeno",
                                        ProductTypeEnum.TYPE_IMAGE_RECOVER.getTypeno());
                                startActivity(intent);
                            }
                        });
                        break;
                    case 2:
                        ensureLogin(() -> {
                            if (CacheUtil.canRecoverVideo()) {
                                bundle.putString("EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
                                goActivity(UI3VideoListActivity.class, bundle);
                            } else {
                                intent.putExtra("producttypeno",
                                        ProductTypeEnum.TYPE_VIDEO_RECOVER.getTypeno());
                                startActivity(intent);
                            }
                        });
                        break;

                    case 3:
                        ensureLogin(() -> {
                            if (CacheUtil.canRecoverVoice()){
                                bundle.putString("EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
                                goActivity(UI3VoiceListActivity.class, bundle);
                            }else {
                                intent.putExtra("producttypeno",
                                        ProductTypeEnum.TYPE_VOICE_RECOVER.getTypeno());
                                startActivity(intent);
                            }
                        });
                        break;

                    case 4:
                        // Chat message recovery runs its own device checks in recoverMessageClick,
                        // after login.
                        ensureLogin(() -> recoverMessageClick());
                        break;
                    case 5:
                        // The more tile needs no login and only switches the main activity to its
                        // fragment at index 1.
                        mainActivity.switchFragment(1);
                        break;
                }

            });


            // The VIP row and the tvBuyVip label lead to the same purchase screen after login.
            llBuyVip.setOnClickListener(v -> {
                ensureLogin(() -> {
                    goActivity(UI3BuyVipActivity.class);
                });
            });
            // Needs no login; opens the FAQ page titled with the app name.
            llHelp.setOnClickListener(v->{
                NavigateUtil.goUI3WebViewActivity(getActivity(),
                        PublicUtil.getAppName()+" 常见问题", PathUtil.getFAQFilePath());
            });
            llRestoredData.setOnClickListener(v -> {
                mainActivity.switchFragment(2);
            });
            ivGoMine.setOnClickListener(v -> {
                mainActivity.switchFragment(3);
            });
            tvBuyVip.setOnClickListener(v -> {
                ensureLogin(() -> {
                    goActivity(UI3BuyVipActivity.class);
                });
            });

            // names and images are parallel arrays paired by index in getData, so the string array
            // must not be longer than images and must hold at least five entries, because getData
            // reads entry 4.
            names = getResources().getStringArray(R.array.ui4_features_name);
            images = new int[]{
                    R.drawable.ic_new_all_document,
                    R.drawable.ic_ui4_all_image,
                    R.drawable.ic_new_weixin_video,
                    R.drawable.ic_new_all_voice,
                    R.drawable.ic_new_weixin_chat,
                    R.drawable.ic_ui4_features_more,
            };

        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host activity to be a UI4MainActivity; any other host fails this cast.
        mainActivity = (UI4MainActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the chat tile's availability and restarts the notice
        // rotation, which stops whenever the fragment pauses.
        getData();
        getRecoverHistory();
        // The purchase label is hidden during the free period.
        tvBuyVip.setVisibility(CacheUtil.isFreeTime() ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds the list from scratch each time, so repeated resumes do not append duplicates; the
     * same list object is handed back to the adapter.
     */
    private void getData() {
        list.clear();
        for (int i=0, length = names.length;i<length;i++) {
           UI4FeaturesBean bean = new UI4FeaturesBean();
           bean.setName(names[i]);
           bean.setImage(images[i]);
           list.add(bean);
        }

        // Index 4 is the chat message tile; it is marked closed when the backup finder factory
        // yields a DonothingBackupFinder.
        UI4FeaturesBean wechatBean = list.get(4);
        if (BackupFinderFactory.getBackupFinder() instanceof DonothingBackupFinder) {
            wechatBean.setOpen(false);
        } else {
            wechatBean.setOpen(true);
        }

        adapter.setNewData(list);
    }

    /**
     * Decides whether message recovery can start. When Rom.isEmui is false, support depends only
     * on the backup finder. Otherwise it depends on the backup app reported by PhoneSystemUtil: if
     * it is missing, the user is offered a download; if its versionCode is above 80000304, the
     * user is offered an uninstall or a download; any other version proceeds to doRecoverMessage.
     */
    public void recoverMessageClick() {
        if (!Rom.isEmui()) {
            if (BackupFinderFactory.getBackupFinder() instanceof DonothingBackupFinder) {
                mainActivity.showMDialog("温馨提示", "您的手机暂时还不支持恢复微信聊天记录功能，你可尝试恢复微信照片和视频。",
                        "我知道了", (d, w) -> {
                            mainActivity.dismissDialog();
                        }, true);
            } else {
                doRecoverMessage();
            }
        } else {
            PhoneSystemUtil.AppInfo appInfo = PhoneSystemUtil.getHuaweiBackupAppInfo();
            if (appInfo == null) {
                mainActivity.showMDialog("温馨提示", "您手机上没有系统备份工具,请先安装系统备份工具.",
                        "下载老版备份工具", (d, w) -> {
                            openBackupApkDownloadUrl();
                        }, "取消", (d, w) -> {
                            mainActivity.dismissDialog();
                        }, true);
            } else if(appInfo.versionCode > 80000304) {
                mainActivity.showMDialog("温馨提示", "因为系统限制,只有卸载备份工具,安装老版本的备份工具后才可支持聊天记录恢复",
                        "卸载备份工具", (d, w) -> {
                            PhoneSystemUtil.deleteOtherApp("com.huawei.KoBackup");
                        }, "下载老版备份工具", (d, w) -> {
                            openBackupApkDownloadUrl();
                        }, "取消", (d, w) -> {
                            mainActivity.dismissDialog();
                        }, true);
            } else {
                doRecoverMessage();
            }
        }
    }

    public void doRecoverMessage() {
        goActivity(UI4RecoverIntroActivity.class);
    }

    /**
     * Uses the package link from the cached login data when it is present and non-empty, falling
     * back to the built-in link, and hands it to whatever app handles ACTION_VIEW.
     */
    public void openBackupApkDownloadUrl() {
        LoginData loginData = CacheUtil.getLoginData();
        String url = "https://cdn.app.example/app/hw.backup.8.0.0.304.apk";
        if (loginData != null && !TextUtils.isEmpty(loginData.getHuaweiBackupApkUrl())) {
            url = loginData.getHuaweiBackupApkUrl();
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

}
