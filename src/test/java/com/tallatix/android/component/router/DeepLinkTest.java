/*
 * Checks link handling at the scheme filter activity, in UrlRouter and in tdaction actions.
 * handedOn resolves a VIEW intent to SchemeFilterActivity, starts it and expects it to finish and
 * start LoadingActivity. It then reads the link from the sticky DeepLinkEvent and removes that
 * event, so the next call starts clear. settledHome starts the home screen and drains what it
 * opened by itself. Tests sleep over a second between routes because the home screen takes one
 * start a second.
 */
package com.tallatix.android.component.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.common.database.ormlite.cache.ReadingHistoryDao;
import com.tallatix.android.component.router.event.DeepLinkEvent;
import com.tallatix.android.ui.view.LoadingActivity;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;
import com.tallatix.android.ui.view.browser.PopBrowserActivity;
import com.tallatix.android.ui.view.setting.AboutActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;

/**
 * Links from outside and inside the app: the scheme filter starts the app and hands the link on to
 * the home screen, UrlRouter (which the home screen routes it with) sends each kind of link its
 * way, and tdaction links run their actions.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends ScreenTest {

    @After
    public void tearDown() {
        // Sticky events stay on the default EventBus after a test, so a DeepLinkEvent left here
        // would be read by the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** the home screen, after what it opened on its own (it takes one start a second) */
    private TDMainActivity settledHome() throws InterruptedException {
        TDMainActivity home = start(TDMainActivity.class, new Intent(app, TDMainActivity.class));
        // Sleeping past one second lets the home screen's own start go through and ends its
        // one-start-a-second window before anything is routed.
        Thread.sleep(1100);
        // Draining the application's started-activity queue keeps those screens from being taken
        // for the routed ones.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home screen opened on its own
        }
        return home;
    }

    private static String screen(Intent intent) {
        assertNotNull("nothing opened", intent);
        // An intent with no component, such as one aimed at another app by its data, yields null
        // instead of a class name.
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** the URL the scheme filter hands to the home screen for the link */
    private String handedOn(Intent view) {
        // Resolving first proves that the manifest filter takes the link, and not only that the
        // class can be started.
        assertEquals(SchemeFilterActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        SchemeFilterActivity filter = start(SchemeFilterActivity.class, view);
        assertTrue(filter.isFinishing());
        assertEquals(LoadingActivity.class.getName(), screen(shadowOf(app).getNextStartedActivity()));
        // removeStickyEvent returns the event and clears it. Null means no link was handed on.
        DeepLinkEvent event = EventBus.getDefault().removeStickyEvent(DeepLinkEvent.class);
        return event == null ? null : event.getUrl();
    }

    @Test
    public void schemeLinksAndBookFilesAreHandedOnAsLinks() throws Exception {
        String route = "tdrouter://app.example/activity/app_about";
        // The tadu-toutou scheme carries the link URL-encoded in its action parameter, and the
        // route comes out decoded and unchanged.
        assertEquals(route, handedOn(new Intent(Intent.ACTION_VIEW,
                Uri.parse("tadu-toutou://app.example/?action=" + URLEncoder.encode(route, "UTF-8")))));
        // the legacy schemes: an openUrl parameter, or the link after the host
        assertEquals("http://127.0.0.1/android/task.html", handedOn(new Intent(Intent.ACTION_VIEW,
                Uri.parse("toutouread://app.example/?openUrl=http%3A%2F%2F127.0.0.1%2Fandroid%2Ftask.html"))));
        assertEquals("tdaction://app.example/action/close", handedOn(new Intent(Intent.ACTION_VIEW,
                Uri.parse("taduread://app.example/tdaction://app.example/action/close"))));
        // a start with no link only starts the app
        assertNull(handedOn(new Intent(app, SchemeFilterActivity.class)));

        // The file is never created; only its file URI and the text/plain type are read. The
        // handed-on link wraps the encoded URI in openOutsideBook.
        File book = new File(app.getFilesDir(), "山河.txt");
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "text/plain");
        assertEquals("tdaction://app.example/action/openOutsideBook?url="
                + URLEncoder.encode(Uri.fromFile(book).toString(), "UTF-8"), handedOn(open));
    }

    @Test
    public void urlRouterSendsEachKindOfLinkItsWay() throws Exception {
        TDMainActivity home = settledHome();

        // A tadu:bookInfo link opens BookInfoActivity, and its bookId query becomes the bookId
        // extra.
        UrlRouter.routeUrl("tadu:bookInfo?bookId=1001", home);
        Intent detail = nextStarted();
        assertEquals(BookInfoActivity.class.getName(), screen(detail));
        assertEquals("1001", detail.getStringExtra("bookId"));

        Thread.sleep(1100); // the screen takes one start a second
        // A bare class name is routed to that screen.
        UrlRouter.routeUrl(AboutActivity.class.getName(), home);
        assertEquals(AboutActivity.class.getName(), screen(nextStarted()));

        // An http page under the host's base URL opens in PopBrowserActivity, with the page passed
        // as the url extra.
        String page = host.baseUrl + "/android/task.html";
        Thread.sleep(1100);
        UrlRouter.routeUrl(page, home);
        Intent browser = nextStarted();
        assertEquals(PopBrowserActivity.class.getName(), screen(browser));
        assertEquals(page, browser.getStringExtra("url"));

        // an intent: link goes to the app that takes it, else the page opens in the browser
        Thread.sleep(1100);
        // In route, the first argument is the page to fall back to and the second is the link. The
        // intent: link's scheme and rest become the started intent's data, and the intent is
        // marked BROWSABLE.
        UrlRouter.route(page, "intent://app.example/?action=x#Intent;scheme=tadu-toutou;end", home);
        Intent app = nextStarted();
        assertEquals("tadu-toutou://app.example/?action=x", app.getDataString());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        Thread.sleep(1100);
        // No app takes the nosuchapp scheme, so the fallback page opens in the browser screen
        // instead.
        UrlRouter.route(page, "intent://x#Intent;scheme=nosuchapp;end", home);
        browser = nextStarted();
        assertEquals(PopBrowserActivity.class.getName(), screen(browser));
        assertEquals(page, browser.getStringExtra("url"));
    }

    @Test
    public void actionLinksRunTheirActions() throws Exception {
        TDMainActivity home = settledHome();

        UrlRouter.routeUrl("tdaction://app.example/action/switchMainTab?index=4", home);
        // The tab switch may not be done when routeUrl returns, so the host runs until tab 4 is
        // current, for at most 2 seconds.
        host.runUntil(() -> home.getCurrentTab() == 4, Duration.ofSeconds(2));
        assertEquals(4, home.getCurrentTab());

        UrlRouter.routeUrl("tdaction://app.example/action/saveReadHistory?bookId=1002&bookName="
                + URLEncoder.encode("星海归途", "UTF-8") + "&author=" + URLEncoder.encode("林舟", "UTF-8"), home);
        ReadingHistoryDao history = new ReadingHistoryDao();
        // The history write may finish after routeUrl returns. The book name arrives URL-encoded
        // and must be stored decoded.
        host.runUntil(() -> history.findByBookId("1002") != null, Duration.ofSeconds(5));
        assertEquals("星海归途", history.findByBookId("1002").getBookName());

        UrlRouter.routeUrl("tdaction://app.example/action/showTipDialog?title=T&content="
                + URLEncoder.encode("阅读满30分钟可领取", "UTF-8"), home);
        // The wait lasts until a dialog holding tip_dialog_content is found, for at most 2
        // seconds. The content parameter must show decoded in that view.
        host.runUntil(() -> dialogWith(R.id.tip_dialog_content) != null, Duration.ofSeconds(2));
        assertEquals("阅读满30分钟可领取", ((TextView) dialogWith(R.id.tip_dialog_content)
                .findViewById(R.id.tip_dialog_content)).getText().toString());

        AboutActivity about = start(AboutActivity.class, new Intent(app, AboutActivity.class));
        // close acts on the screen passed in, here AboutActivity and not the home screen.
        UrlRouter.routeUrl("tdaction://app.example/action/close", about);
        host.runUntil(about::isFinishing, Duration.ofSeconds(2));
        assertTrue(about.isFinishing());
    }
}
