/*
 * Base for the app's fragments: each gets a SafeHandler in onCreate, registered as a lifecycle
 * observer, and helpers that start an activity with optional extras. processUIMessage is where
 * SafeHandler delivers messages; here it does nothing, so subclasses override it.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.pribevel.wechatrestore.utils.SafeHandler;

/**
 * Fragment 基类: 提供绑定生命周期的 safeHandler 和页面跳转.
 */
public class BaseFragment extends Fragment implements SafeHandler.UIMessageCallback {

    /**
     * Null until onCreate runs.
     */
    protected SafeHandler safeHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        safeHandler = new SafeHandler(this);
        getLifecycle().addObserver(safeHandler);
    }

    public void goActivity(Class<? extends Activity> pClass) {
        goActivity(pClass, null);
    }

    public void goActivity(Class<? extends Activity> pClass, Bundle bundle) {
        Intent intent = new Intent(getActivity(), pClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void processUIMessage(Message message) {

    }
}
