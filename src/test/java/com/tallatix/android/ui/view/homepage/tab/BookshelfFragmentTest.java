/*
 * Drives the home activity's bookshelf tab under Robolectric against the local server that
 * TestHost starts. The tests check what the shelf shows and what each user action leads to:
 * opening the reader, deleting in edit mode, moving books into a folder, ranking labels, local and
 * Wi-Fi import, the game entry and books handed in by link. Tests put books on the shelf through
 * ShelfManager before startHome, which builds the activity, taps the shelf tab and runs two
 * seconds of timers. Every activity built through build is recorded in controllers so that
 * tearDown can pause, stop and destroy them newest first before closing the host. Waiting is done
 * by advancing the host's timers, and await adds real sleeps for work answered over the network.
 */
package com.tallatix.android.ui.view.homepage.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.common.database.ormlite.cache.PreDeleteBookDao;
import com.tallatix.android.common.util.Constants;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.ChapterInfo;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.books.fileExplore.ComputerImportActivity;
import com.tallatix.android.ui.view.browser.PopBrowserActivity;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;
import com.tallatix.android.ui.view.reader.BookActivity;
import com.tallatix.android.ui.view.search.SearchActivity;
import com.tallatix.android.ui.view.search.file.FileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The home screen's bookshelf tab after a first run: TDMainActivity built from its intent, the
 * shelf tab tapped, books already on the shelf, the stand-in server behind the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity built by build, in build order; restartHome takes its entry out itself so
     * that tearDown never destroys that activity a second time.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private TestHost host;
    /**
     * The activity from the most recent startHome; restartHome replaces it with a new one.
     */
    private TDMainActivity home;

    @Before
    public void setUp() throws Exception {
        // Starts the host whose server and timers all the helpers below use; tearDown closes it
        // only after the activities are gone.
        host = TestHost.start(app);
        ComponentManager.getInstance().init(); // LoadingActivity's step: the router
        // Stored before any activity is built, so the home screen sees the first-run shelf setup
        // as already done.
        PreferenceUtils.putBoolean("isInitBookShelf", true);
    }

    @After
    public void tearDown() {
        // Reversing the list destroys an activity opened from home before home itself.
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        host.close();
    }

    @Test
    public void tappingABookOpensTheReaderWhereTheReaderLeftIt() throws Exception {
        // The saved chapter (number 2, id 100102) is what the reader intent must carry below; with
        // 4 chapters in total, the shelf label is expected to read 2章未读.
        BookInfo book = book("1001", "山河问剑");
        book.setChapterTotalSize(4);
        ChapterInfo chapter = new ChapterInfo();
        chapter.setChapterNum(2);
        chapter.setChapterId("100102");
        book.setChapterInfo(chapter);
        // Two books are added, so the tap has to land on the item that matches the title.
        ShelfManager.getInstance().addBooks(Arrays.asList(book, book("1002", "星海归航")), "test");
        startHome();

        View item = shelfItem("山河问剑");
        assertEquals("2章未读", text(item, R.id.book_unread_chapter));
        item.performClick();
        // The click's result arrives through posted work, so the timers run before the test looks
        // for the started intent.
        host.runTimers(Duration.ofMillis(500));

        // nextStarted skips intents that have no component, so only an explicit activity start
        // counts here.
        Intent reader = nextStarted(home);
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1001", reader.getStringExtra("bookId"));
        assertEquals(2, reader.getIntExtra("chapterNumber", -1));
        assertEquals("100102", reader.getStringExtra("chapterId"));
    }

    @Test
    public void editModeDeletesTheSelectedBookAndTheNextStartReportsIt() throws Exception {
        ShelfManager.getInstance().addBooks(Arrays.asList(book("1001", "山河问剑"), book("1002", "星海归航")), "test");
        startHome();

        // The manage entry turns on edit mode; the management bar checked next is how that shows.
        chooseShelfMenu(R.id.bookshelf_menu_manage);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_book_management).getVisibility());
        shelfItem("山河问剑").performClick();
        host.runTimers(Duration.ofMillis(300));
        // Selecting a book shows the edit menu as a popup window, and its delete label carries the
        // number of selected books, 1 here.
        View editMenu = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("删除(1)", text(editMenu, R.id.edit_menu_delete));
        editMenu.findViewById(R.id.edit_menu_delete).performClick();
        // Delete asks for confirmation in a dialog, and its positive button carries the deletion
        // out.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        host.runTimers(Duration.ofMillis(500));

        assertEquals(Collections.singletonList("星海归航"), shelfTitles());
        // The deleted server book is kept as one pending record, to be reported later.
        assertEquals(1, new PreDeleteBookDao().observeOldest().blockingFirst().size());

        // the pending deletion goes to the server on the next start, then the record is gone
        restartHome();
        // The report goes over the network, so await polls with real sleeps until the server has
        // recorded a deletion batch.
        assertTrue(await(() -> !host.server.shelfDeletions().isEmpty()));
        // A single batch that holds only book 1001.
        assertEquals(Collections.singletonList(Collections.singletonList("1001")), host.server.shelfDeletions());
        assertTrue(await(() -> new PreDeleteBookDao().observeOldest().blockingFirst().isEmpty()));
    }

    @Test
    public void theNextStartReportsOnlyServerBooksThatStayedDeleted() throws Exception {
        // A book made from a text file on external storage shares the shelf with two server books.
        File file = new File(Environment.getExternalStorageDirectory(), "夜航船.txt");
        write(file, "第一章 启程\n");
        ShelfManager shelf = ShelfManager.getInstance();
        shelf.addBooks(Arrays.asList(book("1001", "山河问剑"), book("1002", "星海归航"),
                ShelfManager.createBookInfo(file)), "test");
        shelf.deleteBooks(shelf.getBooks()); // what the edit menu's delete does
        shelf.addBook(book("1001", "山河问剑")); // added again, e.g. from its page

        startHome();

        assertTrue(await(() -> !host.server.shelfDeletions().isEmpty()));
        // Of the three deleted books, only 1002 is reported: 1001 was added back before the start,
        // and the file book is not a server book.
        assertEquals(Collections.singletonList(Collections.singletonList("1002")), host.server.shelfDeletions());
    }

    @Test
    public void movingSelectedBooksToANewFolderShowsTheFolderOnTheShelf() throws Exception {
        ShelfManager.getInstance().addBooks(Arrays.asList(book("1001", "山河问剑"), book("1002", "星海归航"),
                book("1003", "青石巷的猫")), "test");
        startHome();

        shelfItem("山河问剑").performLongClick(); // edit mode, this book selected
        host.runTimers(Duration.ofMillis(300));
        // In edit mode a plain click adds to the selection, so two books are now selected.
        shelfItem("星海归航").performClick();
        host.runTimers(Duration.ofMillis(300));
        // The move entry of the edit-menu popup lists the folders in an alert dialog.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.edit_menu_move).performClick();
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
        folders.getListView().performItemClick(null, 0, 0); // the only choice: 新建文件夹
        // Choosing to create a new folder opens a dialog that asks for its name.
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.dialog_edit_layout_tv_content)).setText("武侠科幻");
        name.findViewById(R.id.dialog_layout_btn_certain).performClick();
        host.runTimers(Duration.ofMillis(500));

        // The two moved books now show as a single folder item named 武侠科幻, followed by the
        // remaining book; title falls back to folder_name for items that have no book_name.
        assertEquals(Arrays.asList("武侠科幻", "青石巷的猫"), shelfTitles());
        ShelfManager.getInstance().loadShelf(); // read back from what was saved
        // Both moved books are saved inside the first folder.
        assertEquals(2, ShelfManager.getInstance().getFolders().get(0).getBookInfos().size());
    }

    @Test
    public void shelfShowsTheServersRankingsAndTheirLinkOpensTheRankingPage() throws Exception {
        ShelfManager.getInstance().addBooks(Arrays.asList(book("1001", "山河问剑"), book("1004", "花开半夏")), "test");
        startHome();

        // The ranking label appears only after the server answers, so await waits for it to become
        // visible.
        assertTrue(await(() -> shelfItem("花开半夏").findViewById(R.id.layout_label_ranking).getVisibility() == View.VISIBLE));
        View item = shelfItem("花开半夏");
        assertEquals("同类第1名 >", text(item, R.id.label_ranking));
        item.findViewById(R.id.layout_label_ranking).performClick();
        host.runTimers(Duration.ofMillis(500));

        Intent browser = nextStarted(home);
        assertEquals(PopBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The label links to the server's category ranking page for that book id, opened in the
        // in-app browser.
        assertEquals(host.baseUrl + "/android/categoryRanking/?bookId=1004", browser.getStringExtra("url"));
    }

    @Test
    public void localImportAddsTheChosenFileToTheShelf() throws Exception {
        // A text file in the Download folder of external storage, for the local search to find.
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        write(new File(dir, "夜航船.txt"), "第一章 启程\n船在夜里出发。\n");
        startHome();

        chooseShelfMenu(R.id.bookshelf_menu_local);
        // The local entry starts SearchActivity; build turns that intent into a running activity
        // that is recorded for teardown.
        SearchActivity search = build(nextStarted(home));
        ListView files = search.findViewById(R.id.search_local_list);
        // The file scan fills the list asynchronously, so the test waits for the first rows.
        assertTrue(await(() -> files.getAdapter().getCount() > 0));
        int position = -1;
        // Picks the row by file name because the list can hold other files; the loop has no break,
        // so the last match wins.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if ("夜航船.txt".equals(((FileInfo) files.getAdapter().getItem(i)).getFileName())) {
                position = i;
            }
        }
        // Clicking the row selects it, and the add button then imports the selection.
        files.performItemClick(null, position, position);
        search.findViewById(R.id.search_local_add).performClick();

        // The search screen finishes itself after adding, and the shelf shows the book under its
        // name without the .txt extension.
        assertTrue(await(search::isFinishing));
        assertTrue(await(() -> shelfTitles().contains("夜航船")));
    }

    @Test
    public void wifiImportAddsABookPostedToItsServerToTheShelfAndRefusesOtherFiles() throws Exception {
        startHome();

        chooseShelfMenu(R.id.bookshelf_menu_wifi);
        ComputerImportActivity wifi = build(nextStarted(home));
        // The screen shows its server's address, and the port is whatever follows the last colon.
        String address = ((TextView) wifi.findViewById(R.id.computer_import_address)).getText().toString();
        int port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));

        // The .jpg upload is answered with 400 and the .txt upload with 200; only the accepted
        // file may reach the shelf.
        assertEquals(400, upload(port, "照片.jpg", "not a book"));
        assertEquals(200, upload(port, "边城.txt", "第一章\n由四川过湖南去，靠东有一条官路。\n"));

        // The shelf title is the uploaded file name without its extension.
        assertTrue(await(() -> shelfTitles().contains("边城")));
        assertFalse(shelfTitles().contains("照片"));
    }

    @Test
    public void gameEntryOpensTheGameCentrePageInTheInAppBrowser() throws Exception {
        // The server's switch is set as well, so the answer fetched during this start agrees with
        // the stored value.
        host.server.setUserSwitch("gameCenterSwitch", 1);
        ApplicationData.instance.getDataManager().setGameCenterSwitch(1); // as the last run's answer left it
        startHome();

        View game = home.findViewById(R.id.bookshelf_game);
        assertEquals(View.VISIBLE, game.getVisibility());
        game.performClick();
        host.runTimers(Duration.ofMillis(500));
        // The entry opens PopBrowserActivity, and build runs it through setup.
        PopBrowserActivity browser = build(nextStarted(home));
        host.runTimers(Duration.ofMillis(500));
        // find walks the decor view depth first and returns the first WebView.
        WebView page = find(browser.getWindow().getDecorView(), WebView.class);
        shadowOf(page).performSuccessfulPageLoadClientCallbacks(); // the bundled start page has loaded
        host.runTimers(Duration.ofMillis(500));

        // After the start page's load callbacks, the browser loads the game centre address on the
        // test server.
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(host.baseUrl + Constants.GAME_CENTER_URL, url);
        // The test server must also answer that address with 200.
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, get.getResponseCode());
        get.disconnect();
    }

    @Test
    public void aFileHandedInByAnotherAppOpensInTheReaderAndIsShelvedOnce() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "夜航船.txt");
        write(file, "第一章 启程\n船在夜里出发。\n");
        startHome();
        String link = "tdaction://app.example/action/openOutsideBook?url="
                + URLEncoder.encode(Uri.fromFile(file).toString(), "UTF-8"); // what the file's VIEW intent becomes

        // The same link is routed twice: each time it must open the reader, yet the shelf must end
        // up with a single entry.
        for (int i = 0; i < 2; i++) {
            UrlRouter.routeUrl(link, home);
            Intent reader = null;
            // Up to 50 rounds of 100 ms of timers, about 5 s of app time, for each reader start.
            for (int j = 0; j < 50 && reader == null; j++) {
                host.runTimers(Duration.ofMillis(100));
                reader = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        }
        assertTrue(await(() -> shelfTitles().contains("夜航船")));
        // Exactly one shelf entry despite two opens.
        assertEquals(1, Collections.frequency(shelfTitles(), "夜航船"));
        // The stored book is found by the file's path and keeps that path.
        assertEquals(file.getPath(), new BookDao().queryByPath(file.getPath()).getBookPath());
    }

    // ---- the user's steps ----

    private void startHome() throws Exception {
        // Builds home from a plain intent, taps the first tab (the shelf) and lets two seconds of
        // timers run so that the shelf loads.
        home = build(new Intent(app, TDMainActivity.class));
        home.findViewById(R.id.main_tab_1).performClick();
        host.runTimers(Duration.ofSeconds(2));
    }

    private void restartHome() throws Exception {
        // Takes the last controller out of the list before destroying it, so tearDown does not
        // destroy it again; home must be the last activity built.
        ActivityController<?> last = controllers.remove(controllers.size() - 1);
        last.pause().stop().destroy();
        startHome();
    }

    /** the shelf's "more" button, then one of its menu entries */
    private void chooseShelfMenu(int entry) throws InterruptedException {
        home.findViewById(R.id.toolbar_more).performClick();
        // The menu is the latest popup window the app showed.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        host.runTimers(Duration.ofMillis(500));
    }

    @SuppressWarnings("unchecked")
    private <T extends android.app.Activity> T build(Intent intent) throws ClassNotFoundException {
        // The activity class comes from the intent's component, so the intent must be explicit;
        // nextStarted makes sure of that.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Recorded before setup, so tearDown still reaches this activity if setup throws.
        controllers.add(controller);
        controller.setup();
        return controller.get();
    }

    /** lets the app run until the condition holds (at most about 10 s; the servers answer in real time) */
    private boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds, each made of 100 ms of timers plus a 50 ms real sleep; the loop
        // stops as soon as the condition holds, and the condition is checked once more for the
        // result.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.runTimers(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private static Intent nextStarted(android.app.Activity activity) {
        // Drains started intents, skipping those without a component such as implicit ones, and
        // fails when none is left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no activity started", next);
        return next;
    }

    // ---- reading the shelf ----

    private RecyclerView shelf() {
        return home.getBookShelfFragment().getView().findViewById(R.id.recycler_view);
    }

    /** the titles of the books and folders the shelf shows, in order */
    private List<String> shelfTitles() {
        List<String> titles = new ArrayList<>();
        RecyclerView shelf = shelf();
        // Only children the RecyclerView has laid out are read, so items scrolled out of view are
        // not listed.
        for (int i = 0; i < shelf.getChildCount(); i++) {
            String title = title(shelf.getChildAt(i));
            if (title != null) {
                titles.add(title);
            }
        }
        return titles;
    }

    private View shelfItem(String title) {
        RecyclerView shelf = shelf();
        for (int i = 0; i < shelf.getChildCount(); i++) {
            if (title.equals(title(shelf.getChildAt(i)))) {
                return shelf.getChildAt(i);
            }
        }
        // The failure message lists what the shelf does show.
        throw new AssertionError("not on the shelf: " + title + " " + shelfTitles());
    }

    private static String title(View item) {
        // Book items carry book_name and folder items folder_name; any other item yields null,
        // which shelfTitles skips.
        View name = item.findViewById(R.id.book_name);
        if (name == null) {
            name = item.findViewById(R.id.folder_name);
        }
        return name instanceof TextView ? ((TextView) name).getText().toString() : null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth first, returning the first match in child order, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- data ----

    private static BookInfo book(String id, String name) {
        // Only the id and the name are set; everything else keeps BookInfo's defaults.
        BookInfo book = new BookInfo();
        book.setBookId(id);
        book.setBookName(name);
        return book;
    }

    /** what a computer's browser sends from the import page's form: one file; the answer's status */
    private static int upload(int port, String fileName, String text) throws Exception {
        // The body is one multipart part with a fixed boundary, carrying the file name and its raw
        // text.
        String boundary = "----shelfTest";
        String body = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n"
                + text + "\r\n"
                + "--" + boundary + "--\r\n";
        // Posts to /upload on the loopback address, at the port the import screen showed.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/upload").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Writing through getOutputStream makes this a POST; the status is read after the stream
        // has been closed.
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = post.getResponseCode();
        post.disconnect();
        return status;
    }

    private static void write(File file, String text) throws Exception {
        // Creates or overwrites the file with the UTF-8 bytes of the text.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
