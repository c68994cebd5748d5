/*
 * Opens the category browser as the app does, by handing its router URL to ActionDispatcher from
 * the home screen, then reads the category grids of the channel pages. Each BookListFragment
 * stores its grid under its index argument, so the grids are kept by channel position. Tapping a
 * tab loads that page's categories, and tapping a category must start CategoryBookListActivity
 * with the category's id and title.
 */
package com.tallatix.android.ui.view.booklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.booklist.fragment.BookListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The category browser opened by its router URL (as the bookstore pages open it): the channel
 * pages list their categories, and a category opens its book list.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest extends ScreenTest {

    private static List<String> names(GridView grid) {
        // Reads each item as a BookListFragment.Category and keeps the names in grid order; an
        // item of another type would throw ClassCastException.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((BookListFragment.Category) grid.getAdapter().getItem(i)).getCategoryName());
        }
        return names;
    }

    @Test
    public void channelPagesListTheirCategoriesAndACategoryOpensItsBooks() throws Exception {
        TDMainActivity home = home();
        ActionDispatcher.handleRouterUrl("/activity/book_category", home);
        CategoryActivity categories = started(home, CategoryActivity.class);

        // Four slots by fragment index; a slot whose page was never created stays null.
        GridView[] grids = new GridView[4];
        for (Fragment fragment : categories.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookListFragment) {
                grids[fragment.getArguments().getInt("index")] = fragment.getView().findViewById(R.id.category_grid);
            }
        }
        GridView male = grids[0];
        // The first page loads on its own; the second loads only after its tab is tapped.
        host.runUntil(() -> male.getAdapter().getCount() > 0, Duration.ofSeconds(10));
        assertEquals(java.util.Arrays.asList("武侠", "科幻"), names(male));

        ViewGroup strip = categories.findViewById(R.id.tab_strip);
        // Child 1 of the tab strip is the second channel's tab.
        strip.getChildAt(1).performClick();
        GridView female = grids[1];
        host.runUntil(() -> female.getAdapter().getCount() > 0, Duration.ofSeconds(10));
        assertEquals(java.util.Arrays.asList("都市", "言情"), names(female));

        View first = female.getAdapter().getView(0, null, female);
        // performItemClick runs the grid's item listener for position 0 as a real tap would.
        female.performItemClick(first, 0, 0);
        Intent list = shadowOf(categories).getNextStartedActivity();
        assertEquals(CategoryBookListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("201", list.getStringExtra(CategoryBookListActivity.EXTRA_ID));
        assertEquals("都市", list.getStringExtra(CategoryBookListActivity.EXTRA_TITLE));
    }
}
