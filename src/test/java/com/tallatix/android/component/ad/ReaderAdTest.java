/*
 * Opens the reader the way a shelf screen does and watches the ad calls that the test host's
 * server receives. setUp starts the host, rebuilds the API client once the host runs, and turns
 * the third-party and reader ad switches on, so only membership decides whether an ad is asked
 * for. openReader waits for the first ad SDK call before it returns. The non-member test then
 * waits for the insert page ad's own report, while the member test checks that no call came and
 * that the ad view is not shown.
 */
package com.tallatix.android.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.ui.view.reader.BookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

/**
 * The reader's ads (ffadsdk platform): the insert page ad loaded for a reader who is not a member;
 * no ad asked for at all for a member.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderAdTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    /**
     * Set by openReader; tearDown winds the reader down only when a test opened it.
     */
    private ActivityController<BookActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ApiClient.getInstance().rebuild();
        ComponentManager.getInstance().init();
        // the ad switches of the side menu's user space answer on an earlier run
        UserManager user = ApplicationData.instance.getDataManager();
        user.setThirdAdSwitch(true);
        user.setReaderSwitch(1);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        host.close();
    }

    private BookActivity openReader() throws InterruptedException {
        // A bare activity is the caller of openBookReader, so the reader's intent can be taken
        // from its shadow.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper.openBookReader(shelf, "1001", 1, "100101", 0, -1);
        // Runs the host's timers for half a second, so that a start the helper posts on a timer
        // has happened before the intent is read.
        host.runTimers(Duration.ofMillis(500));
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        controller = Robolectric.buildActivity(BookActivity.class, intent).setup();
        // For a member no call comes, so this wait runs to its 8 s limit before the member test
        // looks at what arrived.
        host.runUntil(() -> !host.server.ads.received("/sdk/call").isEmpty(), Duration.ofSeconds(8));
        return controller.get();
    }

    /** the ffadsdk's result report of the insert page ad's load, or null */
    private Map<String, String> insertAdResult() {
        for (Map<String, String> call : host.server.ads.received("/sdk/call")) {
            // Several slots may call the SDK; only the call for ad 244 with cid FF is the insert
            // page ad's result.
            if ("244".equals(call.get("adid")) && "FF".equals(call.get("cid"))) {
                return call;
            }
        }
        return null;
    }

    @Test
    public void aReaderWhoIsNoMemberGetsTheInsertPageAd() throws Exception {
        openReader();

        // The insert page ad can report after the first SDK call, so it gets a wait of its own of
        // up to 30 s.
        host.runUntil(() -> insertAdResult() != null, Duration.ofSeconds(30));
        assertEquals("1", insertAdResult().get("ctype"));
    }

    @Test
    public void aMemberGetsNoAd() throws Exception {
        // Membership is set before the reader opens, so the reader already knows it when it
        // decides on ads.
        ApplicationData.instance.getDataManager().setMemberStatus(1);
        BookActivity reader = openReader();

        assertTrue(host.server.ads.received("/sdk/call").isEmpty());
        // assertNotEquals accepts the ad view being either invisible or gone.
        assertNotEquals(View.VISIBLE, reader.findViewById(R.id.book_advert).getVisibility());
    }
}
