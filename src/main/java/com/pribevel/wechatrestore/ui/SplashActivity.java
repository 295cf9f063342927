/*
 * initView runs one chain. The beginOnMulti step fetches the configs and caches good ones. The
 * continueOnUI step configures ads with them and starts the splash view, whose completion callback
 * calls goMainActivity. The configs must reach AdConfig before the ad SDK and the splash view
 * start.
 */
package com.pribevel.wechatrestore.ui;

import android.app.Activity;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.ui.activities.BackupFilesActivity;
import com.pribevel.wechatrestore.ui2.activitys.NewMainActivity;
import com.pribevel.wechatrestore.ui3.activitys.UI3MainActivity;
import com.pribevel.wechatrestore.ui4.activitys.UI4MainActivity;
import com.pribevel.wechatrestore.utils.AppConfig;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.solneto.xbqad.csj.TTAdManagerHolder;
import com.solneto.xbqad.csj.TTSplashView;
import com.solneto.xbqad.utils.AdConfig;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * The start. Loads the server's configs, shows the splash ad when the configs turn it on, then opens
 * the main screen AppConfig.CURRENT_UI names and closes itself.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Set in initView before the chain starts, so the UI step can use it.
     */
    private TTSplashView splashView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        splashView = findViewById(R.id.splash_view);
        safeHandler.newChainRunBuilder()
                .beginOnMulti(() -> {
                    DataResponse<Map<String, String>> response = HttpManager.configs();
                    // A failed call goes on with no configs (so no splash ad), and keeps the cached
                    // ones: an empty cache would read as "not charging" in CacheUtil.isFreeTime.
                    if (!response.isOk() || response.getData() == null) {
                        // The empty map still flows through the UI step, so the ad setup and the
                        // later goMainActivity still happen after a failed call.
                        return new HashMap<String, String>();
                    }
                    CacheUtil.setConfigs(response.getData());
                    return response.getData();
                })
                .continueOnUI(obj -> {
                    // Unchecked cast: the first step always returns a Map<String, String>, either
                    // the server data or the empty map.
                    Map<String, String> configs = (Map<String, String>) obj;
                    AdConfig.INSTANCE.init(configs);
                    // The ad app id arrives with the configs, so the SDK can be set up only now.
                    TTAdManagerHolder.INSTANCE.init(this);
                    splashView.init(() -> {
                        goMainActivity();
                        // The callback is a Kotlin function type, so it must return Unit.INSTANCE.
                        return Unit.INSTANCE;
                    });
                })
                .start();
    }

    private void goMainActivity() {
        Class<? extends Activity> mainClass;
        // Picks the main screen by number. 2, 3 and 4 open their own screens, and any other value,
        // such as 1 or 0, opens BackupFilesActivity.
        switch (AppConfig.CURRENT_UI) {
            case 2:
                mainClass = NewMainActivity.class;
                break;
            case 3:
                mainClass = UI3MainActivity.class;
                break;
            case 4:
                mainClass = UI4MainActivity.class;
                break;
            default:
                mainClass = BackupFilesActivity.class;
                break;
        }
        // goActivity lets only the first call through, so a second completion of the splash view
        // does not open the screen twice.
        goActivity(mainClass, true);
    }
}
