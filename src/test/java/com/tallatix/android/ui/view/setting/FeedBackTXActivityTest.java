/*
 * Checks that the feedback link on an empty shelf opens the feedback screen. That screen's WebView
 * must POST the reader's nickname, username and device details, and the per-user feedback task
 * must be marked done. PostRecorder replaces WebView.postUrl through the shadow listed in @Config,
 * so the URL and body land in two static fields instead of going over the network. setUp first
 * obtains a visitor session. The test then drives the home screen and reads those fields.
 */
package com.tallatix.android.ui.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.ui.view.TDMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Feedback from the shelf: the support page is POSTed with the reader's account and device data.
 * The page is not fetched here (support.qq.com is not called); the WebView's POST is recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedBackTXActivityTest.PostRecorder.class)
public class FeedBackTXActivityTest extends ScreenTest {

    /** the WebView's POST, as the host would send it */
    @Implements(WebView.class)
    public static class PostRecorder extends ShadowWebView {
        /**
         * These fields are static because Robolectric creates one shadow per WebView, while the
         * test reads them from the class. A later postUrl overwrites the values from an earlier
         * one.
         */
        static String url;
        static byte[] body;

        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            body = postData;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The session id is filled in asynchronously, so the next line waits up to 10 s for it to
        // become non-empty.
        new BuyBookHelper().execute(null, new LogoutCallback() { }); // the visitor account of an earlier start
        host.runUntil(() -> !ApplicationData.instance.getDataManager().getSessionId().isEmpty(), Duration.ofSeconds(10));
    }

    @Test
    public void emptyShelfFeedbackPostsTheReadersAccountAndDevice() throws Exception {
        TDMainActivity home = start(new Intent(app, TDMainActivity.class));
        home.findViewById(R.id.main_tab_1).performClick();
        host.runTimers(Duration.ofSeconds(1));

        home.findViewById(R.id.feed_back).performClick(); // the empty shelf's feedback link
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps each intent it takes off the queue. Intents
        // for other screens are consumed and dropped until the feedback screen's intent turns up.
        host.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && FeedBackTXActivity.class.getName().equals(next[0].getComponent().getClassName()), Duration.ofSeconds(10));
        start(next[0]);

        UserInfo user = ApplicationData.instance.getDataManager().getUserInfo();
        assertEquals("https://support.qq.com/product/PRODUCT_ID?d-wx-push=1", PostRecorder.url);
        String body = new String(PostRecorder.body, StandardCharsets.UTF_8);
        // The expected text is built with Uri.encode, so the screen must percent-encode the
        // nickname and username the same way for these checks to match.
        assertTrue(body, body.startsWith("nickname=" + Uri.encode(user.getNickname()) + "&avatar="));
        assertTrue(body, body.contains("&openid=" + Uri.encode(user.getUsername()) + "&clientInfo="));
        // (?s) lets .* cross line breaks in the body. The customInfo value must end with an
        // encoded " | " followed by a closing parenthesis, with nothing after it.
        assertTrue(body, body.matches("(?s).*&customInfo=\\(.*%20%7C%20\\)")); // no book on the shelf
        // The default false makes the check fail when the flag was never written, not only when it
        // was written as false.
        assertTrue(PreferenceUtils.getBoolean(PreferenceUtils.getUserKey("task_feed_back "), false));
    }
}
