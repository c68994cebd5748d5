package com.tallatix.android.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.toutouyuedu.R;
import com.google.gson.JsonObject;
import com.tallatix.android.OperationBuildShadow;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.common.database.ormlite.cache.PopMessageDao;
import com.tallatix.android.common.database.ormlite.table.PopMessageModel;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.model.BookShelfItemInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.ui.view.account.LoginActivity;
import com.tallatix.android.ui.view.reader.BookActivity;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The home screen at the start of the program: its tabs, the preset books of a first run, the
 * popup queue, the operation book, the reading-preference upload and leaving by back twice.
 */
@RunWith(RobolectricTestRunner.class)
public class TDMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private ActivityController<TDMainActivity> controller;
    private Intent lastStarted;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ApiClient.getInstance().rebuild();
        ComponentManager.getInstance().init(); // the loading screen's step: the router
        // the guide has been answered (male), as on every start after the first
        PreferenceUtils.putInt("isReadingPreference", 0);
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        host.close();
    }

    private TDMainActivity startHome() {
        controller = Robolectric.buildActivity(TDMainActivity.class, new Intent(app, TDMainActivity.class));
        controller.setup();
        return controller.get();
    }

    /** lets the app run until the condition holds (at most about 10 s, the server answering in real time) */
    private boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 250);
    }

    private boolean await(BooleanSupplier condition, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            host.runTimers(Duration.ofMillis(100));
            Thread.sleep(38);
        }
        return condition.getAsBoolean();
    }

    private static UserManager user() {
        return ApplicationData.instance.getDataManager();
    }

    /** the device already has its visitor account from an earlier run */
    private void registerVisitor() throws InterruptedException {
        new BuyBookHelper().execute(null, new LogoutCallback() { });
        assertTrue("no visitor account", await(() -> !user().getSessionId().isEmpty()));
    }

    private static List<String> shelfIds() {
        List<String> ids = new ArrayList<>();
        for (BookInfo book : new BookDao().getBooks()) {
            ids.add(book.getBookId());
        }
        return ids;
    }

    @Test
    public void tabsShowOneFragmentEachAndTheVipTabIsHidden() {
        TDMainActivity home = startHome();
        assertEquals(View.GONE, home.findViewById(R.id.main_tab_5).getVisibility());
        // no saved start tab: the bookstore
        assertEquals(1, home.getCurrentTab());

        String[] tags = {"tag_bookshelf", "tag_bookstore", "tag_category", "tag_ranking"};
        int[] buttons = {R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_4, R.id.main_tab_3};
        int[] positions = {0, 1, 2, 4};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(positions[i], home.getCurrentTab());
            for (int j = 0; j < tags.length; j++) {
                Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tags[j]);
                if (j == i) {
                    assertNotNull(tags[j], fragment);
                    assertTrue(tags[j] + " hidden", fragment.isVisible());
                } else {
                    assertTrue(tags[j] + " shown with " + tags[i], fragment == null || fragment.isHidden());
                }
            }
        }
    }

    @Test
    public void firstRunPutsThePresetBooksOfTheReadingPreferenceOnTheShelf() throws Exception {
        PreferenceUtils.putInt("isReadingPreference", 3);
        SP.INSTANCE.setValue("IS_FIRST_INSTALLED", true);
        TDMainActivity home = startHome();

        assertTrue("no preset books", await(() -> shelfIds().size() == 2));
        assertEquals(Arrays.asList("1003", "1004"), sorted(shelfIds()));
        assertTrue(PreferenceUtils.getBoolean("isInitBookShelf", false));
        // the most read of them is kept as the operation book; this build opens none
        assertEquals("1004", SP.INSTANCE.getStringValue("operation_book_id"));
        assertNull(startedScreen(home));
        // the saving task reports back while the shelf tab has not been opened yet
        await(() -> false, 10);

        home.findViewById(R.id.main_tab_1).performClick();
        await(() -> home.getBookShelfPresenter().getItems() != null && home.getBookShelfPresenter().getItems().size() == 2);
        List<String> shown = new ArrayList<>();
        for (BookShelfItemInfo item : home.getBookShelfPresenter().getItems()) {
            shown.add(((BookInfo) item).getBookId());
        }
        assertEquals(Arrays.asList("1003", "1004"), sorted(shown));
    }

    @Test
    @Config(shadows = OperationBuildShadow.class)
    public void operationBuildOpensTheOperationBookOnFirstInstall() throws Exception {
        registerVisitor();
        SP.INSTANCE.setValue("IS_FIRST_INSTALLED", true);
        TDMainActivity home = startHome();

        assertTrue("the reader was not opened", await(() -> startedScreen(home) != null));
        Intent reader = lastStarted;
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        // readLike 0: the most read book of 武侠/科幻
        assertEquals("1001", reader.getStringExtra("bookId"));
        assertEquals("", SP.INSTANCE.getStringValue("operation_book_id"));
        assertTrue(await(() -> home.getCurrentTab() == 0));
    }

    @Test
    public void popupQueueShowsTheHomePopupOfTheServer() throws Exception {
        registerVisitor();
        PreferenceUtils.putBoolean("isInitBookShelf", true);
        TDMainActivity home = startHome();

        assertTrue("no popup", await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pop_message_image) != null));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        PopMessageModel saved = new PopMessageDao().queryByPositionAndUser(1, user().getUserName());
        assertEquals("3001", saved.getId());
        assertEquals(1, saved.getLocalShownTimes());

        popup.findViewById(R.id.pop_message_close).performClick();
        assertFalse(popup.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void signedInUserUploadsTheReadingPreference() throws Exception {
        UserInfo account = new UserInfo();
        account.setUsername("reader01");
        account.setSessionId(host.server.openSession("reader01"));
        user().saveUserInfo(account);
        user().setLogin(true);
        PreferenceUtils.putInt(PreferenceUtils.getUserKey("readLike"), 3);
        PreferenceUtils.putString(PreferenceUtils.getUserKey("gene"), "1,4");
        PreferenceUtils.putBoolean("isInitBookShelf", true);
        startHome();

        assertTrue("nothing uploaded", await(() -> host.server.userGenes("reader01") != null));
        JsonObject genes = host.server.userGenes("reader01");
        assertEquals(3, genes.get("readType").getAsInt());
        assertEquals("1,4", genes.get("readGnens").getAsString());
        assertTrue(await(() -> PreferenceUtils.getBoolean(PreferenceUtils.getUserKey("isUpLoadSuccess"), false)));
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        PreferenceUtils.putBoolean("isInitBookShelf", true);
        TDMainActivity home = startHome();

        home.onBackPressed();
        host.runTimers(Duration.ofMillis(300));
        assertEquals(app.getString(R.string.exit_message, app.getString(com.qq.e.R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        ExitGuard guard = ExitGuard.install();
        // the app ends its process from a timer: here on a thread of its own, which the guard then
        // holds for good, not on one of the timer pool's threads, which later tests' timers share
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.newThread());
        try {
            home.onBackPressed();
            assertTrue(home.isFinishing());
            // the app ends its process once the finished screens are gone
            assertTrue("the process was not ended", guard.awaitExit(5000));
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
            guard.remove();
        }
    }

    @Test
    public void upgradeFromAnOlderVersionWithAnExpiredSignInMarksTheOldUserAndOpensTheLogin() throws Exception {
        UserInfo account = new UserInfo();
        account.setUsername("reader01");
        account.setSessionId("session-of-the-old-install"); // the server no longer knows it
        user().saveUserInfo(account);
        user().setLogin(true);
        String oldUserKey = PreferenceUtils.getUserKey("oldUser");
        PreferenceUtils.putBoolean("isInitBookShelf", true);
        PreferenceUtils.putString("versionName", "3.2.1"); // installed before this version
        TDMainActivity home = startHome();

        assertTrue("the login was not opened", await(() -> startedScreen(home) != null));
        assertEquals(LoginActivity.class.getName(), lastStarted.getComponent().getClassName());
        assertFalse(user().isLogin());
        // below 3.4: the book bar guide; the version is stored, so the next start is no upgrade
        assertTrue(PreferenceUtils.getBoolean("isShowBookBarGuideKey", false));
        assertTrue(PreferenceUtils.getBoolean(oldUserKey, false));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                PreferenceUtils.getString("versionName"));
    }

    @Test
    public void upgradeFromAVersionAfter386WithNoSavedAccountKeepsTheDownloadedFonts() throws Exception {
        File font = new File(StoragePaths.getFontDir() + "1.ttf");
        font.getParentFile().mkdirs();
        assertTrue(font.createNewFile());
        PreferenceUtils.putBoolean("isInitBookShelf", true);
        PreferenceUtils.putString("versionName", "3.10.0"); // installed before this version
        startHome();

        String installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertTrue("no upgrade", await(() -> installed.equals(PreferenceUtils.getString("versionName"))));
        assertTrue("the fonts were deleted", font.exists());
        assertFalse(PreferenceUtils.getBoolean("isShowBookBarGuideKey", false)); // 3.10 is not below 3.4
    }

    /** the last screen of the app the home screen started, or null */
    private Intent startedScreen(TDMainActivity home) {
        for (Intent next = shadowOf(home).getNextStartedActivity(); next != null;
                next = shadowOf(home).getNextStartedActivity()) {
            if (next.getComponent() != null) {
                lastStarted = next;
            }
        }
        return lastStarted;
    }

    private static List<String> sorted(List<String> ids) {
        List<String> copy = new ArrayList<>(ids);
        copy.sort(null);
        return copy;
    }

    /**
     * The host's part: stops System.exit while it is installed, so the test JVM outlives the app's
     * own end, and notes that the app asked for it. Java 17 still lets a test install one.
     */
    private static final class ExitGuard extends SecurityManager {
        private final Thread mTestThread = Thread.currentThread();
        private volatile boolean mExited;

        @SuppressWarnings("removal")
        static ExitGuard install() {
            ExitGuard guard = new ExitGuard();
            try {
                System.setSecurityManager(guard);
            } catch (UnsupportedOperationException e) {
                Assume.assumeNoException("this JVM cannot stop System.exit", e);
            }
            return guard;
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        /**
         * The thread that ends the process goes no further, as on a device; an exception here would
         * run on into the app's crash handler, which exits again.
         */
        @Override
        public void checkExit(int status) {
            mExited = true;
            if (Thread.currentThread() == mTestThread) {
                throw new SecurityException("exit stopped by the test");
            }
            while (true) {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException ignored) {
                }
            }
        }

        /** waits in real time: the app's exit timer runs on a thread of its own */
        boolean awaitExit(long millis) throws InterruptedException {
            for (long waited = 0; !mExited && waited < millis; waited += 20) {
                Thread.sleep(20);
            }
            return mExited;
        }

        @SuppressWarnings("removal")
        void remove() {
            System.setSecurityManager(null);
        }
    }
}
