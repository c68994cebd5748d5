/*
 * Day/night tests that find the DayNightNormalView overlay by walking a screen's decor view tree.
 * They compare its ColorDrawable background with IDayNightOption's day and night colours, and also
 * check the navigation bar colour and, in one case, a rendered centre pixel. setUp stores day
 * mode, so every test starts in day. The mode is switched in three ways: the main screen's label
 * and icon, storing the mode and calling ActivityStack.updateDayNightViews, and the reset button
 * on BookSettingActivity.
 */
package com.tallatix.android.ui.theme.daynight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.setting.AboutActivity;
import com.tallatix.android.ui.view.setting.BookSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DayNightTest {

    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(RuntimeEnvironment.getApplication());
        ComponentManager.getInstance().init();
        // Stored as day before each test, so the first assertions of each test can expect
        // DAY_COLOR.
        PreferenceUtils.saveNightMode(false);
    }

    @After
    public void tearDown() {
        TDMainActivity.isAlive = true;
        host.close();
    }

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Depth-first, pre-order search that returns the first match found; it returns null if the
     * tree has no overlay.
     */
    private static DayNightNormalView overlay(View view) {
        if (view instanceof DayNightNormalView) {
            return (DayNightNormalView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DayNightNormalView found = overlay(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int colorOf(View view) {
        // The cast throws if the background is not a ColorDrawable, so an unexpected background
        // fails the test at once.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int centerPixel(Activity activity) {
        // Runs pending main-looper work first, so the draw reflects the latest state.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The pixel at the centre; a 1080 by 1920 decor is sampled at (540, 960).
        return bitmap.getPixel(decor.getWidth() / 2, decor.getHeight() / 2);
    }

    /** The day/night switch in the main screen's user panel flips the mode, the overlay and its label. */
    @Test
    public void userPanelSwitchFlipsTheMainScreen() throws Exception {
        TDMainActivity main = start(TDMainActivity.class);
        // Two seconds of host timers let delayed start-up work run before the overlay is looked
        // up.
        host.runTimers(Duration.ofSeconds(2));
        DayNightNormalView overlay = overlay(main.getWindow().getDecorView());
        assertNotNull("the main screen has a day/night overlay", overlay);
        TextView label = main.findViewById(R.id.text_day_night);
        assertEquals(IDayNightOption.DAY_COLOR, colorOf(overlay));
        assertEquals("夜间", label.getText().toString());
        // The day colour of the bar is kept so that both directions of the switch can be checked
        // against it.
        int dayBar = main.getWindow().getNavigationBarColor();

        // A click on the label switches to night; the later click on the icon switches back, so
        // both controls toggle the same state.
        label.performClick();
        assertTrue(PreferenceUtils.isNightMode());
        assertEquals(IDayNightOption.NIGHT_COLOR, colorOf(overlay));
        assertEquals("日间", label.getText().toString());
        // The navigation bar must change colour along with the overlay.
        assertNotEquals("the navigation bar follows", dayBar, main.getWindow().getNavigationBarColor());

        main.findViewById(R.id.icon_day_night).performClick();
        assertFalse(PreferenceUtils.isNightMode());
        assertEquals(IDayNightOption.DAY_COLOR, colorOf(overlay));
        assertEquals("夜间", label.getText().toString());
        assertEquals(dayBar, main.getWindow().getNavigationBarColor());
    }

    /**
     * A switch made elsewhere (the reader's menu stores the mode and asks every open screen to
     * update) darkens screens already open, and screens opened later start dark.
     */
    @Test
    public void openScreensFollowTheStoredMode() {
        TDMainActivity.isAlive = false; // the main screen is up under the others
        AboutActivity about = start(AboutActivity.class);
        DayNightNormalView overlay = overlay(about.getWindow().getDecorView());
        // The day reference pixel, taken before anything changes.
        int dayPixel = centerPixel(about);
        int dayBar = about.getWindow().getNavigationBarColor();
        assertEquals(IDayNightOption.DAY_COLOR, colorOf(overlay));

        PreferenceUtils.saveNightMode(true);
        // The same overlay object is checked afterwards, so the open screen must update in place
        // rather than rebuild.
        ActivityStack.getInstance().updateDayNightViews();
        assertEquals(IDayNightOption.NIGHT_COLOR, colorOf(overlay));
        int nightPixel = centerPixel(about);
        // Only the red channel is compared; a darker night drawing must lower it.
        assertTrue("the screen is drawn darker at night: " + Integer.toHexString(dayPixel) + " -> "
                + Integer.toHexString(nightPixel), Color.red(nightPixel) < Color.red(dayPixel));

        // A screen created after the switch reads the stored mode when it starts.
        AboutActivity later = start(AboutActivity.class);
        assertEquals(IDayNightOption.NIGHT_COLOR, colorOf(overlay(later.getWindow().getDecorView())));
        assertNotEquals(dayBar, later.getWindow().getNavigationBarColor());

        // The reverse path: storing day and notifying must bring the open screen back.
        PreferenceUtils.saveNightMode(false);
        ActivityStack.getInstance().updateDayNightViews();
        assertEquals(IDayNightOption.DAY_COLOR, colorOf(overlay));
    }

    /** Restoring the reading settings to their defaults (from the bookshelf) returns open screens to day. */
    @Test
    public void resetSettingsReturnsOpenScreensToDay() {
        TDMainActivity.isAlive = false;
        PreferenceUtils.saveNightMode(true);
        AboutActivity about = start(AboutActivity.class);
        DayNightNormalView overlay = overlay(about.getWindow().getDecorView());
        assertEquals(IDayNightOption.NIGHT_COLOR, colorOf(overlay));

        // The reset is exercised on the path this extra selects.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSettingActivity.class)
                .putExtra(BookSettingActivity.EXTRA_FROM_MY_BOOK_ACTIVITY, true);
        BookSettingActivity settings = Robolectric.buildActivity(BookSettingActivity.class, intent).setup().get();
        // Resetting must clear the stored night mode and also update the About screen, which is
        // already open.
        settings.findViewById(R.id.button_reset_setting).performClick();
        assertFalse(PreferenceUtils.isNightMode());
        assertEquals(IDayNightOption.DAY_COLOR, colorOf(overlay));
    }
}
