/*
 * Drives the loading screen's splash ad against the test host's ad server. setUp signs a user in
 * with a session opened on that server, sets the stored splash platform switch to 1, fetches the
 * ad token and waits until it is saved, so the loading screen finds what an earlier run would have
 * left. showSplashAd starts the loading screen from the app's launch intent and steps the main
 * looper until the impression report arrives. One test lets the countdown run part way and then
 * skips; the other clicks the ad, checks the click report against the impression, and follows home
 * to the landing page.
 */
package com.tallatix.android.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.ad.sdk.controller.TDAdvertManagerController;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.ui.view.LoadingActivity;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.browser.PopBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The splash ad on the loading screen from the TD ad server (the platform the signed-in user's ad
 * control gave the splash on an earlier run): token, strategy, picture, impression, then the
 * countdown with its skip, or a click, and home.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    /**
     * Held so that tearDown can destroy the loading screen when a test leaves it alive.
     */
    private ActivityController<LoadingActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ApiClient.getInstance().rebuild();
        PreferenceUtils.putInt("isReadingPreference", 0);
        UserInfo account = new UserInfo();
        account.setUsername("reader01");
        // The session comes from the server, so the ad requests carry one it knows.
        account.setSessionId(host.server.openSession("reader01"));
        ApplicationData.instance.getDataManager().saveUserInfo(account);
        ApplicationData.instance.getDataManager().setLogin(true);
        SP.INSTANCE.setValue("TD_ADVERT_PLATFORM_SWITCH_0", 1);
        // the ad token an earlier run fetched for this session
        TDAdvertManagerController.getInstance().getAdvertToken(TDAdvertManagerController.getInstance().getAdvertNotify());
        // The token arrives later than the call returns, and the splash flow needs it stored
        // before the loading screen starts.
        host.runUntil(() -> !PreferenceUtils.getString("td_advert_token", "").isEmpty(), Duration.ofSeconds(10));
    }

    @After
    public void tearDown() {
        // The loading screen can already be destroyed by the time a test ends, so only a live one
        // is wound down.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        host.close();
    }

    private LoadingActivity showSplashAd() throws InterruptedException {
        controller = Robolectric.buildActivity(LoadingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // the ad's own time limits (2 s, 6 s) run on the main looper: it keeps pace with the clock
        for (int i = 0; i < 500 && host.server.ads.received("/impress").isEmpty(); i++) {
            // Each step idles 20 ms of looper time and sleeps 20 ms of real time; at most 500
            // steps give the ad about 10 s to report its impression.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return controller.get();
    }

    @Test
    public void tdDirectAdCountsDownAndSkipOpensHome() throws Exception {
        LoadingActivity loading = showSplashAd();

        List<Map<String, String>> impressions = host.server.ads.received("/impress");
        // Exactly one impression, for creative 9101 at ad spot 65.
        assertEquals("no impression reported", 1, impressions.size());
        assertEquals("9101", impressions.get(0).get("creativity_id"));
        assertEquals("65", impressions.get(0).get("adspotid"));
        TextView skip = loading.findViewById(R.id.skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        host.runTimers(Duration.ofMillis(2200)); // of the ad's 5 s
        // After 2.2 s of the 5 s countdown the label shows 3 seconds left.
        assertEquals("跳过  3", skip.getText().toString());
        // The countdown has not ended, so the loading screen has not moved on yet.
        assertEquals(null, shadowOf(loading).getNextStartedActivity());

        // Skipping starts home at once, without running the timers any further.
        loading.findViewById(R.id.skip_fl).performClick();
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertNotNull("skip opened nothing", next);
        assertEquals(TDMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void clickOnTheAdIsReportedForItsRequestAndOpensHome() throws Exception {
        LoadingActivity loading = showSplashAd();
        // The request id of the shown ad, which the click report must repeat.
        String reqId = host.server.ads.received("/impress").get(0).get("reqid");

        // A tap on the lower half layout counts as a click on the ad.
        loading.findViewById(R.id.loading_layout_half_bottom).performClick();
        host.runUntil(() -> !host.server.ads.received("/click").isEmpty(), Duration.ofSeconds(10));
        List<Map<String, String>> clicks = host.server.ads.received("/click");
        assertEquals("no click reported", 1, clicks.size());
        assertEquals(reqId, clicks.get(0).get("reqid"));
        assertEquals("9101", clicks.get(0).get("creativity_id"));
        assertEquals("9001", clicks.get(0).get("order_id"));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertNotNull("the click opened nothing", next);
        assertEquals(TDMainActivity.class.getName(), next.getComponent().getClassName());

        // the home screen, once started, opens the ad's landing page
        ActivityController<TDMainActivity> home = Robolectric.buildActivity(TDMainActivity.class, next).setup();
        // A one-element array lets the lambda hand out the landing intent it finds.
        Intent[] landing = new Intent[1];
        host.runUntil(() -> {
            // Reads every activity the app has started since the last pass and keeps the landing
            // page's one, so other starts cannot hide it.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (PopBrowserActivity.class.getName().equals(started.getComponent().getClassName())) {
                    landing[0] = started;
                }
            }
            return landing[0] != null;
        }, Duration.ofSeconds(10));
        // Home is destroyed before the asserts, so a failing assert leaves no live activity
        // behind.
        home.pause().stop().destroy();
        assertNotNull("no landing page opened", landing[0]);
        // The landing URL ends with the creative's id, 9101.
        assertTrue(landing[0].getStringExtra("url"), landing[0].getStringExtra("url").endsWith("/android/adLanding/9101"));
    }
}
