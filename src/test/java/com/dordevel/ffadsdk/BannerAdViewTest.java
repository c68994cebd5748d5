/*
 * Runs BannerAdView under Robolectric against a TestHost that is started for each test and closed
 * afterwards. The banner helper builds the ad response the view parses, using the host's own URLs
 * for the landing page, click tracking and impression tracking, so the tests can check what the
 * host's server received. The listener records callbacks by name in events. Each test then reads
 * back the views, the started landing intent, and the tracking or error requests.
 */
package com.dordevel.ffadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dordevel.ffadsdk.AdViews.Activity.FFWebActivity;
import com.dordevel.ffadsdk.AdViews.Layout.AdLayout2;
import com.dordevel.ffadsdk.AdViews.Layout.BannerAdView;
import com.dordevel.ffadsdk.AdViews.adview.AdViewListener;
import com.tallatix.android.TestHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ffadsdk's banner view rendering the ad JSON the host hands it: a direct two-text banner with
 * its monitor and click URLs, and a JSON that is not a banner reported as the SDK's error.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private Activity page;
    /**
     * Callback names in the order they arrived; only ready, error, exposed, clicked and closed are
     * recorded.
     */
    private final List<String> events = new ArrayList<>();

    private final AdViewListener listener = new AdViewListener() {
        @Override public void onAdReady(AdLayout2 layout) { events.add("ready"); }
        @Override public void onAdsLoaded(List<AdLayout2> layouts) { }
        @Override public void onAdError(String s) { events.add("error"); }
        @Override public void onAdExposed(AdLayout2 layout) { events.add("exposed"); }
        @Override public void onAdClicked(AdLayout2 layout) { events.add("clicked"); }
        @Override public void onAdDismissed(AdLayout2 layout) { }
        @Override public void onAdResumed(AdLayout2 layout) { }
        @Override public void onAdPaused(AdLayout2 layout) { }
        @Override public void onAdClosed(AdLayout2 layout) { events.add("closed"); }
        @Override public void onAdDestroyed(AdLayout2 layout) { }
    };

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The ad's html field carries the template as a JSON string, not a nested object. The
     * template's data entries of type 0 and type 1 supply the texts the first test expects as
     * title and description.
     */
    private JSONObject banner(String styleType) throws Exception {
        JSONObject template = new JSONObject()
                .put("clickthrough", host.baseUrl + "/android/adLanding/b1").put("w", 640).put("h", 100)
                .put("data", new JSONArray()
                        .put(new JSONObject().put("type", 0).put("content", "星海归航").put("w", 400).put("h", 40))
                        .put(new JSONObject().put("type", 1).put("content", "三百年后的归途").put("w", 400).put("h", 30)));
        // The ad=b1 query in acurls and murls is what the tests read back from the received
        // tracking requests, and adid 240 comes back in the error report.
        JSONObject ad = new JSONObject().put("adid", "240").put("styletype", styleType).put("type", 2)
                .put("style", "B_DOUBLE_TEXT").put("html", template.toString())
                .put("icon", new JSONObject().put("text", "广告"))
                .put("acurls", new JSONArray().put(host.baseUrl + "/track/clk?ad=b1"))
                .put("murls", new JSONArray().put(host.baseUrl + "/track/imp?ad=b1"));
        return new JSONObject().put("appid", "44").put("ads", new JSONArray().put(ad));
    }

    @Test
    public void aDirectBannerShowsItsTextsAndAClickOpensItsLandingPage() throws Exception {
        BannerAdView view = new BannerAdView(page, listener);
        page.setContentView(view);
        // No wait follows this call, so the test expects onAdReady to arrive during loadAd.
        view.loadAd(banner("BANNER"));

        assertTrue(events.toString(), events.contains("ready"));
        assertEquals("星海归航", ((TextView) view.findViewById(R.id.adview_title_lbl)).getText().toString());
        assertEquals("三百年后的归途", ((TextView) view.findViewById(R.id.adview_desc_lbl)).getText().toString());

        // Exactly one click callback is expected, and the landing intent must carry the template's
        // clickthrough as its jumpUrl extra.
        view.findViewById(R.id.adview_container).performClick();
        assertEquals(events.toString(), 1, Collections.frequency(events, "clicked"));
        Intent landing = shadowOf(page).getNextStartedActivity();
        assertEquals(FFWebActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(host.baseUrl + "/android/adLanding/b1", landing.getStringExtra("jumpUrl"));
        // The click tracking request arrives separately, so the test polls for up to five seconds
        // instead of checking at once.
        host.runUntil(() -> !host.server.ads.received("/track/clk").isEmpty(), Duration.ofSeconds(5));
        assertEquals("b1", host.server.ads.received("/track/clk").get(0).get("ad"));
    }

    @Test
    public void anAdThatIsNoBannerIsReported() throws Exception {
        // The view is never attached to the page, and only the styletype differs from the first
        // test. The report sent to /sdk/error must carry code 10008 and the ad's adid.
        new BannerAdView(page, listener).loadAd(banner("OPEN_SCREEN"));

        host.runUntil(() -> !host.server.ads.received("/sdk/error").isEmpty(), Duration.ofSeconds(5));
        assertEquals("10008", host.server.ads.received("/sdk/error").get(0).get("code"));
        assertEquals("240", host.server.ads.received("/sdk/error").get(0).get("adid"));
    }
}
