/*
 * Starts PopBrowserActivity directly with url and options extras through an ActivityController,
 * then drives the WebView's client and its JavaScript bridge as page scripts would. setUp starts
 * the local host, initialises the component manager and waits for a visitor session. tearDown
 * takes the activity down and closes the host. nextScreen polls the application for the next
 * started activity, because router interceptors run off the main thread.
 */
package com.tallatix.android.ui.view.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;
import com.tallatix.android.ui.view.search.SearchBookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The in-app browser as a route opens it: its options, the page it loads, the error page, the
 * TaduNative functions a page's script calls and the session cookie the pages get. No page is
 * rendered or runs its script under Robolectric: the bridge's methods are called as the script
 * would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * The application from Robolectric's runtime serves as the context for intents and as the
     * place where started activities are recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    /**
     * Kept so that tearDown can take the activity down; it stays null when a test never opens one.
     */
    private ActivityController<PopBrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ComponentManager.getInstance().init();
        TDMainActivity.isAlive = false; // the main screen is up under the others
        new BuyBookHelper().execute(null, new LogoutCallback() { }); // the visitor account of the home start
        // Waiting for a session id here means the session cookie exists before any test runs.
        host.runUntil(() -> !sessionId().isEmpty(), Duration.ofSeconds(10));
    }

    @After
    public void tearDown() {
        TDMainActivity.isAlive = true;
        if (controller != null) {
            // The calls run in lifecycle order: pause, then stop, then destroy.
            controller.pause().stop().destroy();
        }
        host.close();
    }

    @Test
    public void optionsShapeTheScreenThePageLoadsAndAFailedLoadShowsTheErrorPage() throws Exception {
        String url = host.baseUrl + "/android/task.html";
        WebView page = open(url, 0x4 | 0x10); // toolbar hidden, home button shown
        View fragment = controller.get().findViewById(R.id.fragment_root);
        assertEquals(View.GONE, fragment.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.go_home).getVisibility());
        assertEquals(View.GONE, fragment.findViewById(R.id.go_search).getVisibility());
        // The last loaded URL shows that the requested URL reached loadUrl.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // a router link on the page opens its screen
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tdrouter://app.example/activity/search?keyWord=星海归航");
        // The client intercepts the router link, and the router opens search with the keyword
        // taken from the query string.
        Intent search = nextScreen();
        assertEquals(SearchBookActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("星海归航", search.getStringExtra("keyWord"));

        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        // After the load error, the client replaces the page with the bundled error page.
        assertEquals("file:///android_asset/pages/error_page.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pageScriptsImportABookAndOpenItsDetailAndTheSearch() throws Exception {
        WebView page = open(host.baseUrl + "/android/channel500/", 0);
        // The bridge is registered under the name TaduNative, the same name that page scripts use.
        TaduNativeInterface bridge = (TaduNativeInterface) shadowOf(page).getJavascriptInterface("TaduNative");
        assertNotNull(bridge);

        // The result is -1 before the import and 1 after it, for a book that is absent and then
        // present.
        assertEquals(-1, bridge.verifyBookInBookrack("1004"));
        bridge.showImportBooks("{\"bookId\":1004,\"bookName\":\"花开半夏\",\"bookAuthor\":\"沈如月\",\"bookTotalSize\":0,"
                + "\"bookDetailUrl\":\"\",\"bookCoverUrl\":\"/covers/1004.png\",\"serial\":true,\"categoryName\":\"言情\","
                + "\"chapterTotalSize\":3,\"chapterName\":\"第二章\",\"chapterId\":\"100402\",\"size\":0,\"bookOffset\":0,\"chapterNum\":2}");
        assertEquals(1, bridge.verifyBookInBookrack("1004"));
        // The saved book is read straight from the database, including the chapter named in the
        // imported JSON.
        BookInfo saved = new BookDao().getBook("1004");
        assertEquals("花开半夏", saved.getBookName());
        assertEquals("100402", saved.getChapterInfo().getChapterId());

        bridge.openBookInfoPage("1004");
        Intent detail = nextScreen();
        assertEquals(BookInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getStringExtra("bookId"));

        bridge.openAndSearch("陆行舟", "2");
        Intent search = nextScreen();
        assertEquals(SearchBookActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("陆行舟", search.getStringExtra("keyWord"));
        // The from argument is carried through unchanged as an extra.
        assertEquals("2", search.getStringExtra("from"));
    }

    @Test
    public void aPageAsksBeforeLeavingAndItsShortcutQuestionExplainsTheSetting() throws Exception {
        WebView page = open(host.baseUrl + "/android/task.html", 0);
        Object bridge = shadowOf(page).getJavascriptInterface("TaduNative");
        // the WebView finds a page's call by name, as here
        bridge.getClass().getMethod("showConfirmDialog", String.class, String.class, String.class, String.class,
                String.class, String.class, String.class)
                .invoke(bridge, "1001", "添加到桌面", null, "去开启", "离开", "javascript:openShortcut();", null);

        // Because a confirm was registered, back shows the dialog instead of finishing the screen.
        controller.get().onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        String tip = ((TextView) ask.findViewById(R.id.confirm_dialog_message)).getText().toString();
        assertTrue(tip, tip.startsWith("请在 设置-") && tip.contains("桌面快捷方式"));
        // The positive button loads the javascript: URL that was passed as its action, and the
        // screen stays open.
        ask.findViewById(R.id.confirm_dialog_positive).performClick();
        assertEquals("javascript:openShortcut();", shadowOf(page).getLastLoadedUrl());
        assertTrue(!controller.get().isFinishing());
    }

    @Test
    public void pagesGetTheSessionOfTheAccountSignedIn() throws Exception {
        String visitor = sessionId();
        // The cookie for the host is "sessionid=" plus the id held by the data manager.
        assertEquals("sessionid=" + visitor, CookieManager.getInstance().getCookie(host.baseUrl));

        new BuyBookHelper().loginWithPassword(null, "reader01", "reader01-pass", "false", new LogoutCallback() { });
        // Login replaces the visitor session, and the wait ends once the id changes.
        host.runUntil(() -> !sessionId().equals(visitor), Duration.ofSeconds(10));
        assertTrue(!sessionId().equals(visitor));
        // The cookie follows the new session, not the visitor's.
        assertEquals("sessionid=" + sessionId(), CookieManager.getInstance().getCookie(host.baseUrl));
    }

    private static String sessionId() {
        return ApplicationData.instance.getDataManager().getSessionId();
    }

    /** the browser screen as the route /activity/browser starts it, its bundled start page loaded */
    private WebView open(String url, int options) throws InterruptedException {
        // The options value is read by the screen as bit flags that shape the toolbar and buttons.
        Intent intent = new Intent(app, PopBrowserActivity.class).putExtra("url", url).putExtra("options", options);
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(PopBrowserActivity.class, intent).setup();
        // Runs pending timers so that delayed start-up work completes before the WebView is looked
        // up.
        host.runTimers(Duration.ofSeconds(1));
        WebView page = ScreenTest.webViewIn(controller.get().getWindow().getDecorView());
        // Fires the client's page-started and page-finished callbacks, as a real successful load
        // would.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        host.runTimers(Duration.ofMillis(500));
        return page;
    }

    /** the next screen the app starts (the router's interceptors run on their own thread) */
    private Intent nextScreen() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // Each read takes an intent off the queue, so intents without a component are dropped and
        // the wait continues.
        host.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null, Duration.ofSeconds(10));
        assertNotNull("nothing opened", next[0]);
        return next[0];
    }
}
