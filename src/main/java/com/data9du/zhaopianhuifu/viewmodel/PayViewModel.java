/*
 * Copies the selected images into the recovered folder and reports the result. recoverPay
 * snapshots the selection, copies the files on the disk executor, then shows a toast and sets a
 * PayEntry on the main thread. checkPayAndRecovery remembers the last answer of
 * CacheUtil.canRecoverImage and starts recoverPay only when that answer turns from false to true
 * while images are still selected.
 */
package com.data9du.zhaopianhuifu.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.data9du.zhaopianhuifu.database.ImageDataHelper;
import com.data9du.zhaopianhuifu.entity.ImageInfo;
import com.data9du.zhaopianhuifu.entity.PayEntry;
import com.data9du.zhaopianhuifu.ui.ImageRecoverApplication;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Recovers the selected images once the screen has decided the user may (free time, paid, or the
 * free first use). Paid checks are made by the caller; checkPayAndRecovery makes its own.
 */
public class PayViewModel extends AndroidViewModel {

    /**
     * Holds the result of the last run; it is set only on the main thread.
     */
    private final MutableLiveData<PayEntry> payEntryLiveData = new MutableLiveData<>();

    // Whether the account could recover images at the last check; null before the first one.
    private Boolean couldRecover;

    public PayViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<PayEntry> getPayEntryLiveData() {
        return payEntryLiveData;
    }

    /**
     * Copies the selected images into the recovered image folder on the disk executor, then posts
     * a PayEntry on the main thread, successful if every copy was made.
     */
    public void recoverPay(Context context, ImageDataHelper imageDataHelper) {
        // Taken on the calling thread before the task runs, so later selection changes or a new
        // scan do not alter this run.
        final List<ImageInfo> selected = imageDataHelper.getSelectImageInfos();
        ImageRecoverApplication.getInstance().appExecutors().diskIO().execute(() -> {
            String recoveredDir = PathUtil.getRecoveredImageDir();
            // A file deleted since the scan cannot be copied; then recovery is not reported done.
            boolean copied = true;
            for (ImageInfo imageInfo : selected) {
                // A random name, so copies do not overwrite one another or earlier recoveries.
                String filename = UUID.randomUUID().toString().replace("-", "") + new ExtFile(imageInfo.getPath()).getExtension();
                // The &= keeps copying after a failure, so one missing file fails the report while
                // the other files are still copied.
                copied &= FileUtil.copyFile(imageInfo.getPath(), recoveredDir + File.separator + filename);
            }
            // With an empty selection the loop never runs, and the result is success.
            final boolean success = copied;
            ImageRecoverApplication.getInstance().appExecutors().mainThread().execute(() -> {
                Toast.makeText(context.getApplicationContext(), success ? "恢复成功" : "恢复失败", Toast.LENGTH_SHORT).show();
                payEntryLiveData.setValue(new PayEntry(success));
            });
        });
    }

    /**
     * Called on every resume of the scan screen. A selection made while the account could not
     * recover images is waiting for payment; once the account may recover images (the user came
     * back from paying), it is recovered. In every other case nothing happens.
     */
    public void checkPayAndRecovery(Context context) {
        boolean canRecover = CacheUtil.canRecoverImage();
        // Only a recorded false counts, so null on the first resume never triggers recovery. For
        // example, resumes answering false and then true start one recovery, while true and then
        // true do nothing.
        boolean waitingForPay = Boolean.FALSE.equals(couldRecover);
        // Stored before the test, so the next resume compares against this answer and one change
        // from false to true recovers only once.
        couldRecover = canRecover;
        ImageDataHelper imageDataHelper = ImageDataHelper.getInstance();
        if (canRecover && waitingForPay && imageDataHelper.getSelectCount() > 0) {
            recoverPay(context, imageDataHelper);
        }
    }

    public static class PayViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;

        public PayViewModelFactory(Application application) {
            this.application = application;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always builds a PayViewModel with the stored application.
            return (T) new PayViewModel(application);
        }
    }
}
