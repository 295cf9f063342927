/*
 * Holds two process-wide executors that are never shut down.
 */
package com.pribevel.wechatrestore.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程: runOnMulti 用线程池并发执行, runDbThread 在单一线程上依次执行(数据解析).
 */
public class ThreadUtil {
    /**
     * Creates threads as needed and reuses idle ones, so a submitted task never waits behind
     * another.
     */
    private static final ExecutorService multiExecutor = Executors.newCachedThreadPool();
    private static final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    public static void runOnMulti(Runnable runnable) {
        multiExecutor.execute(runnable);
    }

    public static void runDbThread(Runnable runnable) {
        dbExecutor.execute(runnable);
    }
}
