/*
 * Handles the WRITE_SETTINGS permission for BookSettingActivity and counts it as granted when
 * either the runtime permission check or Settings.System.canWrite passes. requestWriteSettings
 * reports a grant at once. Otherwise it shows the activity's rationale with a callback, or opens
 * the system write-settings screen for this package under request code 0. The activity must pass
 * its result to onWriteSettingsResult, which checks again and reports granted or denied.
 */
package com.tallatix.android.ui.view.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * BookSettingActivity 的 WRITE_SETTINGS 权限申请
 */
final class WriteSettingsPermission {

    private static final int REQUEST_CODE_WRITE_SETTINGS = 0;
    private static final String[] WRITE_SETTINGS_PERMISSIONS = {"android.permission.WRITE_SETTINGS"};

    private WriteSettingsPermission() {
    }

    static void requestWriteSettings(@NonNull BookSettingActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, WRITE_SETTINGS_PERMISSIONS) || Settings.System.canWrite(target)) {
            target.onWriteSettingsGranted();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, WRITE_SETTINGS_PERMISSIONS)) {
                target.onShowWriteSettingsRationale(new WriteSettingsCallback(target));
            } else {
                target.startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + target.getPackageName())), REQUEST_CODE_WRITE_SETTINGS);
            }
        }
    }

    static void onWriteSettingsResult(@NonNull BookSettingActivity target, int requestCode) {
        // Results with any other request code are ignored here.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (PermissionUtils.hasSelfPermissions(target, WRITE_SETTINGS_PERMISSIONS) || Settings.System.canWrite(target)) {
                target.onWriteSettingsGranted();
            } else {
                target.onWriteSettingsDenied();
            }
        }
    }

    /**
     * Holds the activity weakly, so a pending rationale does not keep it alive. proceed opens the
     * same system screen as requestWriteSettings and cancel reports denial; both do nothing once
     * the activity has been collected.
     */
    private static final class WriteSettingsCallback implements PermissionRequest {

        private final WeakReference<BookSettingActivity> weakTarget;

        private WriteSettingsCallback(@NonNull BookSettingActivity target) {
            weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            BookSettingActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + target.getPackageName())), REQUEST_CODE_WRITE_SETTINGS);
        }

        @Override
        public void cancel() {
            BookSettingActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.onWriteSettingsDenied();
        }
    }
}
