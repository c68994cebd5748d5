package com.tallatix.android.ui.view.yutang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.ormlite.cache.YuTangNativeButtonDao;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.model.json.result.YuTangSearchResult;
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
import java.util.List;

/**
 * The community opened by its router URL (reader01 signed in, with a phone): its navigation
 * buttons open their pages, and its search finds posts.
 */
@RunWith(RobolectricTestRunner.class)
public class YuTangActivityTest {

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

    /** the next screen the activity started whose class name ends so, e.g. "BrowserActivity" */
    private Intent started(Activity from, String screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        host.runUntil(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().endsWith(screen))) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            found[0] = intent;
            return intent != null;
        }, Duration.ofSeconds(10));
        assertNotNull(screen + " not started", found[0]);
        return found[0];
    }

    private YuTangActivity openCommunity() throws InterruptedException {
        ActivityController<TDMainActivity> home = Robolectric.buildActivity(TDMainActivity.class, new Intent(app, TDMainActivity.class)).setup();
        controllers.add(home);
        ActionDispatcher.handleRouterUrl("/activity/app_yu_tang", home.get());
        ActivityController<YuTangActivity> controller = Robolectric.buildActivity(YuTangActivity.class,
                started(home.get(), "YuTangActivity")).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static TextView buttonNamed(ViewGroup nav, String name) {
        for (int i = 0; i < nav.getChildCount(); i++) {
            TextView label = nav.getChildAt(i).findViewById(R.id.yutang_nav_name);
            if (name.equals(label.getText().toString())) {
                return label;
            }
        }
        return null;
    }

    @Test
    public void navigationButtonsAreCachedAndOpenTheirPages() throws Exception {
        YuTangActivity community = openCommunity();
        ViewGroup nav = community.findViewById(R.id.yutang_nav_layout);
        host.runUntil(() -> nav.getChildCount() == 5, Duration.ofSeconds(10));
        assertEquals(5, nav.getChildCount());
        assertEquals(5, new YuTangNativeButtonDao().queryAll().size());

        ((android.view.View) buttonNamed(nav, "精选").getParent()).performClick();
        Intent chosen = started(community, "BrowserActivity");
        assertEquals(host.baseUrl + "/android/community/chosen/", chosen.getStringExtra("url"));

        // asking a question needs the community's qualification: reader01 has a phone
        ((android.view.View) buttonNamed(nav, "提问").getParent()).performClick();
        Intent question = started(community, "BrowserActivity");
        assertEquals(host.baseUrl + "/android/community/question/", question.getStringExtra("url"));
    }

    @Test
    public void searchShowsHotWordsAndFindsPosts() throws Exception {
        YuTangActivity community = openCommunity();
        community.findViewById(R.id.yutang_search).performClick();
        ActivityController<YuTangSearchActivity> controller = Robolectric.buildActivity(YuTangSearchActivity.class,
                started(community, "YuTangSearchActivity")).setup();
        controllers.add(controller);
        YuTangSearchActivity search = controller.get();
        RecyclerView hot = search.findViewById(R.id.hot_tag_list);
        host.runUntil(() -> hot.getAdapter() != null && hot.getAdapter().getItemCount() == 3, Duration.ofSeconds(10));
        assertEquals(3, hot.getAdapter().getItemCount());

        ((EditText) search.findViewById(R.id.yutang_search_title_et)).setText("星海");
        search.findViewById(R.id.yutang_search_button).performClick();
        ListView results = search.findViewById(R.id.yutang_search_listview);
        host.runUntil(() -> results.getAdapter().getCount() > 0, Duration.ofSeconds(10));
        assertEquals(1, results.getAdapter().getCount());
        YuTangSearchResult.SearchResult post = (YuTangSearchResult.SearchResult) results.getAdapter().getItem(0);
        assertEquals("求推荐和星海归航类似的科幻", post.getTitle());

        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent page = started(search, "BrowserActivity");
        assertEquals(host.baseUrl + "/android/community/post/5002", page.getStringExtra("url"));
    }
}
