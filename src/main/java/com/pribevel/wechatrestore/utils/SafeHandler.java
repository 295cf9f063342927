/*
 * Runs messages and chained background results on the main thread only while their owner is alive.
 * Once registered as a lifecycle observer, it sets destroyed on ON_DESTROY and drops queued
 * messages and the callback. Every later message or posted Runnable is then swallowed in
 * dispatchMessage.
 */
package com.pribevel.wechatrestore.utils;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程 Handler, 绑定页面生命周期: 页面销毁后不再投递消息和回调.
 * newChainRunBuilder 先在后台线程执行一步, 再把结果交给主线程的下一步.
 */
public class SafeHandler extends Handler implements LifecycleObserver {

    public interface UIMessageCallback {
        void processUIMessage(Message message);
    }

    /**
     * 后台线程执行的一步, 返回值交给下一步.
     */
    public interface MultiRunnable {
        Object run() throws Exception;
    }

    /**
     * 主线程执行的一步, 参数是上一步的返回值.
     */
    public interface UIRunnable {
        void run(Object obj);
    }

    private UIMessageCallback callback;
    /**
     * Volatile because a chain's background step reads it while the main thread sets it.
     */
    private volatile boolean destroyed = false;

    public SafeHandler(UIMessageCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!destroyed && callback != null) {
            callback.processUIMessage(msg);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Checking here, and not only in handleMessage, also drops Runnables given to post, which
        // never reach handleMessage.
        if (destroyed) {
            return;
        }
        super.dispatchMessage(msg);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        destroyed = true;
        // Passing null removes every pending message and Runnable of this handler.
        removeCallbacksAndMessages(null);
        callback = null;
    }

    public ChainRunBuilder newChainRunBuilder() {
        return new ChainRunBuilder();
    }

    public class ChainRunBuilder {
        private MultiRunnable multiRunnable;
        private UIRunnable uiRunnable;

        public ChainRunBuilder beginOnMulti(MultiRunnable runnable) {
            this.multiRunnable = runnable;
            return this;
        }

        public ChainRunBuilder continueOnUI(UIRunnable runnable) {
            this.uiRunnable = runnable;
            return this;
        }

        public void start() {
            // The background step runs on ThreadUtil's cached pool. If it throws, the chain stops
            // and the UI step never runs; a null result is still passed on.
            ThreadUtil.runOnMulti(() -> {
                Object result = null;
                try {
                    if (multiRunnable != null) {
                        result = multiRunnable.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                final Object obj = result;
                // This check only skips posting. A destroy between this check and delivery is
                // caught by dispatchMessage.
                if (uiRunnable != null && !destroyed) {
                    post(() -> uiRunnable.run(obj));
                }
            });
        }
    }
}
