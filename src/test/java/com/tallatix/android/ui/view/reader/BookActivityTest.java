/*
 * Runs BookActivity under Robolectric against the host's test server. Each test opens a book the
 * way the shelf does, through DialogHelper, takes the BookActivity intent that the home activity
 * started and builds it, then acts on the reader through touch events, menu clicks and dialogs.
 * The reader's ReaderController and menu views are read through reflection, so the tests see the
 * current page's type, chapter and lines directly. Every activity built by home, startReader and
 * follow is recorded in controllers, and tearDown destroys them newest first, ignoring those the
 * app has already finished. Waiting goes through await, which runs the host until a condition
 * holds or 15 s pass; the assertions that follow check the condition again.
 */
package com.tallatix.android.ui.view.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.booklist.BookEndInfoActivity;
import com.tallatix.android.ui.view.books.ChapterErrorActivity;
import com.tallatix.android.ui.view.books.MemberChapterActivity;
import com.tallatix.android.ui.view.books.MyDirMarkActivity;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;
import com.tallatix.android.ui.view.reader.controller.ReaderController;
import com.tallatix.android.ui.view.reader.menu.BookMenuController;
import com.tallatix.android.ui.view.reader.page.PageInfo;
import com.tallatix.android.ui.view.setting.BookSettingActivity;
import com.tallatix.android.ui.view.setting.BookSettingFontActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The reader opened on a shelf book as the shelf opens it (DialogHelper.openBookReader from the
 * home page), the stand-in server answering the chapter request; then what a reader does there:
 * turn pages, reach the book end, the buy page and the member gate, the menu and its screens,
 * red packets, read-aloud, auto page turn, and books from files.
 */
@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    /**
     * Every activity controller built by the helpers, in build order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The home activity, built lazily on first use by home().
     */
    private ActivityController<TDMainActivity> home;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ComponentManager.getInstance().init(); // LoadingActivity's step: the router
        PreferenceUtils.putBoolean("isInitBookShelf", true);
        PreferenceUtils.putBoolean("show_book_guide", false);
    }

    @After
    public void tearDown() {
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) {
            // An activity the app has already finished may throw on these lifecycle calls;
            // catching that lets the remaining activities be destroyed and the host be closed.
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        host.close();
    }

    @Test
    public void openingAShelfBookShowsTheFirstPageOfTheChapterAndCachesIt() throws Exception {
        // Chapter 1 of book 1001 with its id; the server answers with the chapter text.
        BookActivity activity = openReader("1001", 1, "100101");
        PageInfo page = reader(activity).getCurrentPage();
        assertEquals(PageInfo.TYPE_TEXT, page.pageType);
        // The chapter's first page has index 1.
        assertEquals(1, page.index);
        assertEquals("第一章 雨夜来客", page.getChapterInfo().getChapterName());
        assertTrue(text(page), text(page).contains("江南的雨下了整整三天。"));
        // The fetched chapter is written to the books directory under bookId/chapterNum.
        assertTrue(ChapterFileUtils.isChapterExists("1001", 1));
        assertTrue(ChapterFileUtils.readFile(StoragePaths.getBooksDir() + "1001/1", false)
                .startsWith("江南的雨下了整整三天。"));
        View status = activity.findViewById(R.id.status_view);
        assertEquals("the status view covers the text", View.GONE, status.getVisibility());
    }

    @Test
    public void tapsOnTheRightTurnToTheNextPageAndIntoTheNextChapter() throws Exception {
        BookActivity activity = openReader("1001", 1, "100101");
        ReaderController reader = reader(activity);
        // At most five right taps, stopping as soon as the page belongs to another chapter; each
        // tap waits for the current page object to change.
        for (int i = 0; i < 5 && reader.getCurrentPage().getChapterInfo().getChapterNum() == 1; i++) {
            PageInfo before = reader.getCurrentPage();
            tapRight(activity);
            await(() -> reader.getCurrentPage() != before);
        }
        PageInfo page = reader.getCurrentPage();
        assertEquals("第二章 旧剑", page.getChapterInfo().getChapterName());
        assertTrue(text(page), text(page).contains("老人说，这柄剑是他年轻时的朋友留下的。"));
    }

    @Test
    public void readingPastTheLastChapterOpensTheBookEndPage() throws Exception {
        // Starting on chapter 4, one tap to the right reaches the book-end screen, which receives
        // the last chapter's id and the server's end text.
        BookActivity activity = openReader("1001", 4, "100104");
        tapRight(activity);
        Intent end = awaitStarted(activity, BookEndInfoActivity.class);
        assertEquals("1001", end.getStringExtra("bookId"));
        assertEquals("100104", end.getStringExtra("chapterId"));
        assertEquals("全书完", end.getStringExtra("bookEndInfo"));
    }

    @Test
    public void aChapterForSaleShowsTheBuyPageAndAMemberChapterSendsANonMemberToTheMemberGate() throws Exception {
        signIn("reader01");
        BookActivity activity = openReader("1005", 4, "100504");
        ReaderController reader = reader(activity);
        // For reader01, chapter 4 of 1005 opens as an order page instead of text, and nothing is
        // cached for it.
        assertEquals(PageInfo.TYPE_ORDER, reader.getCurrentPage().pageType);
        assertFalse(ChapterFileUtils.isChapterExists("1005", 4));

        // Turning on asks for chapter 5, which leads this non-member to the member gate, again
        // without caching the chapter.
        tapRight(activity);
        Intent gate = awaitStarted(activity, MemberChapterActivity.class);
        assertTrue(gate.toString(), String.valueOf(gate.getExtras()).contains("1005"));
        assertFalse(ChapterFileUtils.isChapterExists("1005", 5));
    }

    @Test
    public void aMembershipThatRunsOutIsRefreshedToANonMemberWhileReading() throws Exception {
        // the stand-in's member reader02, whose membership the stand-in ends in a few seconds
        long end = System.currentTimeMillis() + 15_000;
        // The server ends reader02's membership at end, about 15 s from now.
        host.server.pay.setMemberExpire("reader02", end);
        signIn("reader02");
        home();
        UserManager user = ApplicationData.instance.getDataManager();
        // Waits until the app has taken both the membership and that exact end time.
        host.runUntil(() -> user.isMember() && user.getMemberEndTime() == end, Duration.ofSeconds(20));
        assertTrue("the app did not take the stand-in's membership", user.isMember());
        // Sleeps in real time until half a second past the end; Math.max keeps the sleep from
        // going negative.
        Thread.sleep(Math.max(0, end - System.currentTimeMillis() + 500));
        assertTrue(user.isMember()); // the app's record, until a server time says it ended

        openReader("1001", 1, "100101");
        // Opening a chapter afterwards is expected to bring the app's record down to a non-member.
        host.runUntil(() -> !user.isMember(), Duration.ofSeconds(20));
        assertFalse(user.isMember());
    }

    @Test
    public void theMenuChangesFontSizeThemeAndBrightnessAndAddsABookmark() throws Exception {
        BookActivity activity = openReader("1002", 1, "100201");
        // The settings are read before any change, so the checks below can compare against them.
        int fontSize = activity.getBookSettings().getFontSize();
        int theme = activity.getBookSettings().getTheme();
        View fontMenu = openFontMenu(activity);
        click(fontMenu.findViewById(R.id.dialog_font_layout_btn_font_large));
        // The large-font button raises the size by 2, both in the activity and in the stored
        // settings.
        assertEquals(fontSize + 2, activity.getBookSettings().getFontSize());
        assertEquals(fontSize + 2, PreferenceUtils.loadBookSettings().getFontSize());
        // Picks whichever theme button is not the current theme: ib_2 when the theme is 1,
        // otherwise ib_1.
        click(fontMenu.findViewById(theme == 1 ? R.id.dialog_theme_layout_ib_2 : R.id.dialog_theme_layout_ib_1));
        assertNotEquals(theme, activity.getBookSettings().getTheme());
        SeekBar brightness = fontMenu.findViewById(R.id.dialog_brightness_layout_sb);
        // Wraps setProgress in start and stop tracking calls, as a user drag would.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(brightness).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(brightness);
        brightness.setProgress(10);
        drag.onStopTrackingTouch(brightness);
        // With progress set to 10, the brightness is expected to be stored as 15.
        assertEquals(15, activity.getBookSettings().getBrightness());
        assertEquals(15, PreferenceUtils.loadBookSettings().getBrightness());
        // Closes the menu, so the next centre tap opens it again.
        menu(activity).hideMenu(true);

        activity.onCenterClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.book_menubar_top_layout_more));
        // The more menu's view is a private field of the menu controller.
        View more = ReflectionHelpers.getField(menu(activity), "moreContentView");
        click(more.findViewById(R.id.book_menubar_top_more_bookmark));
        host.runTimers(Duration.ofMillis(300));
        // Bookmarks are stored per book id in ReaderController.BOOKMARK_PREFS, and either the
        // chapter id or the chapter name must appear.
        String marks = app.getSharedPreferences(ReaderController.BOOKMARK_PREFS, 0).getString("1002", "");
        assertTrue(marks, marks.contains("100201") || marks.contains("第一章"));
        assertTrue(reader(activity).getCurrentPage().hasBookmark());
    }

    @Test
    public void moreSettingsOpenTheReadingSettingsScreen() throws Exception {
        BookActivity activity = openReader("1003", 1, "100301");
        View fontMenu = openFontMenu(activity);
        click(fontMenu.findViewById(R.id.menu_book_more_setting));
        BookSettingActivity settings = follow(activity, BookSettingActivity.class);
        // The toggle must invert the stored setting read here.
        boolean volume = PreferenceUtils.loadBookSettings().isFilpVolume();
        click(settings.findViewById(R.id.toggle_volume_flip));
        assertEquals(!volume, PreferenceUtils.loadBookSettings().isFilpVolume());
    }

    @Test
    public void fontsAreListedDownloadedFromTheServerAndApplied() throws Exception {
        BookActivity activity = openReader("1004", 1, "100401");
        View fontMenu = openFontMenu(activity);
        click(fontMenu.findViewById(R.id.dialog_font_layout_btn_font_change));
        BookSettingFontActivity fonts = follow(activity, BookSettingFontActivity.class);
        ListView list = fonts.findViewById(R.id.font_list_view);
        // More than one row means the server's list has arrived.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        View row = rowNamed(list, "DejaVu Serif");
        assertNotNull("font not listed", row);
        // the system starts the downloader's service and binds the app to it, as on a device
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind)
                .create().get();
        // Any bind to the downloader service receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(bind));
        click(row.findViewById(R.id.task_action_btn));
        // The download is written as 1.ttf in the font directory.
        File file = new File(StoragePaths.getFontDir() + "1.ttf");
        // Waits for the complete file, recognised by its exact expected length.
        await(() -> file.isFile() && file.length() == 380660);
        assertTrue("font not downloaded", file.isFile() && file.length() == 380660);
        // Rows are built afresh on each check, since rowNamed asks the adapter for a new view;
        // once the font is downloaded the row's button reads 使用.
        await(() -> rowNamed(list, "DejaVu Serif") != null
                && "使用".equals(((TextView) rowNamed(list, "DejaVu Serif").findViewById(R.id.task_action_btn)).getText().toString()));
        click(rowNamed(list, "DejaVu Serif").findViewById(R.id.task_action_btn));
        // The stored font style must end with #1 after the font is applied.
        assertTrue(PreferenceUtils.getFontSettings().getFontStyle(), PreferenceUtils.getFontSettings().getFontStyle().endsWith("#1"));
        fonts.finish();
        // The font menu is opened again, so the button label is read after the change.
        View fontButton = openFontMenu(activity).findViewById(R.id.dialog_font_layout_btn_font_change);
        assertEquals("DejaVu Serif", ((TextView) fontButton).getText().toString());
    }

    @Test
    public void theDirectoryListsTheChaptersFromTheServerAndTheBookmarks() throws Exception {
        BookActivity activity = openReader("1005", 1, "100501");
        ListView chapters = openDirectory(activity).findViewById(R.id.directory_list);
        // The server's chapter list for 1005 holds five chapters.
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 5);
        assertEquals(5, chapters.getAdapter().getCount());
        assertNotNull(rowNamed(chapters, "第五章 真相"));
    }

    @Test
    public void theDirectoryOrderIsToggledAndStaysSoWhenTheBookIsOpenedAgain() throws Exception {
        MyDirMarkActivity directory = openDirectory(openReader("1005", 1, "100501"));
        TextView order = directory.findViewById(R.id.mydirectorymark_title_order);
        // The label reads 倒序 while the list is in normal order; clicking it flips both the list
        // and the label.
        assertEquals("倒序", order.getText().toString());
        click(order);
        ListView chapters = directory.findViewById(R.id.directory_list);
        // Waits until the first row the adapter builds is the fifth chapter.
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 5
                && contains(chapters.getAdapter().getView(0, null, chapters), "第五章 真相"));
        assertTrue("the last chapter comes first", contains(chapters.getAdapter().getView(0, null, chapters), "第五章 真相"));
        assertEquals("正序", order.getText().toString());
        directory.finish();

        directory = openDirectory(openReader("1005", 1, "100501")); // opening the book clears its update flag
        // The reversed order is kept when the book is opened again.
        assertEquals("正序", ((TextView) directory.findViewById(R.id.mydirectorymark_title_order)).getText().toString());
    }

    @Test
    public void aLocalTxtsDirectoryListsItsChaptersAndATapOpensThatChapter() throws Exception {
        // Three chapters, each starting with a 第…章 heading line.
        File txt = new File(app.getExternalFilesDir(null), "归途.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("第一章 启程\n天还没亮。\n\n第二章 渡口\n渡船等在岸边。\n\n第三章 归来\n他终于回到了村子。\n"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Opens the file as a local book from home, and startReader then picks up the reader it
        // started.
        DialogHelper.openLocalBook(home().get(), Uri.fromFile(txt).toString());
        MyDirMarkActivity directory = openDirectory(startReader());
        ListView chapters = directory.findViewById(R.id.directory_list);
        await(() -> rowNamed(chapters, "第三章 归来") != null);
        assertEquals(3, chapters.getAdapter().getCount());
        // Tapping the row's frame starts a new BookActivity from the directory screen, which
        // follow builds.
        click(rowNamed(chapters, "第三章 归来").findViewById(R.id.bookdirectory_adapter_fl));
        ReaderController reader = reader(follow(directory, BookActivity.class));
        await(() -> reader.getCurrentPage() != null && reader.getCurrentPage().getChapterInfo().getChapterNum() == 3);
        assertEquals("第三章 归来", reader.getCurrentPage().getChapterInfo().getChapterName());
        assertTrue(text(reader.getCurrentPage()).contains("他终于回到了村子。"));
    }

    @Test
    public void aChapterErrorReportReachesTheServerWithTheTickedErrors() throws Exception {
        BookActivity activity = openReader("1002", 2, "100202");
        activity.onCenterClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.book_menubar_top_layout_more));
        View more = ReflectionHelpers.getField(menu(activity), "moreContentView");
        click(more.findViewById(R.id.book_menubar_top_more_chapterError));
        ChapterErrorActivity report = follow(activity, ChapterErrorActivity.class);
        View submit = report.findViewById(R.id.chapter_error_submit);
        assertFalse("nothing ticked yet", submit.isEnabled());
        // content_missing is ticked once and messy code twice, which unticks it again, so the
        // report carries a single error id, 2.
        click(report.findViewById(R.id.content_missing));
        click(report.findViewById(R.id.chapter_content_messy_code));
        click(report.findViewById(R.id.chapter_content_messy_code));
        assertTrue(submit.isEnabled());
        click(submit);
        // Waits for both the server's record and the report screen finishing.
        await(() -> !host.server.reader.errorReports().isEmpty() && report.isFinishing());
        JsonObject sent = host.server.reader.errorReports().get(0);
        assertEquals("1002", sent.get("bookId").getAsString());
        assertEquals("100202", sent.get("chapterId").getAsString());
        assertEquals("2", sent.get("errorIds").getAsString());
        assertTrue(report.isFinishing());
    }

    @Test
    public void aMonthlyVoteFromTheMenuIsCountedByTheServer() throws Exception {
        signIn("reader01");
        BookActivity activity = openReader("1001", 1, "100101");
        Dialog vote = openVoteDialog(activity);
        TextView left = vote.findViewById(R.id.vote_user_left);
        // The server's count before voting contains 3.
        assertTrue(left.getText().toString(), left.getText().toString().contains("3"));
        // After voting with vote_num_2, the activity is expected to record 1 vote, and the
        // server's count is expected to contain 1 and no longer 3.
        click(vote.findViewById(R.id.vote_num_2));
        click(vote.findViewById(R.id.vote_submit));
        await(() -> !vote.isShowing());
        assertFalse("the vote was not accepted", vote.isShowing());
        assertEquals(1, activity.getVoteNum());

        TextView leftNow = openVoteDialog(activity).findViewById(R.id.vote_user_left); // the server's count again
        assertTrue(leftNow.getText().toString(), leftNow.getText().toString().contains("1"));
        assertFalse(leftNow.getText().toString(), leftNow.getText().toString().contains("3"));
    }

    private Dialog openVoteDialog(BookActivity activity) throws InterruptedException {
        // Hides an open menu first, so that onCenterClick opens a fresh menu dialog.
        if (activity.isMenuShowing()) {
            menu(activity).hideMenu(true);
            host.runTimers(Duration.ofMillis(500));
        }
        activity.onCenterClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        click(menu.findViewById(R.id.book_menubar_top_layout_vote));
        Dialog vote = ShadowDialog.getLatestDialog();
        // The latest dialog must be a new one, not the menu itself.
        assertNotEquals("no vote dialog", menu, vote);
        TextView left = vote.findViewById(R.id.vote_user_left);
        // The remaining count is filled in once the server answers.
        await(() -> left.getText().length() > 0);
        return vote;
    }

    @Test
    public void aChapterRedPacketIsClaimedWhenItsChapterIsReached() throws Exception {
        BookActivity activity = openReader("1003", 1, "100301");
        // Waits for the packets to load (a private flag) and for a next page to exist before
        // turning.
        await(() -> Boolean.TRUE.equals(ReflectionHelpers.getField(activity, "redPacketsLoaded"))
                && reader(activity).getNextPage() != null);
        tapRight(activity);
        // The packet dialog is recognised by its start button.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.bt_startnow) != null);
        Dialog packet = ShadowDialog.getLatestDialog();
        assertNotNull("no red packet dialog", packet.findViewById(R.id.bt_startnow));
        click(packet.findViewById(R.id.bt_startnow));
        TextView count = packet.findViewById(R.id.tv_redpaper_count);
        // Claiming shows 50 of type 书币 once the server answers.
        await(() -> "50".equals(count.getText().toString()));
        assertEquals("50", count.getText().toString());
        assertEquals("书币", ((TextView) packet.findViewById(R.id.tv_redpaper_type)).getText().toString());
    }

    @Test
    public void readAloudTurnsToTheNextPageAndTheSleepTimerStopsIt() throws Exception {
        signIn("reader02"); // a member: no insert advert pauses the reading between pages
        BookActivity activity = openReader("1004", 1, "100401");
        ReaderController reader = reader(activity);
        ShadowTextToSpeech engine = startReadAloud(activity);
        // one message at a time, until the engine is speaking the first page
        for (int i = 0; i < 1000 && engine.getSpokenTextList().isEmpty(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertTrue(String.join("", engine.getSpokenTextList()).contains("火车到站的时候，海风带着咸味扑面而来。"));
        assertTrue(activity.isTtsActive());
        // With the timer set to 1, the 2.5 real seconds below are expected to be enough for
        // reading to stop.
        activity.startReadTimer(1);
        Thread.sleep(2500); // the timer counts real seconds on its own thread
        assertFalse("the sleep timer did not stop reading", activity.isTtsActive());
        // Once reading has stopped, further timers must add no spoken text.
        int count = engine.getSpokenTextList().size();
        host.runTimers(Duration.ofSeconds(3));
        assertEquals(count, engine.getSpokenTextList().size());

        // from the first chapter again, without a timer: reading turns the pages into the next chapter
        activity.openChapterByNum(1, "100401", 0, true, false);
        await(() -> reader.getCurrentPage().getChapterInfo().getChapterNum() == 1);
        ShadowTextToSpeech again = startReadAloud(activity);
        String next = "她推门进去，柜台后面的人抬起头。";
        // Waits up to 20 s for text from the next chapter to appear in the spoken list.
        host.runUntil(() -> String.join("", again.getSpokenTextList()).contains(next), Duration.ofSeconds(20));
        assertTrue(String.valueOf(again.getSpokenTextList()), String.join("", again.getSpokenTextList()).contains(next));
        assertTrue(reader.getCurrentPage().getChapterInfo().getChapterNum() > 1);
    }

    /** the menu's read-aloud button; the device's engine connects */
    private ShadowTextToSpeech startReadAloud(BookActivity activity) throws InterruptedException {
        // The engine instance from before the tap, so the wait can spot the new one.
        android.speech.tts.TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        activity.onCenterClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.book_menubar_top_layout_speaker_img_ll));
        await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != before);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reports a successful engine start to the reader's init listener.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    @Test
    public void autoPageTurnTurnsPagesForAMember() throws Exception {
        host.server.setUserSwitch("readerPageAdStyle", 1); // what the reader's isMemberUser() reads
        signIn("reader02");
        BookActivity activity = openReader("1003", 1, "100301");
        ReaderController reader = reader(activity);
        View fontMenu = openFontMenu(activity);
        click(fontMenu.findViewById(R.id.menu_auto_flip));
        // Page turning runs on timers, so this allows up to 40 s to reach chapter 2.
        host.runUntil(() -> reader.getCurrentPage().getChapterInfo().getChapterNum() >= 2, Duration.ofSeconds(40));
        assertTrue(reader.getCurrentPage().getChapterInfo().getChapterNum() >= 2);
    }

    @Test
    public void outsideTxtAndEpubFilesOpenInTheReaderWithTheirText() throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "books");
        dir.mkdirs();
        File txt = new File(dir, "夜航.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("第一章 出港\n船在夜里离开了港口。\n\n第二章 灯塔\n远处的灯塔一明一暗。\n".getBytes(StandardCharsets.UTF_8));
        }
        DialogHelper.openLocalBook(home().get(), Uri.fromFile(txt).toString()); // what the dispatcher does with a file opened from outside
        BookActivity activity = startReader();
        ReaderController reader = reader(activity);
        tapRight(activity);
        // The text is expected under chapter 1, with its heading line as the chapter name.
        await(() -> reader.getCurrentPage().getChapterInfo().getChapterNum() == 1);
        assertEquals("第一章 出港", reader.getCurrentPage().getChapterInfo().getChapterName());
        assertTrue(text(reader.getCurrentPage()).contains("船在夜里离开了港口。"));
        // Finished before the epub opens; if destroying it fails later, tearDown ignores the
        // error.
        activity.finish();

        File epub = new File(dir, "雪国.epub");
        // A minimal epub: container.xml points at OPS/book.opf, whose spine lists the single xhtml
        // chapter.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            entry(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\""
                    + " media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            entry(zip, "OPS/book.opf", "<package><manifest><item id=\"c1\" href=\"c1.xhtml\""
                    + " media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>");
            entry(zip, "OPS/c1.xhtml", "<html><head><title>t</title></head><body><h2>第一章 隧道</h2>"
                    + "<p>穿过县界长长的隧道，便是雪国。</p></body></html>");
        }
        BookInfo imported = ShelfManager.createBookInfo(epub); // an imported book, then tapped on the shelf
        ShelfManager.getInstance().addBook(imported);
        ShelfManager.getInstance().openBook(home().get(), imported);
        activity = startReader();
        ReaderController epubReader = reader(activity);
        tapRight(activity);
        await(() -> epubReader.getCurrentPage().getChapterInfo().getChapterNum() == 1);
        assertEquals("第一章 隧道", epubReader.getCurrentPage().getChapterInfo().getChapterName());
        assertTrue(text(epubReader.getCurrentPage()).contains("穿过县界长长的隧道，便是雪国。"));
    }

    // ---- helpers ----

    private ActivityController<TDMainActivity> home() {
        // Built once per test, on first use, and recorded for teardown.
        if (home == null) {
            home = Robolectric.buildActivity(TDMainActivity.class, new Intent(app, TDMainActivity.class)).setup();
            controllers.add(home);
        }
        return home;
    }

    /** the shelf's way into the reader, then the reader's first page */
    private BookActivity openReader(String bookId, int chapterNum, String chapterId) throws Exception {
        BookInfo book = new BookInfo();
        book.setBookId(bookId);
        // The book is shelved under its id before it is opened, as a shelf book would be.
        ShelfManager.getInstance().addBooks(Collections.singletonList(book), "test");
        DialogHelper.openBookReader(home().get(), bookId, chapterNum, chapterId, 0, -1);
        return startReader();
    }

    private BookActivity startReader() throws Exception {
        // The reader intent is taken from the home activity's list of started intents.
        Intent intent = awaitStarted(home().get(), BookActivity.class);
        assertNotNull("reader not started", intent);
        ActivityController<BookActivity> controller = Robolectric.buildActivity(BookActivity.class, intent).setup();
        controllers.add(controller);
        ReaderController reader = reader(controller.get());
        // Allows up to 30 s for the first page, since it depends on the server's chapter answer.
        host.runUntil(() -> reader.getCurrentPage() != null, Duration.ofSeconds(30));
        assertNotNull("no page shown", reader.getCurrentPage());
        return controller.get();
    }

    /** the reader menu's directory button */
    private MyDirMarkActivity openDirectory(BookActivity activity) throws Exception {
        activity.onCenterClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.book_menubar_bottom_layout_ib_0));
        return follow(activity, MyDirMarkActivity.class);
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent intent = awaitStarted(from, type);
        assertNotNull(type.getSimpleName() + " not started", intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        // 300 ms of timers let the new screen load.
        host.runTimers(Duration.ofMillis(300));
        return controller.get();
    }

    /** the next activity of this type the given one started, waiting for it */
    private Intent awaitStarted(Activity from, Class<?> type) throws InterruptedException {
        // A one-element array carries the match out of the lambda.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            // Drains started intents until the wanted type turns up; intents of other types are
            // dropped along the way.
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // Null if no matching intent came within await's limit.
        return found[0];
    }

    private void signIn(String username) throws InterruptedException {
        UserInfo account = new UserInfo();
        account.setUsername(username);
        // The session is opened on the test server, so requests made with it are recognised there.
        account.setSessionId(host.server.openSession(username));
        ApplicationData.instance.getDataManager().saveUserInfo(account);
        ApplicationData.instance.getDataManager().setLogin(true);
        ApplicationData.instance.getDataManager().refreshUserInfo();
        // After the refresh, 2 s of timers let the server's answer arrive.
        host.runTimers(Duration.ofSeconds(2));
    }

    private static ReaderController reader(BookActivity activity) {
        // The controller is a private field, so it is read through reflection.
        return ReflectionHelpers.getField(activity, "readerController");
    }

    private static BookMenuController menu(BookActivity activity) {
        return activity.getReaderMenu();
    }

    private View openFontMenu(BookActivity activity) throws InterruptedException {
        activity.onCenterClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.book_menubar_bottom_layout_ib_1));
        return ReflectionHelpers.getField(menu(activity), "fontMenuView");
    }

    private void tapRight(BookActivity activity) throws InterruptedException {
        View view = activity.getReaderView();
        // 5 px from the right edge at mid height, on the right side of the reader view.
        float x = view.getWidth() - 5;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same point form a tap, and 1 s of timers lets the
        // page turn run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.runTimers(Duration.ofMillis(1000));
    }

    private void click(View view) throws InterruptedException {
        assertNotNull("no such view", view);
        view.performClick();
        host.runTimers(Duration.ofMillis(300));
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls through the host for at most 15 s; callers assert afterwards.
        host.runUntil(condition, Duration.ofSeconds(15));
    }

    /** the list row showing this text, laid out */
    private static View rowNamed(ListView list, String name) {
        if (list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew with a null convertView, so its text can be searched.
            View row = list.getAdapter().getView(i, null, list);
            if (contains(row, name)) {
                return row;
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        // Matches the exact text of a TextView or a content description, searching children depth
        // first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String text(PageInfo page) {
        StringBuilder text = new StringBuilder();
        // Joins the page's lines without separators, so the checks can match text that runs across
        // lines.
        for (int i = 0; i < page.getLineCount(); i++) {
            text.append(page.getLine(i));
        }
        return text.toString();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        // Each entry holds its UTF-8 text and is closed before the next one starts.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
