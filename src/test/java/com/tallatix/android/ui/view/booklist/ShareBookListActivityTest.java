package com.tallatix.android.ui.view.booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.model.json.result.BookEndRelatedBooksInfo;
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
 * The shared booklists opened by their router URL (reader01 signed in, male reading preference):
 * the recommended lists and the filters, the reader's own lists, the booklist search.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBookListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ComponentManager.getInstance().init();
        PreferenceUtils.putInt("isReadingPreference", 0);
        PreferenceUtils.putBoolean("isInitBookShelf", true);
        UserInfo account = new UserInfo();
        account.setUsername("reader01");
        account.setSessionId(host.server.openSession("reader01"));
        ApplicationData.instance.getDataManager().saveUserInfo(account);
        ApplicationData.instance.getDataManager().setLogin(true);
    }

    @After
    public void tearDown() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        host.close();
    }

    private <T extends Activity> T started(Activity from, Class<T> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        host.runUntil(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()))) {
                next = shadowOf(from).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        }, Duration.ofSeconds(10));
        assertNotNull(screen.getSimpleName() + " not started", found[0]);
        ActivityController<T> controller = Robolectric.buildActivity(screen, found[0]).setup();
        controllers.add(controller);
        return controller.get();
    }

    private ShareBookListActivity openBooklists() throws InterruptedException {
        ActivityController<TDMainActivity> home = Robolectric.buildActivity(TDMainActivity.class, new Intent(app, TDMainActivity.class)).setup();
        controllers.add(home);
        ActionDispatcher.handleRouterUrl("/activity/shart_book_list", home.get());
        return started(home.get(), ShareBookListActivity.class);
    }

    private static List<String> shown(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((BookEndRelatedBooksInfo) list.getAdapter().getItem(i)).getId());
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
    public void recommendedListsThenTheFiltersChangeThem() throws Exception {
        ShareBookListActivity booklists = openBooklists();
        ListView list = booklists.findViewById(R.id.share_booklist_lv);
        host.runUntil(() -> !shown(list).isEmpty(), Duration.ofSeconds(10));
        // the male channel's lists, most read first
        assertEquals(Arrays.asList("2002", "2003"), shown(list));
        View root = booklists.getWindow().getDecorView();
        host.runUntil(() -> tabNamed(root, "科幻") != null, Duration.ofSeconds(10));
        assertNotNull("the channel's categories", tabNamed(root, "武侠"));

        tabNamed(root, "最新").performClick();
        host.runUntil(() -> shown(list).size() == 2 && "2003".equals(shown(list).get(0)), Duration.ofSeconds(10));
        assertEquals(Arrays.asList("2003", "2002"), shown(list));

        tabNamed(root, "女生网文").performClick();
        host.runUntil(() -> shown(list).equals(Arrays.asList("2001")), Duration.ofSeconds(10));
        assertEquals(Arrays.asList("2001"), shown(list));
    }

    @Test
    public void myListsAreTheSignedInReaders() throws Exception {
        ShareBookListActivity booklists = openBooklists();
        booklists.findViewById(R.id.toolbar_book).performClick();
        MyBookListActivity mine = started(booklists, MyBookListActivity.class);
        ListView list = mine.findViewById(R.id.my_booklist_lv);
        host.runUntil(() -> !shown(list).isEmpty(), Duration.ofSeconds(10));
        assertEquals(Arrays.asList("2001", "2003"), shown(list));
    }

    @Test
    public void booklistSearchFindsListsByTheirBooks() throws Exception {
        ShareBookListActivity booklists = openBooklists();
        booklists.findViewById(R.id.toolbar_search).performClick();
        SearchBookListActiviy search = started(booklists, SearchBookListActiviy.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("星海");
        search.findViewById(R.id.search_button).performClick();
        ListView list = search.findViewById(R.id.search_booklist_lv);
        host.runUntil(() -> !shown(list).isEmpty(), Duration.ofSeconds(10));
        // 星海归航 is in 一个人的远行
        assertEquals(Arrays.asList("2002"), shown(list));
        assertEquals("一个人的远行", ((BookEndRelatedBooksInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle());
    }
}
