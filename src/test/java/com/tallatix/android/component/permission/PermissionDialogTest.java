/*
 * Drives the launcher's permission request under Robolectric and checks the dialog shown after a
 * refusal. launchAndRefuse answers the recorded request with whatever the application already
 * holds, so a test chooses what is refused by granting the rest beforehand. shownDialog and rows
 * then read the latest dialog and the text of each child of its content layout. Cancel finishes
 * the launcher. Confirm opens the app's details settings page for a result, and coming back with
 * the permission still off shows a fresh dialog with the same rows.
 */
package com.tallatix.android.component.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ui.view.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher and answers its permission request as a user who refuses what is not granted. */
    private LoadingActivity launchAndRefuse() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The request the launcher made during setup is read back, so the answer reuses its own
        // request code and permission order.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Each result is what the application already holds, PERMISSION_GRANTED or
            // PERMISSION_DENIED, so only permissions granted before the launch count as accepted.
            results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return activity;
    }

    private static PermissionDialog shownDialog() {
        // The cast fails the test with a ClassCastException if the latest dialog is some other
        // kind.
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static List<String> rows(PermissionDialog dialog) {
        ViewGroup content = dialog.findViewById(R.id.layout_content);
        List<String> rows = new ArrayList<>();
        // Every child of layout_content is read as a TextView, title rows and description rows
        // alike, in display order.
        for (int i = 0; i < content.getChildCount(); i++) {
            rows.add(((TextView) content.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void refusingEverythingListsBothPermissionsAndCancelLeavesTheApp() {
        LoadingActivity activity = launchAndRefuse();

        PermissionDialog dialog = shownDialog();
        assertEquals("为保证头头阅读正常使用，需要开启以下权限：",
                ((TextView) dialog.findViewById(R.id.sub_title)).getText().toString());
        // Two permissions give four rows: each numbered title is followed by its description line.
        assertEquals(Arrays.asList("1.存储权限", "-下载书籍文件，降低流量消耗",
                "2.手机电话权限", "-检验IMEI码，保证账号安全，防止账号被盗"), rows(dialog));

        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyTheMissingPermissionIsListedAndConfirmOpensTheAppSettingsUntilGranted() {
        // Granting both storage permissions beforehand leaves only the phone permission to refuse,
        // so the list numbers it 1.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoadingActivity activity = launchAndRefuse();

        PermissionDialog dialog = shownDialog();
        assertEquals(Arrays.asList("1.手机电话权限", "-检验IMEI码，保证账号安全，防止账号被盗"), rows(dialog));

        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Confirm must go through a start for result with REQUEST_APP_SETTINGS, because that
        // result is what brings the dialog back below.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionHelper.REQUEST_APP_SETTINGS, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        // back from the settings page with the permission still off: the dialog comes again
        assertEquals(PackageManager.PERMISSION_DENIED, app.checkSelfPermission(Manifest.permission.READ_PHONE_STATE));
        // Delivering RESULT_CANCELED for that intent plays the return from settings. The phone
        // permission is still denied, so the check runs again.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        PermissionDialog again = shownDialog();
        // assertNotSame shows that a new dialog was built rather than the old one being shown
        // again.
        assertNotSame(dialog, again);
        assertEquals(rows(dialog), rows(again));
    }
}
