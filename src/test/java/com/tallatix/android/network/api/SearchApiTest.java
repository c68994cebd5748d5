/*
 * Runs the search request through ApiClient, SearchApi, RxSchedulers and an ApiSubscriber. The
 * helper polls the main looper until the subscriber signals completion or error, and records the
 * outcome in an Answer. One test checks the books returned for a keyword, in order, plus the row
 * count. The other checks that an empty keyword comes back as an error whose message also appears
 * as a toast.
 */
package com.tallatix.android.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.tallatix.android.TestHost;
import com.tallatix.android.model.json.result.BookResult;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.BaseResponse;
import com.tallatix.android.network.RxSchedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search request through ApiClient, SearchApi and ApiSubscriber against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchApiTest {

    private TestHost mHost;

    @Before
    public void setUp() throws Exception {
        mHost = TestHost.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void keywordReturnsTheMatchingBooks() throws Exception {
        Answer answer = search("陆行舟");

        // Success is marked by no recorded error message and errorCode still at its default of 0.
        assertNull(answer.errorMessage);
        assertEquals(0, answer.errorCode);
        List<String> ids = new ArrayList<>();
        for (BookResult.SearchBookInfo book : answer.result.getBookList()) {
            ids.add(book.getBookId());
        }
        // The list comparison is order-sensitive, so the server's order must be kept.
        assertEquals(Arrays.asList("1001", "1002"), ids);
        assertEquals(2, answer.result.getRowCount());
    }

    @Test
    public void emptyKeywordGetsTheServersErrorShownToTheUser() throws Exception {
        Answer answer = search("");

        assertNull(answer.result);
        // The error path must carry a code other than success; the exact value is not fixed here.
        assertNotEquals(BaseResponse.CODE_SUCCESS, answer.errorCode);
        assertEquals("请输入搜索内容", answer.errorMessage);
        // The toast comes from the base class handling reached through super.onError, not from the
        // override in search().
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Written by the subscriber callbacks and read by the polling loop. done is volatile, and it
     * is always set after the other fields are written, so the test sees them once it sees done.
     */
    private static class Answer {
        volatile boolean done;
        BookResult result;
        String errorMessage;
        int errorCode;
    }

    /** as SearchResultFragment asks for the first page of a keyword search */
    private static Answer search(String keyword) throws InterruptedException {
        Answer answer = new Answer();
        ApiClient.getInstance().getApi(SearchApi.class)
                .searchBooks(keyword, 1, 0, null, "0", 0)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<BookResult>() {
                    @Override
                    protected void onSuccess(BookResult data) {
                        answer.result = data;
                    }

                    @Override
                    public void onError(String message, int code) {
                        answer.errorMessage = message;
                        answer.errorCode = code;
                        answer.done = true;
                        // The override only records the outcome; calling super keeps the base
                        // handling that produces the toast.
                        super.onError(message, code);
                    }

                    @Override
                    public void onComplete() {
                        // Completion only flips done; onSuccess has already stored the result by
                        // then.
                        answer.done = true;
                    }
                });
        // Ten seconds of real time at most. On timeout, the Answer comes back with default fields
        // and the assertions fail.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!answer.done && System.currentTimeMillis() < deadline) {
            // Each pass delivers whatever has been posted to the main looper, then sleeps briefly
            // so work on other threads can progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle runs anything still queued after the loop exits, before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
        return answer;
    }
}
