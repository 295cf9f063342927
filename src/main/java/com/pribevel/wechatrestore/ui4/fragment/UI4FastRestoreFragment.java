/*
 * A home-screen fragment of recovery shortcuts, where every tile first passes a login check, then
 * a storage-permission request, and only then runs its action. Most actions open a list or
 * recovery activity; bundle-tagged tiles ask those lists to scan everything rather than only chat
 * media. The chat-history entry has two tiles, and onResume keeps exactly one of them visible
 * depending on whether BackupFinderFactory supplies a working finder. Tapping either tile runs
 * recoverMessageClick, which checks the device's backup tool before opening the recovery intro.
 * Dialogs go through the hosting UI4MainActivity captured in onAttach.
 */
package com.pribevel.wechatrestore.ui4.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.backupfilefinder.BackupFinderFactory;
import com.pribevel.wechatrestore.core.services.backupfilefinder.DonothingBackupFinder;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.ui.fragments.BaseFragment;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4RecoverIntroActivity;
import com.pribevel.wechatrestore.ui4.activitys.UI4MainActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3DocumentListActivity;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4ImageListActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3VideoListActivity;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3VoiceListActivity;
import com.pribevel.wechatrestore.ui4.activitys.zhaopian.UI4RecoverActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PermissionRequest;
import com.pribevel.wechatrestore.utils.PhoneSystemUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.Rom;
import com.pribevel.wechatrestore.utils.login.LoginUtil;

public class UI4FastRestoreFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Inflated view kept across onCreateView calls, so the layout is built and its listeners
     * attached only once per fragment instance.
     */
    private View rootView;
    private ImageView ivGoHelp;
    /**
     * Greyed chat-history tile, shown instead of rlWechat when no usable backup finder exists;
     * getData makes the pair mutually exclusive.
     */
    private RelativeLayout rlWechatGray;
    private RelativeLayout rlWechat;

    /**
     * Host activity, set in onAttach and used for every dialog in recoverMessageClick, so those
     * dialogs need this fragment attached.
     */
    private UI4MainActivity mainActivity;


    public UI4FastRestoreFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the argument bundle, so they survive re-creation and onCreate reads
     * them back from there.
     */
    public static UI4FastRestoreFragment newInstance(String param1, String param2) {
        UI4FastRestoreFragment fragment = new UI4FastRestoreFragment();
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
        // A non-null rootView means the layout and click wiring already exist, so it is returned
        // unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ui4_fast_restore, container, false);
            rlWechat = rootView.findViewById(R.id.rl_wechat_restore);
            rlWechatGray = rootView.findViewById(R.id.rl_wechat_gray);


            ivGoHelp = rootView.findViewById(R.id.iv_go_help);
            ivGoHelp.setOnClickListener(v -> {
                NavigateUtil.goUI3WebViewActivity(getActivity(),
                        PublicUtil.getAppName() + " 常见问题",
                        PathUtil.getFAQFilePath());
            });
            // Both chat-history tiles run the same gated action; which one the user can see is
            // decided by getData, and the grey one still reaches recoverMessageClick's explanatory
            // dialogs.
            rlWechatGray.setOnClickListener(v -> {
                ensureLoginAndPermission(() -> {
                    recoverMessageClick();
                });
            });
            rlWechat.setOnClickListener(v -> {
                ensureLoginAndPermission(() -> {
                    recoverMessageClick();
                });

            });
            rootView.findViewById(R.id.rl_wechat_iamge).setOnClickListener(v -> {
                ensureLoginAndPermission(() -> {
                    goActivity(UI4ImageListActivity.class);
                });
            });
            rootView.findViewById(R.id.rl_wechat_document).setOnClickListener(v -> {
                ensureLoginAndPermission(() -> {
                    goActivity(UI3DocumentListActivity.class);
                });
            });
            rootView.findViewById(R.id.rl_wechat_voice).setOnClickListener(v -> {
                ensureLoginAndPermission(() -> {
                    goActivity(UI3VoiceListActivity.class);
                });
            });
            rootView.findViewById(R.id.rl_wechat_video).setOnClickListener(v -> {
                ensureLoginAndPermission(() -> {
                    goActivity(UI3VideoListActivity.class);
                });
            });

            // The all-images tile opens a separate recovery activity, while the other all-storage
            // tiles reuse the chat list activities with an EXTRA_SCAN_ALL bundle.
            rootView.findViewById(R.id.rl_all_iamge).setOnClickListener(v -> {
                ensureLoginAndPermission(() -> {
                    goActivity(UI4RecoverActivity.class);
                });
            });
            rootView.findViewById(R.id.rl_all_document).setOnClickListener(v -> {
                ensureLoginAndPermission(() -> {
                    // Key and value are the same string; the chat-only tiles above open the same
                    // activities with no bundle at all.
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
                    goActivity(UI3DocumentListActivity.class, bundle);

                });
            });
            rootView.findViewById(R.id.rl_all_video).setOnClickListener(v -> {
                ensureLoginAndPermission(() -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
                    goActivity(UI3VideoListActivity.class, bundle);

                });
            });

            rootView.findViewById(R.id.rl_all_voice).setOnClickListener(v -> {
                ensureLoginAndPermission(() -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
                    goActivity(UI3VoiceListActivity.class, bundle);

                });
            });
        }
        return rootView;
    }

    /**
     * 确保登录和有权限
     */
    private void ensureLoginAndPermission(Runnable runnable) {
        // Nested callbacks fix the order: the permission request is made only after login
        // succeeds, and the runnable runs only from the permission success callback, so a failed
        // login or a denied permission leaves the action unrun.
        LoginUtil.of(this, safeHandler)
                .setLoginSuccesCallback(() -> {
                    PermissionRequest.of(this)
                            .setAllPermissions("android.permission.READ_EXTERNAL_STORAGE",
                                    "android.permission.WRITE_EXTERNAL_STORAGE")
                            .setPermissionDesc("使用恢复功能需要授权存储权限")
                            .setSuccessCallback(() -> {
                                runnable.run();
                            })
                            .requestPermission();
                })
                .ensureLogin();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is re-evaluated on every resume rather than once, so the chat entry follows
        // any change in what BackupFinderFactory returns while the user is away.
        getData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to UI4MainActivity; attaching it to any other activity
        // throws ClassCastException here.
        mainActivity = (UI4MainActivity) getActivity();
    }


    /**
     * 根据是否支持聊天记录恢复切换入口显示
     */
    private void getData() {
        // Only the finder's type is checked: a DonothingBackupFinder means chat recovery is
        // unsupported, so the greyed tile replaces the active one.
        if (BackupFinderFactory.getBackupFinder() instanceof DonothingBackupFinder) {
            rlWechat.setVisibility(View.GONE);
            rlWechatGray.setVisibility(View.VISIBLE);
        } else {
            rlWechatGray.setVisibility(View.GONE);
            rlWechat.setVisibility(View.VISIBLE);
        }

    }

    public void recoverMessageClick() {
        // On devices where Rom.isEmui() is true, only the installed backup tool decides the
        // outcome; the DonothingBackupFinder check applies only on other devices.
        if (Rom.isEmui()) {
            PhoneSystemUtil.AppInfo appInfo = PhoneSystemUtil.getHuaweiBackupAppInfo();
            // A null AppInfo means the backup tool was not found, so the only offer is to download
            // an older build.
            if (appInfo == null) {
                mainActivity.showMDialog("温馨提示", "您手机上没有系统备份工具,请先安装系统备份工具.",
                        "下载老版备份工具", (dialog, which) -> {
                            openBackupApkDownloadUrl();
                        },
                        "取消", (dialog, which) -> {
                            mainActivity.dismissDialog();
                        }, true);

            } else if (appInfo.versionCode > 80000304) {
                mainActivity.showMDialog("温馨提示", "因为系统限制,只有卸载备份工具,安装老版本的备份工具后才可支持聊天记录恢复",
                        "卸载备份工具", (dialog, which) -> {
                            // Passes the tool's package name so the user can remove it before
                            // installing the older build through the second button.
                            PhoneSystemUtil.deleteOtherApp("com.huawei.KoBackup");
                        }, "下载老版备份工具", (dialog, which) -> {
                            openBackupApkDownloadUrl();
                        },
                        "取消", (dialog, which) -> {
                            mainActivity.dismissDialog();
                        }, true);
            } else {
                doRecoverMessage();
            }
        } else {
            // Same finder test as getData, so on these devices the greyed tile always leads to
            // this notice and never to the intro screen.
            if (BackupFinderFactory.getBackupFinder() instanceof DonothingBackupFinder) {
                mainActivity.showMDialog("温馨提示", "您的手机暂时还不支持恢复微信聊天记录功能，你可尝试恢复微信照片和视频。",
                        "我知道了", (dialog, which) -> {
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
     * 打开华为老版本备份工具下载地址
     */
    public void openBackupApkDownloadUrl() {
        // The built-in address is the fallback; it is replaced only when cached login data exists
        // and carries a non-empty download URL, so null login data or an empty field keeps the
        // default.
        LoginData loginData = CacheUtil.getLoginData();
        String url = "https://cdn.recovery-app.example/app/hw.backup.8.0.0.304.apk";
        if (loginData != null) {
            if (!TextUtils.isEmpty(loginData.getHuaweiBackupApkUrl())) {
                url = loginData.getHuaweiBackupApkUrl();
            }
        }

        Uri uri = Uri.parse(url);
        // ACTION_VIEW hands the address to whatever app handles it, so the download happens
        // outside this app.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


}
