/*
 * Checks the pull-to-refresh layout on the book search screen. setUp starts a TestHost on the
 * Robolectric application and initialises ComponentManager, and tearDown restores
 * TDMainActivity.isAlive and closes the host. pull builds a drag from a down event, ten moves and
 * an up event, and sends it through the activity's dispatchTouchEvent. The test runs a search,
 * empties the adapter, and shows that a short pull neither refreshes nor reloads. It then shows
 * that a long pull refreshes and brings back the same number of results.
 */
package com.tallatix.android.ui.widget.ptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.search.SearchBookActivity;
import com.tallatix.android.ui.view.search.adapter.SearchResultAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TDRefreshLayoutTest {

    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(RuntimeEnvironment.getApplication());
        ComponentManager.getInstance().init();
        TDMainActivity.isAlive = false; // the main screen is up under the others
    }

    @After
    public void tearDown() {
        // The flag is static and outlives this test instance, so the value that setUp changed is
        // put back here.
        TDMainActivity.isAlive = true;
        host.close();
    }

    /** A finger pull from the top of the view down by the given number of pixels, then release. */
    private static void pull(Activity activity, TDRefreshLayout layout, int distance) {
        int[] location = new int[2];
        layout.getLocationInWindow(location);
        float x = location[0] + layout.getWidth() / 2f;
        // Starting 10 px below the layout's top keeps the down event inside the layout.
        float y = location[1] + 10;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            // Integer division spreads the distance evenly: for a distance of 300, the moves land
            // at y+30, y+60, and so on up to y+300, 30 ms apart.
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, x, y + distance * i / steps, 0));
        }
        // The up event comes 100 ms after the last move and at the full distance, ending the
        // gesture where the moves stopped.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, x, y + distance, 0));
    }

    /** Pulling the search results down far enough reloads them, and the refresh ends when they arrive. */
    @Test
    public void pullDownReloadsTheResults() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        SearchBookActivity activity = Robolectric.buildActivity(SearchBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchBookActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("山河问剑");
        activity.findViewById(R.id.search_button).performClick();
        TDRefreshLayout layout = activity.findViewById(R.id.pull_to_refresh_layout);
        RecyclerView list = activity.findViewById(R.id.search_result_list);
        host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, Duration.ofSeconds(10));
        SearchResultAdapter adapter = (SearchResultAdapter) list.getAdapter();
        int count = adapter.getItemCount();
        assertTrue("results shown", count > 1);
        assertFalse(layout.isRefreshing());

        // a short pull springs back without reloading
        adapter.clearBooks();
        // The pull distances are scaled by the whole-number part of density; at density 1.5 this
        // is 1, so a pull of 60 stays 60 px.
        int density = (int) activity.getResources().getDisplayMetrics().density;
        pull(activity, layout, 60 * density);
        assertFalse(layout.isRefreshing());
        // Running the timers lets any reload the short pull might have started finish; the count
        // staying 0 shows that none ran.
        host.runTimers(Duration.ofSeconds(2));
        assertEquals(0, adapter.getItemCount());

        pull(activity, layout, 300 * density);
        assertTrue(layout.isRefreshing());
        host.runUntil(() -> !layout.isRefreshing(), Duration.ofSeconds(10));
        assertFalse("the refresh ends when the results arrive", layout.isRefreshing());
        // The reload refills the emptied adapter, so its count matches the first search.
        assertEquals(count, adapter.getItemCount());
    }
}
