package com.tallatix.android.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.permission.PermissionDialog;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.ui.view.user.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start of the program: the launch intent, the reading-preference guide on a first run, the
 * home screen after it or straight away on a later run, and the permission gate.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ApiClient.getInstance().rebuild();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** lets the app run until it starts its next screen (at most about 10 s) */
    private Intent nextScreen(Activity activity) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            host.runTimers(Duration.ofMillis(100));
            Thread.sleep(38);
        }
        return null;
    }

    @Test
    public void firstLaunchAsksTheReadingPreferenceThenOpensHome() throws Exception {
        Intent launch = launchIntent();
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();

        Intent guideIntent = nextScreen(loading);
        assertNotNull("the loading screen opened nothing", guideIntent);
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.guide_female).performClick();

        assertEquals(3, PreferenceUtils.getInt("isReadingPreference", -1));
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(TDMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightHome() throws Exception {
        PreferenceUtils.putInt("isReadingPreference", 0);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launchIntent()).setup().get();

        Intent next = nextScreen(loading);
        assertNotNull("the loading screen opened nothing", next);
        assertEquals(TDMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsShowThePermissionDialog() throws Exception {
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).denyPermissions(asked);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launchIntent()).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(loading).getLastRequestedPermission();
        assertNotNull("no permission was asked for", request);
        int[] refused = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        loading.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        host.runTimers(Duration.ofMillis(500));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog);
        assertTrue(dialog.isShowing());
        ViewGroup rows = dialog.findViewById(R.id.layout_content);
        assertEquals("1.存储权限", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("2.手机电话权限", ((TextView) rows.getChildAt(2)).getText().toString());
        // only the system's permission request was started, no screen of the app
        for (Intent started = shadowOf(loading).getNextStartedActivity(); started != null;
                started = shadowOf(loading).getNextStartedActivity()) {
            assertNull(started.getComponent());
        }

        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(loading.isFinishing());
    }
}
