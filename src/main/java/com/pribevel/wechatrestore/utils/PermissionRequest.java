/*
 * Runs a task behind runtime permissions. Callers chain of, the setters and then
 * requestPermission. When a permission is missing, a headless PermissionFragment is attached to
 * the activity and asks the system. When the answer comes, it removes itself and calls onGranted
 * or onDenied on its PermissionRequest.
 */
package com.pribevel.wechatrestore.utils;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/**
 * 运行时权限申请: 已全部授权时直接执行 successCallback, 否则向用户申请,
 * 全部同意后执行 successCallback, 有拒绝时提示 permissionDesc.
 */
public class PermissionRequest {
    private static final String TAG = "PermissionRequest";
    private static final int REQUEST_CODE = 0x3B;

    private FragmentActivity activity;
    /**
     * Starts empty, so a request with no permissions set counts as fully granted and runs the
     * callback at once.
     */
    private String[] permissions = new String[0];
    private String permissionDesc;
    private Runnable successCallback;

    private PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequest of(FragmentActivity activity) {
        return new PermissionRequest(activity);
    }

    public static PermissionRequest of(Fragment fragment) {
        return new PermissionRequest(fragment.getActivity());
    }

    public PermissionRequest setAllPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest setPermissionDesc(String permissionDesc) {
        this.permissionDesc = permissionDesc;
        return this;
    }

    public PermissionRequest setSuccessCallback(Runnable successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    public void requestPermission() {
        // When everything is already granted, the callback runs right away on the calling thread,
        // before requestPermission returns.
        if (isAllGranted()) {
            onGranted();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.request = this;
        // commitNowAllowingStateLoss attaches the fragment synchronously.
        // Fragment.requestPermissions throws if the fragment is not yet attached to its host.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    private boolean isAllGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void onGranted() {
        if (successCallback != null) {
            successCallback.run();
        }
    }

    private void onDenied() {
        if (!TextUtils.isEmpty(permissionDesc)) {
            ToastUtil.showToast(permissionDesc);
        }
    }

    public static class PermissionFragment extends Fragment {
        PermissionRequest request;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Results for another request code, or a second delivery after request was cleared,
            // are ignored.
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            PermissionRequest req = request;
            // Cleared before the callbacks run, so the fragment answers at most once and keeps no
            // reference after it is removed.
            request = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            // An empty grantResults counts as denied, which is what the system delivers when the
            // request is interrupted. A single denial among several permissions denies the whole
            // request.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                req.onGranted();
            } else {
                req.onDenied();
            }
        }
    }
}
