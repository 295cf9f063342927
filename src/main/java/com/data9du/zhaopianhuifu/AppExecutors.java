/*
 * Holds the two executors the recovery code shares: one background thread that runs disk tasks one
 * at a time, and a poster onto the main thread.
 */
package com.data9du.zhaopianhuifu;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 全局线程池: diskIO 为单一后台线程(数据库和文件), mainThread 投递到主线程.
 */
public class AppExecutors {
    private final Executor diskIO;
    private final Executor mainThread;

    public AppExecutors() {
        diskIO = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each task is posted to the main looper's queue, so tasks run there in the order they
        // were submitted.
        mainThread = mainHandler::post;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
