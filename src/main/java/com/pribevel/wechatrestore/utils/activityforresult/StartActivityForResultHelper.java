/*
 * Each call adds its own ResultFragment. The fragment launches the intent, receives the result
 * under REQUEST_CODE, removes itself and then calls the Callback once.
 */
package com.pribevel.wechatrestore.utils.activityforresult;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * 以回调方式取得 startActivityForResult 的结果: 在 activity 上挂一个无界面的 Fragment 来启动页面并接收结果.
 */
public class StartActivityForResultHelper {
    private static final String TAG = "StartActivityForResultHelper";
    private static final int REQUEST_CODE = 0x5A;

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static void startActivityForResult(FragmentActivity activity, Intent intent, Callback callback) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        // Committing now attaches the fragment before startActivityForResult runs, since that call
        // throws on a fragment that is not attached.
        fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static class ResultFragment extends Fragment {
        Callback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results for any other request code are ignored.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            Callback cb = callback;
            // Cleared first, so a repeat delivery finds null and the callback runs at most once. A
            // recreated fragment starts with callback null, so its result is dropped.
            callback = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (cb != null) {
                cb.onActivityResult(resultCode, data);
            }
        }
    }
}
