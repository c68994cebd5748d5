/*
 * Follows router links from a started home screen and checks the screens they open. nextScreen
 * polls the application's queue of started activities and ignores intents without a component;
 * when the queue is empty it moves the host's timers on. One test reads a member-chapter route's
 * query into the opened screen's fields. Another gets a session without signing in and checks that
 * three guarded paths open the login. The third pins a shortcut from a page, leaves the page and
 * starts the app again from that shortcut.
 */
package com.tallatix.android.component.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;

import com.tallatix.android.ScreenTest;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.ui.view.LoadingActivity;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.account.LoginActivity;
import com.tallatix.android.ui.view.books.MemberChapterActivity;
import com.tallatix.android.ui.view.browser.PopBrowserActivity;
import com.tallatix.android.ui.view.browser.TaduNativeInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Router links as the app follows them: the query parameters of a route reach its screen's fields,
 * guarded routes send a visitor to the login, a home-screen shortcut opens its URL after the start.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterTest extends ScreenTest {

    /** the next screen the app starts (at most about 10 s), skipping intents without a screen */
    private Intent nextScreen() throws InterruptedException {
        // An empty round sleeps 38 ms and runs 100 ms of timers, so 250 empty rounds take about
        // 9.5 s of real time. A componentless intent uses up a round without waiting.
        for (int i = 0; i < 250; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            if (next == null) {
                // Only an empty queue waits; running the timers lets posted work that starts a
                // screen go through before the next look.
                host.runTimers(Duration.ofMillis(100));
                Thread.sleep(38);
            }
        }
        return null;
    }

    @Test
    public void routerUrlFillsTheFieldsOfItsScreen() throws Exception {
        TDMainActivity home = startController(TDMainActivity.class, new Intent(app, TDMainActivity.class)).get();
        // the reader's member gate
        ActionDispatcher.handleRouterUrl("/activity/member_chapter?bookId=1001&chapterNum=3&chapterId=100103", home);

        Intent intent = nextScreen();
        assertNotNull("nothing opened", intent);
        assertEquals(MemberChapterActivity.class.getName(), intent.getComponent().getClassName());
        // The fields are read only after the screen has been started from the captured intent.
        MemberChapterActivity screen = startController(MemberChapterActivity.class, intent).get();
        assertEquals("1001", screen.bookId);
        assertEquals(3, screen.chapterNum);
        assertEquals("100103", screen.chapterId);
    }

    @Test
    public void visitorOnAGuardedRouteIsSentToTheLogin() throws Exception {
        // No account is signed in here. The next lines wait, up to 10 seconds each, for a
        // non-empty session id and then for user info to be cached under user_info_tag in the data
        // directory.
        new BuyBookHelper().execute(null, new LogoutCallback() { });
        host.runUntil(() -> !ApplicationData.instance.getDataManager().getSessionId().isEmpty(), Duration.ofSeconds(10));
        ApplicationData.instance.getDataManager().refreshUserInfo();
        host.runUntil(() -> CacheUtil.readObject(StoragePaths.dataDir, "user_info_tag", Object.class) != null,
                Duration.ofSeconds(10));
        TDMainActivity home = startController(TDMainActivity.class, new Intent(app, TDMainActivity.class)).get();
        // Draining the queue first keeps a screen the home screen opened by itself from being
        // taken for the login.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home screen opened on its own
        }

        for (String path : new String[]{RouterPaths.BOUND_ACCOUNT_PATH, RouterPaths.RESET_PASSWORD_PATH,
                RouterPaths.PREDILECTION_USER_PROFILE_PATH}) {
            // The path is the assertion message, so a failure names the route that did not lead to
            // the login.
            RouterNavigator.navigate(path, home);
            Intent intent = nextScreen();
            assertNotNull(path + " opened nothing", intent);
            assertEquals(path, LoginActivity.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void shortcutOpensItsUrlAfterTheStart() throws Exception {
        String url = host.baseUrl + "/android/task.html";
        ActivityController<TDMainActivity> page = startController(TDMainActivity.class, new Intent(app, TDMainActivity.class));
        new TaduNativeInterface(page.get()).createShortcuts("任务", url, null, null);
        // The page is destroyed first, so the URL opened later can only come from the pinned
        // shortcut's intent.
        page.pause().stop().destroy(); // the app is left; the shortcut starts it again
        // get(0) expects createShortcuts to have pinned a shortcut; an empty list throws here.
        Intent shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the page opened before it was left
        }

        // The launcher is expected to pass on to the home screen. That screen is then started from
        // the same intent, and it must open the URL in the browser screen.
        startController(LoadingActivity.class, shortcut);
        Intent next = nextScreen();
        assertEquals(TDMainActivity.class.getName(), next.getComponent().getClassName());
        startController(TDMainActivity.class, next);
        Intent browser = nextScreen();
        assertNotNull("the URL was not opened", browser);
        assertEquals(PopBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(url, browser.getStringExtra("url"));
    }
}
