package com.pribevel.wechatrestore.core.services.commonfinder;

import android.os.Handler;
import android.os.Looper;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Walks folders on a worker thread and collects the files that accept() takes into a list named
 * after the finder. The listener hears about every find and the end of the walk on the main thread.
 */
public abstract class FileFinder {

    public interface FileFindListener {
        /**
         * A file was found; totalCount is the number found so far, and list holds all of them.
         */
        void onFileFind(File file, int totalCount, UnqliteArray list);

        void onFindComplete(UnqliteArray list);
    }

    private final UnqliteArray fileList;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean findPosted = new AtomicBoolean(false);
    private volatile FileFindListener fileFindListener;
    private volatile boolean destroyed;
    private volatile File lastFound;

    public FileFinder(String name) {
        fileList = new UnqliteArray(name);
    }

    public void setFileFindListener(FileFindListener listener) {
        this.fileFindListener = listener;
    }

    /**
     * Looks through the finder's own folders.
     */
    public void startFind() {
        startFind(getRootDirs());
    }

    /**
     * Looks through the given folder only.
     */
    public void startFind(String dir) {
        startFind(Collections.singletonList(dir));
    }

    /**
     * Stops the walk; no callback arrives after this.
     */
    public void destroy() {
        destroyed = true;
        fileFindListener = null;
    }

    /**
     * The folders startFind() looks through: the whole shared storage unless a finder knows better.
     */
    protected List<String> getRootDirs() {
        return Collections.singletonList(EnvironmentUtil.getSDPath());
    }

    /**
     * Whether the file is one this finder looks for.
     */
    protected abstract boolean accept(File file);

    /**
     * Where WeChat keeps its files on shared storage.
     */
    protected static List<String> getWeixinDirs() {
        String root = EnvironmentUtil.getSDPath();
        List<String> dirs = new ArrayList<>();
        dirs.add(new File(root, "tencent/MicroMsg").getAbsolutePath());
        dirs.add(new File(root, "Android/data/com.tencent.mm/MicroMsg").getAbsolutePath());
        return dirs;
    }

    private void startFind(final List<String> dirs) {
        ThreadUtil.runOnMulti(() -> {
            for (String dir : dirs) {
                findIn(new File(dir));
            }
            mainHandler.post(() -> {
                FileFindListener listener = fileFindListener;
                if (!destroyed && listener != null) {
                    listener.onFindComplete(fileList);
                }
            });
        });
    }

    private void findIn(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (destroyed) {
                return;
            }
            if (file.isDirectory()) {
                findIn(file);
            } else if (file.isFile() && accept(file)) {
                fileList.add(file.getAbsolutePath());
                lastFound = new ExtFile(file.getAbsolutePath());
                postFind();
            }
        }
    }

    /**
     * Keeps at most one find callback waiting on the main thread; it reports the latest file and
     * count when it runs, so a fast walk does not flood the main thread.
     */
    private void postFind() {
        if (!findPosted.compareAndSet(false, true)) {
            return;
        }
        mainHandler.post(() -> {
            findPosted.set(false);
            FileFindListener listener = fileFindListener;
            if (!destroyed && listener != null) {
                listener.onFileFind(lastFound, fileList.size(), fileList);
            }
        });
    }
}
