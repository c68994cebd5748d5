package com.tallatix.android.ui.view.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.ad.reward.adapter.RewardVideoAdapter;
import com.tallatix.android.component.pay.PurchaseTestBase;
import com.tallatix.stub.ad.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reward-video tasks screen: today's videos from the stand-in, one watched through the reward
 * ad and reported, so that the server and the list count it as watched.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTaskActivityTest extends PurchaseTestBase {

    @Test
    public void watchingTheFirstVideoIsReportedAndCounted() throws Exception {
        signIn("reader01");
        SP.INSTANCE.setValue("key_net_tip_remember_me", true); // the user ticked "don't ask again" for mobile data
        startHome();
        VideoTaskActivity screen = start(VideoTaskActivity.class, new Intent(app, VideoTaskActivity.class));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue("no videos listed", await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));

        StandIn.GDT.setRewardGranted(true); // the user watches the video to its end
        try {
            screen.findViewById(R.id.btn_play_vedio).performClick();
            assertTrue("the video was not reported", await(() -> host.server.pay.videosWatched("reader01") == 1));
        } finally {
            StandIn.GDT.setRewardGranted(false);
        }
        // the list counts it as watched; the next tap plays the second video
        assertTrue(await(() -> ((RewardVideoAdapter) list.getAdapter()).getRewards().get(0).isViewState()));
        assertFalse(((RewardVideoAdapter) list.getAdapter()).getRewards().get(1).isViewState());
    }
}
