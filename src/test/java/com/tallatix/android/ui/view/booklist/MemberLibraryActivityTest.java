/*
 * Drives the member library screen through its router path from the home screen and checks which
 * book ids its list shows, first for the default channel and then after tapping a channel tab and
 * a category tab in the filter. Each tap is followed by a poll on the host until the list reaches
 * the expected size, and only then are the ids and their order asserted.
 */
package com.tallatix.android.ui.view.booklist;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.tallatix.android.ScreenTest;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.json.CategoryBookBean;
import com.tallatix.android.ui.view.TDMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The member library opened by its router URL (male reading preference): the member books of the
 * male channel, then of another channel and category picked in its filter.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberLibraryActivityTest extends ScreenTest {

    /**
     * Reads the book ids in adapter order. It skips the leading header rows and the trailing
     * footer rows, which the ListView's wrapped adapter counts as items. For example, with 1
     * header, 1 footer and a count of 3, only position 1 is read.
     */
    private static List<String> shown(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((CategoryBookBean) list.getAdapter().getItem(i)).getBookId());
        }
        return ids;
    }

    @Test
    public void memberBooksOfTheChannelThenOfThePickedOne() throws Exception {
        TDMainActivity home = home();
        ActionDispatcher.handleRouterUrl("/activity/member_library_list", home);
        MemberLibraryActivity library = started(home, MemberLibraryActivity.class);

        ListView books = library.findViewById(com.android.toutouyuedu.R.id.category_details_listview);
        // The filter tabs and the first books can arrive separately, so the wait needs both;
        // clicking before the tab exists would fail on null.
        host.runUntil(() -> !shown(books).isEmpty() && tabNamed(books, "女生") != null, Duration.ofSeconds(10));
        // the male channel has one member book
        assertEquals(Arrays.asList("1001"), shown(books));

        tabNamed(books, "女生").performClick();
        // The earlier list stays in the adapter until the new response is bound, so the wait is on
        // the new size rather than on any content.
        host.runUntil(() -> shown(books).size() == 2, Duration.ofSeconds(10));
        assertEquals(Arrays.asList("1004", "1003"), shown(books));
        tabNamed(books, "都市").performClick();
        host.runUntil(() -> shown(books).size() == 1, Duration.ofSeconds(10));
        assertEquals(Arrays.asList("1003"), shown(books));
    }
}
