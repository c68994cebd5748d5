/*
 * Drives the settings screen with Robolectric against the test host. It covers an update check
 * answered with a refusal, and one answered with a newer version that is downloaded and handed to
 * the installer. It also covers the switches, cache clearing, the protocol page, and the push
 * service that the loading screen starts. Unlike the other screen tests, this class keeps its own
 * list of activity controllers: start() records each one, and tearDown destroys them newest first,
 * then restores the saved channel and closes the host. home() sets preferences before opening the
 * main screen and drains the screens that screen opened by itself.
 */
package com.tallatix.android.ui.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.service.Server;
import com.tallatix.android.ui.view.LoadingActivity;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.browser.PopBrowserActivity;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.ui.widget.groupview.TDGroupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * The settings screen: its switches reach the next start, the cache is cleared, its entries open
 * their screens, the update check's answer reaches the user, the push switches rule the push service.
 */
@RunWith(RobolectricTestRunner.class)
public class TDSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    /**
     * Tests overwrite the static ApplicationData.channel, so setUp saves it here and tearDown
     * writes it back; later tests then see the value from before.
     */
    private String mChannel;
    /**
     * Holds every activity opened through start(). tearDown destroys them in reverse order of
     * creation.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        // Rebuilt for each test after TestHost.start, so the client is created anew for this
        // test's host.
        ApiClient.getInstance().rebuild();
        mChannel = ApplicationData.channel;
    }

    @After
    public void tearDown() {
        // Controllers are handled newest first, so each screen is torn down before the ones
        // beneath it. Activities that a test has already destroyed are skipped.
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        ApplicationData.channel = mChannel;
        host.close();
    }

    @Test
    public void updateCheckOfAnUnknownChannelShowsTheServersRefusal() throws Exception {
        ApplicationData.channel = "huawei"; // a build of a channel the server has no version for
        TDSettingActivity settings = Robolectric.buildActivity(TDSettingActivity.class).setup().get();

        ((TDGroupView) settings.findViewById(R.id.group_view)).findItemByTitle("检查更新").performClick();
        // Waits up to 10 s for any toast. Its text must then be the refusal message.
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(10));

        assertEquals("未知渠道", ShadowToast.getTextOfLatestToast());
    }

    /**
     * setup() takes the activity to the resumed state using an explicit intent. The controller is
     * recorded so that tearDown can destroy the activity.
     */
    private <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(app, type)).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** the home screen the settings are opened from (its side menu), with the day's update check done */
    private TDMainActivity home() {
        // These are set before start(), so they are already in place when the main screen is
        // created.
        PreferenceUtils.putInt("isReadingPreference", 0);
        PreferenceUtils.putBoolean("isInitBookShelf", true);
        PreferenceUtils.putString("last_update_check_date", CommonUtils.getTodayDate());
        TDMainActivity home = start(TDMainActivity.class);
        // Empties the queue of started intents, so nextScreen() later sees only the screens
        // started by the test's own clicks.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home screen opened on its own
        }
        return home;
    }

    private static TDGroupView items(TDSettingActivity settings) {
        return settings.findViewById(R.id.group_view);
    }

    /** the next screen the app starts (at most about 10 s) */
    private Intent nextScreen() throws InterruptedException {
        // The wait is bounded at 250 rounds. Each round advances 100 ms of timers and sleeps 38 ms
        // of real time, so 250 × 38 ms is about 9.5 s, the javadoc's rough 10 s. The real sleep
        // gives background threads time to post their results.
        for (int i = 0; i < 250; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            host.runTimers(Duration.ofMillis(100));
            Thread.sleep(38);
        }
        // Returns null when nothing was started in time; callers assert on the result.
        return null;
    }

    @Test
    public void startOnTheShelfAndCacheClearAndTheProtocolPage() throws Exception {
        ComponentManager.getInstance().init(); // the loading screen's step: the router
        File cached = new File(app.getCacheDir(), "chapter.tmp");
        // 4096 zero bytes make the cache non-empty, so the clear-cache item shows a size in its
        // subtitle before the click, as the first assert requires.
        Files.write(cached.toPath(), new byte[4096]);
        home();
        TDSettingActivity settings = start(TDSettingActivity.class);

        // This switch is toggled here and checked at the end of the test, when a new main screen
        // must open on tab 0.
        items(settings).findItemByTitle("启动应用进入书架").getCheckBox().performClick();
        items(settings).findItemByTitle("WiFi下自动下载更新包").getCheckBox().performClick();
        assertTrue(PreferenceUtils.getBoolean("isautodownload", false));

        assertFalse(items(settings).findItemByTitle("清除缓存").getSubTitle().toString().isEmpty());
        items(settings).findItemByTitle("清除缓存").performClick();
        // Deletion finishes asynchronously, so the test waits up to 5 s for the file to disappear.
        // The 600 ms of timers that follow let the subtitle refresh to empty.
        host.runUntil(() -> !cached.exists(), Duration.ofSeconds(5));
        assertFalse(cached.exists());
        host.runTimers(Duration.ofMillis(600));
        assertEquals("", items(settings).findItemByTitle("清除缓存").getSubTitle().toString());

        Thread.sleep(1100); // the screen takes one start a second
        items(settings).findItemByTitle("用户协议").performClick();
        Intent page = nextScreen();
        assertNotNull("the protocol page was not opened", page);
        assertEquals(PopBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The page receives a relative path in the "url" extra, not a full address.
        assertEquals("/android/protocol/user", page.getStringExtra("url"));

        // the next start of the app opens on the shelf
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        controllers.clear();
        assertEquals(0, start(TDMainActivity.class).getCurrentTab());
    }

    @Test
    public void theLaunchStartsThePushServiceUnlessActivityPushIsSwitchedOff() throws Exception {
        PreferenceUtils.putInt("isReadingPreference", 0);
        start(LoadingActivity.class);
        // The service intent is read right after start() without any wait, so the loading screen
        // must start the service while it is being set up.
        Intent push = shadowOf(app).getNextStartedService();
        assertNotNull("no push service", push);
        assertEquals(Server.class.getName(), push.getComponent().getClassName());
        assertEquals(3600000L, push.getLongExtra("interval", 0));

        PushSettingActivity pushSettings = start(PushSettingActivity.class);
        // One click turns the activity push switch off. The default of true in the next check
        // makes it fail if nothing was written.
        pushSettings.findViewById(R.id.activity_reminder_iv).performClick();
        assertFalse(PreferenceUtils.getBoolean("isPushActivityOnKey", true));
        start(LoadingActivity.class);
        // A second launch with the switch off must queue no service at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstallerWhenTheUserAccepts() throws Exception {
        // an install of an older version than the server's newest
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.2";
        home();
        TDSettingActivity settings = start(TDSettingActivity.class);

        items(settings).findItemByTitle("检查更新").performClick();
        // dialogWith finds a shown dialog that holds the given view id. The test waits for it,
        // then looks it up again to act on it.
        host.runUntil(() -> ScreenTest.dialogWith(R.id.content) != null, Duration.ofSeconds(10));
        Dialog offer = ScreenTest.dialogWith(R.id.content);
        assertNotNull("no update offered", offer);
        assertTrue(((TextView) offer.findViewById(R.id.content)).getText().toString().startsWith("发现新版本 1.0.0"));
        offer.findViewById(R.id.button_confirm).performClick();

        // After the confirm click the package is downloaded first; nextScreen then waits for the
        // installer intent.
        Intent install = nextScreen();
        assertNotNull("the installer was not opened", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(StoragePaths.getDownloadDir(), "update_1.0.0.apk");
        // The downloaded file is opened as a zip archive and its manifest must name versionName
        // 1.0.0. This shows the saved file is the version that was offered.
        try (ZipFile zip = new ZipFile(apk)) {
            String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), "UTF-8");
            assertTrue(manifest, manifest.contains("android:versionName=\"1.0.0\""));
        }
    }
}
