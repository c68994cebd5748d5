/*
 * Tests the start-up route through LoadingActivity, built from the package's launch intent.
 * nextScreen alternates host timer runs with short real sleeps until Robolectric records a started
 * activity, and the test checks which screen that was. With no stored "isReadingPreference", the
 * route goes to GuideActivity, whose choice stores a value and opens TDMainActivity; with a value
 * stored, it goes straight to TDMainActivity. The upgrade test seeds an older "versionName", a
 * visitor session and a shelf book. It then dismisses the home popups until the shelf guide shows,
 * confirms it, and checks that the old-user flag and the installed version get stored.
 */
package com.tallatix.android.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;
import com.tallatix.android.ui.view.user.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/**
 * The start of the program: the launch intent, the reading-preference guide on a first run, the
 * home screen after it or straight away on a later run. (The permission gate: PermissionDialogTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        // The shared ApiClient is rebuilt after the host starts, so this test's requests use a
        // client made during its own setup.
        ApiClient.getInstance().rebuild();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private Intent launchIntent() {
        // The package manager's launch intent; the first test asserts it names LoadingActivity,
        // which makes it the program's entry point.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** lets the app run until it starts its next screen (at most about 10 s) */
    private Intent nextScreen(Activity activity) throws InterruptedException {
        // 250 rounds of 100 ms host time plus 38 ms of real sleep, about 10 s in all; the method
        // returns null if nothing was started.
        for (int i = 0; i < 250; i++) {
            // getNextStartedActivity removes the intent it returns, so each call sees only newer
            // starts.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            host.runTimers(Duration.ofMillis(100));
            // The real sleep gives background threads such as network calls time to progress;
            // timer runs alone advance only scheduled work.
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
        // The loading screen finishes itself once it has routed onward.
        assertTrue(loading.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.guide_female).performClick();

        // The -1 default tells "never answered" apart from a stored answer; choosing female stores
        // 3.
        assertEquals(3, PreferenceUtils.getInt("isReadingPreference", -1));
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(TDMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightHome() throws Exception {
        // Any stored value, here 0, counts as the guide already answered, so loading routes
        // straight home.
        PreferenceUtils.putInt("isReadingPreference", 0);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launchIntent()).setup().get();

        Intent next = nextScreen(loading);
        assertNotNull("the loading screen opened nothing", next);
        assertEquals(TDMainActivity.class.getName(), next.getComponent().getClassName());

        // home's daily version check is answered for the app's channel: nothing newer
        Robolectric.buildActivity(TDMainActivity.class, next).setup();
        // The key's default is true, so the loop ends early only once the app has written false;
        // otherwise it stops after about 10 s.
        for (int i = 0; i < 250 && SP.INSTANCE.getBooleanValue("IS_SHOW_SETTING_NEW_VERSION_ICON", true); i++) {
            host.runTimers(Duration.ofMillis(100));
            Thread.sleep(38);
        }
        assertFalse(SP.INSTANCE.getBooleanValue("IS_SHOW_SETTING_NEW_VERSION_ICON", true));
    }

    @Test
    public void upgradeFrom390OpensTheShelfAndChecksTheOldUserAfterItsGuide() throws Exception {
        PreferenceUtils.putInt("isReadingPreference", 0);
        // An older stored version makes this start count as an upgrade.
        PreferenceUtils.putString("versionName", "3.9.0");
        // the install being upgraded has its visitor account
        new BuyBookHelper().execute(null, new LogoutCallback() { });
        // Waits up to 10 s for the visitor registration to leave a non-empty session id.
        host.runUntil(() -> !ApplicationData.instance.getDataManager().getSessionId().isEmpty(), Duration.ofSeconds(10));
        BookInfo book = new BookInfo();
        book.setBookId("1001");
        book.setBookName("山河问剑");
        // Puts one book on the shelf, as the upgraded install would have.
        ShelfManager.getInstance().addBooks(Collections.singletonList(book), "test");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launchIntent()).setup().get();

        Intent next = nextScreen(loading);
        assertEquals(TDMainActivity.class.getName(), next.getComponent().getClassName());
        TDMainActivity home = Robolectric.buildActivity(TDMainActivity.class, next).setup().get();
        assertEquals(0, home.getCurrentTab()); // below 3.95 the start tab is the shelf
        // the old-user check waits for the shelf guide
        assertEquals("3.9.0", PreferenceUtils.getString("versionName"));
        // the home popups queued before it are closed as a user would
        host.runUntil(() -> {
            // Each check closes any other dialog that is showing until the shelf guide appears;
            // the 15 s limit bounds the wait.
            Dialog shown = ShadowDialog.getLatestDialog();
            if (guideConfirm() == null && shown != null && shown.isShowing()) {
                shown.dismiss();
            }
            return guideConfirm() != null;
        }, Duration.ofSeconds(15));
        guideConfirm().performClick();
        // The key is scoped to the current user, so it is read after the visitor account exists.
        String oldUserKey = PreferenceUtils.getUserKey("oldUser");
        host.runUntil(() -> PreferenceUtils.getBoolean(oldUserKey, false), Duration.ofSeconds(5));

        assertTrue(PreferenceUtils.getBoolean(oldUserKey, false));
        // The stored version is replaced by the installed package's versionName once the check has
        // run, so the next start is not an upgrade.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                PreferenceUtils.getString("versionName"));
    }

    /** the confirm button of the shelf guide while it is shown, else null */
    private static View guideConfirm() {
        // Only the most recent dialog is examined, and it must still be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView title = dialog.findViewById(R.id.action_notice_title);
        // Identified by its title text matching the shelf-guide string; a dialog with no such
        // title view yields null.
        boolean guide = title != null && title.getText().toString()
                .equals(RuntimeEnvironment.getApplication().getString(R.string.component_book_shelf_guide_title));
        return guide ? dialog.findViewById(R.id.action_notice_confirm) : null;
    }
}
