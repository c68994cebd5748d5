/*
 * Keeps a row of tab views in step with a ViewPager. setViewPager moves the page-change listener
 * and the adapter observer to the new pager, builds the tabs and marks the current one. After
 * that, page scrolls update the position and offset that dispatchDraw reads to place the
 * indicator. Page selection toggles the tabs' selected state, and adapter changes rebuild the
 * tabs. Every page callback is also passed on to the optional delegate listener.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.toutouyuedu.R;

/**
 * 跟随 ViewPager 的标签栏。布局里写好的子View就是各页的标签（第 i 个对应第 i 页）；
 * 没有子View时按适配器的 getPageTitle 生成文字标签。
 * 点击标签切页，当前页的标签处于 selected 状态，下方指示条随翻页滑动。
 */
public class TaduTabStrip extends LinearLayout {

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int indicatorWidth;

    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * True only while the children were generated here, so a rebuild removes those and never
     * removes children declared in XML.
     */
    private boolean generatedTabs;
    /**
     * Page index and fraction toward the next page, written by the page callbacks and read by
     * dispatchDraw.
     */
    private int currentPosition;
    private float currentOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            // ViewPager gives an offset in [0, 1); for example, 0.5 means halfway to page position
            // + 1.
            currentOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
                // When scrolling settles, the indicator snaps to the current item and any leftover
                // fractional offset is cleared.
                currentPosition = viewPager.getCurrentItem();
                currentOffset = 0f;
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * 适配器页数变化时重建按标题生成的标签
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (viewPager != null) {
                buildTabs();
                updateSelection(viewPager.getCurrentItem());
            }
        }
    };

    public TaduTabStrip(Context context) {
        this(context, null);
    }

    public TaduTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaduTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // Converted to pixels once. At density 3 the indicator is 6px tall and 60px wide.
        indicatorHeight = dp(2);
        indicatorWidth = dp(20);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.tab_strip_indicator));
    }

    private int dp(float value) {
        // The cast truncates: 2dp at density 1.33 is 2.66 and becomes 2px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager and adapter first, so they no longer drive this strip.
        // Passing null only detaches, and any generated tabs stay in place.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
            observedAdapter = null;
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        // Only the adapter present at this call is observed. An adapter set on the pager later is
        // not watched.
        observedAdapter = pager.getAdapter();
        if (observedAdapter != null) {
            observedAdapter.registerDataSetObserver(adapterObserver);
        }
        buildTabs();
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        updateSelection(currentPosition);
    }

    /**
     * 翻页回调转给这个监听
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    private void buildTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        // Drops only tabs that this method generated earlier, so the count can follow the adapter.
        if (generatedTabs) {
            removeAllViews();
            generatedTabs = false;
        }
        // Existing XML children take precedence; text tabs are generated only when the strip is
        // empty.
        if (getChildCount() == 0 && adapter != null) {
            // The selected state is listed first because the first matching state set wins. The
            // empty set matches everything and acts as the normal color.
            ColorStateList textColors = new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                    new int[]{ContextCompat.getColor(getContext(), R.color.tab_strip_text_selected),
                            ContextCompat.getColor(getContext(), R.color.tab_strip_text_normal)});
            for (int i = 0; i < adapter.getCount(); i++) {
                TextView tab = new TextView(getContext());
                tab.setText(adapter.getPageTitle(i));
                tab.setGravity(Gravity.CENTER);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tab.setTextColor(textColors);
                // Zero width with weight 1 gives every tab an equal share of the row.
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            // With an adapter count of 0 nothing is generated, so the flag stays false.
            generatedTabs = getChildCount() > 0;
        }
        // Listeners are reattached on every build. Each click checks the current page count, so
        // with 4 tab views and 3 pages the fourth tab does nothing.
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> {
                if (viewPager != null && viewPager.getAdapter() != null
                        && position < viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
    }

    private void updateSelection(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // When position is beyond the tab count, no tab ends up selected.
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No indicator is drawn when there are no tabs, or when the pager has more pages than tabs
        // and the current page has no tab.
        if (getChildCount() == 0 || currentPosition >= getChildCount()) {
            return;
        }
        // 指示条中心在当前标签和下一个标签的中心之间按翻页进度插值
        View current = getChildAt(currentPosition);
        float center = (current.getLeft() + current.getRight()) / 2f;
        // Example: current center 100, next center 300, offset 0.25 gives 100 + 200 * 0.25 = 150.
        // On the last tab there is no next tab, so the indicator stays centered.
        if (currentOffset > 0f && currentPosition + 1 < getChildCount()) {
            View next = getChildAt(currentPosition + 1);
            float nextCenter = (next.getLeft() + next.getRight()) / 2f;
            center += (nextCenter - center) * currentOffset;
        }
        // The indicator sits on the bottom edge inside the bottom padding.
        float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(center - indicatorWidth / 2f, bottom - indicatorHeight,
                center + indicatorWidth / 2f, bottom, indicatorPaint);
    }
}
