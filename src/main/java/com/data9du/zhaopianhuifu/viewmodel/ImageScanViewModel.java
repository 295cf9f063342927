/*
 * Drives one image scan and the selection state for the scan screen. loadImageInfos takes a new
 * generation number, sets START_SCAN, then walks storage on the disk executor. SCANNING, each
 * batch of images and END_SCAN are posted back to the main thread, where each one is dropped if
 * the generation has moved on. Selection calls change the flags in the shared ImageDataHelper and
 * post CHECK or CLICK. Callers read isLoading to ignore taps while a scan runs, and stopLoad or
 * onDestroy abandon a running walk.
 */
package com.data9du.zhaopianhuifu.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import com.data9du.zhaopianhuifu.database.ImageDataHelper;
import com.data9du.zhaopianhuifu.entity.ImageInfo;
import com.data9du.zhaopianhuifu.entity.ImageScan;
import com.data9du.zhaopianhuifu.ui.ImageRecoverApplication;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.ui4.activitys.zhaopian.UI4ImageSettingActivit;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scans shared storage for images. The walk runs on the disk executor; the list and both LiveData
 * change only on the main thread, in the order the scan posts them, so the START_SCAN and SCANNING
 * observers that empty the list always run before the images of that scan arrive.
 */
public class ImageScanViewModel extends AndroidViewModel {


    // Found images are handed to the main thread in batches of this size, or after this time.
    private static final int BATCH_SIZE = 100;
    /**
     * The check runs once per folder, not per file. For example, a folder yielding 150 images
     * posts all 150 at once, while one yielding 30 posts them only if 500 ms have passed since the
     * last post.
     */
    private static final long BATCH_MILLIS = 500;

    /**
     * Always holds the same helper instance; setting it again only wakes the observers so they
     * refresh from the list.
     */
    private final MutableLiveData<ImageDataHelper> imageInfoData = new MutableLiveData<>();

    // No initial value: observers get a state only once a scan has set one.
    private final MutableLiveData<ImageScan> imageScanData = new MutableLiveData<>();

    /**
     * The process-wide list, shared with the adapter and the preview screen, so it outlives this
     * ViewModel.
     */
    private final ImageDataHelper imageDataHelper = ImageDataHelper.getInstance();

    // Each load and each stop takes a new number; a scan whose number is no longer current stops
    // and its pending posts are dropped.
    private final AtomicInteger loadGeneration = new AtomicInteger();

    /**
     * True from loadImageInfos until that scan's END_SCAN is handled, or until stopLoad runs.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);

    public ImageScanViewModel(@NonNull Application application) {
        super(application);
        // setValue makes the constructor main-thread only, and gives each new observer the helper
        // at once.
        imageInfoData.setValue(imageDataHelper);
    }

    public MutableLiveData<ImageDataHelper> getImageInfoData() {
        return imageInfoData;
    }

    public MutableLiveData<ImageScan> getImageScanData() {
        return imageScanData;
    }

    /**
     * Must be called on the main thread.
     */
    public void loadImageInfos() {
        // Taking the new number first means any earlier scan fails its next generation check and
        // stops posting.
        final int generation = loadGeneration.incrementAndGet();
        loading.set(true);
        // Set synchronously, so the START_SCAN observers run before the disk task can post
        // anything.
        imageScanData.setValue(new ImageScan(ImageScan.ImageScanState.START_SCAN));
        ImageRecoverApplication.getInstance().appExecutors().diskIO().execute(() -> {
            // Skips the walk if stopLoad or another load came between submit and run; on the
            // single disk thread a new load waits until the previous walk notices its stale number
            // and returns.
            if (generation != loadGeneration.get()) {
                return;
            }
            postState(generation, ImageScan.ImageScanState.SCANNING);
            scanImages(generation);
            // Queued behind every batch this walk posted, so END_SCAN arrives after all of this
            // scan's CHANGE states.
            ImageRecoverApplication.getInstance().appExecutors().mainThread().execute(() -> {
                if (generation != loadGeneration.get()) {
                    return;
                }
                // A stale task returns before this, so it never clears the flag that a newer scan
                // has set.
                loading.set(false);
                imageScanData.setValue(new ImageScan(ImageScan.ImageScanState.END_SCAN));
            });
        });
    }

    public void stopLoad() {
        // Only invalidates the number: the walk notices at its next folder, and posts already
        // queued drop themselves on delivery.
        loadGeneration.incrementAndGet();
        loading.set(false);
    }

    public boolean isLoading() {
        return loading.get();
    }

    public void clearData() {
        // Main thread only, because of setValue and because the adapter reads the list there.
        imageDataHelper.clear();
        imageInfoData.setValue(imageDataHelper);
    }

    public void allSelect() {
        imageDataHelper.setAllSelect(true);
        // postValue lets this run off the main thread; LiveData keeps only the last posted value,
        // so two calls before delivery yield one CHECK.
        imageScanData.postValue(new ImageScan(ImageScan.ImageScanState.CHECK));
    }

    public void allUnselect() {
        imageDataHelper.setAllSelect(false);
        imageScanData.postValue(new ImageScan(ImageScan.ImageScanState.CHECK));
    }

    public void selectImageInfo(boolean select, ImageInfo imageInfo) {
        imageInfo.setSelect(select);
        // The position is found by identity and is -1 if the item has left the list.
        imageScanData.postValue(new ImageScan(ImageScan.ImageScanState.CLICK, imageDataHelper.indexOf(imageInfo)));
    }

    public int getSelectCount() {
        return imageDataHelper.getSelectCount();
    }

    public void onDestroy() {
        stopLoad();
    }

    /**
     * The generation is tested when the task runs, not when it is posted, so a state queued before
     * stopLoad is still dropped.
     */
    private void postState(int generation, ImageScan.ImageScanState state) {
        ImageRecoverApplication.getInstance().appExecutors().mainThread().execute(() -> {
            if (generation == loadGeneration.get()) {
                imageScanData.setValue(new ImageScan(state));
            }
        });
    }

    private void postImageInfos(int generation, List<ImageInfo> imageInfos) {
        ImageRecoverApplication.getInstance().appExecutors().mainThread().execute(() -> {
            if (generation != loadGeneration.get()) {
                return;
            }
            // From here the main thread owns the batch: scanImages starts a new list after each
            // post and never touches the old one.
            imageDataHelper.addAll(imageInfos);
            imageInfoData.setValue(imageDataHelper);
            // The helper is set again first so the adapter observers refresh, then CHANGE tells
            // the state observers that images arrived.
            imageScanData.setValue(new ImageScan(ImageScan.ImageScanState.CHANGE));
        });
    }

    /**
     * Walks shared storage breadth first, hidden folders included, and takes every file that is an
     * image by its name or by its first bytes and is at least the size set in the settings.
     */
    private void scanImages(int generation) {
        long minSize = UI4ImageSettingActivit.getMinImageSize(getApplication());
        // Holds canonical paths, so a folder reached again through a link is skipped.
        Set<String> visited = new HashSet<>();
        LinkedList<File> dirs = new LinkedList<>();
        dirs.add(new File(EnvironmentUtil.getSDPath()));
        List<ImageInfo> batch = new ArrayList<>();
        long lastPost = System.currentTimeMillis();
        // The generation is checked once per folder, so a stop takes effect only after the current
        // folder's files are read.
        while (!dirs.isEmpty() && generation == loadGeneration.get()) {
            File dir = dirs.removeFirst();
            // Links may lead back up the tree; each real folder is walked once.
            if (!visited.add(canonicalPath(dir))) {
                continue;
            }
            // listFiles returns null for an unreadable folder; that folder is skipped.
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            // File sorts by pathname, so the folders are queued and the images arrive in name
            // order within each folder.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    // Appended to the back of the queue, which makes the walk breadth first.
                    dirs.add(file);
                } else {
                    long size = file.length();
                    // Empty files are skipped even with a minimum of 0, and the size tests run
                    // first, so isImage sees only files big enough.
                    if (size > 0 && size >= minSize && ExtFile.isImage(file)) {
                        batch.add(new ImageInfo(file.getAbsolutePath(), size));
                    }
                }
            }
            long now = System.currentTimeMillis();
            // The time is measured from the last post, not from the start of the scan.
            if (batch.size() >= BATCH_SIZE || (!batch.isEmpty() && now - lastPost >= BATCH_MILLIS)) {
                postImageInfos(generation, batch);
                batch = new ArrayList<>();
                lastPost = now;
            }
        }
        // Flushes what the last folders found, whether or not the walk was stopped; a stale flush
        // is dropped on the main thread.
        if (!batch.isEmpty()) {
            postImageInfos(generation, batch);
        }
    }

    private static String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            // Falls back to the absolute path, so the folder is still walked but is tracked under
            // that path instead.
            return file.getAbsolutePath();
        }
    }

    public static class ImageInfoFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;

        public ImageInfoFactory(Application application) {
            this.application = application;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always builds an ImageScanViewModel with the stored
            // application.
            return (T) new ImageScanViewModel(application);
        }
    }
}
