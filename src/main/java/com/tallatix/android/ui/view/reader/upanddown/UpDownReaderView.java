/*
 * Lays out whole chapters into one vertical list of Lines and scrolls it, keeping a scroll
 * position in list coordinates clamped between zero and the content height minus the viewport.
 * Chapters are loaded and broken into lines on the app thread pool, then applied on the main
 * thread. They either replace the list or, when this view requested the chapter, are appended or
 * prepended, after which rebuildLines restacks every line's top. Scrolling near either end
 * requests the adjacent chapter, and more than five chapters trims the farthest. Visible lines go
 * to the host after an 80 ms debounce, or at once when a scroll ends; the nested ReaderListView
 * draws the list and turns touches and keys into scroll calls, reading the outer view's fields
 * directly.
 */
package com.tallatix.android.ui.view.reader.upanddown;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.BookSettingInfo;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.ChapterInfo;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.reader.controller.ReaderController;
import com.tallatix.android.ui.view.reader.controller.error.ChapterLoadError;
import com.tallatix.android.ui.view.reader.controller.error.ChapterParseError;
import com.tallatix.android.ui.view.reader.menu.ReaderMetrics;
import com.tallatix.android.ui.view.reader.page.HighlightSegment;
import com.tallatix.android.ui.view.reader.page.PageInfo;
import com.tallatix.android.ui.view.reader.page.TextLine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 上下翻页（会员功能）：已打开的相邻章节连成一列上下滚动。滚近两端时接上本地已有且无需检查的相邻章节，
 * 其余经宿主（BookActivity）按正常流程打开后接上。可见的行通过 ReaderHost.onVisibleLinesChanged 交给宿主，
 * 宿主据此更新阅读进度。
 */
public class UpDownReaderView extends FrameLayout {

    private static final String TAG = "UpDownReaderView";

    /** 同时保留的章节数 */
    private static final int MAX_CHAPTERS = 5;
    /** 请求相邻章节后，这段时间内没有接上可再次请求 */
    private static final long REQUEST_TIMEOUT = 10000L;

    /**
     * 宿主（阅读页）提供的设置、状态与操作
     */
    public interface ReaderHost {

        BookSettingInfo getReaderSettings();

        boolean isFlipPageMode();

        void refreshPageMode();

        void startFlipModeSwitch();

        void finishFlipModeSwitch(int flipModel);

        void updateBookInfo(BookInfo bookInfo);

        void onVisibleLinesChanged(List<Line> lines);

        void onCenterClick();

        boolean isMenuShowing();

        void openChapter(int chapterNum, String chapterId, int offset, boolean isShow, boolean isUnknown);

        void reloadOrderChapter();

        void onPreloadNext();

        void onPageChanged(int chapterNum, boolean showBottomAdvert);

        void checkChapterRedPacket(int number);

        void checkReadRemain(String bookId, long chapterNum);

        void setKeepScreenOn(int screenOnTime);

        boolean isAdvertEnabled();

        boolean isAdvertChapter(int number);

        boolean showChapterHeader(String chapterName, int chapterNum);

        void showChapterName(String chapterName, boolean isFree, int chapterNum);

        boolean isBottomAdvertShowing();

        boolean isChapterAdvertShowing();

        boolean tryShowPageAdvert();

        boolean isTtsBusy();

        boolean isMember();

        boolean isMemberFreeBook();

        String getUserToken();

        int getRedPacketLimit();

        String getCurrentBookId();
    }

    /**
     * 朗读用：滚到下一屏或接上章节之后，可以继续朗读
     */
    public interface OnSpeechReadyListener {
        void onSpeechReady();
    }

    private final ReaderHost mHost;
    private final ReaderMetrics mMetrics;
    private final ReaderListView mListView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Chapters in ascending chapter-number order with no gaps, since a block is only added at last
     * + 1 or first - 1 and anything else replaces the whole list.
     */
    private final List<ChapterBlock> mChapters = new ArrayList<>();
    /**
     * Every line of mChapters in order with increasing tops; the visibility scans below break
     * early because of that order.
     */
    private final List<Line> mLines = new ArrayList<>();
    /**
     * One Runnable instance, so removeCallbacks can cancel the pending debounced report.
     */
    private final Runnable mReportRunnable = this::reportVisibleLines;

    private BookInfo mBookInfo;
    /**
     * The list coordinate shown at the top of the content area, between header and footer.
     */
    private float mScrollY;
    private float mContentHeight;
    private boolean mSwitchMode;
    /**
     * False before the first chapter arrives and after setLoaded(false); while false, checkEdges
     * does nothing and applyBlock never splices.
     */
    private boolean mLoaded;
    private boolean mScrollEnabled = true;
    private boolean mReleased;
    /**
     * Consumed by the next replaceAll whether or not a matching line is found.
     */
    private String mStartChapterKey;
    private String mLayoutSignature;
    private OnSpeechReadyListener mSpeechReadyListener;
    /**
     * Set when read-aloud asks for more content; notifySpeechReady clears it when it tells the
     * listener.
     */
    private boolean mSpeechScrollPending;
    /**
     * Chapter number of the outstanding neighbour request, -1 when none; a local load whose number
     * no longer matches is dropped, and openChapter results for other numbers replace the list.
     */
    private int mRequestedChapter = -1;
    private long mRequestTime;
    /**
     * -1 means nothing has been reported since the list was replaced, which makes the next report
     * a first report.
     */
    private int mVisibleChapter = -1;

    /**
     * The bound makes one object serve as both the Android context and the host; the signature is
     * taken here so that applySettings relays out only when a layout-affecting setting really
     * changed.
     */
    public <T extends Context & ReaderHost> UpDownReaderView(T host) {
        super(host);
        mHost = host;
        mMetrics = new ReaderMetrics(host);
        mMetrics.updateSettings(host.getReaderSettings());
        mLayoutSignature = layoutSignature(host.getReaderSettings());
        mListView = new ReaderListView(host, this);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // ---------------------------------------------------------------- 对外

    public ReaderListView getListView() {
        return mListView;
    }

    /**
     * 本视图为切换翻页模式而建：在 startFlipSwitch 的动画中显现
     */
    public void setSwitchMode(boolean switchMode) {
        mSwitchMode = switchMode;
        // Starting transparent lets startFlipSwitch fade from the current alpha up to 1.
        mListView.setAlpha(switchMode ? 0f : 1f);
    }

    /**
     * 首次打开时停在这一行（Line.getKey：章节 id 加行位置）
     */
    public void setStartChapterKey(String key) {
        mStartChapterKey = key;
    }

    /**
     * false 表示内容作废（换书），下次打开章节时整列替换
     */
    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    /**
     * Disabling also halts a running scroll, and taps near the top and bottom then fall through to
     * the centre action.
     */
    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
        if (!enabled) {
            mListView.stopScroll();
        }
    }

    public void setOnSpeechReadyListener(OnSpeechReadyListener listener) {
        mSpeechReadyListener = listener;
    }

    /**
     * 当前书籍，chapterInfo 为屏幕顶部那一行所在章节及其位置
     */
    public BookInfo getBookInfo() {
        if (mBookInfo == null) {
            return null;
        }
        // A new BookInfo and a new ChapterInfo are built, so the offset is set on the returned
        // chapter and not on the ChapterInfo object the lines share.
        BookInfo bookInfo = new BookInfo(mBookInfo);
        Line first = firstVisibleLine();
        if (first != null) {
            ChapterInfo chapter = new ChapterInfo(first.getChapter());
            chapter.setChapterOffset(first.getOffset());
            bookInfo.setChapterInfo(chapter);
        }
        return bookInfo;
    }

    /**
     * 打开章节：后台读取并排版，完成后在主线程回调（成功为 null，失败为 ChapterLoadError / ChapterParseError）。
     * 本视图自己请求的相邻章节接到列首或列尾，其余整列替换并定位到阅读位置（fromEnd 为 true 时定位到章末）。
     */
    public void openChapter(final BookInfo bookInfo, final ChapterInfo chapterInfo, final boolean fromEnd,
                            final CallBackInterface callback) {
        if (bookInfo == null || chapterInfo == null) {
            // Even missing input is answered through the handler, so the callback always runs on
            // the main thread after openChapter returns.
            mHandler.post(() -> {
                if (callback != null) {
                    callback.callBack(new ChapterLoadError("No book or chapter to open."));
                }
            });
            return;
        }
        // Decided on the caller's thread before loading starts, by chapter number alone; only a
        // requested chapter can be spliced onto the list instead of replacing it.
        final boolean requested = chapterInfo.getChapterNum() == mRequestedChapter;
        execute(() -> {
            ChapterBlock block = null;
            Object error = null;
            try {
                block = loadBlock(bookInfo, chapterInfo);
            } catch (ChapterLoadError | ChapterParseError e) {
                error = e;
            } catch (RuntimeException e) {
                // Any other runtime failure is reported as a parse error, so callers receive null
                // or one of the two error types.
                error = new ChapterParseError(String.valueOf(e.getMessage()));
            }
            final ChapterBlock loaded = block;
            final Object result = error;
            mHandler.post(() -> {
                // After release the loaded chapter is dropped but the callback still runs; the
                // list is updated before the callback so the host sees the new content, and speech
                // resumes last.
                if (!mReleased && loaded != null) {
                    applyBlock(bookInfo, loaded, fromEnd, requested);
                }
                if (callback != null) {
                    callback.callBack(result);
                }
                if (!mReleased && loaded != null) {
                    notifySpeechReady();
                }
            });
        });
    }

    /**
     * 阅读设置变化：颜色立即生效，字号、行距、字体变化时重排并保持阅读位置
     */
    public void applySettings(BookSettingInfo settings) {
        mMetrics.updateSettings(settings);
        // The signature joins font size, line spacing, font index and font path; colour changes
        // leave it equal and only cause a redraw.
        String signature = layoutSignature(settings);
        if (!TextUtils.equals(signature, mLayoutSignature)) {
            mLayoutSignature = signature;
            relayoutAll();
        }
        mListView.invalidate();
    }

    /**
     * 朗读读完一屏：滚到下一屏，滚完后通知继续朗读
     */
    public void scrollToNextPage() {
        Line last = lastVisibleLine();
        if (last == null) {
            return;
        }
        int index = mLines.indexOf(last);
        // The last visible line ends the list: keep the speech request pending and ask checkEdges
        // for the next chapter with the past-the-end limit lifted; applying that chapter fires
        // notifySpeechReady.
        if (index < 0 || index + 1 >= mLines.size()) {
            mSpeechScrollPending = true;
            checkEdges(true);
            return;
        }
        Line next = mLines.get(index + 1);
        mSpeechScrollPending = true;
        // Brings the first line not fully shown to the top, clamped so the list never scrolls past
        // its end.
        mListView.smoothScrollTo(Math.min(next.getTop(), maxScroll()));
    }

    /**
     * 由若干可见行组成一页：章节取第一行所在章节，只收同一章节的行
     */
    public PageInfo buildPage(List<Line> lines) {
        if (lines == null || lines.isEmpty()) {
            return null;
        }
        Line first = lines.get(0);
        ChapterInfo chapter = new ChapterInfo(first.getChapter());
        chapter.setChapterOffset(first.getOffset());
        PageInfo page = new PageInfo(chapter, pageType(chapter));
        for (Line line : lines) {
            // Identity compare: the next chapter's lines hold a different ChapterInfo, so the page
            // stops at the chapter boundary; button lines add no TextLine.
            if (line.getChapter() != first.getChapter()) {
                break;
            }
            if (line.getTextLine() != null) {
                page.addLine(line.getTextLine());
            }
        }
        ChapterBlock block = blockOf(first.getChapter());
        if (block != null) {
            float viewport = Math.max(1f, viewportHeight());
            int count = Math.max(1, (int) Math.ceil(block.height / viewport));
            int index = Math.min(count, (int) ((first.getTop() - block.top) / viewport) + 1);
            page.index = index;
            page.pageIndex = index;
            page.setPageCount(count);
            Line lastOfChapter = block.lines.isEmpty() ? null : block.lines.get(block.lines.size() - 1);
            // The page ends the chapter only when the chapter's last line is among the given
            // lines.
            page.setChapterEnd(lastOfChapter != null && lines.contains(lastOfChapter));
        }
        return page;
    }

    /**
     * 紧挨着 line 的一屏行：before 为 true 取 line 之前的一屏，否则取 line 之后的一屏
     */
    public List<Line> getPageLines(Line line, boolean before) {
        List<Line> result = new ArrayList<>();
        int index = mLines.indexOf(line);
        if (index < 0) {
            return result;
        }
        float viewport = viewportHeight();
        // Walking backwards and inserting at index 0 keeps list order; lines whose top lies within
        // one viewport above line are taken, and line itself is excluded.
        if (before) {
            float limit = line.getTop() - viewport;
            for (int i = index - 1; i >= 0; i--) {
                Line candidate = mLines.get(i);
                if (candidate.getTop() < limit) {
                    break;
                }
                result.add(0, candidate);
            }
        } else {
            if (index + 1 >= mLines.size()) {
                return result;
            }
            float start = mLines.get(index + 1).getTop();
            for (int i = index + 1; i < mLines.size(); i++) {
                Line candidate = mLines.get(i);
                // A line is taken only if it ends within one viewport of the first line after
                // line, so a partly fitting line is left for the next screen.
                if (candidate.getTop() + candidate.getHeight() > start + viewport) {
                    break;
                }
                result.add(candidate);
            }
        }
        return result;
    }

    /**
     * 充值完成：可见的订购页重新请求本章
     */
    public void onRechargeFinished() {
        Line first = firstVisibleLine();
        // Chapter type 2 is what loadBlock lays out as an order page; only the first visible
        // line's chapter is checked.
        if (first != null && first.getChapter() != null && first.getChapter().getChapterType() == 2) {
            mHost.reloadOrderChapter();
        }
    }

    /**
     * 订购后本章已重新打开
     */
    public void onOrderReloaded() {
        mListView.invalidate();
    }

    public void release() {
        // Background loads that finish later see mReleased and discard their chapter; removing
        // callbacks cancels anything already posted, including a pending report.
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
        mListView.stopScroll();
        mListView.cancelSwitch();
        mSpeechReadyListener = null;
        mChapters.clear();
        mLines.clear();
    }

    // ---------------------------------------------------------------- 章节

    private void applyBlock(BookInfo bookInfo, ChapterBlock block, boolean fromEnd, boolean requested) {
        mBookInfo = bookInfo;
        mHost.updateBookInfo(bookInfo);
        int number = block.info.getChapterNum();
        // Clearing the outstanding request lets checkEdges ask again.
        if (requested) {
            mRequestedChapter = -1;
        }
        // Splicing needs a live list and a chapter this view asked for; a requested chapter that
        // is no longer adjacent, for example after the list was replaced, replaces everything.
        if (requested && mLoaded && !mChapters.isEmpty()) {
            int first = mChapters.get(0).info.getChapterNum();
            int last = mChapters.get(mChapters.size() - 1).info.getChapterNum();
            if (number == last + 1) {
                mChapters.add(block);
                rebuildLines();
            } else if (number == first - 1) {
                float before = mContentHeight;
                mChapters.add(0, block);
                rebuildLines();
                // Prepending pushes every line down by the new chapter's height, so the scroll
                // moves by the same amount to keep the same text on screen. Example: content 5000
                // before and 6800 after turns scroll 300 into 2100.
                mScrollY += mContentHeight - before;
            } else {
                replaceAll(block, fromEnd);
            }
        } else {
            replaceAll(block, fromEnd);
        }
        mLoaded = true;
        // Trimming may drop a chapter at either end and adjusts the scroll itself, so the report
        // that follows reflects the final list.
        trimChapters();
        reportVisibleLines();
        mListView.invalidate();
    }

    private void replaceAll(ChapterBlock block, boolean fromEnd) {
        mChapters.clear();
        mChapters.add(block);
        rebuildLines();
        Line target = null;
        // The saved line key is searched only within this chapter.
        if (!TextUtils.isEmpty(mStartChapterKey)) {
            for (Line line : block.lines) {
                if (mStartChapterKey.equals(line.getKey())) {
                    target = line;
                    break;
                }
            }
            mStartChapterKey = null;
        }
        if (target != null) {
            mScrollY = target.getTop();
        } else if (fromEnd) {
            // Puts the chapter's last line at the bottom of the viewport; the clamp below handles
            // chapters shorter than the viewport.
            mScrollY = block.top + block.height - viewportHeight();
        } else {
            mScrollY = topAtOffset(block, block.info.getChapterOffset());
        }
        mScrollY = clampScroll(mScrollY);
        // Forces the next report to be a first report, which skips preloading and the chapter
        // header.
        mVisibleChapter = -1;
    }

    private ChapterBlock loadBlock(BookInfo book, ChapterInfo info) throws ChapterLoadError, ChapterParseError {
        int number = info.getChapterNum();
        if (number == 0) {
            // Chapter 0 uses the downloaded chapter 0 text when present, otherwise text generated
            // from the book.
            String text = ChapterFileUtils.isChapterExists(book.getBookId(), 0)
                    ? ReaderController.loadChapterText(book.getBookId(), 0) : ReaderController.coverText(book);
            return layoutBlock(new ChapterBlock(info, book.getBookName(), text, PageInfo.TYPE_COVER));
        }
        // Order and locked chapters are laid out from generated text, not from a chapter file.
        if (info.getChapterType() == 2) {
            return layoutBlock(new ChapterBlock(info, info.getChapterName(), ReaderController.orderText(info), PageInfo.TYPE_ORDER));
        }
        if (info.getChapterType() == 3) {
            return layoutBlock(new ChapterBlock(info, info.getChapterName(), ReaderController.lockedText(), PageInfo.TYPE_LOCKED));
        }
        String text = ReaderController.loadChapterText(book.getBookId(), number);
        try {
            return layoutBlock(new ChapterBlock(info, info.getChapterName(), text, PageInfo.TYPE_TEXT));
        } catch (ChapterParseError e) {
            // A stored chapter that yields no body is marked as an error before the failure
            // propagates.
            ChapterFileUtils.markChapterError(book.getBookId(), number);
            throw e;
        }
    }

    private ChapterBlock layoutBlock(ChapterBlock block) throws ChapterParseError {
        List<TextLine> textLines = mMetrics.breakLines(block.title, block.text);
        List<Line> lines = new ArrayList<>();
        boolean hasBody = false;
        for (TextLine textLine : textLines) {
            hasBody |= !textLine.isTitle();
            // Title lines get offset 0, so any positive offset lands on body text.
            lines.add(new Line(block.info, textLine, Line.TYPE_TEXT, textLine.isTitle() ? 0 : textLine.getStart(),
                    textLine.getHeight(), textLine.getGapAfter()));
        }
        // Cover, order and locked chapters may be title-only; a normal chapter with no body line
        // is a parse error.
        if (!hasBody && block.type == PageInfo.TYPE_TEXT) {
            throw new ChapterParseError("Chapter " + block.info.getChapterNum() + " has no text.");
        }
        float density = getResources().getDisplayMetrics().density;
        if (block.type == PageInfo.TYPE_ORDER || block.type == PageInfo.TYPE_LOCKED) {
            int offset = lines.isEmpty() ? 0 : lines.get(lines.size() - 1).getOffset();
            // The button follows the text, shares the last line's offset and is 44 dp high.
            lines.add(new Line(block.info, null, Line.TYPE_BUTTON, offset, 44 * density, 0));
        }
        if (!lines.isEmpty()) {
            // 章与章之间留出空白
            Line last = lines.get(lines.size() - 1);
            last.setGapAfter(last.getGapAfter() + 48 * density);
        }
        // Assigned only after layout succeeded, so a failed relayout leaves the previous lines in
        // place.
        block.lines = lines;
        return block;
    }

    private void relayoutAll() {
        if (mChapters.isEmpty()) {
            return;
        }
        // The anchor is taken before layout replaces the Line objects, because it is needed to
        // find the same text afterwards.
        Line anchor = firstVisibleLine();
        // An anchor on a title has offset 0, which topAtOffset maps to the chapter top.
        int anchorChapter = anchor != null ? anchor.getChapter().getChapterNum() : -1;
        int anchorOffset = anchor != null ? anchor.getOffset() : 0;
        for (ChapterBlock block : mChapters) {
            try {
                layoutBlock(block);
            } catch (ChapterParseError e) {
                Logger.error(TAG, "Relayout chapter failed: " + e.getMessage());
            }
        }
        rebuildLines();
        for (ChapterBlock block : mChapters) {
            // If the anchor chapter is not found, the scroll position is left as it was.
            if (block.info.getChapterNum() == anchorChapter) {
                mScrollY = clampScroll(topAtOffset(block, anchorOffset));
                break;
            }
        }
        scheduleReport();
        mListView.invalidate();
    }

    private void rebuildLines() {
        mLines.clear();
        float top = 0;
        // Tops accumulate across chapters, and each block's height includes its lines' gaps, the
        // chapter spacing among them. Example: lines of 60 + 12 and 60 + 60 make a block 192 high
        // starting where the previous one ended.
        for (ChapterBlock block : mChapters) {
            block.top = top;
            for (Line line : block.lines) {
                line.setTop(top);
                top += line.getHeight() + line.getGapAfter();
                mLines.add(line);
            }
            block.height = top - block.top;
        }
        mContentHeight = top;
    }

    /**
     * 章节过多时去掉离可见处最远的一章
     */
    private void trimChapters() {
        while (mChapters.size() > MAX_CHAPTERS) {
            Line first = firstVisibleLine();
            int visible = first != null ? first.getChapter().getChapterNum() : mChapters.get(0).info.getChapterNum();
            ChapterBlock head = mChapters.get(0);
            ChapterBlock tail = mChapters.get(mChapters.size() - 1);
            // Removes the end farther from the visible chapter, the head on a tie. Example:
            // chapters 3–8 with 7 visible gives 4 ≥ 1, so chapter 3 goes and the scroll moves up
            // by its height.
            if (visible - head.info.getChapterNum() >= tail.info.getChapterNum() - visible) {
                mChapters.remove(0);
                rebuildLines();
                mScrollY = clampScroll(mScrollY - head.height);
            } else {
                mChapters.remove(mChapters.size() - 1);
                // Dropping the tail moves nothing above the viewport, so the scroll stays.
                rebuildLines();
            }
        }
    }

    /**
     * 滚近两端时请求相邻章节；越过最后一章的请求只在滚到底时发出
     */
    private void checkEdges(boolean atBottomRequest) {
        if (mChapters.isEmpty() || mBookInfo == null || !mLoaded) {
            return;
        }
        // While a request is outstanding, new ones wait until it lands or ten seconds pass.
        if (mRequestedChapter != -1 && SystemClock.uptimeMillis() - mRequestTime < REQUEST_TIMEOUT) {
            return;
        }
        float viewport = viewportHeight();
        ChapterBlock head = mChapters.get(0);
        ChapterBlock tail = mChapters.get(mChapters.size() - 1);
        // Less than one viewport of content remains below the screen.
        if (mContentHeight - (mScrollY + viewport) < viewport) {
            int next = tail.info.getChapterNum() + 1;
            int total = mBookInfo.getChapterTotalSize();
            // With a known total, a chapter past the end is asked for only by an explicit bottom
            // request or when scrolled to within 1 px of the end.
            if (total > 0 && next > total && !(atBottomRequest || mScrollY >= maxScroll() - 1)) {
                return;
            }
            requestChapter(next, true);
        } else if (mScrollY < viewport && head.info.getChapterNum() > 0) {
            requestChapter(head.info.getChapterNum() - 1, false);
        }
    }

    private void requestChapter(final int number, final boolean next) {
        mRequestedChapter = number;
        mRequestTime = SystemClock.uptimeMillis();
        final BookInfo book = mBookInfo;
        execute(() -> {
            ChapterBlock block = null;
            try {
                // First tries a chapter readable from local storage; any failure is logged and
                // falls through to the host.
                ChapterInfo info = ReaderController.readableLocalChapter(book, number, mHost.isMemberFreeBook());
                if (info != null) {
                    block = loadBlock(book, info);
                }
            } catch (Exception e) {
                Logger.debug(TAG, "Local chapter " + number + " not used: " + e.getMessage());
            }
            final ChapterBlock loaded = block;
            mHandler.post(() -> {
                // A newer request or a release makes this result stale.
                if (mReleased || mRequestedChapter != number) {
                    return;
                }
                if (loaded != null) {
                    // fromEnd matters only if the chapter ends up replacing the list; a previous
                    // chapter then opens at its end.
                    applyBlock(book, loaded, !next, true);
                    notifySpeechReady();
                } else {
                    // Otherwise the host opens the chapter its usual way; if that reaches
                    // openChapter with this number, the chapter is spliced on because it still
                    // matches mRequestedChapter.
                    mHost.openChapter(number, "", 0, false, !next);
                }
            });
        });
    }

    // ---------------------------------------------------------------- 可见行

    private void scheduleReport() {
        // Restarting the 80 ms delay collapses a burst of scroll steps into one report.
        mHandler.removeCallbacks(mReportRunnable);
        mHandler.postDelayed(mReportRunnable, 80);
    }

    /**
     * 把可见行交给宿主；可见章节变化时通知宿主（底部广告、阅读提醒、章节红包、预加载、章节广告）
     */
    private void reportVisibleLines() {
        // An immediate report makes any pending delayed one redundant.
        mHandler.removeCallbacks(mReportRunnable);
        List<Line> visible = visibleLines();
        if (visible.isEmpty()) {
            return;
        }
        mHost.onVisibleLinesChanged(visible);
        ChapterInfo chapter = visible.get(0).getChapter();
        int number = chapter.getChapterNum();
        if (number != mVisibleChapter) {
            // The first report after a list replacement only updates the page, reading reminder
            // and red packet; preload and the chapter header wait for a real chapter change.
            boolean firstReport = mVisibleChapter == -1;
            mVisibleChapter = number;
            // The bottom advert flag is false only for chapter 0.
            mHost.onPageChanged(number, number != 0);
            if (mBookInfo != null) {
                mHost.checkReadRemain(mBookInfo.getBookId(), number);
            }
            mHost.checkChapterRedPacket(number);
            if (!firstReport) {
                mHost.onPreloadNext();
                if (mHost.isAdvertChapter(number)) {
                    mHost.showChapterHeader(chapter.getChapterName(), number);
                }
            }
        }
    }

    private void notifySpeechReady() {
        if (mSpeechScrollPending && mSpeechReadyListener != null) {
            // Cleared before the call, so a listener that asks for the next screen right away sets
            // it again.
            mSpeechScrollPending = false;
            mSpeechReadyListener.onSpeechReady();
        }
    }

    private List<Line> visibleLines() {
        List<Line> result = new ArrayList<>();
        float top = mScrollY;
        float bottom = mScrollY + viewportHeight();
        for (Line line : mLines) {
            // A line counts if any part lies within scrollY up to scrollY + viewport; the sorted
            // tops allow the early break.
            if (line.getTop() + line.getHeight() <= top) {
                continue;
            }
            if (line.getTop() >= bottom) {
                break;
            }
            result.add(line);
        }
        return result;
    }

    private Line firstVisibleLine() {
        for (Line line : mLines) {
            // Returns the first line whose bottom is below the scroll position; when every line is
            // above it, the last line, and null only for an empty list.
            if (line.getTop() + line.getHeight() > mScrollY) {
                return line;
            }
        }
        return mLines.isEmpty() ? null : mLines.get(mLines.size() - 1);
    }

    private Line lastVisibleLine() {
        Line last = null;
        float bottom = mScrollY + viewportHeight();
        for (Line line : mLines) {
            // Only lines ending inside the viewport count, so this is null when even the first
            // line overflows it.
            if (line.getTop() + line.getHeight() > bottom) {
                break;
            }
            last = line;
        }
        return last;
    }

    private ChapterBlock blockOf(ChapterInfo chapter) {
        for (ChapterBlock block : mChapters) {
            // Matches by identity, so only the ChapterInfo objects the lines hold find their
            // block.
            if (block.info == chapter) {
                return block;
            }
        }
        return null;
    }

    /**
     * 章节中含 offset 位置的行的顶部；位置 0 为章首（标题）
     */
    private static float topAtOffset(ChapterBlock block, int offset) {
        if (block.lines.isEmpty() || offset <= 0) {
            return block.top;
        }
        Line found = block.lines.get(0);
        for (Line line : block.lines) {
            // Returns the last line whose offset does not exceed offset; title and button lines
            // never stop the scan. Example: offsets 0, 40 and 85 with offset 60 stop at 85 and
            // give the line at 40.
            if (line.getTextLine() != null && !line.getTextLine().isTitle() && line.getOffset() > offset) {
                break;
            }
            found = line;
        }
        return found.getTop();
    }

    /**
     * Mirrors the chapter-number and chapter-type checks in loadBlock.
     */
    private static int pageType(ChapterInfo chapter) {
        if (chapter.getChapterNum() == 0) {
            return PageInfo.TYPE_COVER;
        }
        if (chapter.getChapterType() == 2) {
            return PageInfo.TYPE_ORDER;
        }
        if (chapter.getChapterType() == 3) {
            return PageInfo.TYPE_LOCKED;
        }
        return PageInfo.TYPE_TEXT;
    }

    // ---------------------------------------------------------------- 滚动

    private float viewportHeight() {
        // Before layout the list height is 0, so the metrics height is used; the result is at
        // least 1, which keeps the divisions in buildPage finite.
        int height = mListView.getHeight() > 0 ? mListView.getHeight() : mMetrics.height;
        return Math.max(1f, height - mMetrics.headerHeight - mMetrics.footerHeight);
    }

    private float maxScroll() {
        // Zero when the content is shorter than the viewport.
        return Math.max(0, mContentHeight - viewportHeight());
    }

    private float clampScroll(float y) {
        return Math.max(0, Math.min(maxScroll(), y));
    }

    /**
     * 滚动到 y，返回实际是否移动
     */
    private boolean scrollTo(float y) {
        float target = clampScroll(y);
        // An unchanged clamped target returns false, which computeScroll uses to stop a scroll
        // stuck at an edge.
        if (target == mScrollY) {
            return false;
        }
        mScrollY = target;
        scheduleReport();
        checkEdges(false);
        mListView.invalidate();
        return true;
    }

    private void onScrollFinished() {
        reportVisibleLines();
        // Chapters are trimmed here and after applyBlock, never mid-scroll, because removing the
        // head shifts the scroll position.
        trimChapters();
        if (mSpeechScrollPending) {
            notifySpeechReady();
        }
    }

    private static String layoutSignature(BookSettingInfo settings) {
        if (settings == null) {
            return "";
        }
        return settings.getFontSize() + "/" + settings.getLineSpace() + "/" + PreferenceUtils.getFontIndex() + "/"
                + PreferenceUtils.getString("fontPath", "");
    }

    /**
     * Work goes to the application's shared thread pool, and results come back through mHandler.
     */
    private static void execute(Runnable task) {
        ApplicationData.instance.getThreadPool().execute(task);
    }

    /**
     * 一章排好的行
     */
    private static class ChapterBlock {
        final ChapterInfo info;
        final String title;
        final String text;
        final int type;
        /**
         * Replaced wholesale by layoutBlock; top and height are rewritten by every rebuildLines.
         */
        List<Line> lines = new ArrayList<>();
        float top;
        float height;

        ChapterBlock(ChapterInfo info, String title, String text, int type) {
            this.info = info;
            this.title = title;
            this.text = text;
            this.type = type;
        }
    }

    /**
     * 画出并滚动行列表；处理点击（中间开关菜单、上下区域翻一屏、订购按钮）、拖动与快滑、音量键、
     * 切换翻页模式的过渡和朗读高亮
     */
    public static class ReaderListView extends View {

        private final UpDownReaderView mOwner;
        private final OverScroller mScroller;
        private final int mTouchSlop;
        private final int mMinFlingVelocity;
        private final int mMaxFlingVelocity;
        private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint mButtonPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();
        private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        private VelocityTracker mVelocityTracker;
        private HighlightSegment mHighlight;
        private ValueAnimator mSwitchAnimator;
        /**
         * Guards finishFlipSwitch so the host hears about each switch at most once.
         */
        private boolean mSwitching;
        private int mFromMode;
        private boolean mPaused;
        private boolean mDragging;
        /**
         * True from the start of a fling or smooth scroll until computeScroll or stopScroll
         * handles its end, so onScrollFinished fires once per scroll.
         */
        private boolean mFlinging;
        private float mDownX;
        private float mDownY;
        private float mLastY;

        ReaderListView(Context context, UpDownReaderView owner) {
            super(context);
            mOwner = owner;
            mScroller = new OverScroller(context);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            mTouchSlop = configuration.getScaledTouchSlop();
            mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
            mButtonPaint.setTextAlign(Paint.Align.CENTER);
            mButtonPaint.setColor(0xFFFFFFFF);
            setFocusable(true);
        }

        /**
         * 开始从 fromMode 切换到上下翻页：列表淡入，结束后确认切换
         */
        public void startFlipSwitch(boolean animate, int fromMode) {
            cancelSwitch();
            mSwitching = true;
            mFromMode = fromMode;
            if (!animate) {
                finishFlipSwitch(true);
                return;
            }
            // Fades from the current alpha, 0 when the view was built in switch mode, to fully
            // opaque in 300 ms.
            mSwitchAnimator = ValueAnimator.ofFloat(getAlpha(), 1f);
            mSwitchAnimator.setDuration(300);
            mSwitchAnimator.addUpdateListener(animation -> setAlpha((float) animation.getAnimatedValue()));
            mSwitchAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean mCancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancelling an animator also runs onAnimationEnd, so this flag keeps a
                    // cancelled fade from completing the switch.
                    mCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSwitchAnimator = null;
                    if (!mCancelled) {
                        finishFlipSwitch(true);
                    }
                }
            });
            mSwitchAnimator.start();
        }

        /**
         * 结束切换：apply 为 true 采用上下翻页，false 退回切换前的模式
         */
        public void finishFlipSwitch(boolean apply) {
            if (!mSwitching) {
                return;
            }
            mSwitching = false;
            cancelSwitch();
            setAlpha(1f);
            mOwner.mSwitchMode = false;
            // Applying passes 2; otherwise the mode recorded when the switch started is restored.
            mOwner.mHost.finishFlipModeSwitch(apply ? 2 : mFromMode);
        }

        void cancelSwitch() {
            if (mSwitchAnimator != null) {
                ValueAnimator animator = mSwitchAnimator;
                // The field is cleared before cancel, so the end listener and any re-entrant call
                // see no running animator.
                mSwitchAnimator = null;
                animator.cancel();
            }
        }

        /**
         * 失去焦点时暂停滚动
         */
        public void setPaused(boolean paused) {
            mPaused = paused;
            if (paused) {
                stopScroll();
            }
        }

        /**
         * 朗读高亮一段
         */
        public void highlight(HighlightSegment segment) {
            mHighlight = segment;
            invalidate();
        }

        void stopScroll() {
            if (!mScroller.isFinished()) {
                // onScrollFinished runs only when a scroll was actually stopped.
                mScroller.forceFinished(true);
                mFlinging = false;
                mOwner.onScrollFinished();
            }
        }

        void smoothScrollTo(float y) {
            mScroller.forceFinished(true);
            int start = (int) mOwner.mScrollY;
            int target = (int) mOwner.clampScroll(y);
            // Positions are truncated to whole pixels; when nothing needs to move, the
            // end-of-scroll work runs at once so a waiting read-aloud still resumes.
            if (target == start) {
                mOwner.onScrollFinished();
                return;
            }
            mFlinging = true;
            mScroller.startScroll(0, start, 0, target - start, 400);
            postInvalidateOnAnimation();
        }

        private void scrollByPage(boolean down) {
            float viewport = mOwner.viewportHeight();
            float lineGap = mOwner.mMetrics.textSize;
            // Moves one viewport less one text size, keeping that much overlap with the previous
            // screen. Example: viewport 1600 and text size 48 move 1552.
            smoothScrollTo(mOwner.mScrollY + (down ? viewport - lineGap : -(viewport - lineGap)));
        }

        @Override
        public void computeScroll() {
            if (mScroller.computeScrollOffset()) {
                // Each frame feeds the scroller position through the owner's clamping scrollTo.
                boolean moved = mOwner.scrollTo(mScroller.getCurrY());
                // A position the owner cannot reach means the list edge was hit, so the scroll
                // stops.
                if (!moved && mScroller.getCurrY() != mScroller.getFinalY()) {
                    mScroller.forceFinished(true);
                }
                postInvalidateOnAnimation();
            } else if (mFlinging) {
                mFlinging = false;
                mOwner.onScrollFinished();
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
                // Metrics take the new size before relayout, and relayout keeps the reading
                // position.
                mOwner.mMetrics.resize(w, h);
                mOwner.relayoutAll();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            ReaderMetrics metrics = mOwner.mMetrics;
            canvas.drawColor(metrics.bgColor);
            float contentTop = metrics.headerHeight;
            float contentBottom = getHeight() - metrics.footerHeight;
            float scrollY = mOwner.mScrollY;
            canvas.save();
            // Lines are clipped to the area between header and footer, which are drawn afterwards
            // outside the clip.
            canvas.clipRect(0, contentTop, getWidth(), contentBottom);
            for (Line line : mOwner.mLines) {
                // Converts list coordinates to view coordinates. Example: header 60, line top 3000
                // and scroll 2900 draw the line at 160.
                float top = contentTop + line.getTop() - scrollY;
                if (top + line.getHeight() < contentTop) {
                    continue;
                }
                if (top > contentBottom) {
                    break;
                }
                if (line.getType() == Line.TYPE_BUTTON) {
                    drawButton(canvas, line, top);
                    continue;
                }
                TextLine textLine = line.getTextLine();
                // Segments match by TextLine identity, so only segments built from these same line
                // objects highlight anything.
                if (mHighlight != null && mHighlight.contains(textLine)) {
                    mShapePaint.setColor(0x33FF8C00);
                    canvas.drawRect(metrics.paddingHorizontal - 4, top, getWidth() - metrics.paddingHorizontal + 4,
                            top + line.getHeight(), mShapePaint);
                }
                metrics.drawLine(canvas, textLine, top);
            }
            canvas.restore();
            drawHeaderFooter(canvas, metrics);
        }

        private void drawButton(Canvas canvas, Line line, float top) {
            float density = getResources().getDisplayMetrics().density;
            // 70% of the view width, at most 260 dp.
            float width = Math.min(getWidth() * 0.7f, 260 * density);
            mRect.set((getWidth() - width) / 2, top, (getWidth() + width) / 2, top + line.getHeight());
            mShapePaint.setColor(0xFFFF8C00);
            canvas.drawRoundRect(mRect, line.getHeight() / 2, line.getHeight() / 2, mShapePaint);
            int textRes;
            // Type 3 shows the member text, a recharge flag of 1 the recharge text, and anything
            // else the order text.
            if (line.getChapter().getChapterType() == 3) {
                textRes = R.string.reader_open_member;
            } else if (line.getChapter().getNeedRecharge() == 1) {
                textRes = R.string.reader_recharge;
            } else {
                textRes = R.string.reader_order_chapter;
            }
            mButtonPaint.setTextSize(mOwner.mMetrics.textSize * 0.9f);
            Paint.FontMetrics fm = mButtonPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the text vertically in the rect.
            canvas.drawText(getResources().getString(textRes), mRect.centerX(), mRect.centerY() - (fm.ascent + fm.descent) / 2,
                    mButtonPaint);
        }

        private void drawHeaderFooter(Canvas canvas, ReaderMetrics metrics) {
            Paint.FontMetrics fm = metrics.infoPaint.getFontMetrics();
            Line first = mOwner.firstVisibleLine();
            // No chapter name is shown for chapter 0.
            if (first != null && first.getChapter() != null && first.getChapter().getChapterNum() > 0
                    && !TextUtils.isEmpty(first.getChapter().getChapterName())) {
                CharSequence name = TextUtils.ellipsize(first.getChapter().getChapterName(), metrics.infoPaint,
                        getWidth() - metrics.paddingHorizontal * 2, TextUtils.TruncateAt.END);
                canvas.drawText(name.toString(), metrics.paddingHorizontal,
                        metrics.headerHeight / 2 - (fm.ascent + fm.descent) / 2, metrics.infoPaint);
            }
            float baseline = getHeight() - metrics.footerHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mTimeFormat.format(new Date()), metrics.paddingHorizontal, baseline, metrics.infoPaint);
            if (first != null) {
                ChapterBlock block = mOwner.blockOf(first.getChapter());
                if (block != null && block.height > 0) {
                    // Progress through the first visible line's chapter, measured at the viewport
                    // bottom. Example: chapter top 1000, height 5000, scroll 2000 and viewport
                    // 1500 give 50%; the value is clamped to 0–100.
                    float read = (mOwner.mScrollY + mOwner.viewportHeight() - block.top) / block.height;
                    String percent = Math.max(0, Math.min(100, (int) (read * 100))) + "%";
                    canvas.drawText(percent, getWidth() - metrics.paddingHorizontal - metrics.infoPaint.measureText(percent),
                            baseline, metrics.infoPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            // The tracker is created lazily and freed on up or cancel.
            mVelocityTracker.addMovement(event);
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch stops a running scroll without the end-of-scroll work, but only when
                    // not paused.
                    if (!mScroller.isFinished() && !mPaused) {
                        mScroller.forceFinished(true);
                        mFlinging = false;
                    }
                    mDownX = x;
                    mDownY = y;
                    mLastY = y;
                    mDragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Only vertical movement beyond the touch slop starts a drag.
                    if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                        mDragging = true;
                    }
                    if (mDragging && mOwner.mScrollEnabled) {
                        // A finger moving up by d pixels raises the scroll position by d.
                        mOwner.scrollTo(mOwner.mScrollY + (mLastY - y));
                    }
                    mLastY = y;
                    return true;
                case MotionEvent.ACTION_UP:
                    // A tap needs no drag and horizontal movement within the slop.
                    if (!mDragging && Math.abs(x - mDownX) < mTouchSlop) {
                        onTap(x, y);
                    } else if (mOwner.mScrollEnabled) {
                        mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                        float velocity = mVelocityTracker.getYVelocity();
                        if (Math.abs(velocity) > mMinFlingVelocity) {
                            mFlinging = true;
                            // Velocity is negated because the scroll moves opposite to the finger,
                            // and the fling is bounded to 0 through maxScroll.
                            mScroller.fling(0, (int) mOwner.mScrollY, 0, (int) -velocity, 0, 0, 0, (int) mOwner.maxScroll());
                            postInvalidateOnAnimation();
                        } else {
                            // A slow release ends the scroll right away.
                            mOwner.onScrollFinished();
                        }
                    }
                    recycleTracker();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    recycleTracker();
                    mOwner.onScrollFinished();
                    return true;
                default:
                    return true;
            }
        }

        private void recycleTracker() {
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            // Resetting the drag flag here lets the next gesture start as a possible tap.
            mDragging = false;
        }

        private void onTap(float x, float y) {
            ReaderMetrics metrics = mOwner.mMetrics;
            // Converts the tap to list coordinates; a hit on a button line starts ordering and
            // consumes the tap.
            float listY = mOwner.mScrollY + y - metrics.headerHeight;
            for (Line line : mOwner.mLines) {
                if (line.getType() == Line.TYPE_BUTTON && listY >= line.getTop() && listY <= line.getTop() + line.getHeight()) {
                    if (getContext() instanceof BaseActivity && mOwner.mBookInfo != null) {
                        ReaderController.orderChapter((BaseActivity) getContext(), mOwner.mBookInfo.getBookId(), line.getChapter());
                    }
                    return;
                }
            }
            int height = getHeight();
            // The top quarter scrolls back a screen and the bottom quarter forward, unless the
            // menu shows or scrolling is off; every other tap goes to the host's centre action.
            // Example: height 2000 gives y < 500 back and y > 1500 forward.
            if (y < height / 4f && mOwner.mScrollEnabled && !mOwner.mHost.isMenuShowing()) {
                scrollByPage(false);
            } else if (y > height * 3 / 4f && mOwner.mScrollEnabled && !mOwner.mHost.isMenuShowing()) {
                scrollByPage(true);
            } else {
                mOwner.mHost.onCenterClick();
            }
        }

        /**
         * 音量键翻一屏（阅读设置开启、菜单未显示且未在朗读时）
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (!isVolumeFlip(keyCode)) {
                return false;
            }
            // Repeats are consumed without scrolling, so holding the key moves one screen only.
            if (event.getRepeatCount() == 0) {
                scrollByPage(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
            }
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // Consuming the key-up as well keeps the key from reaching the system volume handling.
            return isVolumeFlip(keyCode);
        }

        private boolean isVolumeFlip(int keyCode) {
            if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                return false;
            }
            BookSettingInfo settings = mOwner.mHost.getReaderSettings();
            return settings != null && settings.isFilpVolume() && !mOwner.mHost.isMenuShowing() && mOwner.mScrollEnabled;
        }
    }
}
