/*
 * Requests runtime permissions for LoadingActivity and routes the outcome back to it.
 * requestPermissions reports success at once when all four are held, goes through the activity's
 * rationale callback when the system asks for one, and otherwise asks the system.
 * handlePermissionResult maps the answer to granted, denied or never-ask-again.
 */
package com.tallatix.android.ui.view;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LoadingPermissionHelper {

    private static final String[] PERMISSIONS = new String[]{
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Every request uses this code, and handlePermissionResult ignores any other.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private LoadingPermissionHelper() {
    }

    static void requestPermissions(@NonNull LoadingActivity loadingActivity) {
        if (PermissionUtils.hasSelfPermissions(loadingActivity, PERMISSIONS)) {
            loadingActivity.onPermissionGranted();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(loadingActivity, PERMISSIONS)) {
                loadingActivity.onPermissionRationale(new RationalePermissionRequest(loadingActivity));
            } else {
                ActivityCompat.requestPermissions(loadingActivity, PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        }
    }

    static void handlePermissionResult(@NonNull LoadingActivity loadingActivity, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Denial counts as never-ask-again once the system no longer wants a rationale
                // shown.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    loadingActivity.onPermissionGranted();
                } else {
                    if (PermissionUtils.shouldShowRequestPermissionRationale(loadingActivity, PERMISSIONS)) {
                        loadingActivity.onPermissionDenied();
                    } else {
                        loadingActivity.onPermissionNeverAskAgain();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly, so a request kept by a dialog does not keep a finished activity
     * alive; after the activity is collected, proceed and cancel do nothing.
     */
    private static final class RationalePermissionRequest implements PermissionRequest {
        private final WeakReference<LoadingActivity> weakTarget;

        private RationalePermissionRequest(@NonNull LoadingActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            LoadingActivity loadingActivity = weakTarget.get();
            if (loadingActivity == null) {
                return;
            }
            ActivityCompat.requestPermissions(loadingActivity, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            LoadingActivity loadingActivity = weakTarget.get();
            if (loadingActivity == null) {
                return;
            }
            loadingActivity.onPermissionDenied();
        }
    }
}
