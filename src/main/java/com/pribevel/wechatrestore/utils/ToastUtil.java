/*
 * Shows a short toast with the application context, so it does not depend on any activity.
 */
package com.pribevel.wechatrestore.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pribevel.wechatrestore.ui.WxRApplication;

public class ToastUtil {

    /**
     * 可在任意线程调用, 非主线程时转到主线程显示.
     */
    public static void showToast(String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(WxRApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // A Toast needs a Looper thread, so other threads post the call to the main looper.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(WxRApplication.getContext(), msg, Toast.LENGTH_SHORT).show());
        }
    }
}
