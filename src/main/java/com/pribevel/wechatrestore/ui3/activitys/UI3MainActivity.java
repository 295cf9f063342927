/*
 * Main menu screen: a rotating banner of three pages sits above a two-column grid of ten feature
 * tiles, and each tile opens a recovery or settings screen. initView builds both the banner and
 * the grid from parallel resource arrays. onResume restarts the banner and refreshes the message
 * tile's open flag, and onPause stops the banner. Tile taps go through ensureLoginAndPermission,
 * which chains a login check, a storage permission request and then the target action; only the
 * settings tile opens directly. The message recovery tile first checks the system backup tool and
 * may show dialogs offering to uninstall it or download another build.
 */
package com.pribevel.wechatrestore.ui3.activitys;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.backupfilefinder.BackupFinderFactory;
import com.pribevel.wechatrestore.core.services.backupfilefinder.DonothingBackupFinder;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3DocumentListActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3ImageListActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3RecoverIntroActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3VideoListActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3VoiceListActivity;
import com.pribevel.wechatrestore.ui3.activitys.settings.UI3SettingsActivity;
import com.pribevel.wechatrestore.ui4.activitys.zhaopian.UI4RecoverActivity;
import com.pribevel.wechatrestore.ui3.adapter.UI3BannerAdapter;
import com.pribevel.wechatrestore.ui3.adapter.UI3FeaguresAdapter;
import com.pribevel.wechatrestore.ui3.bean.BannerBean;
import com.pribevel.wechatrestore.ui3.bean.UI3FeaturesBean;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.PermissionRequest;
import com.pribevel.wechatrestore.utils.PhoneSystemUtil;
import com.pribevel.wechatrestore.utils.Rom;
import com.pribevel.wechatrestore.utils.login.LoginUtil;

import java.util.ArrayList;
import java.util.List;

public class UI3MainActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private ConvenientBanner banner;
    private RecyclerView recyclerView;
    private List<BannerBean> beanList;
    private List<UI3FeaturesBean> list;
    private UI3FeaguresAdapter adapter;

    /**
     * These arrays are parallel: index i of rootBacs, titleBacs, contentBacs, bannerImages, titles
     * and contents together describe banner page i, and initView reads three entries from each.
     */
    private int[] rootBacs = {
            R.color.color_banner1_bac,
            R.color.color_banner2_bac,
            R.color.color_banner3_bac
    };
    private int[] titleBacs = {
            R.color.color_banner1_title_bac,
            R.color.color_banner2_title_bac,
            R.color.color_banner3_title_bac
    };
    private int[] contentBacs = {
            R.color.color_banner1_content_bac,
            R.color.color_banner2_content_bac,
            R.color.color_banner3_content_bac
    };
    private int[] bannerImages = {
            R.drawable.ic_ui3_banner1,
            R.drawable.ic_ui3_banner2,
            R.drawable.ic_ui3_banner3
    };

    private String[] titles = new String[]{
            "恢复率高",
            "两个服务",
            "隐私保护"
    };

    private String[] contents = new String[]{
            "深究移动底层数据库技术，还原微信聊天加密算法，数万个成功案列，恢复成功率高达100%。",
            "核心数据恢复服务\n综合数据恢复服务",
            "深究移动底层数据库技术，还原微信聊天加密算法，数万个成功案列，恢复成功率高达100%。"
    };

    /**
     * One icon per grid tile, in the same order as the ui3_features_name array. initView reads
     * exactly ten entries from each, so both must have at least ten.
     */
    private int[] featuresIcons = new int[]{
            R.drawable.ic_ui3_features_1,
            R.drawable.ic_ui3_features_2,
            R.drawable.ic_ui3_features_3,
            R.drawable.ic_ui3_features_4,
            R.drawable.ic_ui3_features_5,
            R.drawable.ic_ui3_features_6,
            R.drawable.ic_ui3_features_7,
            R.drawable.ic_ui3_features_8,
            R.drawable.ic_ui3_features_9,
            R.drawable.ic_ui3_features_10};


    @Override
    protected void initView() {
        super.initView();
        banner = findViewById(R.id.banner);
        recyclerView = findViewById(R.id.recyclerView);

        list = new ArrayList<>();

        String[] names = getResources().getStringArray(R.array.ui3_features_name);

        // A tile's index in this list is the position onItemClick switches on, so reordering the
        // icons or names changes which screen a tile opens.
        for (int i = 0; i < 10; i++) {
            UI3FeaturesBean bean = new UI3FeaturesBean();
            bean.setImage(featuresIcons[i]);
            bean.setName(names[i]);
            list.add(bean);
        }

        adapter = new UI3FeaguresAdapter(list, this);

        // Two columns, so the ten tiles form five rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);

        beanList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            BannerBean bannerBean = new BannerBean(rootBacs[i], titles[i], contents[i], titleBacs[i], contentBacs[i], bannerImages[i]);
            beanList.add(bannerBean);
        }
        // ConvenientBanner builds each page with a UI3BannerAdapter from item_ui3_banner and binds
        // the matching BannerBean to it. The two drawables are the selected and unselected page
        // indicator dots.
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public UI3BannerAdapter createHolder(View itemView) {
                return new UI3BannerAdapter(itemView, UI3MainActivity.this);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_ui3_banner;
            }
        }, beanList)
                .setPageIndicator(new int[]{R.drawable.shape_banner_select, R.drawable.shape_banner_noraml});

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_main;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-scrolling runs only while the activity is in the foreground, because onPause stops
        // it.
        banner.startTurning();
        refreshRecycler();

    }

    /**
     * Tile 1 is the message recovery tile. It is shown as open only when BackupFinderFactory
     * returns something other than a DonothingBackupFinder. Rechecking on every resume picks up
     * changes made while another screen was in front, and notifyItemChanged redraws just that
     * tile.
     */
    private void refreshRecycler() {
        UI3FeaturesBean featuresBean = list.get(1);
        if (BackupFinderFactory.getBackupFinder() instanceof DonothingBackupFinder) {
            featuresBean.setOpen(false);
        } else {
            featuresBean.setOpen(true);
        }
        adapter.notifyItemChanged(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        banner.stopTurning();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // A new Bundle is created for each tap and filled only inside the chosen branch. So the
        // "EXTRA_SCAN_ALL" marker reaches only the document, video and voice lists opened from
        // positions 5, 6 and 8, while positions 3, 4 and 2 open the same screens without it.
        Bundle bundle = new Bundle();
        switch (position) {
            case 0:
                ensureLoginAndPermission(() -> goActivity(UI3ImageListActivity.class));
                break;
            case 1:
                ensureLoginAndPermission(() -> recoverMessageClick());
                break;
            case 2:
                ensureLoginAndPermission(() -> goActivity(UI3VoiceListActivity.class));
                break;
            case 3:
                ensureLoginAndPermission(() -> goActivity(UI3DocumentListActivity.class));
                break;
            case 4:
                ensureLoginAndPermission(() -> {
                    goActivity(UI3VideoListActivity.class);
                });
                break;
            case 5:
                ensureLoginAndPermission(() -> {
                    bundle.putString("EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
                    goActivity(UI3DocumentListActivity.class, bundle);
                });
                break;
            case 6:
                ensureLoginAndPermission(() -> {
                    bundle.putString("EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
                    goActivity(UI3VideoListActivity.class, bundle);
                });
                break;
            case 7:
                ensureLoginAndPermission(() -> goActivity(UI4RecoverActivity.class));
                break;
            case 8:
                ensureLoginAndPermission(() -> {
                    bundle.putString("EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
                    goActivity(UI3VoiceListActivity.class, bundle);
                });
                break;
            case 9:
                // The settings tile skips ensureLoginAndPermission, so it opens without login or
                // storage access.
                goActivity(UI3SettingsActivity.class);
                break;
        }
    }

    /**
     * The storage permission request is made only after login succeeds. The runnable is handed
     * only to the permission success callback, so it runs only once login has succeeded and both
     * read and write permission are granted.
     */
    private void ensureLoginAndPermission(Runnable runnable) {
        LoginUtil.of(this, safeHandler)
                .setLoginSuccesCallback(() -> {
                    PermissionRequest.of(this)
                            .setAllPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .setPermissionDesc("使用恢复功能需要授权存储权限")
                            .setSuccessCallback(() -> {
                                runnable.run();
                            })
                            .requestPermission();
                })
                .ensureLogin();
    }

    /**
     * Decides whether message recovery can go ahead. When Rom.isEmui() is true, the outcome
     * depends on the installed system backup app: a missing app leads to a download offer, a
     * version code above the threshold leads to an uninstall-or-download dialog, and any other
     * version proceeds. On other systems it proceeds unless the backup finder is a
     * DonothingBackupFinder.
     */
    public void recoverMessageClick() {
        if (Rom.isEmui()) {
            PhoneSystemUtil.AppInfo appInfo = PhoneSystemUtil.getHuaweiBackupAppInfo();
            if (appInfo == null) {
                //-- 用户手机上没有系统自带备份工具,请先安装系统备份工具.
                showMDialog("温馨提示", "您手机上没有系统备份工具,请先安装系统备份工具.", "下载老版备份工具", (dialog, which) -> {
                    //--- 打开老版本备份工具下载地址
                    openBackupApkDownloadUrl();
                }, "取消", (dialog, which) -> {
                    //-- 取消
                    dismissDialog();
                }, true);
            } else if (appInfo.versionCode > 80000304) {
                showMDialog("温馨提示", "因为系统限制,只有卸载备份工具,安装老版本的备份工具后才可支持聊天记录恢复",
                        "卸载备份工具", (dialog, which) -> {
                            // Uninstall is requested by package name, and this branch does not go
                            // on to recovery afterwards.
                            PhoneSystemUtil.deleteOtherApp("com.huawei.KoBackup");
                        },
                        "下载老版备份工具", (dialog, which) -> {
                            openBackupApkDownloadUrl();
                        },
                        "取消", (dialog, which) -> {
                            dismissDialog();
                        }, true);
            } else {
                doRecoverMessage();
            }
        } else {
            // This is the same test refreshRecycler uses for the tile's open flag. A
            // DonothingBackupFinder here means the feature is reported as unsupported, and only an
            // acknowledgement dialog is shown.
            if (BackupFinderFactory.getBackupFinder() instanceof DonothingBackupFinder) {
                showMDialog("温馨提示", "您的手机暂时还不支持恢复微信聊天记录功能，你可尝试恢复微信照片和视频。",
                        "我知道了", (dialog, which) -> {
                            dismissDialog();
                        }, true);
            } else {
                doRecoverMessage();
            }
        }
    }

    public void doRecoverMessage() {
        goActivity(UI3RecoverIntroActivity.class);
    }

    /**
     * The built-in address is the fallback. A non-empty backup APK URL in the cached login data
     * overrides it, while null login data keeps the fallback. The address is opened with
     * ACTION_VIEW, so whichever app handles the link does the download.
     */
    public void openBackupApkDownloadUrl() {
        LoginData loginData = CacheUtil.getLoginData();
        String target = "https://cdn.downloads.example/app/hw.backup.8.0.0.304.apk";
        if (loginData != null && !TextUtils.isEmpty(loginData.getHuaweiBackupApkUrl())) {
            target = loginData.getHuaweiBackupApkUrl();
        }
        Uri uri = Uri.parse(target);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

}
