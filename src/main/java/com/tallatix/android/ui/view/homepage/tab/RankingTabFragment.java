/*
 * Ranking tab built on BaseFragment, so it registers with EventBus itself in initView. It holds
 * two RankingListFragment pages keyed 0 and 1, and only the page chosen from readLike is flagged
 * to load. A period selector pairs a CheckBox, whose text shows the chosen period, with an
 * animated panel holding a RadioGroup. Picking a radio button updates that text, closes the panel
 * and refreshes the current page. The pages call back through PeriodListener: getPeriod turns the
 * checkbox text into a period string, and applyPeriod shows or hides the selector and syncs it to
 * a period.
 */
package com.tallatix.android.ui.view.homepage.tab;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.booklist.fragment.RankingListFragment;
import com.tallatix.android.ui.view.booklist.model.BookListItem;
import com.tallatix.android.ui.view.homepage.shelf.BookFragmentAdapter;
import com.tallatix.android.ui.widget.TaduTabStrip;

import java.util.Arrays;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RankingTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener, RankingListFragment.PeriodListener {
    public static final String TITLE = "排行";
    private ViewPager viewPager;
    private TaduTabStrip tabStrip;
    private CheckBox periodCheckBox;
    private RadioGroup periodGroup;
    private View topRoot;
    private View belowView;

    /**
     * Holds the pages in pager order, so onPageSelected and the radio listener look them up by
     * position.
     */
    private LinkedList<Fragment> fragments;
    private BookFragmentAdapter pagerAdapter;
    // Set while the period is checked programmatically so the radio listener ignores it
    private boolean updatingPeriod;

    public static Fragment newInstance(){
        return new RankingTabFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_ranking, container, false);
    }

    @Override
    public void initView() {
        // Required for onEventMainThread to get "event_refresh_ranking", which the main ranking
        // tab also listens for.
        EventBus.getDefault().register(this);
        viewPager = (ViewPager) findView(R.id.viewpager);
        tabStrip = (TaduTabStrip) findView(R.id.tab_strip);
        periodCheckBox = (CheckBox) findView(R.id.check_box);
        periodGroup = (RadioGroup) findView(R.id.rg);
        topRoot = findView(R.id.top_root);
        belowView = findView(R.id.below);

        pagerAdapter = new BookFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);

        viewPager.setOffscreenPageLimit(2);
        fragments = new LinkedList<>();
        for (int i = 0; i < 2; i++) {
            RankingListFragment fragment = new RankingListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("key", i);
            // getPageIndex runs on each pass. Only the preferred page gets "load" = true, and the
            // other page gets no "load" key at all.
            if (i == getPageIndex()) {
                bundle.putBoolean("load", true);
            }
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        pagerAdapter.setFragments(fragments);

        periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup.check in applyPeriod fires this listener. Without the flag, a period
                // set by the page itself would close the panel and call refreshData again.
                if (updatingPeriod){
                    return;
                }
                RadioButton radioButton = (RadioButton) findView(checkedId);
                CharSequence text = radioButton.getText();
                periodCheckBox.setText(text);
                // Unchecking goes through the checkbox listener, which tracks the event and runs
                // hidePeriodPanel.
                periodCheckBox.setChecked(false);

                ((RankingListFragment) fragments.get(viewPager.getCurrentItem())).refreshData();
            }
        });

        // The saved preference picks the first page, and this call scrolls smoothly, unlike
        // refresh in the other tabs.
        viewPager.setCurrentItem(getPageIndex());
        periodCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This is tracked on every change, including the unchecks made by the radio
                // listener and by tapping belowView.
                EventTracker.track("rankinglist_period");
                if (isChecked) {
                    showPeriodPanel();
                } else {
                    hidePeriodPanel();
                }
            }
        });
        // Tapping belowView unchecks the box, which closes the panel through the checkbox
        // listener.
        belowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodCheckBox.setChecked(false);
            }
        });
    }

    /**
     * topRoot appears at once, but belowView becomes visible only when the enter animation ends.
     */
    public void showPeriodPanel(){
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.ranking_top_enter);
        topRoot.setVisibility(View.VISIBLE);
        periodGroup.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                belowView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * belowView goes away when the exit animation starts, while topRoot stays visible until it
     * finishes so the animation can be seen.
     */
    public void hidePeriodPanel(){
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.ranking_top_exit);
        periodGroup.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                belowView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topRoot.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    @Override
    public void refresh() {
        if (viewPager != null) {
            // This uses the same page rule as initView, so readLike 3 or 4 moves to page 1.
            viewPager.setCurrentItem(getPageIndex());
        }
        // Before initView, viewPager is null, so this and scrollToTop do nothing.
        if (currentRankingFragment() != null) {
            currentRankingFragment().refreshData();
        }
    }

    @Override
    public void scrollToTop() {
        if (currentRankingFragment() != null) {
            currentRankingFragment().scrollToTop();
        }
    }

    private RankingListFragment currentRankingFragment(){
        // Returns null until initView has set viewPager. Otherwise it returns the page the
        // adapter reports as current.
        return viewPager != null ? ((RankingListFragment) pagerAdapter.getCurrentFragment()) : null;
    }

    @Subscribe
    public void onEventMainThread(String message) {
        // The argument order differs from the other tabs, but TextUtils.equals gives the same
        // result either way.
        if (TextUtils.equals(message, "event_refresh_ranking")) {
            refresh();
        }
    }

    /**
     * readLike 3 or 4 selects page 1, and every other value selects page 0. For example, 5 gives 0
     * here, unlike the main ranking tab.
     */
    private int getPageIndex() {
        int page = 0;
        int niche = ReadingPreferenceManager.getInstance().getReadLike();
        switch (niche) {
            case 3:
            case 4:
                page = 1;
                break;
        }
        return page;
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The page's onTabSelected is called every time the tab strip reports a selection.
     */
    @Override
    public void onPageSelected(int position) {
        ((RankingListFragment) fragments.get(position)).onTabSelected();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public String getPeriod(){
        // "week" is returned when the checkbox is hidden or its text is anything other than "月榜"
        // or "总榜". For example, the text "周榜" gives "week".
        String period = "week";
        if (periodCheckBox.getVisibility() != View.GONE) {
            String text = periodCheckBox.getText().toString();
            if (text.equals("月榜")) {
                period = "month";
            } else if (text.equals("总榜")){
                period =  "total";
            }
        }
        return period;
    }

    @Override
    public void applyPeriod(BookListItem bookListItem, String period) {
        // These four ranking names have no period choice, so the checkbox is hidden and getPeriod
        // then always returns "week".
        String[] rankings = new String[]{"新书榜", "免费榜", "热度榜", "好评榜"};
        if (Arrays.asList(rankings).contains(bookListItem.getName())){
            periodCheckBox.setVisibility(View.GONE);
        } else {
            periodCheckBox.setVisibility(View.VISIBLE);
            // An unknown period checks no radio button but still sets the text "周榜", so getPeriod
            // reports "week". For example, "month" checks radio1 and sets "月榜", which getPeriod
            // maps back to "month".
            updatingPeriod = true;
            String text = "周榜";
            if (TextUtils.equals(period, "week")){
                periodGroup.check(R.id.radio0);
            } else if (TextUtils.equals(period, "month")){
                text = "月榜";
                periodGroup.check(R.id.radio1);
            } else if (TextUtils.equals(period, "total")){
                text = "总榜";
                periodGroup.check(R.id.radio2);
            }
            // The flag is cleared only after every check call has fired its listener. setText does
            // not trigger the radio listener.
            updatingPeriod = false;
            periodCheckBox.setText(text);

        }
    }

    @Override
    public void onDestroy() {
        // This matches the registration in initView, because this class does not extend
        // BaseHomeTabFragment.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
