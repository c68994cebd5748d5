/*
 * Shows a four-page category screen: a ViewPager of BookListFragment pages driven by a
 * TaduTabStrip, reached through its route path with from, module and dadian extras. onCreate
 * injects those extras, inflates the layout and then builds the pager, whose first page comes from
 * a stored reading preference. Page changes reach onPageSelected through the tab strip, which
 * forwards them to the matching fragment and logs one analytics event per page.
 */
package com.tallatix.android.ui.view.booklist;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.booklist.fragment.BookListFragment;
import com.tallatix.android.ui.widget.TaduTabStrip;

@Route(path = "/activity/book_category")
public class CategoryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    ViewPager viewPager;
    TaduTabStrip tabStrip;
    @Autowired
    public int fromType;
    @Autowired
    public int moduleId;
    @Autowired
    public String dadianTag;

    /**
     * One fragment per tab; the array length also sets the page count and the offscreen limit.
     */
    BookListFragment[] fragments = new BookListFragment[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before the views are built, so dadianTag is already set when setupPager
        // tracks it.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_category_bak);
        initViews();
    }

    private void initViews() {
        viewPager = findViewById(R.id.vp);
        // With the limit equal to the page count, all four pages are kept alive while tabs change.
        viewPager.setOffscreenPageLimit(fragments.length);
        tabStrip = (TaduTabStrip) findViewById(R.id.tab_strip);
        setupPager();
    }

    private void setupPager() {
        int defaultIndex;
        // The saved reading preference decides which tab is shown first
        String fakeMark = PreferenceUtils.getString("readLike");
        // Example: a stored 3 opens tab 1, a 2 or 5 opens tab 2, and any other value, including
        // the 0 used when nothing is stored, opens tab 0.
        switch (PreferenceUtils.getInt(fakeMark, 0)) {
            case 2:
                defaultIndex = 2;
                break;
            case 3:
                defaultIndex = 1;
                break;
            case 5:
                defaultIndex = 2;
                break;
            default:
                defaultIndex = 0;
                break;
        }


        for (int i = 0; i < fragments.length; i++) {
            // This tag matches the one FragmentPagerAdapter gives its pages. After recreation the
            // adapter reuses the fragments the manager already holds and does not call getItem, so
            // the array must point at those same instances and not at new unattached ones.
            Fragment restored = getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
            BookListFragment fragment = restored instanceof BookListFragment
                    ? (BookListFragment) restored : BookListFragment.newInstance(i);
            fragments[i] = fragment;
        }
        final int finalDefaultIndex = defaultIndex;
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }
        });
        this.tabStrip.setViewPager(viewPager);
        // Page changes reach onPageSelected only through this registration on the strip; no
        // listener is set on the pager here.
        this.tabStrip.setOnPageChangeListener(this);
        this.viewPager.setCurrentItem(defaultIndex);
        fragments[defaultIndex].onDefaultSelected(finalDefaultIndex);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        EventTracker.track(dadianTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageSelected(int position) {
        // position indexes the array directly, so it must stay below four; each of the four
        // positions also logs its own event.
        fragments[position].onPageSelected(position);
        switch (position) {
            case 0:
                EventTracker.track("category_boy");
                break;
            case 1:
                EventTracker.track("category_girl");
                break;
            case 2:
                EventTracker.track("category_publish");
                break;
            case 3:
                EventTracker.track("category_lightnovel");
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
