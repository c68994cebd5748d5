/*
 * Routes a camera permission request for UserProfileActivity and turns each outcome into a
 * callback on that activity. requestCameraPermission calls takePhoto at once when the permission
 * is already held. Otherwise it hands a rationale request to onCameraRationale, or asks the system
 * directly. The system's answer must be passed back through onRequestPermissionsResult, which
 * matches it by request code. The rationale request holds the activity only weakly, so proceed and
 * cancel do nothing once the activity is gone.
 */
package com.tallatix.android.ui.view.user;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CameraPermissions {

    /**
     * Shared by the direct request, the rationale proceed path and the result check, so a result
     * carrying any other code is ignored.
     */
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    private CameraPermissions() {
    }

    static void requestCameraPermission(@NonNull UserProfileActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.takePhoto();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
            target.onCameraRationale(new CameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }
    }

    static void onRequestPermissionsResult(@NonNull UserProfileActivity target, int requestCode, int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            // Success requires every entry in grantResults to be granted.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.takePhoto();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                target.onCameraDenied();
            } else {
                target.onCameraNeverAskAgain();
            }
        }
    }

    private static final class CameraPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale request does not keep a destroyed activity reachable.
         */
        private final WeakReference<UserProfileActivity> weakTarget;
        private CameraPermissionRequest(@NonNull UserProfileActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            UserProfileActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            UserProfileActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.onCameraNeverAskAgain();
        }
    }
}
