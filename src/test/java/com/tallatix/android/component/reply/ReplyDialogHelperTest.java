/*
 * Routes tdaction reply links over a book detail screen and checks what the host's server records
 * once the dialog is submitted. setUp sets TDMainActivity.isAlive to false and signs in reader01,
 * and tearDown sets the flag back to true. Each test starts BookInfoActivity for book 1001 and
 * hands the link and that screen to UrlRouter. It then waits on the host for the dialog, types
 * text, clicks submit and waits again for the server to hold the post.
 */
package com.tallatix.android.component.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.android.toutouyuedu.R;
import com.google.gson.JsonObject;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.ui.theme.dialog.DiscussPostDialog;
import com.tallatix.android.ui.theme.dialog.ReplyCommentDialog;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Replying to a comment or a topic as a page asks for it (the tdaction replayComment and
 * topicReplayComment links), reader01 signed in: the reply is kept on the comment or the topic.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyDialogHelperTest extends ScreenTest {

    @Before
    public void setUp() {
        TDMainActivity.isAlive = false; // the main screen is up under the others
        // The replies recorded below are expected to carry this username.
        signIn("reader01");
    }

    @After
    public void tearDown() {
        TDMainActivity.isAlive = true;
    }

    @Test
    public void aReplyLinkOpensTheReplyDialogAndTheReplyIsKept() throws Exception {
        Intent intent = new Intent(app, BookInfoActivity.class);
        intent.putExtra("bookId", "1001");
        // parentId is left empty and userName names the commented user. The hint check below
        // depends on that name.
        UrlRouter.routeUrl("tdaction://app.example/action/replayComment?bookId=1001&commentId=3001&parentId=&userName=夜读人",
                start(BookInfoActivity.class, intent));
        // The dialog may appear only after routeUrl returns, so the host runs until the latest
        // dialog is a ReplyCommentDialog, for at most 5 seconds. The assert after the wait reports
        // a timeout.
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ReplyCommentDialog, Duration.ofSeconds(5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no reply dialog", dialog instanceof ReplyCommentDialog);
        assertTrue(((EditText) dialog.findViewById(R.id.reply_edit)).getHint().toString().contains("夜读人"));

        ((EditText) dialog.findViewById(R.id.reply_edit)).setText("师父一定还活着");
        dialog.findViewById(R.id.reply_submit).performClick();
        // The wait covers both a recorded reply and the dialog closing, so the final isShowing
        // check does not race the dismissal.
        host.runUntil(() -> !host.server.books.replies().isEmpty() && !dialog.isShowing(), Duration.ofSeconds(10));
        List<JsonObject> replies = host.server.books.replies();
        // Exactly one reply shows that the click submitted once.
        assertEquals(1, replies.size());
        assertEquals("3001", replies.get(0).get("commentId").getAsString());
        assertEquals("reader01", replies.get(0).get("username").getAsString());
        assertEquals("师父一定还活着", replies.get(0).get("content").getAsString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTopicReplyLinkPostsTheReplyOnItsTopic() throws Exception {
        Intent intent = new Intent(app, BookInfoActivity.class);
        intent.putExtra("bookId", "1001");
        UrlRouter.routeUrl("tdaction://app.example/action/topicReplayComment?topicId=t77",
                start(BookInfoActivity.class, intent));
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof DiscussPostDialog, Duration.ofSeconds(5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no discussion dialog", dialog instanceof DiscussPostDialog);

        ((EditText) dialog.findViewById(R.id.reply_edit)).setText("同问");
        dialog.findViewById(R.id.reply_submit).performClick();
        // Topic replies land in discussions rather than replies, with the topic id stored as
        // targetId.
        host.runUntil(() -> !host.server.books.discussions().isEmpty(), Duration.ofSeconds(10));
        assertEquals(1, host.server.books.discussions().size());
        assertEquals("t77", host.server.books.discussions().get(0).get("targetId").getAsString());
    }
}
