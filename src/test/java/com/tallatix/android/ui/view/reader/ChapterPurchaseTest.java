/*
 * Drives the reader with a signed-in account that has auto-buy on for book 1005, opening chapter 4
 * from the home screen. It then checks both the page the reader settles on and the payment account
 * held by the test server. openChapterForSale does the shared path: sign in, set the preference,
 * start home, ask home to open the reader, then start the reader from the intent home sent. The
 * two tests differ only in the account, and its starting balance decides the outcome.
 */
package com.tallatix.android.ui.view.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.pay.PurchaseTestBase;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.reader.controller.ReaderController;
import com.tallatix.android.ui.view.reader.page.PageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * A chapter for sale (book 1005, chapter 4, 20 coins) opened in the reader with auto-buy on for the
 * book: bought from the balance when it suffices, else left for sale, its order page asking to recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterPurchaseTest extends PurchaseTestBase {

    @Test
    public void autoBuyWithoutBalanceIsRefusedAndTheChapterStaysForSale() throws Exception {
        // With no coins the buy is refused, so the reader lands on the order page instead of the
        // chapter text.
        PageInfo page = openChapterForSale("reader01"); // balance 0

        assertEquals(PageInfo.TYPE_ORDER, page.pageType);
        String text = BookActivityTest.text(page);
        assertTrue(text, text.contains("本章价格：20塔豆"));
        assertTrue(text, text.contains("账户余额：0塔豆"));
        assertTrue(text, text.contains("余额不足，请先充值"));
        // The chapter info carries the recharge flag as 1 here, matching the recharge prompt found
        // in the page text.
        assertEquals(1, page.getChapterInfo().getNeedRecharge());
        // Nothing was bought, so no chapter file was saved for book 1005 chapter 4.
        assertFalse(ChapterFileUtils.isChapterExists("1005", 4));
        JsonObject account = host.server.pay.account("reader01");
        assertEquals(0, account.get("balance").getAsInt());
        assertFalse(account.has("boughtChapters"));
    }

    @Test
    public void autoBuyWithBalanceBuysTheChapterAndShowsIt() throws Exception {
        PageInfo page = openChapterForSale("reader02"); // balance 500

        assertEquals(PageInfo.TYPE_TEXT, page.pageType);
        assertTrue(ChapterFileUtils.isChapterExists("1005", 4));
        JsonObject account = host.server.pay.account("reader02");
        // The starting balance of 500 minus the chapter's 20-coin price leaves 480.
        assertEquals(480, account.get("balance").getAsInt());
        // The bought list holds the chapter id that was passed to openBookReader, 100504.
        assertTrue(account.getAsJsonArray("boughtChapters").toString().contains("100504"));
    }

    /** the first page the reader shows of chapter 4, opened by the account with auto-buy on */
    private PageInfo openChapterForSale(String username) throws Exception {
        signIn(username);
        // Set before home starts, so auto-buy is already on when the reader opens the chapter.
        PreferenceUtils.setAutoBuyNext("1005", true);
        TDMainActivity home = startHome();
        DialogHelper.openBookReader(home, "1005", 4, "100504", 0, -1);
        // Home only sends an intent, so the test must start BookActivity itself from that intent.
        Intent intent = awaitStarted(home);
        assertNotNull("reader not started", intent);
        BookActivity reader = start(BookActivity.class, intent);
        ReaderController controller = ReflectionHelpers.getField(reader, "readerController");
        // Checking the chapter number skips any page shown before chapter 4 is loaded.
        assertTrue("no page shown", await(() -> controller.getCurrentPage() != null
                && controller.getCurrentPage().getChapterInfo().getChapterNum() == 4));
        // The condition never holds, so this returns only after the full wait of 5, giving a late
        // buy or page change time to land before the page is read.
        await(() -> false, 5);
        return controller.getCurrentPage();
    }
}
