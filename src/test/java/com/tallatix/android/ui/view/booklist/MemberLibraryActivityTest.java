package com.tallatix.android.ui.view.booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatix.android.TestHost;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.json.CategoryBookBean;
import com.tallatix.android.ui.view.TDMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The member library opened by its router URL (male reading preference): the member books of the
 * male channel, then of another channel and category picked in its filter.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberLibraryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ComponentManager.getInstance().init();
        PreferenceUtils.putInt("isReadingPreference", 0);
        PreferenceUtils.putBoolean("isInitBookShelf", true);
    }

    @After
    public void tearDown() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        host.close();
    }

    private static List<String> shown(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((CategoryBookBean) list.getAdapter().getItem(i)).getBookId());
        }
        return ids;
    }

    private static View tabNamed(View view, String name) {
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tabNamed(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void memberBooksOfTheChannelThenOfThePickedOne() throws Exception {
        ActivityController<TDMainActivity> home = Robolectric.buildActivity(TDMainActivity.class, new Intent(app, TDMainActivity.class)).setup();
        controllers.add(home);
        ActionDispatcher.handleRouterUrl("/activity/member_library_list", home.get());
        Intent[] found = new Intent[1];
        host.runUntil(() -> {
            Intent next = shadowOf(home.get()).getNextStartedActivity();
            while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(MemberLibraryActivity.class.getName()))) {
                next = shadowOf(home.get()).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        }, Duration.ofSeconds(10));
        Intent intent = found[0];
        assertNotNull("member library not started", intent);
        ActivityController<MemberLibraryActivity> controller = Robolectric.buildActivity(MemberLibraryActivity.class, intent).setup();
        controllers.add(controller);

        ListView books = controller.get().findViewById(com.android.toutouyuedu.R.id.category_details_listview);
        host.runUntil(() -> !shown(books).isEmpty() && tabNamed(books, "女生") != null, Duration.ofSeconds(10));
        // the male channel has one member book
        assertEquals(Arrays.asList("1001"), shown(books));

        tabNamed(books, "女生").performClick();
        host.runUntil(() -> shown(books).size() == 2, Duration.ofSeconds(10));
        assertEquals(Arrays.asList("1004", "1003"), shown(books));
        tabNamed(books, "都市").performClick();
        host.runUntil(() -> shown(books).size() == 1, Duration.ofSeconds(10));
        assertEquals(Arrays.asList("1003"), shown(books));
    }
}
