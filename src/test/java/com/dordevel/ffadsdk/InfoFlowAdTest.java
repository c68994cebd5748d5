/*
 * Loads info-flow placements through InfoFlowManager under Robolectric against a TestHost,
 * switching StandIn.GDT and StandIn.BAIDU to no-fill per test to drive the fallback. The load
 * helper waits until the listener sets loaded or failed. The call helper polls the host's received
 * /sdk/call reports for one with a given cid, and the error tests poll /sdk/error the same way.
 * tearDown clears both no-fill flags because they live on the StandIn values rather than on this
 * test instance, so they would otherwise carry into the next test.
 */
package com.dordevel.ffadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.dordevel.ffadsdk.AdViews.Layout.AdLayout;
import com.dordevel.ffadsdk.AdViews.infoflow.InfoFlowListener;
import com.dordevel.ffadsdk.AdViews.infoflow.InfoFlowManager;
import com.dordevel.ffadsdk.AdViews.infoflow.data.AdData;
import com.tallatix.stub.ad.StandIn;
import com.tallatix.android.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The ffadsdk's info-flow API as a host page calls it: the placement list from the SDK's ad server,
 * its union sources tried in order (the GDT and Baidu stand-ins), the ad or the error handed to the
 * listener, and the result and error reports.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoFlowAdTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private Activity page;
    /**
     * AdData of the first view passed to onAdLoaded; null means no ad has loaded.
     */
    private AdData loaded;
    private boolean failed;

    private final InfoFlowListener listener = new InfoFlowListener() {
        @Override public void onAdShow(AdLayout layout) { }
        @Override public void onAdError(String message) { failed = true; }
        @Override public void onAdLoaded(List<AdLayout> views) { loaded = views.get(0).getAdData(); }
        @Override public void onAdClicked(AdLayout layout) { }
        @Override public void onAdRenderFailed(AdLayout layout) { }
        @Override public void onAdReady(AdLayout layout) { }
        @Override public void onAdDismissed(AdLayout layout) { }
        @Override public void onAdCancelled(AdLayout layout) { }
        @Override public void onAdRendered(AdLayout layout) { }
        @Override public void onAdExposed(AdLayout layout) { }
    };

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandIn.GDT.setNoFill(false);
        StandIn.BAIDU.setNoFill(false);
        host.close();
    }

    private void load(String posId) throws InterruptedException {
        new InfoFlowManager(page).load(page, "44", posId, listener);
        // Returns once either flag is set or ten seconds pass; the test then asserts which outcome
        // it got.
        host.runUntil(() -> loaded != null || failed, Duration.ofSeconds(10));
    }

    /** the result report of a source (its union id) or of the whole load ("FF") */
    private Map<String, String> call(String cid) throws InterruptedException {
        // A one-element array, because the lambda can capture only effectively final locals but
        // must hand its match back.
        Map<String, String>[] found = new Map[1];
        host.runUntil(() -> {
            // The loop keeps scanning, so when several reports share a cid, the last one received
            // wins.
            for (Map<String, String> call : host.server.ads.received("/sdk/call")) {
                if (cid.equals(call.get("cid"))) {
                    found[0] = call;
                }
            }
            return found[0] != null;
        }, Duration.ofSeconds(5));
        // runUntil also returns on timeout, so this assertion names the cid whose report is
        // missing.
        assertNotNull("no result report of " + cid, found[0]);
        return found[0];
    }

    @Test
    public void aNoFillSourceFallsThroughToTheNextOne() throws Exception {
        StandIn.GDT.setNoFill(true);
        load("245");

        assertNotNull("no ad loaded", loaded);
        // StandIn.GDT was set to no fill, so the title, description and host-served image must
        // come from StandIn.BAIDU.
        assertEquals(StandIn.BAIDU.title, loaded.getTitle());
        assertEquals(StandIn.BAIDU.desc, loaded.getDescription());
        assertEquals(host.baseUrl + "/ads/baidu.png", loaded.getImages().get(0));
        // the GDT source's failure, then the load's success at the second source
        assertEquals("0", call("q1").get("ctype"));
        assertEquals("1", call("FF").get("ctype"));
        assertEquals("1", call("FF").get("idx"));
    }

    @Test
    public void whenNoSourceFillsTheListenerGetsTheError() throws Exception {
        StandIn.GDT.setNoFill(true);
        StandIn.BAIDU.setNoFill(true);
        load("245");

        // With both sources empty, the listener must get only the error, and the error report must
        // carry the placement id 245 as its adid.
        assertNull(loaded);
        assertTrue("no error", failed);
        assertEquals("0", call("FF").get("ctype"));
        host.runUntil(() -> !host.server.ads.received("/sdk/error").isEmpty(), Duration.ofSeconds(5));
        assertEquals("245", host.server.ads.received("/sdk/error").get(0).get("adid"));
    }

    @Test
    public void anUnknownPositionOrOneWithoutSourcesGetsTheSdksError() throws Exception {
        load("999");

        assertNull(loaded);
        assertTrue("no error", failed);
        host.runUntil(() -> !host.server.ads.received("/sdk/error").isEmpty(), Duration.ofSeconds(5));
        assertEquals("10005", host.server.ads.received("/sdk/error").get(0).get("code"));

        // Reset so the next load's wait cannot end at once on the earlier failure; loaded is still
        // null here.
        failed = false;
        load("246"); // a placement the server lists with no sources

        assertNull(loaded);
        assertTrue("no error", failed);
        // Waits for a second error report, then checks that this report, at index 1, has the same
        // code.
        host.runUntil(() -> host.server.ads.received("/sdk/error").size() == 2, Duration.ofSeconds(5));
        assertEquals("10005", host.server.ads.received("/sdk/error").get(1).get("code"));
    }
}
