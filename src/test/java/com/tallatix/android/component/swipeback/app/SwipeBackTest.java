/*
 * Robolectric tests for the swipe-back gesture. Each test builds a real activity, feeds it one
 * synthetic gesture (a down event, twenty moves and an up event), and then runs the main looper
 * while redrawing so the content can settle. It then checks whether the activity is finishing. The
 * static TDMainActivity.isAlive is set by the tests to choose whether the main screen counts as
 * open underneath, and tearDown puts it back to true.
 */
package com.tallatix.android.component.swipeback.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tallatix.android.TestHost;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.setting.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    /**
     * Started fresh in setUp and closed in tearDown, so each test gets its own host.
     */
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(RuntimeEnvironment.getApplication());
        // Component setup runs before any activity is built, because the activities here are
        // started directly rather than through the loading screen.
        ComponentManager.getInstance().init();
    }

    @After
    public void tearDown() {
        // isAlive is static and outlives the test, so it is reset to its default here; otherwise a
        // false left by one test would leak into the next.
        TDMainActivity.isAlive = true;
        host.close();
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // decor view has a real size before drag() reads its width and height.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** A slow finger drag from fromX to toX (fractions of the screen width) at mid height, then release. */
    private static void drag(Activity activity, float fromX, float toX) {
        View decor = activity.getWindow().getDecorView();
        // The width turns the fractions into pixels; with a width of 320, fromX 0.01 becomes x =
        // 3.2.
        float width = decor.getWidth();
        float y = decor.getHeight() / 2f;
        // Every event shares this downTime, so the dispatched events read as a single gesture.
        long down = SystemClock.uptimeMillis();
        long time = down;
        activity.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, fromX * width, y, 0));
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            // 100 ms between events over 20 moves keeps the drag slow; from 0.01 to 0.6, each step
            // covers (0.6 - 0.01) / 20 = 0.0295 of the width.
            time += 100;
            // Linear interpolation: i = 1 from 0.01 to 0.6 gives 0.0395, and i = 20 lands exactly
            // on toX, matching the up event.
            float x = (fromX + (toX - fromX) * i / steps) * width;
            activity.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        time += 100;
        activity.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, toX * width, y, 0));
        // let the content settle: frames pass and the window is drawn
        Bitmap bitmap = Bitmap.createBitmap((int) width, decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 rounds of 16 ms is about 960 ms of main-looper time, with a full draw pass into the
        // bitmap each round.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(bitmap));
        }
    }

    /** Dragging a screen from the left edge past the threshold closes it. */
    @Test
    public void dragFromLeftEdgeClosesTheScreen() {
        TDMainActivity.isAlive = false; // the main screen is up under the others
        AboutActivity about = start(AboutActivity.class);
        // Starts 1% in from the left edge and ends at 60% of the width.
        drag(about, 0.01f, 0.6f);
        assertTrue(about.isFinishing());
    }

    /** A short edge drag, a drag that starts away from the edge, and the main screen keep the screen open. */
    @Test
    public void otherDragsKeepTheScreen() {
        TDMainActivity.isAlive = false;
        AboutActivity about = start(AboutActivity.class);
        // Starts at the edge but ends at only 20% of the width.
        drag(about, 0.01f, 0.2f);
        assertFalse(about.isFinishing());
        int[] location = new int[2];
        about.findViewById(android.R.id.content).getLocationInWindow(location);
        // After the short drag, the content view must be back at x = 0 in its window.
        assertEquals("the content slides back", 0, location[0]);
        // Starts at half width, far from the edge, even though the drag is long.
        drag(about, 0.5f, 0.95f);
        assertFalse(about.isFinishing());

        // With isAlive true, the main screen itself is dragged; even an 80% edge drag must not
        // finish it.
        TDMainActivity.isAlive = true;
        TDMainActivity main = start(TDMainActivity.class);
        drag(main, 0.01f, 0.8f);
        assertFalse(main.isFinishing());
    }
}
