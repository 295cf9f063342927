/*
 * Builds a three-column grid of recovery features split into two titled sections, and turns a tap
 * on a cell into a login check, a storage-permission request and then the launch of the matching
 * screen. The grid's contents are rebuilt in onResume from a string-array resource and a parallel
 * icon array. Both the cell order and the tap handling depend on whether BackupFinderFactory
 * returns a DonothingBackupFinder. When it does, the chat cell is removed from the first section.
 * When it does not, the gray chat cell is dropped and the fourth first-section item moves to the
 * head of the second section. The chat entry path also checks the backup tool on EMUI devices and
 * shows dialogs through the host NewMainActivity.
 */
package com.pribevel.wechatrestore.ui2.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.backupfilefinder.BackupFinderFactory;
import com.pribevel.wechatrestore.core.services.backupfilefinder.DonothingBackupFinder;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.ui.fragments.BaseFragment;
import com.pribevel.wechatrestore.ui2.activitys.NewMainActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3DocumentListActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3ImageListActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3RecoverIntroActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3VideoListActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3VoiceListActivity;
import com.pribevel.wechatrestore.ui4.activitys.zhaopian.UI4RecoverActivity;
import com.pribevel.wechatrestore.ui2.adapter.NewRestoreAdapter;
import com.pribevel.wechatrestore.ui2.bean.RestoreBean;
import com.pribevel.wechatrestore.ui2.bean.SectionRestoreBean;
import com.pribevel.wechatrestore.ui2.decoration.MyDecoration;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.PermissionRequest;
import com.pribevel.wechatrestore.utils.PhoneSystemUtil;
import com.pribevel.wechatrestore.utils.Rom;
import com.pribevel.wechatrestore.utils.login.LoginUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewRestoreFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Inflated only once and returned again on later onCreateView calls, so the adapter,
     * decoration and click listener are set up only once for this fragment instance.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private NewRestoreAdapter adapter;
    /**
     * Indexed in parallel with names: the icon at index i belongs to the name at index i, so the
     * resource array's order must match this order.
     */
    private int[] images;
    private String[] names;
    /**
     * This same list instance is passed to the adapter's constructor and to setNewData, and
     * getData clears and refills it on every resume.
     */
    private List<SectionRestoreBean> datas = new ArrayList<>();
    /**
     * Set in onAttach and used for the dialogs in recoverMessageClick.
     */
    private NewMainActivity mainActivity;

    public NewRestoreFragment() {
    }

    public static NewRestoreFragment newInstance(String param1, String param2) {
        NewRestoreFragment fragment = new NewRestoreFragment();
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
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_new_restore, container, false);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            adapter = new NewRestoreAdapter(getActivity(), datas);

            GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
            MyDecoration decorationTwo = new MyDecoration(getActivity());
            recyclerView.addItemDecoration(decorationTwo);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            // Positions are adapter positions that include the two section headers (0, and 4 after
            // getData's reordering), so headers fall through the switch with no action. Each case
            // matches the layout getData builds for the same isChatUnsupported value.
            adapter.setOnItemClickListener((adapter, view, position) -> {
                // Read at tap time and used to choose between the two position mappings below.
                boolean isChatUnsupported = (BackupFinderFactory.getBackupFinder() instanceof DonothingBackupFinder) ;
                // One bundle per tap. Only the cases that add the scan-all extra pass it on; the
                // others ignore it.
                Bundle bundle = new Bundle();
                switch (position) {
                    // Supported layout: position 1 is the chat cell and goes to
                    // recoverMessageClick. Unsupported layout: it holds the first image-type item,
                    // which goes to UI4RecoverActivity.
                    case 1:
                        ensureLoginAndPermission(() -> {
                            if(isChatUnsupported)
                                goActivity(UI4RecoverActivity.class);
                            else
                                recoverMessageClick();
                        });
                        break;
                    case 7:
                        ensureLoginAndPermission(()->{
                            bundle.putString("EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
                            goActivity(UI3VideoListActivity.class, bundle);
                        });
                        break;
                    case 9:
                        ensureLoginAndPermission(()->{
                            bundle.putString("EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
                            goActivity(UI3DocumentListActivity.class, bundle);
                        });
                        break;
                    case 8:
                        ensureLoginAndPermission(()->goActivity(UI3ImageListActivity.class));
                        break;
                    // Unsupported layout only: position 5 holds the gray chat cell, so it still
                    // goes through recoverMessageClick, which shows the not-supported dialog on
                    // non-EMUI devices.
                    case 5:
                        ensureLoginAndPermission(() -> {
                            if(isChatUnsupported)
                                recoverMessageClick();
                            else
                                goActivity(UI3DocumentListActivity.class);
                        });
                        break;
                    case 3:
                        ensureLoginAndPermission(() -> {
                            if(isChatUnsupported)
                                goActivity(UI3DocumentListActivity.class);
                            else
                                goActivity(UI3VideoListActivity.class);
                        });
                        break;
                    case 6:
                        ensureLoginAndPermission(()->goActivity(UI3VoiceListActivity.class));
                        break;
                    case 10:
                        ensureLoginAndPermission(()->{
                            bundle.putString("EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
                            goActivity(UI3VoiceListActivity.class, bundle);
                        });
                        break;
                    case 2:
                        ensureLoginAndPermission(() -> {
                            if(isChatUnsupported)
                                goActivity(UI3VideoListActivity.class);
                            else
                                goActivity(UI4RecoverActivity.class);
                        });
                        break;
                }
            });
            // Read here rather than in onCreate, and getData depends on it, so getData must not
            // run before this view has been created. onResume always comes after onCreateView.
            names = getResources().getStringArray(R.array.features_name);
            images = new int[]{R.drawable.ic_new_weixin_chat, R.drawable.ic_new_all_image, R.drawable.ic_new_weixin_video,
                    R.drawable.ic_new_weixin_document, R.drawable.ic_new_weixin_chat_gray, R.drawable.ic_new_weixin_voice, R.drawable.ic_new_all_video, R.drawable.ic_new_weixin_iamge, R.drawable.ic_new_all_document,R.drawable.ic_new_all_voice};
        }
        return rootView;
    }

    /**
     * Runs the action only after login succeeds and both storage permissions are granted, in that
     * order. If either step fails, the action never runs.
     */
    private void ensureLoginAndPermission(Runnable runnable){
        LoginUtil.of(this, safeHandler)
                .setLoginSuccesCallback(() -> PermissionRequest.of(this).setAllPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setPermissionDesc("使用恢复功能需要授权存储权限")
                        .setSuccessCallback(() -> {
                            runnable.run();
                        }).requestPermission()).ensureLogin();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume refreshes the grid each time the fragment returns to the
        // foreground.
        getData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a NewMainActivity, otherwise this cast throws a ClassCastException.
        mainActivity = (NewMainActivity) getActivity();
    }

    private void getData() {
        datas.clear();
        //添加常用数据恢复&综合数据恢复的标题
        datas.add(new SectionRestoreBean(true, "常用数据恢复"));
        for (int i = 0, length = names.length; i < length; i++) {
            if (i == 4) {
                datas.add(new SectionRestoreBean(true, "综合数据恢复"));
            }
            RestoreBean restoreBean = new RestoreBean();
            restoreBean.setName(names[i]);
            restoreBean.setImage(images[i]);
            datas.add(new SectionRestoreBean(restoreBean));
        }
        // Unsupported case: remove(1) drops item i=0. The second header then moves to position 4,
        // and items i=4..9 fill positions 5..10.
        if(BackupFinderFactory.getBackupFinder() instanceof DonothingBackupFinder)
            datas.remove(1);
        else {
            // Supported case: the swap puts item i=4 at position 4 and item i=3 at position 6, and
            // remove(4) then drops i=4. The result is header 0, i=0..2 at 1..3, the second header
            // at 4, then i=3 and i=5..9 at 5..10.
            Collections.swap(datas,4,6);
            datas.remove(4);
        }
        adapter.setNewData(datas);
    }


    public void recoverMessageClick() {
        // On EMUI, chat recovery goes ahead only when the backup app is installed with a
        // versionCode of at most 80000304. Other devices go ahead only when a real backup finder
        // is available.
        boolean isHuawei = Rom.isEmui();
        if (isHuawei) {//是华为手机，需要验证是否装有备份工具
            PhoneSystemUtil.AppInfo appInfo = PhoneSystemUtil.getHuaweiBackupAppInfo();
            // No backup app installed: this offers a download and returns without opening the
            // recovery screen.
            if (appInfo == null) {//未安装备份工具
                mainActivity.showMDialog("温馨提示", "您手机上没有系统备份工具,请先安装系统备份工具.", "下载老版备份工具",
                        (dialog, which) -> {
                            openBackupApkDownloadUrl();
                        }, "取消", (dialog, which) -> mainActivity.dismissDialog(), true);
                return;
            } else if (appInfo.versionCode > 80000304) {
                mainActivity.showMDialog("温馨提示", "因为系统限制,只有卸载备份工具,安装老版本的备份工具后才可支持聊天记录恢复"
                        , "卸载备份工具", (dialog, which) -> PhoneSystemUtil.deleteOtherApp("com.huawei.KoBackup")
                        , "下载老版备份工具", (dialog, which) -> openBackupApkDownloadUrl()
                        , "取消", (dialog, which) -> mainActivity.dismissDialog(), true);
                return;
            }
        } else {//不是华为手机，需要判断手机是否支持
            //若手机不支持微信聊天记录恢复，则弹窗提醒
            if(BackupFinderFactory.getBackupFinder() instanceof DonothingBackupFinder){
                mainActivity.showMDialog("温馨提示"
                        , "您的手机暂时还不支持恢复微信聊天记录功能，你可尝试恢复微信照片和视频。"
                        , "我知道了", (dialog, which) -> mainActivity.dismissDialog(), true);
                return;
            }
        }
        // Reached only when none of the blocking dialogs above were shown.
        doRecoverMessage();
    }

    public void doRecoverMessage() {
        goActivity(UI3RecoverIntroActivity.class);
    }

    @SuppressWarnings("ConstantConditions")
    public void openBackupApkDownloadUrl() {
        LoginData loginData = CacheUtil.getLoginData();
        // A default link is used unless the cached login data supplies a non-empty one. A null
        // login or an empty value keeps the default.
        String downloadHuaweiApkUrl = "https://cdn.app.example/app/hw.backup.8.0.0.304.apk";
        if (loginData != null && !TextUtils.isEmpty(loginData.getHuaweiBackupApkUrl())) {
            downloadHuaweiApkUrl = loginData.getHuaweiBackupApkUrl();
        }
        Uri uri = Uri.parse(downloadHuaweiApkUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Hands the link to whatever activity handles ACTION_VIEW for it, usually a browser.
        startActivity(intent);
    }
}
