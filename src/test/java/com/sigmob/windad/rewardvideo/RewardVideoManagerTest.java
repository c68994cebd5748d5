package com.sigmob.windad.rewardvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sigmob.b.f_2;
import com.sigmob.b.i;
import com.tallatix.stub.ad.StandIn;
import com.sigmob.windad.WindAdError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Sigmob reward video manager, the SDK set up as its splash caller sets it up (i.a().a(context,
 * options)): load until ready, play, the reward, and the close, with the Sigmob stand-in filling.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoManagerTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Stays null until onVideoAdClosed sets it, and the play loop stops as soon as it is non-null.
     */
    private RewardInfo reward;

    /**
     * Only the callbacks the test checks add an entry, while preload and click callbacks are
     * ignored. Errors are recorded with their text, so events.toString() in an assertion message
     * shows them.
     */
    private final RewardVideoListener listener = new RewardVideoListener() {
        @Override public void onVideoAdLoadSuccess(String id) { events.add("ready " + id); }
        @Override public void onVideoAdPreLoadSuccess(String id) { }
        @Override public void onVideoAdPreLoadFail(String id) { }
        @Override public void onVideoAdLoadError(WindAdError error, String id) { events.add("load error " + error); }
        @Override public void onVideoAdPlayStart(String id) { events.add("play " + id); }
        @Override public void onVideoAdPlayEnd(String id) { events.add("end " + id); }
        @Override public void onVideoAdPlayError(WindAdError error, String id) { events.add("play error " + error); }
        @Override public void onVideoAdClicked(String id) { }
        @Override public void onVideoAdClosed(RewardInfo info, String id) { reward = info; events.add("closed " + id); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        i.a().a(activity.getApplicationContext(), new f_2("sigmob-app", null));
        RewardVideoManager.getInstance().setListener(listener);
    }

    @After
    public void tearDown() {
        StandIn.SIGMOB.setRewardGranted(false);
    }

    @Test
    public void aLoadedVideoPlaysToItsRewardAndCloses() {
        StandIn.SIGMOB.setRewardGranted(true);
        WindVideoAdRequest request = new WindVideoAdRequest("reward-1", "reader01", null);
        assertTrue(RewardVideoManager.getInstance().load(request));
        ShadowLooper.idleMainLooper();
        // The last event must be the ready line, so an error that arrives after the ready line
        // fails here too.
        assertEquals(events.toString(), "ready reward-1", events.get(events.size() - 1));

        assertTrue(RewardVideoManager.getInstance().play(activity, request));
        // Up to 600 steps of 100 ms, or 60 s of looper time, so the video's timers can run to its
        // end. The loop stops early once the close callback has set reward.
        for (int step = 0; step < 600 && reward == null; step++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(events.toString(), events.contains("play reward-1"));
        assertTrue(events.toString(), events.contains("end reward-1"));
        assertEquals("closed reward-1", events.get(events.size() - 1));
        assertTrue("no reward", reward.isComplete());
    }
}
