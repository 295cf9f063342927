/*
 * Specialises the video list screen for voice messages. The constructor hands the base screen the
 * voice label, the notice for non-members, the recover-voice function and the product type. The
 * overrides then swap in a four-column voice grid, a finder chosen by scanAll, the voice recovery
 * check, the recovered-voice folder and its screen. One Mp3Palyer2 is shared by the adapter and
 * the activity, so onPause can stop whichever row is playing.
 */
package com.pribevel.wechatrestore.ui3.activitys.features;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VoiceFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinVoiceFinder;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer2;
import com.pribevel.wechatrestore.ui.adapters.VoiceListAdapter;
import com.pribevel.wechatrestore.ui3.adapter.UI3SelectListAdapter;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

/**
 * Lists voice messages found in WeChat's folders (or audio on the whole storage with
 * EXTRA_SCAN_ALL), plays them one at a time and copies the selected ones into the
 * recovered-voice folder, as the video list does for videos.
 */
public class UI3VoiceListActivity extends UI3VideoListActivity {

    /**
     * Created with the activity and handed to VoiceListAdapter in initList, so the player that
     * rows start is the same one that onPause stops.
     */
    private Mp3Palyer2 mp3Palyer = new Mp3Palyer2();

    public UI3VoiceListActivity() {
        super("语音", "非会员第一次使用免费，但是仅限于恢复一条语音，如需恢复多条语音，请购买会员",
                AppFunctionEnum.RECOVER_VOICE, ProductTypeEnum.TYPE_VOICE_RECOVER);
    }

    @Override
    protected UI3SelectListAdapter<?> initList(RecyclerView list) {
        list.setLayoutManager(new GridLayoutManager(this, 4));
        return new VoiceListAdapter(this, false, mp3Palyer);
    }

    @Override
    protected FileFinder newFinder(boolean scanAll) {
        // scanAll true picks VoiceFinder and false picks WeixinVoiceFinder, and each finder is
        // given its own list name.
        return scanAll ? new VoiceFinder("allvoicelist") : new WeixinVoiceFinder("wxvoicelist");
    }

    @Override
    protected void goRecovered() {
        NavigateUtil.goUI4RecoveredVoiceActivity(this);
    }

    @Override
    protected boolean canRecover() {
        return CacheUtil.canRecoverVoice();
    }

    @Override
    protected String getRecoveredDir() {
        return PathUtil.getRecoveredVoiceDir();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping after the base pause means leaving the screen never leaves a voice playing in
        // the background.
        mp3Palyer.stop();
    }
}
