/*
 * Horizontal-paging reader view. It renders the controller's current page into pageBitmap and,
 * during a turn, the target page into mTurnBitmap. onDraw then shows the still page, a pull frame,
 * or the subclass's turn frame. A turn runs in order: prepareTurn draws both bitmaps and sets
 * isTurning and mTurnTarget; touch or the animator moves the turn position; finishTurn moves the
 * controller, swaps the bitmaps and calls onPageTurned. Touch is a small state machine in mMode,
 * decided once the finger passes the touch slop. When no adjacent page is laid out,
 * openAdjacentChapter asks BookActivity to open the neighbouring chapter, throttled per chapter.
 */
package com.tallatix.android.ui.view.reader.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.BookDirectoryInfo;
import com.tallatix.android.model.BookDirectoryList;
import com.tallatix.android.model.BookSettingInfo;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.ChapterInfo;
import com.tallatix.android.ui.view.reader.BookActivity;
import com.tallatix.android.ui.view.reader.controller.ReaderController;
import com.tallatix.android.ui.view.reader.page.AdvertPageBlock;
import com.tallatix.android.ui.view.reader.page.HighlightSegment;
import com.tallatix.android.ui.view.reader.page.PageInfo;
import com.tallatix.android.ui.view.reader.page.TextLine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 左右翻页的阅读视图：把 ReaderController 的当前页画成位图显示，处理点击、拖动翻页、下拉书签、
 * 音量键翻页，翻过章节边界时接上已排好的相邻章节，否则交给 BookActivity 打开。
 * 翻页效果由子类画：CurlReaderView（仿真）、SlideReaderView（平移）；翻页模式 3 为无动画。
 */
public abstract class ReaderView extends View {

    private static final String TAG = "ReaderView";

    protected static final int DIRECTION_NEXT = 1;
    protected static final int DIRECTION_PREVIOUS = -1;

    /**
     * A gesture stays in MODE_DOWN until it passes the touch slop. It then becomes TURN,
     * PULL_DOWN, PULL_UP or BLOCKED for the rest of the gesture.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_DOWN = 1;
    private static final int MODE_TURN = 2;
    private static final int MODE_PULL_DOWN = 3;
    private static final int MODE_PULL_UP = 4;
    private static final int MODE_BLOCKED = 5;

    /**
     * Results of prepareTurn. Only TURN_NO_PAGE leads to opening the adjacent chapter.
     */
    private static final int TURN_READY = 0;
    private static final int TURN_BLOCKED = 1;
    private static final int TURN_NO_PAGE = 2;

    /** 同一章的打开请求间隔 */
    private static final long REQUEST_INTERVAL = 2000L;

    /**
     * 当前页的位图
     */
    public Bitmap pageBitmap;
    /**
     * 翻页动画进行中
     */
    public boolean isTurning;
    /**
     * 下拉书签手势已被处理（BookActivity.onBookmarkPull 置位）
     */
    public boolean pullHandled;

    protected final BookActivity mActivity;
    /**
     * 翻页时的另一页：向后翻为下一页，向前翻为上一页
     */
    protected Bitmap mTurnBitmap;
    protected int mDirection;
    /**
     * 翻页位置：平移效果为两页的分界线 x，仿真效果为翻起的页角位置
     */
    protected float mTouchX;
    protected float mTouchY;
    /**
     * 仿真翻页的页角所在边：0 为上角，视图高度为下角
     */
    protected float mCornerY;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint();
    private final TextPaint mButtonTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mButtonRect = new RectF();
    private final VoteDrawer mVoteDrawer = new VoteDrawer();
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Drags shorter than this in both axes still count as a tap.
     */
    private final int mTouchSlop;
    /**
     * Four times the system minimum fling speed, so only a clear flick overrides the 20% progress
     * rule in onUp.
     */
    private final float mMinFlingVelocity;

    /**
     * Page captured by prepareTurn. finishTurn compares it with the controller's next page to tell
     * a page step from a chapter jump.
     */
    private PageInfo mTurnTarget;
    private ValueAnimator mAnimator;
    /**
     * Outcome the running animation will apply; finishAnimationNow uses it to end the turn the
     * same way.
     */
    private boolean mAnimatingComplete;
    private CallBackInterface mPageCallback;
    private HighlightSegment mHighlight;
    private VelocityTracker mVelocityTracker;

    private int mMode = MODE_IDLE;
    private float mDownX;
    private float mDownY;
    private float mPullDistance;
    private boolean mVotePressed;
    private boolean mButtonPressed;
    /**
     * Ensures removeKeyViewSafely is called at most once per view, after the first non-null page
     * is drawn.
     */
    private boolean mKeyViewRemoved;
    /**
     * -1 means no chapter has been requested yet.
     */
    private int mRequestedChapter = -1;
    private long mRequestTime;

    public ReaderView(BookActivity activity) {
        super(activity);
        mActivity = activity;
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        mButtonTextPaint.setTextAlign(Paint.Align.CENTER);
        setFocusable(true);
    }

    // ---------------------------------------------------------------- 子类：翻页效果

    /**
     * 当前设置下是否用仿真效果（决定翻页位置的含义）
     */
    protected abstract boolean isCurlEffect();

    /**
     * 翻页动画中画一帧
     */
    protected abstract void drawTurn(Canvas canvas);

    /**
     * 平移效果：两页随分界线 mTouchX 一起移动
     */
    protected void drawSlide(Canvas canvas) {
        // In both directions the left bitmap ends at the boundary and the right one starts there.
        // Example: width 1080, mTouchX 400 draws the left page at -680 and the right page at 400,
        // with a 12dp shadow just right of the boundary.
        int width = getWidth();
        Bitmap left = mDirection == DIRECTION_NEXT ? pageBitmap : mTurnBitmap;
        Bitmap right = mDirection == DIRECTION_NEXT ? mTurnBitmap : pageBitmap;
        float boundary = Math.max(0, Math.min(width, mTouchX));
        canvas.drawBitmap(left, boundary - width, 0, mBitmapPaint);
        canvas.drawBitmap(right, boundary, 0, mBitmapPaint);
        float shadow = 12 * getResources().getDisplayMetrics().density;
        mShadowPaint.setShader(new LinearGradient(boundary, 0, boundary + shadow, 0, 0x44000000, 0x00000000, Shader.TileMode.CLAMP));
        canvas.drawRect(boundary, 0, boundary + shadow, getHeight(), mShadowPaint);
        mShadowPaint.setShader(null);
    }

    // ---------------------------------------------------------------- 对外

    public void setPageCallback(CallBackInterface callback) {
        mPageCallback = callback;
    }

    /**
     * 重画当前页；isInit 为 true 时先按当前排版参数重排本章
     */
    public void refresh(final boolean isInit) {
        // Calls from other threads are re-posted to the UI thread and return at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(() -> refresh(isInit));
            return;
        }
        ReaderController controller = controller();
        if (controller == null) {
            return;
        }
        if (isInit) {
            // Any prepared turn is dropped before relayout; its bitmaps were drawn with the old
            // layout.
            stopTurn();
            if (getWidth() > 0) {
                // Metrics are resized before relayout so the new pages use the current view size.
                metrics().resize(getWidth(), getHeight());
            }
            controller.relayout();
        }
        // While a turn runs, pageBitmap is left alone so the animation keeps the pages it
        // prepared.
        if (!isTurning) {
            redrawCurrent();
        }
    }

    /**
     * 翻到下一页；本章末页之后没有排好的下一章时打开下一章
     */
    public void nextPage(boolean animate) {
        turn(DIRECTION_NEXT, animate);
    }

    /**
     * 翻到上一页；本章首页之前没有排好的上一章时打开上一章（定位到章末）
     */
    public void previousPage(boolean animate) {
        turn(DIRECTION_PREVIOUS, animate);
    }

    /**
     * 跳到下一章首页
     */
    public void startNextChapterAnimation() {
        ReaderController controller = controller();
        if (controller == null || controller.getCurrentPage() == null) {
            return;
        }
        stopTurn();
        PageInfo target = controller.getNextChapterFirstPage();
        // If the next chapter's first page is not laid out yet, the activity is asked to open the
        // chapter instead of animating.
        if (target == null) {
            openAdjacentChapter(DIRECTION_NEXT);
            return;
        }
        if (prepareTurn(DIRECTION_NEXT, target) != TURN_READY) {
            return;
        }
        // Turns the bottom corner; for curl the corner starts at the bottom-right, one pixel
        // inside the view.
        mCornerY = getHeight();
        if (isCurlEffect()) {
            mTouchX = getWidth() - 1;
            mTouchY = getHeight() - 1;
        }
        startTurnAnimation(true);
    }

    /**
     * 停止翻页动画等状态，切回左右翻页前调用
     */
    public void resetPages() {
        stopTurn();
        mHighlight = null;
        mMode = MODE_IDLE;
        mPullDistance = 0;
    }

    /**
     * 按视图大小准备位图并画出当前页
     */
    public void initPages() {
        // Metrics are resized only once the view has a size; redrawCurrent itself returns while
        // the size is zero.
        if (getWidth() > 0 && getHeight() > 0) {
            metrics().resize(getWidth(), getHeight());
        }
        redrawCurrent();
    }

    public void onResume() {
        if (!isTurning) {
            redrawCurrent();
        }
    }

    public void onPause() {
        stopTurn();
    }

    /**
     * 回收页面位图
     */
    public void recycle() {
        stopTurn();
        // Both bitmaps are recycled and cleared; ensureBitmaps creates new ones on the next
        // redraw.
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            pageBitmap.recycle();
        }
        if (mTurnBitmap != null && !mTurnBitmap.isRecycled()) {
            mTurnBitmap.recycle();
        }
        pageBitmap = null;
        mTurnBitmap = null;
    }

    /**
     * 页面销毁时释放回调与动画
     */
    public void release() {
        if (mAnimator != null) {
            // Listeners are removed before cancel, so the end callback cannot run finishTurn on a
            // released view.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        isTurning = false;
        mPageCallback = null;
        mHighlight = null;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * 充值完成：停在订购页时重新请求本章，刷新余额与订购状态
     */
    public void onRechargeFinished() {
        PageInfo page = currentPage();
        // Only an order page triggers the reload; other pages are left as they are.
        if (page != null && page.isOrderPage()) {
            mActivity.reloadOrderChapter();
        }
    }

    /**
     * 订购后本章已重新打开
     */
    public void onOrderReloaded() {
        mButtonPressed = false;
        if (!isTurning) {
            redrawCurrent();
        }
    }

    /**
     * 翻页广告模式：广告开启（非会员）、翻页+翻章广告样式且有翻页广告投放
     */
    public boolean isFlipAdvert() {
        // A RuntimeException from any of these checks counts as no flip advert.
        try {
            return mActivity.isAdvertEnabled() && mActivity.isMemberUser() && mActivity.getUserManager() != null
                    && mActivity.getUserManager().isScreenAdvertOpen();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * 朗读高亮一段
     */
    public void highlight(HighlightSegment segment) {
        mHighlight = segment;
        if (!isTurning) {
            redrawCurrent();
        }
    }

    public void clearHighlight() {
        if (mHighlight != null) {
            mHighlight = null;
            if (!isTurning) {
                redrawCurrent();
            }
        }
    }

    /**
     * 按键：音量键翻页（阅读设置开启且菜单未显示时），返回键退出，菜单键开关菜单
     */
    public boolean onKey(int keyCode, KeyEvent event) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP: {
                BookSettingInfo settings = mActivity.getBookSettings();
                if (settings == null || !settings.isFilpVolume() || mActivity.isMenuShowing()) {
                    return false;
                }
                // Only the first key-down turns a page, so holding the key turns once. Repeats and
                // key-ups are still consumed, so the system volume does not change.
                if (down && event.getRepeatCount() == 0) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        nextPage(true);
                    } else {
                        previousPage(true);
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_BACK:
                // Back and menu act on key-up; their key-down is consumed too.
                if (!down) {
                    if (mActivity.isMenuShowing()) {
                        mActivity.getReaderMenu().hideMenu(true);
                    } else if (mActivity.isBookOnShelf()) {
                        mActivity.exitBook();
                    } else {
                        mActivity.getReaderMenu().showExitConfirm(mActivity);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                if (!down) {
                    mActivity.onCenterClick();
                }
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- 绘制

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is ignored, so metrics never get a zero width or height from here.
        if (w <= 0 || h <= 0) {
            return;
        }
        stopTurn();
        metrics().resize(w, h);
        ReaderController controller = controller();
        // Relayout only when the size really changed and a page exists; otherwise the current
        // layout is only redrawn.
        if (controller != null && controller.getCurrentPage() != null && (w != oldw || h != oldh)) {
            controller.relayout();
        }
        redrawCurrent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ReaderMetrics metrics = metrics();
        // With no usable bitmap only the background is drawn; if metrics are missing, a fixed
        // fallback colour is used.
        if (pageBitmap == null || pageBitmap.isRecycled()) {
            canvas.drawColor(metrics != null ? metrics.bgColor : 0xFFF5F1E8);
            return;
        }
        // A turn frame needs both bitmaps; if the second is missing, the still page is shown
        // instead.
        if (isTurning && mTurnBitmap != null && !mTurnBitmap.isRecycled()) {
            drawTurn(canvas);
            return;
        }
        if ((mMode == MODE_PULL_DOWN || mMode == MODE_PULL_UP) && mPullDistance != 0) {
            drawPull(canvas);
            return;
        }
        canvas.drawBitmap(pageBitmap, 0, 0, mBitmapPaint);
    }

    private void drawPull(Canvas canvas) {
        ReaderMetrics metrics = metrics();
        canvas.drawColor(metrics.bgColor);
        canvas.drawBitmap(pageBitmap, 0, mPullDistance, mBitmapPaint);
        PageInfo page = currentPage();
        // The prompt switches to its release-to-act text once the pull reaches 60dp.
        boolean reached = Math.abs(mPullDistance) >= pullThreshold();
        int textRes;
        float y;
        if (mMode == MODE_PULL_DOWN) {
            boolean marked = page != null && page.hasBookmark();
            textRes = marked ? (reached ? R.string.reader_pull_release_remove : R.string.reader_pull_remove)
                    : (reached ? R.string.reader_pull_release_add : R.string.reader_pull_add);
            // Text sits in the middle of the uncovered gap. For a pull-up the distance is
            // negative; for example -90 on a 2000 px view puts it at 1955.
            y = mPullDistance / 2;
        } else {
            textRes = reached ? R.string.reader_pull_release_next_chapter : R.string.reader_pull_next_chapter;
            y = getHeight() + mPullDistance / 2;
        }
        metrics.infoPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getResources().getString(textRes), getWidth() / 2f, y, metrics.infoPaint);
        // Left alignment is restored because the header and footer draw with the same infoPaint.
        metrics.infoPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * 把当前页重新画到 pageBitmap 并刷新
     */
    private void redrawCurrent() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        ensureBitmaps();
        PageInfo page = currentPage();
        drawPage(pageBitmap, page, true);
        invalidate();
        if (page != null && !mKeyViewRemoved) {
            // Set only after a real page is drawn, so removeKeyViewSafely runs at most once.
            mKeyViewRemoved = true;
            mActivity.removeKeyViewSafely();
        }
    }

    private void ensureBitmaps() {
        int width = getWidth();
        int height = getHeight();
        // Bitmaps are recreated when missing, recycled or of the wrong size, always at full view
        // size in ARGB_8888.
        if (pageBitmap == null || pageBitmap.isRecycled() || pageBitmap.getWidth() != width || pageBitmap.getHeight() != height) {
            if (pageBitmap != null && !pageBitmap.isRecycled()) {
                pageBitmap.recycle();
            }
            pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        if (mTurnBitmap == null || mTurnBitmap.isRecycled() || mTurnBitmap.getWidth() != width || mTurnBitmap.getHeight() != height) {
            if (mTurnBitmap != null && !mTurnBitmap.isRecycled()) {
                mTurnBitmap.recycle();
            }
            mTurnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * 画一页：背景、页眉章节名、正文、订购按钮、书签、章末月票、页脚电量时间页码
     */
    private void drawPage(Bitmap bitmap, PageInfo page, boolean isCurrent) {
        Canvas canvas = new Canvas(bitmap);
        ReaderMetrics metrics = metrics();
        canvas.drawColor(metrics.bgColor);
        // A null page leaves just the background colour.
        if (page == null) {
            return;
        }
        if (page.isAdvertPage()) {
            if (page.getBlock() instanceof AdvertPageBlock) {
                try {
                    ((AdvertPageBlock) page.getBlock()).drawAdvert(canvas, mBitmapPaint, mMaskPaint, mActivity, page);
                } catch (RuntimeException e) {
                    Logger.error(TAG, "Draw advert page failed: " + e.getMessage());
                }
            }
            drawFooter(canvas, page, metrics);
            return;
        }
        if (page.pageType != PageInfo.TYPE_COVER) {
            drawHeader(canvas, page, metrics);
        }
        // Highlight bands are drawn only on the current page and before the text, so the text
        // stays on top. Each band extends 4 px past the content edges.
        if (isCurrent && mHighlight != null) {
            mShapePaint.setColor(0x33FF8C00);
            for (TextLine line : page.getTextLines()) {
                if (mHighlight.contains(line)) {
                    canvas.drawRect(metrics.paddingHorizontal - 4, line.getY(), getWidth() - metrics.paddingHorizontal + 4,
                            line.getY() + line.getHeight(), mShapePaint);
                }
            }
        }
        for (TextLine line : page.getTextLines()) {
            // Each line is drawn at the y value its layout set.
            metrics.drawLine(canvas, line, line.getY());
        }
        if (page.isOrderPage()) {
            drawOrderButton(canvas, page, metrics, isCurrent);
        }
        if (page.hasBookmark()) {
            drawBookmark(canvas);
        }
        if (page.isShowVote()) {
            try {
                mVoteDrawer.draw(canvas, page, metrics, mActivity.getVoteNum(), mActivity.getMonthVoteText());
            } catch (RuntimeException e) {
                Logger.error(TAG, "Draw vote failed: " + e.getMessage());
            }
        }
        drawFooter(canvas, page, metrics);
    }

    private void drawHeader(Canvas canvas, PageInfo page, ReaderMetrics metrics) {
        ChapterInfo chapter = page.getChapterInfo();
        if (chapter == null || TextUtils.isEmpty(chapter.getChapterName())) {
            return;
        }
        float maxWidth = getWidth() - metrics.paddingHorizontal * 2;
        // The chapter name is shortened with an ellipsis to fit the content width.
        CharSequence name = TextUtils.ellipsize(chapter.getChapterName(), metrics.infoPaint, maxWidth, TextUtils.TruncateAt.END);
        Paint.FontMetrics fm = metrics.infoPaint.getFontMetrics();
        // Centres the text vertically in the header: half the header height minus the middle of
        // ascent and descent.
        float baseline = metrics.headerHeight / 2 - (fm.ascent + fm.descent) / 2;
        canvas.drawText(name.toString(), metrics.paddingHorizontal, baseline, metrics.infoPaint);
    }

    private void drawFooter(Canvas canvas, PageInfo page, ReaderMetrics metrics) {
        float density = getResources().getDisplayMetrics().density;
        Paint.FontMetrics fm = metrics.infoPaint.getFontMetrics();
        float centerY = getHeight() - metrics.footerHeight / 2;
        float baseline = centerY - (fm.ascent + fm.descent) / 2;
        float left = metrics.paddingHorizontal;

        // 电量
        float batteryWidth = 22 * density;
        float batteryHeight = 11 * density;
        mShapePaint.setColor(metrics.infoColor);
        mShapePaint.setStyle(Paint.Style.STROKE);
        mShapePaint.setStrokeWidth(density);
        RectF body = new RectF(left, centerY - batteryHeight / 2, left + batteryWidth, centerY + batteryHeight / 2);
        canvas.drawRoundRect(body, density, density, mShapePaint);
        mShapePaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(body.right, centerY - batteryHeight / 4, body.right + 2 * density, centerY + batteryHeight / 4, mShapePaint);
        // The battery level is clamped to 0..100 before sizing the fill. Example: density 3 gives
        // an inner width of 66 - 12 = 54 px, so level 50 fills 27 px.
        int level = Math.max(0, Math.min(100, BookActivity.sBatteryLevel));
        float inset = 2 * density;
        canvas.drawRect(body.left + inset, body.top + inset, body.left + inset + (batteryWidth - inset * 2) * level / 100f,
                body.bottom - inset, mShapePaint);

        // 时间
        canvas.drawText(mTimeFormat.format(new Date()), body.right + 8 * density, baseline, metrics.infoPaint);

        // 页码
        if (page.getPageCount() > 0) {
            // Shown as index/count, right-aligned; nothing is drawn when the count is 0.
            String progress = page.index + "/" + page.getPageCount();
            float width = metrics.infoPaint.measureText(progress);
            canvas.drawText(progress, getWidth() - metrics.paddingHorizontal - width, baseline, metrics.infoPaint);
        }
    }

    private void drawBookmark(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // A ribbon 14dp wide and 26dp tall with a 6dp V-notch, placed 24dp from the right edge.
        float right = getWidth() - 24 * density;
        float left = right - 14 * density;
        float bottom = 26 * density;
        Path path = new Path();
        path.moveTo(left, 0);
        path.lineTo(right, 0);
        path.lineTo(right, bottom);
        path.lineTo((left + right) / 2, bottom - 6 * density);
        path.lineTo(left, bottom);
        path.close();
        mShapePaint.setStyle(Paint.Style.FILL);
        mShapePaint.setColor(0xFFE8554E);
        canvas.drawPath(path, mShapePaint);
    }

    /**
     * 订购页按钮：付费章节为订阅（余额不足为充值），未解锁章节为开通会员
     */
    private void drawOrderButton(Canvas canvas, PageInfo page, ReaderMetrics metrics, boolean isCurrent) {
        float density = getResources().getDisplayMetrics().density;
        float lastBottom = metrics.paddingTop;
        TextLine last = page.getLine(page.getLineCount() - 1);
        if (last != null) {
            lastBottom = last.getY() + last.getHeight();
        }
        float buttonWidth = Math.min(getWidth() * 0.7f, 260 * density);
        float buttonHeight = 44 * density;
        // The button goes 36dp below the last text line, but no higher than 55% down the content
        // area.
        float top = Math.max(lastBottom + 36 * density, metrics.paddingTop + metrics.contentHeight * 0.55f);
        RectF rect = new RectF((getWidth() - buttonWidth) / 2, top, (getWidth() + buttonWidth) / 2, top + buttonHeight);
        mShapePaint.setStyle(Paint.Style.FILL);
        mShapePaint.setColor(0xFFFF8C00);
        canvas.drawRoundRect(rect, buttonHeight / 2, buttonHeight / 2, mShapePaint);
        int textRes;
        // Locked pages offer membership. Otherwise needRecharge == 1 shows recharge, and any other
        // value shows order.
        if (page.pageType == PageInfo.TYPE_LOCKED) {
            textRes = R.string.reader_open_member;
        } else if (page.getChapterInfo() != null && page.getChapterInfo().getNeedRecharge() == 1) {
            textRes = R.string.reader_recharge;
        } else {
            textRes = R.string.reader_order_chapter;
        }
        mButtonTextPaint.setColor(0xFFFFFFFF);
        mButtonTextPaint.setTextSize(metrics.textSize * 0.9f);
        Paint.FontMetrics fm = mButtonTextPaint.getFontMetrics();
        canvas.drawText(getResources().getString(textRes), rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, mButtonTextPaint);
        // Only the current page records the hit area, so drawing a turn target does not move the
        // tappable button.
        if (isCurrent) {
            mButtonRect.set(rect);
        }
    }

    // ---------------------------------------------------------------- 触摸

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isTurning) {
                    // A new touch during an animation first ends that turn with its planned
                    // outcome.
                    finishAnimationNow();
                }
                mMode = MODE_DOWN;
                mDownX = x;
                mDownY = y;
                mPullDistance = 0;
                pullHandled = false;
                PageInfo page = currentPage();
                // These press flags decide whether the matching key-up counts as a vote tap or an
                // order-button tap.
                mVotePressed = page != null && page.isShowVote() && mVoteDrawer.onPress(x, y);
                mButtonPressed = page != null && page.isOrderPage() && mButtonRect.contains(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                onUp(x, y);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A turn being dragged animates back to the current page.
                if (mMode == MODE_TURN && isTurning) {
                    startTurnAnimation(false);
                }
                mMode = MODE_IDLE;
                mPullDistance = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void onMove(float x, float y) {
        float dx = x - mDownX;
        float dy = y - mDownY;
        if (mMode == MODE_DOWN) {
            if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                return;
            }
            // Once the finger moves past the slop, the gesture is no longer a tap on the vote area
            // or the button.
            mVotePressed = false;
            mButtonPressed = false;
            PageInfo page = currentPage();
            // A mostly vertical drag pulls down for the bookmark, or pulls up at a chapter end
            // that is not an order page; anything else blocks the gesture.
            if (Math.abs(dy) > Math.abs(dx) && page != null) {
                if (dy > 0 && canPullBookmark(page)) {
                    mMode = MODE_PULL_DOWN;
                } else if (dy < 0 && page.isChapterEnd() && !page.isOrderPage()) {
                    mMode = MODE_PULL_UP;
                } else {
                    mMode = MODE_BLOCKED;
                }
            } else {
                // Dragging left turns forward.
                int direction = dx < 0 ? DIRECTION_NEXT : DIRECTION_PREVIOUS;
                int prepared = prepareTurn(direction, null);
                if (prepared == TURN_READY) {
                    mMode = MODE_TURN;
                    // The lifted corner follows where the finger went down: the top corner in the
                    // upper half, otherwise the bottom.
                    mCornerY = mDownY < getHeight() / 2f ? 0 : getHeight();
                    if (isCurlEffect() && direction == DIRECTION_NEXT) {
                        mTouchX = getWidth() - 1;
                        // A forward curl starts at the right edge, one pixel inside; the backward
                        // start of -width was already set by prepareTurn.
                        mTouchY = mCornerY == 0 ? 1 : getHeight() - 1;
                    }
                } else {
                    mMode = MODE_BLOCKED;
                    // Only a missing adjacent page opens the neighbouring chapter; turns blocked
                    // by an advert or a missing controller do nothing.
                    if (prepared == TURN_NO_PAGE) {
                        openAdjacentChapter(direction);
                    }
                }
            }
        }
        if (mMode == MODE_TURN && isTurning) {
            updateTurnPosition(x, y);
            invalidate();
        } else if (mMode == MODE_PULL_DOWN) {
            // Pull distance is half the finger travel, capped at 1.6 times the threshold. Example:
            // density 3 gives threshold 180 and cap 288, so dy 300 gives 150, not yet reached.
            mPullDistance = Math.max(0, Math.min(dy * 0.5f, pullThreshold() * 1.6f));
            invalidate();
        } else if (mMode == MODE_PULL_UP) {
            mPullDistance = Math.min(0, Math.max(dy * 0.5f, -pullThreshold() * 1.6f));
            invalidate();
        }
    }

    private void onUp(float x, float y) {
        int mode = mMode;
        // The mode is reset before any handling, so calls made from here see an idle gesture.
        mMode = MODE_IDLE;
        if (mode == MODE_DOWN) {
            PageInfo page = currentPage();
            if (mVotePressed) {
                mVotePressed = false;
                if (mVoteDrawer.onRelease(x, y, page)) {
                    mActivity.showVoteDialog(false);
                }
                return;
            }
            if (mButtonPressed) {
                mButtonPressed = false;
                // The order goes through only if the finger is released inside the button.
                if (mButtonRect.contains(x, y) && page != null && controller().getBookInfo() != null) {
                    ReaderController.orderChapter(mActivity, controller().getBookInfo().getBookId(), page.getChapterInfo());
                }
                return;
            }
            onTap(x, y);
        } else if (mode == MODE_TURN && isTurning) {
            mVelocityTracker.computeCurrentVelocity(1000);
            float velocity = mVelocityTracker.getXVelocity();
            boolean complete;
            // Velocity is in px per second. A fling in the turn direction (leftward for forward)
            // completes the turn, a fling the other way cancels it, and otherwise the turn
            // completes past 20% progress.
            if (mDirection == DIRECTION_NEXT ? velocity < -mMinFlingVelocity : velocity > mMinFlingVelocity) {
                complete = true;
            } else if (mDirection == DIRECTION_NEXT ? velocity > mMinFlingVelocity : velocity < -mMinFlingVelocity) {
                complete = false;
            } else {
                complete = turnProgress() > 0.2f;
            }
            startTurnAnimation(complete);
        } else if (mode == MODE_PULL_DOWN || mode == MODE_PULL_UP) {
            boolean reached = Math.abs(mPullDistance) >= pullThreshold();
            mPullDistance = 0;
            invalidate();
            // If the activity has already set pullHandled during this gesture, the callback is
            // skipped.
            if (reached && !pullHandled) {
                mActivity.onBookmarkPull(mode == MODE_PULL_DOWN);
            }
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void onTap(float x, float y) {
        int width = getWidth();
        int height = getHeight();
        // The centre third horizontally and middle half vertically toggles the menu. While the
        // menu shows, side taps do nothing.
        if (x > width / 3f && x < width * 2 / 3f && y > height / 4f && y < height * 3 / 4f) {
            mActivity.onCenterClick();
            return;
        }
        if (mActivity.isMenuShowing()) {
            return;
        }
        // The left half turns back unless the left-tap-forward setting is on.
        if (x < width / 2f && !leftTapTurnsNext()) {
            previousPage(true);
        } else {
            nextPage(true);
        }
    }

    private boolean leftTapTurnsNext() {
        BookSettingInfo settings = mActivity.getBookSettings();
        return settings != null && settings.isLeftFlipPageMode();
    }

    private boolean canPullBookmark(PageInfo page) {
        if (page.pageType != PageInfo.TYPE_TEXT && page.pageType != PageInfo.TYPE_COVER) {
            return false;
        }
        // The bookmark pull can be disabled through a stored preference.
        return !PreferenceUtils.getBoolean("isOFFBookMarkKey", PreferenceUtils.defaultBookMarkOff);
    }

    private float pullThreshold() {
        return 60 * getResources().getDisplayMetrics().density;
    }

    // ---------------------------------------------------------------- 翻页

    private void turn(int direction, boolean animate) {
        if (getWidth() <= 0) {
            return;
        }
        if (isTurning) {
            // A running animation is ended first, so the new turn starts from the settled page.
            finishAnimationNow();
        }
        int prepared = prepareTurn(direction, null);
        if (prepared != TURN_READY) {
            if (prepared == TURN_NO_PAGE) {
                openAdjacentChapter(direction);
            }
            return;
        }
        // Taps, keys and programmatic turns lift the bottom corner.
        mCornerY = getHeight();
        // With no animation, the turn completes at once through finishTurn.
        if (!animate || !isAnimated()) {
            finishTurn(true);
            return;
        }
        if (isCurlEffect()) {
            if (direction == DIRECTION_NEXT) {
                mTouchX = getWidth() - 1;
                mTouchY = getHeight() - 1;
            } else {
                // A backward curl starts with the flap fully off to the left and animates toward
                // the right edge.
                mTouchX = -getWidth();
                mTouchY = getHeight() - 1;
            }
        } else {
            mTouchX = direction == DIRECTION_NEXT ? getWidth() : 0;
        }
        startTurnAnimation(true);
    }

    /**
     * 准备翻页：target 为 null 时取控制器的下一页或上一页。
     *
     * @return TURN_READY 可以翻；TURN_BLOCKED 广告浮层正在展示或还没有页面；TURN_NO_PAGE 相邻页未排好
     */
    private int prepareTurn(int direction, PageInfo target) {
        ReaderController controller = controller();
        if (controller == null || controller.getCurrentPage() == null || getWidth() <= 0) {
            return TURN_BLOCKED;
        }
        // The activity may use this turn to show an advert, in which case the turn is blocked.
        if (mActivity.tryShowPageAdvert()) {
            return TURN_BLOCKED;
        }
        if (target == null) {
            target = direction == DIRECTION_NEXT ? controller.getNextPage() : controller.getPreviousPage();
        }
        if (target == null) {
            return TURN_NO_PAGE;
        }
        ensureBitmaps();
        // The current page is redrawn as well, so pageBitmap matches the controller state,
        // highlight included, before the animation starts.
        drawPage(pageBitmap, controller.getCurrentPage(), true);
        drawPage(mTurnBitmap, target, false);
        mTurnTarget = target;
        mDirection = direction;
        isTurning = true;
        // Start positions meaning nothing has turned yet: forward at the right edge; backward at
        // -width for curl or 0 for slide.
        mTouchX = direction == DIRECTION_NEXT ? getWidth() : (isCurlEffect() ? -getWidth() : 0);
        mTouchY = getHeight() - 1;
        return TURN_READY;
    }

    private boolean isAnimated() {
        BookSettingInfo settings = mActivity.getBookSettings();
        return settings == null || settings.getFlipPageModel() != 3;
    }

    private void updateTurnPosition(float x, float y) {
        int width = getWidth();
        if (isCurlEffect()) {
            if (mDirection == DIRECTION_NEXT) {
                // The x value stays below the right edge, so the fold vector is never zero along
                // x.
                mTouchX = Math.min(x, width - 1);
            } else {
                // A backward curl moves twice the drag distance from -width, clamped to [-width,
                // width - 1]. Example: width 1000 and a 300 px drag right give -400.
                mTouchX = Math.max(-width, Math.min(width - 1, -width + 2 * (x - mDownX)));
            }
            mTouchY = y;
        } else if (mDirection == DIRECTION_NEXT) {
            // Slide boundary: forward is the width minus the leftward travel, backward is the
            // rightward travel, both clamped to 0..width.
            mTouchX = width - Math.max(0, Math.min(width, mDownX - x));
        } else {
            mTouchX = Math.max(0, Math.min(width, x - mDownX));
        }
    }

    /**
     * 翻页完成度 0..1
     */
    private float turnProgress() {
        int width = getWidth();
        if (width <= 0) {
            return 0;
        }
        if (isCurlEffect()) {
            // A curl travels 2*width from start to end. Example: width 1000, a forward curl at
            // mTouchX 600 gives 0.2; a forward slide at 700 gives 0.3.
            return mDirection == DIRECTION_NEXT ? (width - mTouchX) / (2f * width) : (mTouchX + width) / (2f * width);
        }
        return mDirection == DIRECTION_NEXT ? (width - mTouchX) / width : mTouchX / width;
    }

    private void startTurnAnimation(final boolean complete) {
        if (!isTurning) {
            return;
        }
        if (!isAnimated()) {
            finishTurn(complete);
            return;
        }
        // A previous animator is replaced without its listeners, so it cannot finish the turn.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        int width = getWidth();
        final float startX = mTouchX;
        final float startY = mTouchY;
        final float endX;
        final float endY;
        if (isCurlEffect()) {
            // The animation heads left when completing a forward turn or cancelling a backward
            // one, and right otherwise.
            boolean toLeft = (mDirection == DIRECTION_NEXT) == complete;
            endX = toLeft ? -width : width;
            // A curl ends with the corner back on its own edge, one pixel inside.
            endY = mCornerY == 0 ? 1 : getHeight() - 1;
        } else {
            boolean toLeft = (mDirection == DIRECTION_NEXT) == complete;
            endX = toLeft ? 0 : width;
            endY = startY;
        }
        float distance = Math.abs(endX - startX) / (isCurlEffect() ? 2f * width : width);
        mAnimatingComplete = complete;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Duration grows with the remaining fraction, from 120 to 400 ms. Example: a slide from
        // 700 to 0 at width 1000 is 0.7, so 316 ms.
        mAnimator.setDuration((long) (120 + 280 * Math.min(1f, distance)));
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            mTouchX = startX + (endX - startX) * fraction;
            mTouchY = startY + (endY - startY) * fraction;
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel also calls onAnimationEnd; this flag keeps a cancelled animation from
            // finishing the turn.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (!mCancelled) {
                    finishTurn(complete);
                }
            }
        });
        mAnimator.start();
    }

    /**
     * 立即结束正在进行的翻页动画（按其本来的结果）
     */
    private void finishAnimationNow() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            // The field is cleared and the listeners removed before cancel, so the end callback
            // cannot finish the turn a second time.
            mAnimator = null;
            animator.removeAllListeners();
            animator.cancel();
            finishTurn(mAnimatingComplete);
        } else if (isTurning) {
            finishTurn(false);
        }
    }

    /**
     * 放弃翻页，停在当前页
     */
    private void stopTurn() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.removeAllListeners();
            animator.cancel();
        }
        // The controller does not move; pageBitmap still holds the current page that prepareTurn
        // drew.
        if (isTurning) {
            isTurning = false;
            mTurnTarget = null;
            invalidate();
        }
    }

    private void finishTurn(boolean complete) {
        isTurning = false;
        PageInfo target = mTurnTarget;
        mTurnTarget = null;
        ReaderController controller = controller();
        // A cancelled turn, or one with no target, leaves the current page shown.
        if (!complete || controller == null || target == null) {
            invalidate();
            return;
        }
        PageInfo previous = controller.getCurrentPage();
        // The chapter number is taken before moving (-1 when unknown), so onPageTurned can detect
        // a chapter change.
        int oldChapter = previous != null && previous.getChapterInfo() != null ? previous.getChapterInfo().getChapterNum() : -1;
        boolean moved;
        if (mDirection == DIRECTION_NEXT) {
            // A target that is the very same object as the controller's next page means a page
            // step; otherwise it came from getNextChapterFirstPage and is a chapter jump. Backward
            // turns always use moveToPreviousPage.
            moved = target == controller.getNextPage() ? controller.moveToNextPage() : controller.moveToNextChapter();
        } else {
            moved = controller.moveToPreviousPage();
        }
        // If the controller refuses the move, the current page is simply repainted.
        if (!moved) {
            redrawCurrent();
            return;
        }
        // mTurnBitmap already holds the target, so swapping shows it without a redraw; the old
        // bitmap becomes scratch space for the next turn.
        Bitmap swap = pageBitmap;
        pageBitmap = mTurnBitmap;
        mTurnBitmap = swap;
        mHighlight = null;
        PageInfo current = controller.getCurrentPage();
        // An order page is redrawn as current so its button hit area is recorded; the turn target
        // was drawn without it.
        if (current != null && current.isOrderPage()) {
            drawPage(pageBitmap, current, true);
        }
        invalidate();
        onPageTurned(oldChapter, mDirection);
    }

    /**
     * 翻页完成后通知页面：换章时更新广告计数、预加载、章节红包、章节广告；每页更新翻页广告与底部广告、
     * 非翻页广告模式下按间隔展示插页广告；最后回调翻页监听（朗读继续）。
     */
    private void onPageTurned(int oldChapter, int direction) {
        PageInfo page = currentPage();
        if (page == null || page.getChapterInfo() == null) {
            return;
        }
        ChapterInfo chapter = page.getChapterInfo();
        int chapterNum = chapter.getChapterNum();
        try {
            // The chapter-level steps run only when the chapter number changed.
            if (chapterNum != oldChapter) {
                mActivity.updateAdvertChapter();
                mActivity.preloadNextChapter();
                mActivity.checkChapterRedPacket(chapterNum);
                if (mActivity.isAdvertChapter(chapterNum)) {
                    mActivity.showChapterHeader(chapter.getChapterName(), chapterNum);
                }
            }
            mActivity.onPageChanged(chapterNum, chapterNum != 0);
            // Insert adverts are considered only for forward turns.
            if (direction == DIRECTION_NEXT && mActivity.isAdvertEnabled() && !mActivity.isMemberUser()
                    && mActivity.shouldShowInsertAdvert(page.pageIndex, true)) {
                mActivity.tryShowAdvertOnFlip();
            }
            mActivity.getReaderMenu().updateChapterProgress();
        } catch (RuntimeException e) {
            Logger.error(TAG, "After page turn: " + e.getMessage());
        }
        if (mPageCallback != null) {
            mPageCallback.callBack(page);
        }
    }

    /**
     * 相邻章节未排好：经 BookActivity 打开（本地或网络，付费、会员、免费检查都在那里）
     */
    private void openAdjacentChapter(int direction) {
        // Nothing is requested while the activity is already loading a chapter.
        if (mActivity.isLoadingChapter) {
            return;
        }
        PageInfo page = currentPage();
        if (page == null || page.getChapterInfo() == null) {
            return;
        }
        int chapterNum = page.getChapterInfo().getChapterNum() + (direction == DIRECTION_NEXT ? 1 : -1);
        // 网络请求未返回前不重复请求同一章
        long now = SystemClock.uptimeMillis();
        // Example: chapter 12 requested at time t, again at t+1500 is ignored, at t+2500 it is
        // sent; a different chapter number is sent at once.
        if (chapterNum == mRequestedChapter && now - mRequestTime < REQUEST_INTERVAL) {
            return;
        }
        mRequestedChapter = chapterNum;
        mRequestTime = now;
        // The last flag is true only for backward turns.
        mActivity.openChapterByNum(chapterNum, directoryChapterId(chapterNum), 0, true, direction == DIRECTION_PREVIOUS);
    }

    /**
     * Linear search of the directory; returns an empty string when the chapter is not listed or
     * has no id.
     */
    private String directoryChapterId(int chapterNum) {
        BookDirectoryList directory = mActivity.getDirectoryList();
        if (directory != null && directory.getList() != null) {
            for (BookDirectoryInfo info : directory.getList()) {
                if (info.getChapterNum() == chapterNum) {
                    return info.getChapterID() != null ? info.getChapterID() : "";
                }
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- 工具

    protected ReaderController controller() {
        return mActivity.getReaderPageManager();
    }

    protected ReaderMetrics metrics() {
        return mActivity.getReaderRenderer();
    }

    private PageInfo currentPage() {
        ReaderController controller = controller();
        return controller != null ? controller.getCurrentPage() : null;
    }

    /**
     * 翻页背面的纸色（当前背景色）
     */
    protected int pageColor() {
        // Falls back to the same fixed colour onDraw uses when metrics are missing.
        ReaderMetrics metrics = metrics();
        return metrics != null ? metrics.bgColor : 0xFFF5F1E8;
    }
}
