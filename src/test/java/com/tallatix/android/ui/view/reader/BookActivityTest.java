package com.tallatix.android.ui.view.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tallatix.android.TestHost;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;
import com.tallatix.android.ui.view.reader.controller.ReaderController;
import com.tallatix.android.ui.view.reader.page.PageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reader opened on a shelf book as the shelf opens it (DialogHelper.openBookReader from the
 * home page), the stand-in server answering the chapter request.
 */
@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ComponentManager.getInstance().init(); // LoadingActivity's step: the router
        PreferenceUtils.putBoolean("isInitBookShelf", true);
    }

    @After
    public void tearDown() {
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        host.close();
    }

    @Test
    public void openingAShelfBookShowsTheFirstPageOfTheChapterAndCachesIt() throws Exception {
        BookInfo book = new BookInfo();
        book.setBookId("1001");
        book.setBookName("山河问剑");
        ShelfManager.getInstance().addBooks(Collections.singletonList(book), "test");

        ActivityController<TDMainActivity> home = Robolectric.buildActivity(TDMainActivity.class,
                new Intent(app, TDMainActivity.class)).setup();
        controllers.add(home);
        DialogHelper.openBookReader(home.get(), "1001", 1, "100101", 0, -1);
        host.runTimers(Duration.ofMillis(500));
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(home.get()).getNextStartedActivity();
        }
        assertNotNull("reader not started", intent);
        assertEquals(BookActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BookActivity> controller = Robolectric.buildActivity(BookActivity.class, intent).setup();
        controllers.add(controller);
        ReaderController reader = ReflectionHelpers.getField(controller.get(), "readerController");
        host.runUntil(() -> reader.getCurrentPage() != null, Duration.ofSeconds(10));

        PageInfo page = reader.getCurrentPage();
        assertNotNull("no page shown", page);
        assertEquals(PageInfo.TYPE_TEXT, page.pageType);
        assertEquals(1, page.index);
        assertEquals("第一章 雨夜来客", page.getChapterInfo().getChapterName());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < page.getLineCount(); i++) {
            text.append(page.getLine(i));
        }
        assertTrue(text.toString(), text.toString().contains("江南的雨下了整整三天。"));
        assertTrue(ChapterFileUtils.isChapterExists("1001", 1));
        assertTrue(ChapterFileUtils.readFile(StoragePaths.getBooksDir() + "1001/1", false)
                .startsWith("江南的雨下了整整三天。"));
    }
}
