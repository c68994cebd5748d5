/*
 * Opens the end page of book 1001 with reader01 signed in, then checks the vote dialog, the
 * comment list and the quick-comment dialog against what host.server.books records. openEndPage
 * puts the book id, chapter id, name and cover URL in the intent, starts the activity and runs the
 * host loop until the vote count has loaded, so every test starts from a loaded page. latestDialog
 * runs the loop until the newest dialog has the expected class and returns it.
 */
package com.tallatix.android.ui.view.booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.google.gson.JsonObject;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.theme.dialog.FastCommentDialog;
import com.tallatix.android.ui.theme.dialog.VoteDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The book end page as the reader opens it after the last chapter of 山河问剑 (reader01 signed
 * in, 3 votes a month): the monthly vote, the comment list, the quick comment.
 */
@RunWith(RobolectricTestRunner.class)
public class BookEndInfoActivityTest extends ScreenTest {

    @Before
    public void setUp() {
        TDMainActivity.isAlive = false; // the main screen is up under the others
        // Signed in before any screen starts, so the page loads reader01's votes and sends likes
        // and comments as reader01.
        signIn("reader01");
    }

    @After
    public void tearDown() {
        TDMainActivity.isAlive = true;
    }

    private BookEndInfoActivity openEndPage() throws InterruptedException {
        Intent intent = new Intent(app, BookEndInfoActivity.class);
        intent.putExtra("bookId", "1001");
        intent.putExtra("chapterId", "100104");
        intent.putExtra("bookName", "山河问剑");
        // The cover URL points at the host's base URL, so the image is asked of the same server as
        // the data.
        intent.putExtra("bookCover", host.baseUrl + "/covers/1001.png");
        BookEndInfoActivity endPage = start(BookEndInfoActivity.class, intent);
        TextView votes = endPage.findViewById(R.id.bookend_vote_num);
        // A loose wait for the loaded count; the tests then check the exact text.
        host.runUntil(() -> votes.getText().toString().contains("3"), Duration.ofSeconds(10));
        return endPage;
    }

    private Dialog latestDialog(Class<?> type) throws InterruptedException {
        // Right after a click the latest dialog may still be an older one or null; waiting on the
        // class skips both, since isInstance is false for null.
        host.runUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()), Duration.ofSeconds(5));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void twoVotesAreCountedForTheBookAndLeaveOne() throws Exception {
        BookEndInfoActivity page = openEndPage();
        TextView votes = page.findViewById(R.id.bookend_vote_num);
        // The reader's 3 votes for the month, with their unit.
        assertTrue(votes.getText().toString(), votes.getText().toString().endsWith("3张"));

        votes.performClick();
        Dialog dialog = latestDialog(VoteDialog.class);
        TextView month = dialog.findViewById(R.id.vote_book_month);
        // The dialog fetches the book's monthly count itself; waiting for 40 makes sure it has
        // loaded before a vote is chosen.
        host.runUntil(() -> month.getText().toString().contains("40"), Duration.ofSeconds(10));
        // Picks two votes and submits; the dialog closing is the sign that the vote went through.
        dialog.findViewById(R.id.vote_num_2).performClick();
        dialog.findViewById(R.id.vote_submit).performClick();
        host.runUntil(() -> !dialog.isShowing(), Duration.ofSeconds(10));
        assertFalse("vote not accepted", dialog.isShowing());
        // 3 votes less the 2 spent leaves 1 on the page.
        assertTrue(votes.getText().toString(), votes.getText().toString().endsWith("1张"));

        // the next read: the book has 42 votes this month, the reader one left
        Thread.sleep(350); // a second tap within 300 ms counts as the same tap
        votes.performClick();
        Dialog again = latestDialog(VoteDialog.class);
        TextView left = again.findViewById(R.id.vote_user_left);
        TextView month2 = again.findViewById(R.id.vote_book_month);
        // Reopening fetches again: 40 + 2 = 42 for the book and 1 left for the reader, so the vote
        // reached the server.
        host.runUntil(() -> month2.getText().toString().contains("42"), Duration.ofSeconds(10));
        assertTrue(month2.getText().toString(), month2.getText().toString().contains("42"));
        assertTrue(left.getText().toString(), left.getText().toString().contains("1"));
    }

    @Test
    public void commentListShowsTheMemberBadgeAndALikeIsKept() throws Exception {
        BookEndInfoActivity page = openEndPage();
        RecyclerView list = page.findViewById(R.id.bookend_comment_lv);
        host.runUntil(() -> list.getAdapter() != null, Duration.ofSeconds(10));
        RecyclerView.Adapter adapter = list.getAdapter();
        // the first page: the top comment of 夜读人 (a member), then the newest; and the footer
        assertEquals(3, adapter.getItemCount());
        // Rows are created and bound by hand on a throwaway parent, so they can be read without
        // the list's own layout pass.
        FrameLayout parent = new FrameLayout(page);
        RecyclerView.ViewHolder top = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(top, 0);
        View row = top.itemView;
        assertEquals("夜读人", ((TextView) row.findViewById(R.id.bookend_comment_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.bookend_comment_member).getVisibility());
        assertEquals("少年意气", ((TextView) row.findViewById(R.id.bookend_comment_title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.bookend_comment_content)).getText().toString().contains("打铁铺"));
        RecyclerView.ViewHolder second = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder(second, 1);
        assertEquals("书虫小王", ((TextView) second.itemView.findViewById(R.id.bookend_comment_name)).getText().toString());
        // The second comment has no member badge and no title, and both views are hidden with
        // GONE.
        assertEquals(View.GONE, second.itemView.findViewById(R.id.bookend_comment_member).getVisibility());
        assertEquals(View.GONE, second.itemView.findViewById(R.id.bookend_comment_title).getVisibility());

        // Clicking the top comment's layout sends a like, which the test expects to land under
        // comment 3001 on the server.
        row.findViewById(R.id.bookend_comment_layout).performClick();
        host.runUntil(() -> host.server.books.likes("3001").contains("reader01"), Duration.ofSeconds(10));
        assertTrue(host.server.books.likes("3001").contains("reader01"));
    }

    @Test
    public void aQuickCommentIsKeptOnTheBook() throws Exception {
        BookEndInfoActivity page = openEndPage();
        page.findViewById(R.id.bookend_fast_comment).performClick();
        Dialog dialog = latestDialog(FastCommentDialog.class);
        RecyclerView list = dialog.findViewById(R.id.fast_comment_recycle);
        host.runUntil(() -> list.getAdapter().getItemCount() > 0, Duration.ofSeconds(10));
        assertEquals(3, list.getAdapter().getItemCount());
        // One holder of view type 0 is bound to position 1, the second preset text; its item view
        // is itself the TextView.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals("这一章太精彩了", ((TextView) holder.itemView).getText().toString());
        // Tapping a preset sends it as the comment and closes the dialog.
        holder.itemView.performClick();

        host.runUntil(() -> !dialog.isShowing(), Duration.ofSeconds(10));
        List<JsonObject> comments = host.server.books.comments("1001");
        // The server now holds four comments for the book, the sent one among them.
        assertEquals(4, comments.size());
        JsonObject sent = comments.stream().filter(c -> "这一章太精彩了".equals(c.get("comment").getAsString()))
                .findFirst().orElseThrow(AssertionError::new);
        assertEquals("reader01", sent.get("username").getAsString());
        // The chapter id is the one put in the intent, tying the comment to the chapter just
        // finished.
        assertEquals("100104", sent.get("chapterId").getAsString());
    }
}
