/*
 * Exercises three paid paths on book 1005: buying the whole book from reader02's balance, refusing
 * a batch download to reader01, who is not a member, and sending reader01 from the reader to the
 * member chapter screen. Each screen is started with the intent the app builds, and await polls
 * until a condition holds. Server-side effects are then read from host.server.pay. The tap helper
 * sends raw touch events so that whichever view is on top receives them.
 */
package com.tallatix.android.ui.view.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.google.gson.JsonObject;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.pay.PurchaseTestBase;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.reader.BookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying a book, downloading its chapters in one go and the member chapter gate, each screen
 * started as the app starts it, against book 1005 of the stand-in's data (chapter 4 costs 20 coins,
 * chapter 5 is for members).
 */
@RunWith(RobolectricTestRunner.class)
public class BookPurchaseTest extends PurchaseTestBase {

    @Test
    public void wholeBookBoughtFromTheBalance() throws Exception {
        signIn("reader02"); // balance 500
        startHome();
        Intent intent = new Intent(app, WholeBookBuyActivity.class);
        intent.putExtra(WholeBookBuyActivity.wholeBookBuyIdKey, "1005");
        WholeBookBuyActivity screen = start(WholeBookBuyActivity.class, intent);
        TextView price = screen.findViewById(R.id.wholebookbuy_price_tv);
        // The price reads 20 only once the order has loaded, so the done button is clicked on a
        // loaded order.
        assertTrue("no order shown", await(() -> "20".equals(price.getText().toString())));
        assertEquals("500塔豆+0塔券", ((TextView) screen.findViewById(R.id.wholebookbuy_balance_tv)).getText().toString());

        screen.findViewById(R.id.wholebookbuy_done_btn).performClick();
        // The wait needs the success toast as well as finishing, so a screen that closes without
        // buying does not pass.
        assertTrue(await(() -> screen.isFinishing()
                && app.getString(R.string.serial_book_buy_sucess_message).equals(ShadowToast.getTextOfLatestToast())));
        JsonObject account = host.server.pay.account("reader02");
        // A balance of 500 minus the price of 20 leaves 480, which shows exactly one charge.
        assertEquals(480, account.get("balance").getAsInt());
        // 100504 is chapter 4 of book 1005, the chapter that costs 20.
        assertTrue(account.getAsJsonArray("boughtChapters").toString().contains("100504"));

        // the screen of the bought book: its bought panel over the form, where a tap on the buy button lands on the panel
        WholeBookBuyActivity bought = start(WholeBookBuyActivity.class, intent);
        assertTrue("no bought panel", await(() -> bought.findViewById(R.id.wholebookbuy_repeat).isShown()));
        // The bought panel covers the form, so this tap must not start a second purchase; the read
        // button tapped next is the one that acts.
        tap(bought, R.id.wholebookbuy_done_btn);
        tap(bought, R.id.wholebookbuy_read_btn);
        // Waits for the intent started from the bought screen, which should be the reader.
        Intent reader = awaitStarted(bought);
        assertNotNull("the reader not opened", reader);
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
    }

    /** a finger on the middle of the view, which the window hands to whatever is on top there */
    private void tap(Activity screen, int id) throws InterruptedException {
        int[] at = new int[2];
        View view = screen.findViewById(id);
        view.getLocationInWindow(at);
        // The centre is the view's window position plus half its size; for example, a view at
        // (0,100) that is 200 by 40 gives (100,120).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The event is dispatched to the decor view so that normal hit-testing picks the topmost
        // view at that point.
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up event at the same point 50 ms after the down completes a click.
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The condition is always false, so this only lets time pass for the click's handlers to
        // run, and the result is ignored.
        await(() -> false, 5);
    }

    @Test
    public void batchDownloadIsRefusedToANonMember() throws Exception {
        signIn("reader01");
        startHome();
        Intent intent = new Intent(app, BatchDownloadActivity.class); // as the page's showBatchDownload opens it
        intent.putExtra(BatchDownloadActivity.EXTRA_BOOK_ID, "1005");
        BatchDownloadActivity screen = start(BatchDownloadActivity.class, intent);
        ListView chapters = screen.findViewById(R.id.batch_chapter_list);
        // Book 1005 has five chapters, and the adapter count reaches 5 once the chapter list has
        // loaded.
        assertTrue("no chapters listed", await(() -> chapters.getAdapter().getCount() == 5));
        screen.findViewById(R.id.batch_select_all).performClick();
        View download = screen.findViewById(R.id.batch_download_btn);
        // The button is checked as enabled after select-all, so the later refusal comes from the
        // click and not from an empty selection.
        assertTrue(download.isEnabled());

        download.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null, 20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no member prompt", dialog);
        assertTrue(dialog.isShowing());
        // Time is let pass after the prompt so that any download that started would have written
        // its files before they are checked.
        await(() -> false, 5);
        for (int chapter = 1; chapter <= 5; chapter++) {
            assertFalse(ChapterFileUtils.isChapterExists("1005", chapter));
        }
        // With no boughtChapters key on the account, no chapter was charged.
        assertFalse(host.server.pay.account("reader01").has("boughtChapters"));
    }

    @Test
    public void memberChapterSendsANonMemberFromTheReaderToTheMemberGate() throws Exception {
        signIn("reader01");
        TDMainActivity home = startHome();
        // Opens book 1005 at chapter 5, id 100505, the member chapter, with the remaining
        // arguments as the app passes them.
        DialogHelper.openBookReader(home, "1005", 5, "100505", 0, -1);
        Intent readerIntent = awaitStarted(home);
        assertNotNull("reader not started", readerIntent);
        BookActivity reader = start(BookActivity.class, readerIntent);
        // The reader, once started by hand, is itself expected to start the member gate.
        Intent gate = awaitStarted(reader);
        assertNotNull("no member gate", gate);
        assertEquals(MemberChapterActivity.class.getName(), gate.getComponent().getClassName());
        // The member chapter is not written to disk before the gate.
        assertFalse(ChapterFileUtils.isChapterExists("1005", 5));

        MemberChapterActivity screen = start(MemberChapterActivity.class, gate);
        RecyclerView list = screen.findViewById(R.id.member_chapter_list);
        // The list fills asynchronously, and one child means the single member chapter.
        assertTrue("no member chapters", await(() -> list.getAdapter() != null && list.getChildCount() == 1));
        View item = list.getChildAt(0);
        assertEquals("第五章 真相", ((TextView) item.findViewById(R.id.title_content)).getText().toString());
        // A click on the item shows the member prompt instead of leaving, so the screen is still
        // running afterwards.
        item.findViewById(R.id.member_chapters_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no member prompt", dialog);
        assertNotNull(dialog.findViewById(R.id.member_chapter_dialog_open_member));
        assertFalse(screen.isFinishing());
    }
}
