package com.tallatix.android.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

/**
 * The book detail screen's ad slot on the ffadsdk platform (the platform of a user whose ad control
 * gives none other): the SDK's placement from its ad server, shown with its title and description.
 */
@RunWith(RobolectricTestRunner.class)
public class BookInfoAdTest extends ScreenTest {

    @Before
    public void setUp() throws Exception {
        // the side menu's user space answer of an earlier run: book detail ads on
        ApplicationData.instance.getDataManager().setBookDetailsSwitch(1);
    }

    @Test
    public void theSlotShowsTheSdkAdWithItsTitleAndDescription() throws Exception {
        // as the router opens /activity/book_details
        BookInfoActivity screen = start(BookInfoActivity.class,
                new Intent(app, BookInfoActivity.class).putExtra("bookId", "1001"));
        host.runUntil(() -> !host.server.ads.received("/track/imp").isEmpty(), Duration.ofSeconds(10));

        TextView title = screen.findViewById(R.id.advert_title);
        TextView description = screen.findViewById(R.id.advert_desc);
        assertEquals("山河问剑", title.getText().toString());
        assertEquals("少年问剑，江湖再会", description.getText().toString());
        // the page's other slot asks at the same time: its call may arrive first
        Map<String, String> call = host.server.ads.received("/sdk/call").stream()
                .filter(c -> "239".equals(c.get("adid"))).findFirst().orElse(null);
        assertNotNull("no call for the slot's ad 239", call);
        assertEquals("1", call.get("ctype"));
        assertTrue(host.server.ads.received("/track/imp").get(0).containsKey("ad"));
    }
}
