/*
 * Draws a tab bar for a ViewPager. setViewPager registers the bar as a page listener and builds
 * one equal-width tab per adapter page, each a title with a dot badge. Page callbacks update
 * mCurrentPosition and mPositionOffset, which drive the title colors and the indicator drawn in
 * dispatchDraw. The callbacks are also forwarded to an optional outside listener. Badge flags live
 * in mBadgeStates, separate from the views, so they survive a rebuild and can be set before any
 * tab exists.
 */
package com.tallatix.android.ui.view.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 任务页的标签栏：每页一个等宽标签，标题右上角可显示红点，选中页下方画指示条并随滑动移动
 */
public class PagerTab extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * The selected default also colors the indicator until setIndicatorColor changes it.
     */
    private static final int DEFAULT_SELECTED_COLOR = 0xFFC7402A;
    private static final int DEFAULT_NORMAL_COLOR = 0xFF222222;
    private static final int BADGE_COLOR = 0xFFFF3B30;

    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorWidth;
    private final int mIndicatorHeight;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private TextView[] mTitles = new TextView[0];
    private View[] mBadges = new View[0];
    /**
     * 红点状态，可在标签建好之前设置，建好时套用
     */
    private boolean[] mBadgeStates = new boolean[3];

    private int mSelectedColor = DEFAULT_SELECTED_COLOR;
    private int mNormalColor = DEFAULT_NORMAL_COLOR;
    private int mCurrentPosition;
    private float mPositionOffset;

    public PagerTab(Context context) {
        this(context, null);
    }

    public PagerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // The indicator is 24 dp wide and 3 dp tall, converted to pixels once here.
        mIndicatorWidth = dp(24);
        mIndicatorHeight = dp(3);
        mIndicatorPaint.setColor(DEFAULT_SELECTED_COLOR);
    }

    private int dp(float value) {
        // The cast truncates; for example, dp(3) at density 2.75 is 8.25 px, which becomes 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 按分页适配器建标签，之后跟随分页切换
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from a previous pager so that only one pager drives this bar.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Read before buildTabs so the first title colors match the pager's current page.
        mCurrentPosition = viewPager.getCurrentItem();
        buildTabs();
    }

    private void buildTabs() {
        removeAllViews();
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        mTitles = new TextView[count];
        mBadges = new View[count];
        // The state array only grows and keeps earlier flags. For example, with 3 states and 5
        // pages, flags 0-2 are copied and 3-4 start false. It never shrinks, so updateBadges only
        // touches indices that have a view.
        if (mBadgeStates.length < count) {
            boolean[] states = new boolean[count];
            System.arraycopy(mBadgeStates, 0, states, 0, mBadgeStates.length);
            mBadgeStates = states;
        }
        for (int i = 0; i < count; i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            // Each tab captures its own position, so a tap selects that page directly.
            tab.setOnClickListener(v -> {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position);
                }
            });

            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(HORIZONTAL);
            TextView title = new TextView(getContext());
            // adapter is non-null here, because count is 0 without one and the loop body then
            // never runs.
            title.setText(adapter.getPageTitle(i));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setGravity(Gravity.CENTER);
            content.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            View badge = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(BADGE_COLOR);
            badge.setBackground(dot);
            LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(dp(6), dp(6));
            badgeParams.gravity = Gravity.TOP;
            // The 6 by 6 dp dot sits at the top of the row, 2 dp to the right of the title.
            badgeParams.leftMargin = dp(2);
            content.addView(badge, badgeParams);

            tab.addView(content, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Zero width with weight 1 splits the bar's width equally among the tabs.
            addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            mTitles[i] = title;
            mBadges[i] = badge;
        }
        updateTitleColors();
        updateBadges();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setTabTextColors(int selectedColor, int normalColor) {
        mSelectedColor = selectedColor;
        mNormalColor = normalColor;
        updateTitleColors();
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setFirstBadge(boolean show) {
        setBadge(0, show);
    }

    public void setSecondBadge(boolean show) {
        setBadge(1, show);
    }

    public void setThirdBadge(boolean show) {
        setBadge(2, show);
    }

    /**
     * 设置某个标签的红点，超出标签数的序号不处理
     */
    public void setBadge(int index, boolean show) {
        // Out-of-range indices are dropped. Before any tabs exist the array holds 3 entries, so
        // indices 0-2 can be preset.
        if (index < 0 || index >= mBadgeStates.length) {
            return;
        }
        mBadgeStates[index] = show;
        updateBadges();
    }

    public void showAllBadges() {
        for (int i = 0; i < mBadgeStates.length; i++) {
            mBadgeStates[i] = true;
        }
        updateBadges();
    }

    public void resetBadges() {
        for (int i = 0; i < mBadgeStates.length; i++) {
            mBadgeStates[i] = false;
        }
        updateBadges();
    }

    private void updateBadges() {
        for (int i = 0; i < mBadges.length; i++) {
            // Hidden dots use INVISIBLE rather than GONE, so each dot keeps its space and the
            // title does not shift when it appears.
            mBadges[i].setVisibility(i < mBadgeStates.length && mBadgeStates[i] ? VISIBLE : INVISIBLE);
        }
    }

    private void updateTitleColors() {
        for (int i = 0; i < mTitles.length; i++) {
            // Called on selection, at idle and on rebuild, but not from onPageScrolled. Colors
            // therefore change only when a page is selected or settled.
            mTitles[i].setTextColor(i == mCurrentPosition ? mSelectedColor : mNormalColor);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Clamped to the last tab, so a position past the child count still draws.
        View current = getChildAt(Math.min(mCurrentPosition, count - 1));
        float center = current.getLeft() + current.getWidth() / 2f;
        if (mPositionOffset > 0f && mCurrentPosition + 1 < count) {
            View next = getChildAt(mCurrentPosition + 1);
            float nextCenter = next.getLeft() + next.getWidth() / 2f;
            // Interpolates between tab centers: with centers at 100 and 300 and an offset of 0.25,
            // the indicator is centered at 150.
            center += (nextCenter - center) * mPositionOffset;
        }
        float bottom = getHeight();
        // Drawn after the children, along the bottom edge, mIndicatorHeight tall.
        canvas.drawRect(center - mIndicatorWidth / 2f, bottom - mIndicatorHeight, center + mIndicatorWidth / 2f, bottom, mIndicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports the page on the left of the viewport and the fraction scrolled toward
        // the next page, which is what dispatchDraw interpolates.
        mCurrentPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        mPositionOffset = 0f;
        updateTitleColors();
        invalidate();
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            // At rest, resyncs the position and title colors from the pager and sets the offset to
            // zero.
            mCurrentPosition = mViewPager.getCurrentItem();
            mPositionOffset = 0f;
            updateTitleColors();
            invalidate();
        }
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
