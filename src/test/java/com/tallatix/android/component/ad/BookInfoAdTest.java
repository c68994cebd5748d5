package com.tallatix.android.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

/**
 * The book detail screen's ad slot on the ffadsdk platform (the platform of a user whose ad control
 * gives none other): the SDK's placement from its ad server, shown with its title and description.
 */
@RunWith(RobolectricTestRunner.class)
public class BookInfoAdTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private ActivityController<BookInfoActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ApiClient.getInstance().rebuild();
        ComponentManager.getInstance().init();
        // the side menu's user space answer of an earlier run: book detail ads on
        ApplicationData.instance.getDataManager().setBookDetailsSwitch(1);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        host.close();
    }

    @Test
    public void theSlotShowsTheSdkAdWithItsTitleAndDescription() throws Exception {
        // as the router opens /activity/book_details
        controller = Robolectric.buildActivity(BookInfoActivity.class,
                new Intent(app, BookInfoActivity.class).putExtra("bookId", "1001")).setup();
        BookInfoActivity screen = controller.get();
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
