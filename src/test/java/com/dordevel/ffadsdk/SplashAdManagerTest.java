/*
 * setUp gives each test a page whose content view is a full-size FrameLayout, loads placement 238
 * into it through SplashAdManager, and waits up to ten seconds for display or failure; each test
 * asserts which one happened. The listener appends callback names to events in arrival order. The
 * tests drive the host's timers or click the ad, then check the close button text, the event
 * order, the landing intent, and the tracking and /sdk/call requests on the host's server.
 */
package com.dordevel.ffadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dordevel.ffadsdk.AdViews.Activity.FFWebActivity;
import com.dordevel.ffadsdk.AdViews.splash.SplashAdListener;
import com.dordevel.ffadsdk.AdViews.splash.SplashAdManager;
import com.tallatix.android.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The ffadsdk's splash API loading its own-material placement from the SDK's ad server into the
 * host's container: shown with its countdown on the close button, then closed by the countdown or
 * by a click, which opens the landing page; and a Sigmob placement, whose shown ad counts as loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private Activity page;
    private FrameLayout container;
    /**
     * Callback names in arrival order; setUp's load has already added to this list before a test
     * starts.
     */
    private final List<String> events = new ArrayList<>();

    private final SplashAdListener listener = new SplashAdListener() {
        @Override public void onAdDisplay() { events.add("display"); }
        @Override public void onAdClose() { events.add("close"); }
        @Override public void onAdRecieved() { events.add("received"); }
        @Override public void onAdClick() { events.add("click"); }
        @Override public void onAdFailed(String error) { events.add("failed"); }
        @Override public void onAdSpreadNotifyCallback(String msg, ViewGroup view, int width, int height) { }
    };

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(page);
        page.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        SplashAdManager.create(page).load(page, "44", "238", container, listener);
        host.runUntil(() -> events.contains("display") || events.contains("failed"), Duration.ofSeconds(10));
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void theCountdownClosesTheAd() throws Exception {
        assertTrue(events.toString(), events.contains("display"));
        Button close = container.findViewById(R.id.splash_close_btn);
        // Advances the host's timers by 2100 ms. The close button must then read "3  |  关闭", with
        // two spaces on each side of the bar, and the ad must still be open.
        host.runTimers(Duration.ofMillis(2100));
        assertEquals("3  |  关闭", close.getText().toString());
        assertFalse(events.contains("close"));

        // Polls up to ten more seconds for the countdown to close the ad, then for the impression
        // request with ad ff238.
        host.runUntil(() -> events.contains("close"), Duration.ofSeconds(10));
        assertTrue(events.toString(), events.contains("close"));
        host.runUntil(() -> !host.server.ads.received("/track/imp").isEmpty(), Duration.ofSeconds(5));
        assertEquals("ff238", host.server.ads.received("/track/imp").get(0).get("ad"));
    }

    @Test
    public void aClickOpensTheLandingPageAndClosesTheAd() throws Exception {
        container.findViewById(R.id.splash_container).performClick();
        host.runUntil(() -> events.contains("close"), Duration.ofSeconds(10));

        // subList starts at the first display and drops earlier entries such as received, so from
        // that point the events must be exactly display, click and close.
        assertEquals(Arrays.asList("display", "click", "close"), events.subList(events.indexOf("display"), events.size()));
        Intent landing = shadowOf(page).getNextStartedActivity();
        assertEquals(FFWebActivity.class.getName(), landing.getComponent().getClassName());
        // Both the landing URL and the click tracking request carry ff238.
        assertEquals(host.baseUrl + "/android/adLanding/ff238", landing.getStringExtra("jumpUrl"));
        host.runUntil(() -> !host.server.ads.received("/track/clk").isEmpty(), Duration.ofSeconds(5));
        assertEquals("ff238", host.server.ads.received("/track/clk").get(0).get("ad"));
    }

    @Test
    public void aSigmobSplashThatShowsIsReportedAsLoaded() throws Exception {
        // Clearing drops the events that setUp's load recorded, so the display checked below comes
        // from placement 247.
        events.clear();
        FrameLayout sigmob = new FrameLayout(page);
        // addContentView adds the second container beside the first one instead of replacing the
        // content view.
        page.addContentView(sigmob, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        SplashAdManager.create(page).load(page, "44", "247", sigmob, listener);
        host.runUntil(() -> events.contains("display") || events.contains("failed"), Duration.ofSeconds(10));
        assertTrue(events.toString(), events.contains("display"));

        // loadReport does not wait, so it is polled inside runUntil; the whole-load report for 247
        // must have ctype 1.
        host.runUntil(() -> loadReport("247") != null, Duration.ofSeconds(5));
        assertNotNull("the load of the shown ad was not reported", loadReport("247"));
        assertEquals("1", loadReport("247").get("ctype"));
    }

    /** the result report of a placement's whole load, or null */
    private Map<String, String> loadReport(String adId) {
        // Returns the first report whose cid is FF and whose adid matches, or null when no such
        // report has arrived.
        for (Map<String, String> call : host.server.ads.received("/sdk/call")) {
            if ("FF".equals(call.get("cid")) && adId.equals(call.get("adid"))) {
                return call;
            }
        }
        return null;
    }
}
