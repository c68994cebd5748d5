/*
 * Static entry points for the permission flow: showing PermissionDialog with or without a confirm
 * listener, and opening this app's page in system settings.
 */
package com.tallatix.android.component.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.PermissionChecker;

public class PermissionHelper {
    /**
     * The request code used with startActivityForResult, so the calling activity can recognise the
     * return from the settings page in onActivityResult.
     */
    public static final int REQUEST_APP_SETTINGS = 2580;

    public static void openAppSettings(Activity activity) {
        // The package URI built from this app's own package name selects its details page in
        // system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_APP_SETTINGS);
    }

    private static boolean hasPermission(Context context, String permission) {
        String op = AppOpsManagerCompat.permissionToOp(permission);
        if (op == null) {
            return true;
        } else {
            int result = AppOpsManagerCompat.noteOp(context, op, Process.myUid(), context.getPackageName());
            return result == AppOpsManagerCompat.MODE_ALLOWED
                    && PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    public static void showPermissionDialog(Activity activity) {
        // A null listener makes the dialog's confirm button call openAppSettings.
        showPermissionDialogWithListener(activity, null);
    }

    public static void showPermissionDialogWithListener(Activity activity, DialogInterface.OnClickListener listener) {
        new PermissionDialog(activity)
                .setConfirmListener(listener)
                .show();
    }
}
