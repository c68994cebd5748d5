/*
 * Lays out one content child with a generated header above it and a footer below it, and moves all
 * three vertically by one shared offset, positive when pulled down and negative when pulled up.
 * Touches are taken over only once a mostly vertical move passes the touch slop and the content
 * under the finger can no longer scroll that way; half the finger movement becomes offset, clamped
 * to a cap. On release the state either turns into refresh or load, which animates the indicator
 * fully into view and calls the listener, or the offset animates back to idle. Callers end a round
 * through the RefreshEvent methods, which animate the offset back to zero.
 */
package com.tallatix.android.ui.widget.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;
import com.tallatix.android.ui.widget.ptr.listener.OnRefreshListener;
import com.tallatix.android.ui.widget.ptr.listener.RefreshLayoutListener;
import com.tallatix.android.ui.widget.ptr.listener.RefreshListener;

/**
 * 下拉刷新 / 上拉加载更多布局。
 * <p>
 * 布局里放一个内容子View（列表、WebView、ScrollView 等）。内容已到顶部时下拉拉出头部，
 * 拉过头部高度松手即开始刷新并回调刷新监听；内容已到底部时上拉拉出尾部，拉过尾部高度松手
 * 即开始加载并回调加载更多监听（设置了加载监听且还有更多数据时）。
 * 调用方在数据返回后用 finishRefresh / finishLoadMore / finishLoadMoreWithNoMoreData 收起。
 */
public class TDRefreshLayout extends ViewGroup implements RefreshEvent {

    /**
     * Only STATE_IDLE lets a new pull start; the PULL states last while the finger drags, and
     * REFRESHING/LOADING keep the indicator shown until a finish call.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_PULL_UP = 3;
    private static final int STATE_LOADING = 4;

    /**
     * 手指移动距离与内容位移之比
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Milliseconds for every offset animation, both settling into refresh/load and returning to
     * zero.
     */
    private static final int ANIM_DURATION = 250;

    private static final String TEXT_PULL_DOWN = "下拉刷新";
    private static final String TEXT_RELEASE_REFRESH = "释放立即刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";
    private static final String TEXT_REFRESH_FINISH = "刷新完成";
    private static final String TEXT_PULL_UP = "上拉加载更多";
    private static final String TEXT_RELEASE_LOAD = "释放立即加载";
    private static final String TEXT_LOADING = "正在加载...";
    private static final String TEXT_NO_MORE = "没有更多了";

    /**
     * First non-indicator child added; it is the only child measured from the parent's specs and
     * the one whose scrollability decides whether a pull may start.
     */
    private View mContentView;
    private LinearLayout mHeaderView;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    private LinearLayout mFooterView;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;

    private int mHeaderHeight;
    private int mFooterHeight;
    private int mTouchSlop;

    /**
     * 内容的竖直位移：正数为下拉，负数为上拉
     */
    private int mOffset;
    private int mState = STATE_IDLE;
    private boolean mEnableRefresh = true;
    /**
     * Set by finishLoadMoreWithNoMoreData and cleared by finishRefresh and finishLoadMore; while
     * set, pull-up still drags but the footer keeps its no-more text and release never loads.
     */
    private boolean mNoMoreData;

    /**
     * Down position in this layout's coordinates, used both for the slop test and as the hit point
     * for the scrollability walk.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Reference Y for drag increments; it advances only by the part of each move that was turned
     * into offset.
     */
    private float mLastY;
    private boolean mIsBeingDragged;
    /**
     * Running offset animation or null; starting a new one cancels the old one first.
     */
    private ValueAnimator mAnimator;

    /**
     * Refresh and load listeners are held separately; canPullDown and canPullUp each need the
     * matching one to be non-null.
     */
    private RefreshLayoutListener mRefreshListener;
    private RefreshListener mLoadMoreListener;
    /**
     * Non-null only when the refresh listener is also an OnRefreshListener; it receives the cancel
     * callback.
     */
    private OnRefreshListener mOnRefreshListener;

    public TDRefreshLayout(Context context) {
        this(context, null);
    }

    public TDRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TDRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Indicator heights are fixed at 56dp and 48dp; they are also the distances a pull must
        // reach for release to trigger.
        mHeaderHeight = dp(56);
        mFooterHeight = dp(48);
        initHeaderAndFooter(context);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initHeaderAndFooter(Context context) {
        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderText = new TextView(context);
        buildIndicator(mHeaderView, mHeaderProgress, mHeaderText, TEXT_PULL_DOWN);

        mFooterView = new LinearLayout(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterText = new TextView(context);
        buildIndicator(mFooterView, mFooterProgress, mFooterText, TEXT_PULL_UP);
    }

    /**
     * Puts a small hidden progress bar and a gray caption side by side; the bar is shown only
     * while refreshing or loading.
     */
    private void buildIndicator(LinearLayout parent, ProgressBar progress, TextView text, String initText) {
        int size = dp(20);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
        progressParams.rightMargin = dp(8);
        progress.setVisibility(GONE);
        parent.addView(progress, progressParams);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setTextColor(Color.parseColor("#FF999999"));
        text.setText(initText);
        parent.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 第一个加进来的非头尾子View（布局里的第一个子View）是内容，头部和尾部随即加入
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Header and footer are excluded and later children never replace an existing content
        // view, so the first child from XML becomes content. Adding header and footer below calls
        // back into this method, but mContentView is already set by then.
        if (mContentView == null && child != mHeaderView && child != mFooterView) {
            mContentView = child;
            // The parent check keeps header and footer from being added twice when the content is
            // removed and a new content child arrives.
            if (mHeaderView.getParent() == null) {
                addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
                addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
            }
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // After removal the next non-indicator child added becomes the content.
        if (child == mContentView) {
            mContentView = null;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the layout.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        // Only the content is measured from the parent's specs, and its size plus padding decides
        // this layout's size.
        if (mContentView != null && mContentView.getVisibility() != GONE) {
            LayoutParams lp = mContentView.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, horizontalPadding, lp.width);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height);
            mContentView.measure(childWidthSpec, childHeightSpec);
            contentWidth = mContentView.getMeasuredWidth();
            contentHeight = mContentView.getMeasuredHeight();
        }
        int width = resolveSize(Math.max(contentWidth + horizontalPadding, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(contentHeight + verticalPadding, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Header and footer are forced to the final inner width and their fixed heights, so they
        // never change this layout's size.
        int indicatorWidthSpec = MeasureSpec.makeMeasureSpec(width - horizontalPadding, MeasureSpec.EXACTLY);
        mHeaderView.measure(indicatorWidthSpec, MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        mFooterView.measure(indicatorWidthSpec, MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout applies the current mOffset, so a relayout during a pull or refresh keeps
        // everything where applyOffset moved it.
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = left + mHeaderView.getMeasuredWidth();
        if (mContentView != null && mContentView.getVisibility() != GONE) {
            mContentView.layout(left, top + mOffset, left + mContentView.getMeasuredWidth(),
                    top + mOffset + mContentView.getMeasuredHeight());
        }
        // 头部紧贴内容上沿，尾部紧贴布局下沿之下，随位移拉出
        mHeaderView.layout(left, top + mOffset - mHeaderHeight, right, top + mOffset);
        // The footer starts just below the inner bottom edge; an offset of -144 lifts it 144px
        // into view together with the content.
        int bottom = getHeight() - getPaddingBottom();
        mFooterView.layout(left, bottom + mOffset, right, bottom + mOffset + mFooterHeight);
    }

    /**
     * Shifts content, header and footer by the difference from the current offset without a layout
     * pass; a zero difference does nothing.
     */
    private void applyOffset(int offset) {
        int delta = offset - mOffset;
        if (delta == 0) {
            return;
        }
        mOffset = offset;
        if (mContentView != null) {
            mContentView.offsetTopAndBottom(delta);
        }
        mHeaderView.offsetTopAndBottom(delta);
        mFooterView.offsetTopAndBottom(delta);
        invalidate();
    }

    /* ---------------- 触摸 ---------------- */

    private boolean canPullDown() {
        // A pull down needs refresh enabled, a refresh listener, the idle state and content that
        // cannot scroll further up at the down point.
        return isEnabled() && mEnableRefresh && mRefreshListener != null
                && mState == STATE_IDLE && !canContentScroll(-1);
    }

    /**
     * Pull up ignores mEnableRefresh and mNoMoreData; it needs a load listener, the idle state and
     * content that cannot scroll further down.
     */
    private boolean canPullUp() {
        return isEnabled() && mLoadMoreListener != null
                && mState == STATE_IDLE && !canContentScroll(1);
    }

    private boolean canContentScroll(int direction) {
        return mContentView != null && canScroll(mContentView, direction, mDownX, mDownY);
    }

    /**
     * 手指下方的View（含子孙）是否还能往该方向滚动
     */
    private boolean canScroll(View view, int direction, float x, float y) {
        // Walks from the content into the topmost visible child under the point, so an inner list
        // that can still scroll blocks the pull even when its container cannot.
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Converts the point into this view's coordinate space, adding its scroll so the child
            // bounds compare directly.
            float localX = x - view.getLeft() + view.getScrollX();
            float localY = y - view.getTop() + view.getScrollY();
            // Children are tried last to first, the order in which later children draw on top.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()
                        && canScroll(child, direction, localX, localY)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mContentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts over from this point with the drag flag cleared.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // A drag starts only when the vertical move passes the touch slop and beats the
                // horizontal one; its sign picks pull down or pull up.
                if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if ((dy > 0 && canPullDown()) || (dy < 0 && canPullUp())) {
                        mIsBeingDragged = true;
                        // mLastY restarts here so the slop distance already moved does not jump
                        // into the offset.
                        mLastY = ev.getY();
                        mState = dy > 0 ? STATE_PULL_DOWN : STATE_PULL_UP;
                        if (mState == STATE_PULL_UP) {
                            // Indicator text is reset for the new pull; with no more data the
                            // footer shows that message instead of the pull prompt.
                            mFooterProgress.setVisibility(GONE);
                            mFooterText.setText(mNoMoreData ? TEXT_NO_MORE : TEXT_PULL_UP);
                        } else {
                            mHeaderProgress.setVisibility(GONE);
                            mHeaderText.setText(TEXT_PULL_DOWN);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsBeingDragged) {
            // 拦截前落在空白处的事件：记住按下位置，让后续移动有机会被拦截
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDownY = ev.getY();
                return isEnabled();
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Moves then go through the same slop and direction test; once it starts a drag
                // this returns true and later moves take the dragging path.
                return onInterceptTouchEvent(ev);
            }
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // Half the finger movement becomes offset, truncated to whole pixels, and mLastY
                // advances only by the consumed part. Example: a 7px move gives offset 3, mLastY
                // moves 6, and the leftover 1px joins the next move.
                int offset = (int) ((ev.getY() - mLastY) * DRAG_RATE);
                mLastY += offset / DRAG_RATE;
                dragBy(offset);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                onRelease();
                break;
        }
        return true;
    }

    private void dragBy(int delta) {
        // The pull is capped at half the layout height or twice the indicator height, whichever is
        // larger. Example: height 1000px and header 168px give max(500, 336) = 500.
        int maxPull = getHeight() / 2;
        int offset = mOffset + delta;
        if (mState == STATE_PULL_DOWN) {
            // The lower bound 0 keeps a pull down from crossing into a pull up; the caption
            // switches once the header is fully out.
            offset = Math.max(0, Math.min(offset, Math.max(maxPull, mHeaderHeight * 2)));
            applyOffset(offset);
            mHeaderText.setText(offset >= mHeaderHeight ? TEXT_RELEASE_REFRESH : TEXT_PULL_DOWN);
        } else if (mState == STATE_PULL_UP) {
            // Mirrors the pull-down clamp on the negative side; with no more data the footer
            // caption is left untouched.
            offset = Math.min(0, Math.max(offset, -Math.max(maxPull, mFooterHeight * 2)));
            applyOffset(offset);
            if (!mNoMoreData) {
                mFooterText.setText(-offset >= mFooterHeight ? TEXT_RELEASE_LOAD : TEXT_PULL_UP);
            }
        }
    }

    private void onRelease() {
        if (mState == STATE_PULL_DOWN) {
            // Releasing with the header fully out starts a refresh; otherwise the header slides
            // back and the state becomes idle only once it is hidden.
            if (mOffset >= mHeaderHeight) {
                beginRefresh(true);
            } else {
                // Read before the animation changes the offset; the cancel callback goes out only
                // if something was actually pulled.
                boolean pulled = mOffset > 0;
                animateOffsetTo(0, () -> mState = STATE_IDLE);
                if (pulled && mOnRefreshListener != null) {
                    mOnRefreshListener.onRefreshCancel();
                }
            }
        } else if (mState == STATE_PULL_UP) {
            // A pull up loads only if the footer was fully shown and more data is allowed;
            // otherwise it springs back.
            if (-mOffset >= mFooterHeight && !mNoMoreData) {
                beginLoadMore();
            } else {
                animateOffsetTo(0, () -> mState = STATE_IDLE);
            }
        }
    }

    /* ---------------- 状态切换 ---------------- */

    private void beginRefresh(boolean notify) {
        // State and indicator are set before the listener runs, so a listener that calls
        // finishRefresh at once finds STATE_REFRESHING and its return animation replaces this
        // opening one.
        mState = STATE_REFRESHING;
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderText.setText(TEXT_REFRESHING);
        animateOffsetTo(mHeaderHeight, null);
        if (notify && mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void beginLoadMore() {
        mState = STATE_LOADING;
        mFooterProgress.setVisibility(VISIBLE);
        mFooterText.setText(TEXT_LOADING);
        // Rests with the footer fully shown, at an offset of minus the footer height.
        animateOffsetTo(-mFooterHeight, null);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void animateOffsetTo(int target, Runnable endAction) {
        // Removing listeners first keeps the cancelled animator's end callback from snapping to
        // its old target and running its old end action.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        // Already at the target: no animation, and the end action runs at once.
        if (mOffset == target) {
            mAnimator = null;
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> applyOffset((Integer) animation.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Lands exactly on the target and clears the field before the end action, so the
                // action sees no running animation.
                applyOffset(target);
                mAnimator = null;
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        mAnimator.start();
    }

    /**
     * 自动刷新：拉出头部并回调刷新监听
     */
    public void autoRefresh() {
        // Skipped while refreshing or loading; from idle or a pull it shows the header and
        // notifies the refresh listener.
        if (mState == STATE_REFRESHING || mState == STATE_LOADING) {
            return;
        }
        beginRefresh(true);
    }

    /**
     * 只显示刷新中的头部，不回调监听（调用方自己发起请求，结束时调用 finishRefresh）
     */
    public void startRefresh() {
        if (mState == STATE_REFRESHING) {
            return;
        }
        beginRefresh(false);
    }

    @Override
    public void finishRefresh() {
        // 新的一轮数据：恢复可加载更多
        mNoMoreData = false;
        // A pull in progress is finished as well: the drag ends and the header animates away. In
        // other states only the no-more flag is reset.
        if (mState == STATE_REFRESHING || mState == STATE_PULL_DOWN) {
            mHeaderProgress.setVisibility(GONE);
            mHeaderText.setText(TEXT_REFRESH_FINISH);
            mIsBeingDragged = false;
            // The pull prompt returns only after the header is hidden, so the finish text stays
            // visible while it slides away.
            animateOffsetTo(0, () -> {
                mState = STATE_IDLE;
                mHeaderText.setText(TEXT_PULL_DOWN);
            });
        }
    }

    @Override
    public void finishLoadMore() {
        mNoMoreData = false;
        endLoading(TEXT_PULL_UP);
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        endLoading(TEXT_NO_MORE);
    }

    private void endLoading(String text) {
        // The text is set in every state, so the no-more message is already in place for the next
        // pull up.
        mFooterText.setText(text);
        // As in finishRefresh, an active pull up is ended as well as a load.
        if (mState == STATE_LOADING || mState == STATE_PULL_UP) {
            mFooterProgress.setVisibility(GONE);
            mIsBeingDragged = false;
            animateOffsetTo(0, () -> mState = STATE_IDLE);
        }
    }

    @Override
    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    @Override
    public boolean isLoading() {
        return mState == STATE_LOADING;
    }

    /**
     * 是否允许下拉刷新（已在刷新的不受影响）
     */
    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    /**
     * 同时设置下拉刷新和上拉加载的监听
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        // One object fills all three roles, so passing an OnRefreshListener enables both refresh
        // and load more.
        mOnRefreshListener = listener;
        mRefreshListener = listener;
        mLoadMoreListener = listener;
    }

    /**
     * 只设置下拉刷新的监听
     */
    public void setOnRefreshListener(RefreshLayoutListener listener) {
        mRefreshListener = listener;
        // An argument typed as OnRefreshListener picks the overload above; this one keeps the
        // cancel callback through instanceof but leaves the load listener unchanged.
        mOnRefreshListener = listener instanceof OnRefreshListener ? (OnRefreshListener) listener : null;
    }

    public void setOnLoadMoreListener(RefreshListener listener) {
        mLoadMoreListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // end() jumps to the final value and runs the end action, so offset and state settle
        // instead of staying mid-animation.
        if (mAnimator != null) {
            mAnimator.end();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }
}
