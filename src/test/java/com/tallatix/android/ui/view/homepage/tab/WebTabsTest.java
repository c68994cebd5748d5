/*
 * Checks the address that each web-page tab of the home screen loads for a reader whose stored
 * preference is 3, and that the test server answers that address with 200. setUp gets a session
 * from the server, stores the preference and builds TDMainActivity for every test, so each test
 * begins on the start tab. loadedUrl finds the tab's WebView, fires its page-load callbacks and
 * only then reads the last loaded URL. The tab and loadedUrl helpers are shared by all three
 * tests, and tearDown destroys the activity before closing the host.
 */
package com.tallatix.android.ui.view.homepage.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.ui.view.TDMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * The home tabs that are H5 pages (bookstore, category, member): the page each one loads for the
 * reader's preference. The pages themselves are not rendered under Robolectric; the stand-in
 * answers their addresses with plain HTML.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private ActivityController<TDMainActivity> controller;
    private TDMainActivity home;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ComponentManager.getInstance().init();
        new BuyBookHelper().execute(null, new LogoutCallback() { }); // the visitor account of an earlier start
        // Waits until a session id has been stored, before the preference is saved and the
        // activity is built.
        host.runUntil(() -> !ApplicationData.instance.getDataManager().getSessionId().isEmpty(), Duration.ofSeconds(10));
        ReadingPreferenceManager.getInstance().saveReadLike(3); // the guide answered 女生
        PreferenceUtils.putBoolean("isInitBookShelf", true);
        controller = Robolectric.buildActivity(TDMainActivity.class, new Intent(app, TDMainActivity.class)).setup();
        home = controller.get();
        // Lets the start tab settle before each test runs.
        host.runTimers(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        host.close();
    }

    @Test
    public void bookstoreTabLoadsTheChannelPageOfThePreference() throws Exception {
        assertEquals(1, home.getCurrentTab()); // the start tab
        String url = loadedUrl(tab("tag_bookstore"));
        // The gene value may be anything without an ampersand and the timestamp any run of digits,
        // but readLike must be 3.
        assertTrue(url, url.matches(host.baseUrl + "/android/channel500/\\?gene=[^&]*&readLike=3&timestamp=\\d+"));
        assertEquals(200, status(url));
    }

    @Test
    public void categoryTabShowsTheQualityPageOfThePreference() throws Exception {
        home.findViewById(R.id.main_tab_4).performClick();
        host.runTimers(Duration.ofSeconds(1));

        ViewPager pager = tab("tag_category").findViewById(R.id.view_page);
        assertEquals(1, pager.getCurrentItem()); // the page of readLike 3
        java.util.Set<String> urls = new java.util.TreeSet<>();
        // Timestamps are replaced with T so that the set can be compared exactly; the TreeSet also
        // ignores the order of the pages.
        for (int i = 0; i < pager.getChildCount(); i++) {
            urls.add(loadedUrl(pager.getChildAt(i)).replaceAll("timestamp=\\d+", "timestamp=T"));
        }
        String page = host.baseUrl + "/android/qualityBookAction/?&readLike=";
        // the page shown loads; the other one waits until it is shown
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("file:///android_asset/pages/default_page.html",
                page + "3&timestamp=T")), urls);
        // The page is requested without its timestamp, to check that the server answers it.
        assertEquals(200, status(page + "3"));
    }

    @Test
    public void memberTabOpensFromAPageLinkAndLoadsTheMemberCentre() throws Exception {
        // The member tab has no visible button, so it is reached through a routed link with index
        // 3.
        assertEquals(View.GONE, home.findViewById(R.id.main_tab_5).getVisibility());
        UrlRouter.routeUrl("tdaction://app.example/action/switchMainTab?index=3", home);
        // The tab switch goes through posted work, so this waits up to 3 s for current tab 3.
        host.runUntil(() -> home.getCurrentTab() == 3, Duration.ofSeconds(3));

        assertEquals(3, home.getCurrentTab());
        String url = loadedUrl(tab("tag_member"));
        assertTrue(url, url.matches(host.baseUrl + "/android/userMembers/\\?readLike=3&isMain=true&timestamp=\\d+"));
        assertEquals(200, status(url));
    }

    private View tab(String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag as the message when the fragment is absent or hidden.
        assertTrue(tag, fragment != null && fragment.isVisible());
        return fragment.getView();
    }

    /** the address the tab's browser loads once its bundled start page has finished */
    private String loadedUrl(View tab) throws InterruptedException {
        WebView page = ScreenTest.webViewIn(tab);
        host.runTimers(Duration.ofSeconds(1));
        // Simulates the bundled start page finishing, so that the tab moves on to its real
        // address.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        host.runTimers(Duration.ofMillis(500));
        return shadowOf(page).getLastLoadedUrl();
    }

    private static int status(String url) throws Exception {
        // A plain GET; only the status code is read.
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        int status = get.getResponseCode();
        get.disconnect();
        return status;
    }
}
