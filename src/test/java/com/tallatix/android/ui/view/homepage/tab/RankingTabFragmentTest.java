/*
 * Opens the ranking tab of the home activity and checks its channel strip and the male channel's
 * list. The test server fills that list and reorders it when the period picker changes. setUp
 * starts the host and stores preferences before any activity exists; the test builds
 * TDMainActivity itself, and tearDown destroys it before closing the host. Waits use host.runUntil
 * with a ten-second limit, because the list fills from server answers.
 */
package com.tallatix.android.ui.view.homepage.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.model.json.CategoryBookBean;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.booklist.fragment.RankingListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The home ranking tab, opened by its tab button: the 男生/女生 strip, the sale ranking of the
 * male channel and the week/month/total picker, the stand-in server answering /ci/bookrank/list.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingTabFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private ActivityController<TDMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ComponentManager.getInstance().init();
        PreferenceUtils.putInt("isReadingPreference", 0);
        PreferenceUtils.putBoolean("isInitBookShelf", true);
    }

    @After
    public void tearDown() {
        // controller is assigned only inside the test, so tearDown relies on the test having built
        // the activity.
        controller.pause().stop().destroy();
        host.close();
    }

    @Test
    public void rankingTabShowsTheChannelTitlesAndReordersByThePickedPeriod() throws Exception {
        controller = Robolectric.buildActivity(TDMainActivity.class, new Intent(app, TDMainActivity.class)).setup();
        TDMainActivity home = controller.get();
        home.findViewById(R.id.main_tab_3).performClick();
        host.runTimers(Duration.ofMillis(300));

        RankingTabFragment tab = null;
        // Scans every fragment of the activity; if there were several ranking tabs, the last one
        // found would be used.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RankingTabFragment) {
                tab = (RankingTabFragment) fragment;
            }
        }
        assertNotNull("ranking tab not shown", tab);
        ViewGroup strip = tab.getView().findViewById(R.id.tab_strip);
        assertEquals(2, strip.getChildCount());
        assertEquals("男生", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("女生", ((TextView) strip.getChildAt(1)).getText().toString());

        // The male channel's list is the child fragment whose key argument is 0.
        RankingListFragment male = (RankingListFragment) tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RankingListFragment && f.getArguments().getInt("key") == 0)
                .findFirst().orElse(null);
        assertNotNull(male);
        ListView list = male.getView().findViewById(R.id.ranking_book_list);
        // The list starts empty and fills once the server answers.
        host.runUntil(() -> list.getAdapter().getCount() > 0, Duration.ofSeconds(10));
        // the week's sale ranking of the male channel: 星海归航 read most this week
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1002", ((CategoryBookBean) list.getAdapter().getItem(0)).getBookId());

        // The period box opens the picker, and radio2 picks the total ranking, whose label 总榜 the
        // box then shows.
        View periodBox = tab.getView().findViewById(R.id.check_box);
        periodBox.performClick();
        tab.getView().findViewById(R.id.radio2).performClick();
        assertEquals("总榜", ((TextView) periodBox).getText().toString());
        // Waits for the order to change, not just for rows, because the list still holds the
        // week's rows until the new answer arrives.
        host.runUntil(() -> list.getAdapter().getCount() > 0
                && "1001".equals(((CategoryBookBean) list.getAdapter().getItem(0)).getBookId()), Duration.ofSeconds(10));
        // all time, 山河问剑 was read most
        assertEquals("1001", ((CategoryBookBean) list.getAdapter().getItem(0)).getBookId());
        assertEquals("1002", ((CategoryBookBean) list.getAdapter().getItem(1)).getBookId());
    }
}
