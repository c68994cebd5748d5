/*
 * Checks that event names reach the analytics library, as recorded by UmengShadow, and the daily
 * user behaviour log. setUp grants the storage and phone-state permissions and clears what earlier
 * tests recorded. The first test taps the push switch twice and pauses the page. The second tracks
 * valid, badly formed, empty and null names, flushes the log buffer, and matches the single log
 * file line by line.
 */
package com.tallatix.android.component.analytics.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.android.toutouyuedu.R;
import com.tallatix.android.UmengShadow;
import com.tallatix.android.component.log.behavior.BookBehaviorSync;
import com.tallatix.android.ui.view.setting.PushSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UmengShadow.class)
public class EventTrackerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The shadow's lists are static and would otherwise keep the events of earlier tests.
        UmengShadow.clear();
    }

    private static List<String> events() {
        return UmengShadow.events;
    }

    @Test
    public void pushSwitchTapsAndThePageVisitReachUmeng() {
        ActivityController<PushSettingActivity> controller = Robolectric.buildActivity(PushSettingActivity.class).setup();
        PushSettingActivity activity = controller.get();

        // The first tap turns push off and the second turns it back on, giving ClosePush and then
        // OpenPush.
        activity.findViewById(R.id.push_on_off_iv).performClick();
        activity.findViewById(R.id.push_on_off_iv).performClick();
        // Pausing records the page's end, so one resume and one pause are seen.
        controller.pause();

        assertEquals(Arrays.asList("setting_pushset_ClosePush", "setting_pushset_OpenPush"), events());
        assertEquals(Collections.singletonList(PushSettingActivity.class.getName()), UmengShadow.resumed);
        assertEquals(Collections.singletonList(PushSettingActivity.class.getName()), UmengShadow.paused);
    }

    @Test
    public void behaviourNamesAreFilledInAndKeptInTheDailyLogAndBadNamesAreDropped() throws Exception {
        File dir = new File(app.getFilesDir(), "user_behavior");
        // lines earlier tests of this run left in the buffer
        BookBehaviorSync.INSTANCE.flush();
        // Old daily files are removed so that the single file left is this test's.
        for (File old : dir.exists() ? dir.listFiles() : new File[0]) {
            old.delete();
        }

        // The %s is filled with 2, giving rankinglist_2_bookdetail.
        EventTracker.trackFormat("rankinglist_%s_bookdetail", 2);
        EventTracker.track("category_boy");
        // A %d given a string, an empty name and a null name leave no event and no log line.
        EventTracker.track("bookdetail_%d", "not a number");
        EventTracker.onEvent("");
        EventTracker.reportEvent(null);

        assertEquals(Arrays.asList("rankinglist_2_bookdetail", "category_boy"), events());
        BookBehaviorSync.INSTANCE.flush();
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // Each kept event is one line: a bracketed timestamp of digits, dashes, spaces and colons,
        // then the bracketed name.
        assertTrue(log, log.matches("(?s)\\[[-0-9 :]+\\] \\[rankinglist_2_bookdetail\\]\n\\[[-0-9 :]+\\] \\[category_boy\\]\n"));
    }
}
