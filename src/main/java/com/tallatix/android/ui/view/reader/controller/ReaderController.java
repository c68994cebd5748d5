/*
 * Holds the state for left-right paged reading: the current chapter and, when available, the
 * laid-out previous and next chapters, each a Chapter with its PageInfo list, plus the current
 * page and its neighbour pages. openChapter and prelayout read and lay out chapter text on the app
 * thread pool and apply the results on the main looper through mHandler. mLayoutVersion, raised by
 * each open and relayout, lets those callbacks drop results from an older layout. Page moves walk
 * the current page list and, past either end, shift a prepared neighbour into place and start
 * preparing the new gap. Bookmarks are stored as JSON per book id in SharedPreferences, and
 * orderChapter chains the subscription requests for paid chapters.
 */
package com.tallatix.android.ui.view.reader.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.toutouyuedu.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.common.database.ChapterDao;
import com.tallatix.android.common.exception.ErrorCodeException;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.BookMarkInfo;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.ChapterInfo;
import com.tallatix.android.model.json.BookBulkBuyCountPriceInfo;
import com.tallatix.android.model.json.BookBulkBuyDialogInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.ChapterSubscribeApi;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.reader.BookActivity;
import com.tallatix.android.ui.view.reader.controller.error.ChapterLoadError;
import com.tallatix.android.ui.view.reader.controller.error.ChapterParseError;
import com.tallatix.android.ui.view.reader.menu.ReaderMetrics;
import com.tallatix.android.ui.view.reader.page.AdvertPageBlock;
import com.tallatix.android.ui.view.reader.page.PageInfo;
import com.tallatix.android.ui.view.reader.page.TextLine;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 左右翻页的阅读进度：当前书籍、章节与页，负责打开章节（读章节文件、排版成页）、在页与章节间移动、
 * 书签。相邻且本地已有、无需再检查的章节会提前排好，翻过章末时直接接上；其余章节由阅读页经
 * BookActivity.openChapterByNum 走完整的打开流程（付费、会员、免费检查都在那里）。
 */
public class ReaderController {

    private static final String TAG = "ReaderController";

    /**
     * 书签保存在这个 SharedPreferences 文件中：键为书籍 id，值为 BookMarkInfo 列表的 JSON
     */
    public static final String BOOKMARK_PREFS = "book_marks";

    private static final Gson GSON = new Gson();

    private final BookActivity mActivity;
    /**
     * Background results are posted here, so the chapter and page fields are only changed on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BookInfo mBookInfo;
    /**
     * Never null: setChapterInfo substitutes an empty ChapterInfo.
     */
    private ChapterInfo mChapterInfo = new ChapterInfo();
    /**
     * mPrevious and mNext are set only when a neighbour could be laid out ahead of time. Otherwise
     * they stay null.
     */
    private Chapter mCurrent;
    private Chapter mPrevious;
    private Chapter mNext;
    /**
     * mCurrentPage is normally one of mCurrent.pages. The neighbour pages can come from the
     * adjacent chapters.
     */
    private PageInfo mCurrentPage;
    private PageInfo mNextPage;
    private PageInfo mPreviousPage;
    /** 每次打开或重排加一，过时的后台排版结果据此丢弃 */
    private int mLayoutVersion;

    public ReaderController(BookActivity activity) {
        mActivity = activity;
    }

    // ---------------------------------------------------------------- 书籍与章节

    public BookInfo getBookInfo() {
        return mBookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        mBookInfo = bookInfo;
    }

    /**
     * 当前打开的章节，未打开时为空的 ChapterInfo
     */
    public ChapterInfo getChapterInfo() {
        return mChapterInfo;
    }

    public void setChapterInfo(ChapterInfo chapterInfo) {
        mChapterInfo = chapterInfo != null ? chapterInfo : new ChapterInfo();
    }

    /**
     * 当前页所在章节（含本页的阅读位置）
     */
    public ChapterInfo getCurrentChapter() {
        // Each page carries its own ChapterInfo copy whose offset is that page's start, so this
        // gives the position of the page being shown.
        return mCurrentPage != null && mCurrentPage.getChapterInfo() != null ? mCurrentPage.getChapterInfo() : mChapterInfo;
    }

    /**
     * 把书籍的连载、可读、类型、字数、章节数写回本地书籍（只更新已保存的书）
     */
    public void saveBookInfo() {
        // Captured so the background task uses this book even if mBookInfo changes before it runs.
        final BookInfo book = mBookInfo;
        if (book == null || TextUtils.isEmpty(book.getBookId())) {
            return;
        }
        execute(() -> {
            BookDao dao = new BookDao();
            BookInfo stored = dao.getBook(book.getBookId());
            // Books without a stored row are ignored, so reading alone does not add a book here.
            if (stored == null) {
                return;
            }
            stored.setSerial(book.isSerial());
            stored.setCanRead(book.getCanRead());
            stored.setBookType(book.getBookType());
            stored.setBookFreeType(book.getBookFreeType());
            stored.setBookTotalSize(book.getBookTotalSize());
            stored.setChapterTotalSize(book.getChapterTotalSize());
            dao.saveBooks(Collections.singletonList(stored), false);
        });
    }

    /**
     * 更新内存中该章节（及其各页）的状态位
     */
    public void updateChapterFlag(ChapterInfo chapterInfo, int flag) {
        if (chapterInfo == null) {
            return;
        }
        int number = chapterInfo.getChapterNum();
        if (mChapterInfo.getChapterNum() == number) {
            mChapterInfo.setFlag(flag);
        }
        // Pages hold copies of ChapterInfo, so each page of every held chapter with this number
        // must be updated as well.
        for (Chapter chapter : new Chapter[]{mPrevious, mCurrent, mNext}) {
            if (chapter == null || chapter.info.getChapterNum() != number) {
                continue;
            }
            chapter.info.setFlag(flag);
            for (PageInfo page : chapter.pages) {
                page.getChapterInfo().setFlag(flag);
            }
        }
    }

    // ---------------------------------------------------------------- 页

    public PageInfo getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(PageInfo page) {
        mCurrentPage = page;
    }

    public PageInfo getNextPage() {
        return mNextPage;
    }

    public void setNextPage(PageInfo page) {
        mNextPage = page;
    }

    public PageInfo getPreviousPage() {
        return mPreviousPage;
    }

    public void setPreviousPage(PageInfo page) {
        mPreviousPage = page;
    }

    /**
     * 移到下一页（本章末页之后接提前排好的下一章），没有下一页时返回 false
     */
    public boolean moveToNextPage() {
        if (mCurrent == null || mCurrentPage == null) {
            return false;
        }
        // Example: with 5 pages and the current page at index 4, the move goes on to the prepared
        // next chapter. A page that is not found (-1) also ends up there.
        int position = mCurrent.pages.indexOf(mCurrentPage);
        if (position >= 0 && position + 1 < mCurrent.pages.size()) {
            setCurrent(mCurrent.pages.get(position + 1));
            return true;
        }
        return moveToNextChapter();
    }

    /**
     * 移到上一页（本章首页之前接提前排好的上一章末页），没有上一页时返回 false
     */
    public boolean moveToPreviousPage() {
        if (mCurrent == null || mCurrentPage == null) {
            return false;
        }
        int position = mCurrent.pages.indexOf(mCurrentPage);
        if (position > 0) {
            setCurrent(mCurrent.pages.get(position - 1));
            return true;
        }
        if (mPrevious == null) {
            return false;
        }
        // Shifts the window back: the old current chapter becomes next, and previous is emptied
        // until prelayoutNeighbours refills it.
        mNext = mCurrent;
        mCurrent = mPrevious;
        mPrevious = null;
        mChapterInfo = mCurrent.info;
        // The book's chapter is kept in step, so a saved reading position points at the chapter
        // now shown.
        mBookInfo.setChapterInfo(mChapterInfo);
        // A chapter's last page is never an advert page, because adverts are inserted only when
        // another page follows.
        setCurrent(mCurrent.pages.get(mCurrent.pages.size() - 1));
        prelayoutNeighbours();
        return true;
    }

    /**
     * 提前排好的下一章的首页，下一章未排好时为 null
     */
    public PageInfo getNextChapterFirstPage() {
        // layout always adds at least one page, so get(0) is safe.
        return mNext != null ? mNext.pages.get(0) : null;
    }

    /**
     * 直接移到提前排好的下一章首页
     */
    public boolean moveToNextChapter() {
        if (mNext == null) {
            return false;
        }
        // Shifts the window forward: current becomes previous, and next is emptied until
        // prelayoutNeighbours refills it.
        mPrevious = mCurrent;
        mCurrent = mNext;
        mNext = null;
        mChapterInfo = mCurrent.info;
        mBookInfo.setChapterInfo(mChapterInfo);
        setCurrent(mCurrent.pages.get(0));
        prelayoutNeighbours();
        return true;
    }

    private void setCurrent(PageInfo page) {
        mCurrentPage = page;
        updateNeighbourPages();
    }

    private void updateNeighbourPages() {
        mNextPage = null;
        mPreviousPage = null;
        if (mCurrent == null || mCurrentPage == null) {
            return;
        }
        int position = mCurrent.pages.indexOf(mCurrentPage);
        if (position < 0) {
            return;
        }
        // At either end of the chapter the neighbour page comes from the prepared adjacent
        // chapter, or stays null when that chapter is not ready.
        if (position + 1 < mCurrent.pages.size()) {
            mNextPage = mCurrent.pages.get(position + 1);
        } else if (mNext != null) {
            mNextPage = mNext.pages.get(0);
        }
        if (position > 0) {
            mPreviousPage = mCurrent.pages.get(position - 1);
        } else if (mPrevious != null) {
            mPreviousPage = mPrevious.pages.get(mPrevious.pages.size() - 1);
        }
    }

    // ---------------------------------------------------------------- 打开与排版

    /**
     * 打开章节：后台读章节文件并排版，完成后在主线程回调 callback，成功时参数为 null，
     * 失败时为 ChapterLoadError（文件读不出）或 ChapterParseError（没有可显示的内容）。
     *
     * @param fromEnd true 时定位到章节末页（向前翻入上一章），否则定位到 chapterInfo 的阅读位置
     */
    public void openChapter(final BookInfo bookInfo, final ChapterInfo chapterInfo, final boolean fromEnd,
                            final CallBackInterface callback) {
        if (bookInfo == null || chapterInfo == null) {
            // The error is still delivered through the main-thread handler, so the callback always
            // runs after openChapter returns.
            deliver(callback, new ChapterLoadError("No book or chapter to open."));
            return;
        }
        // The version is taken before the work starts. A later open or relayout raises it and
        // makes this result stale.
        final int version = ++mLayoutVersion;
        execute(() -> {
            Chapter chapter = null;
            Object error = null;
            try {
                chapter = layoutChapter(bookInfo, chapterInfo);
            } catch (ChapterLoadError | ChapterParseError e) {
                Logger.error(TAG, "Open chapter " + chapterInfo.getChapterNum() + " failed: " + e.getMessage());
                error = e;
            } catch (RuntimeException e) {
                Logger.error(TAG, "Layout chapter " + chapterInfo.getChapterNum() + " failed: " + e);
                // Any other runtime failure during layout is reported as a ChapterParseError
                // carrying its message.
                error = new ChapterParseError(String.valueOf(e.getMessage()));
            }
            final Chapter laidOut = chapter;
            final Object result = error;
            mHandler.post(() -> {
                // A stale or failed layout leaves the state untouched, but the callback still
                // runs, with null for a stale success.
                if (laidOut != null && version == mLayoutVersion) {
                    mBookInfo = bookInfo;
                    mChapterInfo = chapterInfo;
                    bookInfo.setChapterInfo(chapterInfo);
                    mCurrent = laidOut;
                    // The old neighbours belong to the previous position. prelayoutNeighbours
                    // below starts filling them again.
                    mPrevious = null;
                    mNext = null;
                    if (fromEnd) {
                        setCurrent(lastTextPage(laidOut));
                    } else {
                        // Finds the page holding the saved offset, so reading resumes mid-chapter.
                        setCurrent(pageAt(laidOut, chapterInfo.getChapterOffset()));
                    }
                    prelayoutNeighbours();
                }
                if (callback != null) {
                    callback.callBack(result);
                }
            });
        });
    }

    /**
     * 按当前排版参数重排当前章节，保持阅读位置
     */
    public void relayout() {
        if (mCurrent == null || mBookInfo == null) {
            return;
        }
        // Works on the calling thread and reuses the stored title and text, so no file is read.
        // The current page's start offset is kept as the anchor.
        int offset = mCurrentPage != null ? mCurrentPage.getStartOffset() : 0;
        // Also invalidates any open or prelayout still running. If layout throws, the shown state
        // stays as it was.
        mLayoutVersion++;
        try {
            Chapter chapter = layout(mBookInfo, mCurrent.info, mCurrent.title, mCurrent.text, mCurrent.type);
            mCurrent = chapter;
            mPrevious = null;
            mNext = null;
            setCurrent(pageAt(chapter, offset));
            prelayoutNeighbours();
        } catch (ChapterParseError e) {
            Logger.error(TAG, "Relayout failed: " + e.getMessage());
        }
    }

    private Chapter layoutChapter(BookInfo book, ChapterInfo info) throws ChapterLoadError, ChapterParseError {
        int number = info.getChapterNum();
        // Chapter 0 is the cover. It uses the chapter 0 file when one exists and otherwise builds
        // text from the book fields.
        if (number == 0) {
            String text = ChapterFileUtils.isChapterExists(book.getBookId(), 0)
                    ? loadChapterText(book.getBookId(), 0) : coverText(book);
            return layout(book, info, book.getBookName(), text, PageInfo.TYPE_COVER);
        }
        // Type 2 builds an order page and type 3 a locked page. Their text is generated, not read
        // from a file.
        if (info.getChapterType() == 2) {
            return layout(book, info, info.getChapterName(), orderText(info), PageInfo.TYPE_ORDER);
        }
        if (info.getChapterType() == 3) {
            return layout(book, info, info.getChapterName(), lockedText(), PageInfo.TYPE_LOCKED);
        }
        String text = loadChapterText(book.getBookId(), number);
        try {
            return layout(book, info, info.getChapterName(), text, PageInfo.TYPE_TEXT);
        } catch (ChapterParseError e) {
            // 内容不可用的文件作废，下次打开重新获取
            ChapterFileUtils.markChapterError(book.getBookId(), number);
            throw e;
        }
    }

    private Chapter layout(BookInfo book, ChapterInfo info, String title, String text, int type) throws ChapterParseError {
        ReaderMetrics metrics = mActivity.getReaderRenderer();
        ArrayList<TextLine> lines = metrics.breakLines(title, text);
        boolean hasBody = false;
        for (TextLine line : lines) {
            if (!line.isTitle()) {
                hasBody = true;
                break;
            }
        }
        // Only text chapters need a body line. Cover, order and locked pages may hold just the
        // title.
        if (!hasBody && type == PageInfo.TYPE_TEXT) {
            throw new ChapterParseError("Chapter " + info.getChapterNum() + " has no text.");
        }
        Chapter chapter = new Chapter(info, title, text, type);
        // 0 disables adverts, and only text chapters can get them.
        int advertInterval = type == PageInfo.TYPE_TEXT ? screenAdvertInterval() : 0;
        float top = metrics.paddingTop;
        float bottom = metrics.paddingTop + metrics.contentHeight;
        float y = top;
        int textPages = 0;
        PageInfo page = null;
        for (TextLine line : lines) {
            // A new page starts when the line would pass the bottom, unless the page is still
            // empty, so a line taller than the content area still gets a page.
            if (page == null || (y + line.getHeight() > bottom && page.getLineCount() > 0)) {
                if (page != null) {
                    chapter.pages.add(page);
                    textPages++;
                    // Example with an interval of 3: p1 p2 p3 ad p4 p5 p6 ad ... No advert follows
                    // the last page, because the check runs only when another page starts.
                    if (advertInterval > 0 && textPages % advertInterval == 0) {
                        // The advert page carries the previous page's end offset as its position.
                        PageInfo advert = new PageInfo(pageChapter(info, page.getEndOffset()), PageInfo.TYPE_ADVERT);
                        advert.setBlock(new AdvertPageBlock());
                        chapter.pages.add(advert);
                    }
                }
                // A page starts at its first line's offset, or at 0 when that line is a title.
                page = new PageInfo(pageChapter(info, line.isTitle() ? 0 : line.getStart()), type);
                y = top;
            }
            line.setY(y);
            page.addLine(line);
            y += line.getHeight() + line.getGapAfter();
        }
        // With no lines at all, one empty page is added so pages is never empty.
        if (page == null) {
            page = new PageInfo(pageChapter(info, 0), type);
        }
        chapter.pages.add(page);
        int count = chapter.pages.size();
        for (int i = 0; i < count; i++) {
            PageInfo p = chapter.pages.get(i);
            // Both indexes are 1-based, and the count includes advert pages.
            p.index = i + 1;
            p.pageIndex = i + 1;
            p.setPageCount(count);
            p.setChapterEnd(i == count - 1);
        }
        markBookmarks(book, chapter);
        return chapter;
    }

    private static ChapterInfo pageChapter(ChapterInfo info, int offset) {
        // A copy, so each page keeps its own start offset.
        ChapterInfo copy = new ChapterInfo(info);
        copy.setChapterOffset(offset);
        return copy;
    }

    /**
     * 翻页广告间隔（页数）：只在翻页+翻章广告模式、广告开启（非会员）且翻页广告有投放时插入
     */
    private int screenAdvertInterval() {
        try {
            if (!mActivity.isAdvertEnabled() || !mActivity.isMemberUser()) {
                return 0;
            }
            UserManager manager = ApplicationData.instance.getDataManager();
            if (manager == null || !manager.isScreenAdvertOpen()) {
                return 0;
            }
            // A negative interval is clamped to 0, and any runtime failure above also gives 0,
            // which means no adverts.
            return Math.max(0, manager.getScreenInterval());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * 含 offset 位置的正文页；offset 超出时为最后一页
     */
    private static PageInfo pageAt(Chapter chapter, int offset) {
        PageInfo found = null;
        for (PageInfo page : chapter.pages) {
            if (page.isAdvertPage()) {
                continue;
            }
            // Pages are in offset order, so this keeps the last text page starting at or before
            // offset. Example: starts 0, 420 and 860 with offset 500 give the page at 420, and an
            // offset past the end gives the last page.
            if (found == null || page.getStartOffset() <= offset) {
                found = page;
            } else {
                break;
            }
        }
        // A chapter holding only advert pages falls back to its first page.
        return found != null ? found : chapter.pages.get(0);
    }

    private static PageInfo lastTextPage(Chapter chapter) {
        for (int i = chapter.pages.size() - 1; i >= 0; i--) {
            if (!chapter.pages.get(i).isAdvertPage()) {
                return chapter.pages.get(i);
            }
        }
        return chapter.pages.get(chapter.pages.size() - 1);
    }

    /**
     * 读本地章节文件（UTF-8 文本，按换行分段）
     */
    public static String loadChapterText(String bookId, int chapterNum) throws ChapterLoadError {
        // The file is books dir + bookId/chapterNum. A missing or empty file throws without
        // marking the chapter. A read failure marks it first.
        if (!ChapterFileUtils.isChapterExists(bookId, chapterNum)) {
            throw new ChapterLoadError("Chapter file of " + bookId + "/" + chapterNum + " is missing.");
        }
        String path = StoragePaths.getBooksDir() + bookId + "/" + chapterNum;
        try {
            String text = ChapterFileUtils.readFile(path, false);
            if (TextUtils.isEmpty(text)) {
                throw new ChapterLoadError("Chapter file " + path + " is empty.");
            }
            return text;
        } catch (ErrorCodeException e) {
            ChapterFileUtils.markChapterError(bookId, chapterNum);
            throw new ChapterLoadError("Read chapter file " + path + " failed.", e);
        }
    }

    /**
     * 没有版权信息文件时，封面页列出书籍信息
     */
    public static String coverText(BookInfo book) {
        Context context = ApplicationData.instance;
        StringBuilder builder = new StringBuilder();
        // Each line is added only when its field is set. With nothing set the result is "", which
        // the cover layout accepts.
        if (!TextUtils.isEmpty(book.getBookAuthor())) {
            builder.append(context.getString(R.string.reader_cover_author, book.getBookAuthor())).append('\n');
        }
        if (!TextUtils.isEmpty(book.getClassify())) {
            builder.append(context.getString(R.string.reader_cover_classify, book.getClassify())).append('\n');
        }
        if (book.getBookTotalSize() > 0) {
            builder.append(context.getString(R.string.reader_cover_words, book.getBookTotalSize())).append('\n');
        }
        if (book.getChapterTotalSize() > 0) {
            builder.append(context.getString(R.string.reader_cover_chapters, book.getChapterTotalSize())).append('\n');
        }
        return builder.toString();
    }

    /**
     * 付费章节订购页的说明文字
     */
    public static String orderText(ChapterInfo info) {
        Context context = ApplicationData.instance;
        StringBuilder builder = new StringBuilder(context.getString(R.string.reader_order_tip)).append('\n');
        // The discounted wording is used only when the cost price is above the current price.
        if (info.getCostprice() > info.getPrice()) {
            builder.append(context.getString(R.string.reader_order_discount_price, info.getPrice(), info.getCostprice()));
        } else {
            builder.append(context.getString(R.string.reader_order_price, info.getPrice()));
        }
        builder.append('\n').append(context.getString(R.string.reader_order_balance, info.getAccountTadou(), info.getAccountTaquan()));
        if (info.getNeedRecharge() == 1) {
            builder.append('\n').append(context.getString(R.string.reader_order_need_recharge));
        }
        return builder.toString();
    }

    /**
     * 未解锁章节提示页的说明文字
     */
    public static String lockedText() {
        return ApplicationData.instance.getString(R.string.reader_locked_tip);
    }

    // ---------------------------------------------------------------- 相邻章节

    private void prelayoutNeighbours() {
        // Captured because the posted results compare against the live fields later.
        final Chapter current = mCurrent;
        final BookInfo book = mBookInfo;
        if (current == null || book == null) {
            return;
        }
        int number = current.info.getChapterNum();
        if (mNext == null) {
            // The next chapter is always tried, and readableLocalChapter rejects numbers beyond
            // the known total.
            prelayout(book, number + 1, mLayoutVersion, true);
        }
        // The previous chapter is tried only above 0, because chapter 0 is the cover and has
        // nothing before it.
        if (mPrevious == null && number > 0) {
            prelayout(book, number - 1, mLayoutVersion, false);
        }
    }

    private void prelayout(final BookInfo book, final int number, final int version, final boolean next) {
        execute(() -> {
            Chapter chapter = null;
            try {
                ChapterInfo info = readableLocalChapter(book, number, mActivity.isMemberFreeBook());
                if (info != null) {
                    chapter = layoutChapter(book, info);
                }
            } catch (Exception e) {
                // 排不出的章节在翻到时走正常打开流程
                Logger.debug(TAG, "Prelayout chapter " + number + " skipped: " + e.getMessage());
            }
            if (chapter == null) {
                return;
            }
            final Chapter laidOut = chapter;
            mHandler.post(() -> {
                // Results from an older layout version are dropped.
                if (version != mLayoutVersion || mCurrent == null) {
                    return;
                }
                int current = mCurrent.info.getChapterNum();
                // Page and chapter moves do not raise the version, so the chapter number is
                // checked again to make sure it is still adjacent.
                if (next && number == current + 1) {
                    mNext = laidOut;
                } else if (!next && number == current - 1) {
                    mPrevious = laidOut;
                } else {
                    return;
                }
                // Refreshes the neighbour pages so the page turn can show the new chapter's edge
                // page right away.
                updateNeighbourPages();
            });
        });
    }

    /**
     * 可以直接接上的相邻章节：本地有文件，且不是付费、未解锁、已下架、连续免费（需检查）或
     * 会员免费（需重新获取）章节。其余返回 null，翻到时由 BookActivity 按正常流程打开。
     * 上下滚动阅读（UpDownReaderView）按同样的规则接章节。
     *
     * @param memberFreeBook 本书为会员免费书
     */
    public static ChapterInfo readableLocalChapter(BookInfo book, int number, boolean memberFreeBook) {
        // Chapter 0 always returns the cover, without checking for a file.
        if (number == 0) {
            return ChapterInfo.getBookCover();
        }
        // The upper bound is applied only when the chapter total is known (above 0).
        if (number < 0 || (book.getChapterTotalSize() > 0 && number > book.getChapterTotalSize())) {
            return null;
        }
        if (!ChapterFileUtils.isChapterExists(book.getBookId(), number)) {
            return null;
        }
        ChapterInfo info = new ChapterDao().getChapter(book.getBookId(), number);
        if (info == null || info.getChapterType() == 2 || info.getChapterType() == 3) {
            return null;
        }
        // Deleted chapters and chapters with isFree == 1 need the full open flow, so null is
        // returned.
        if (info.isDelete() || info.getIsFree() == 1) {
            return null;
        }
        if (memberFreeBook && info.isMemberFreeType()) {
            return null;
        }
        return info;
    }

    // ---------------------------------------------------------------- 书签

    /**
     * @param remove true 删除当前页的书签，false 为当前页添加书签
     */
    public void setBookmark(boolean remove) {
        PageInfo page = mCurrentPage;
        // Only text and cover pages can hold bookmarks.
        if (page == null || mBookInfo == null || page.getChapterInfo() == null
                || (page.pageType != PageInfo.TYPE_TEXT && page.pageType != PageInfo.TYPE_COVER)) {
            return;
        }
        String bookId = mBookInfo.getBookId();
        ChapterInfo chapter = page.getChapterInfo();
        List<BookMarkInfo> marks = readBookmarks(bookId);
        int start = page.getStartOffset();
        int end = page.getEndOffset();
        Iterator<BookMarkInfo> iterator = marks.iterator();
        while (iterator.hasNext()) {
            BookMarkInfo mark = iterator.next();
            // Removes every mark on this page first, so adding replaces any earlier mark. Example:
            // a page spanning 400..800 drops a mark at 500.
            if (isOnPage(mark, chapter.getChapterNum(), start, end, page.isChapterEnd())) {
                iterator.remove();
            }
        }
        if (!remove) {
            BookMarkInfo mark = new BookMarkInfo();
            mark.setBookId(bookId);
            mark.setBookPath(mBookInfo.getBookPath());
            mark.setChapterId(chapter.getChapterId());
            mark.setChapterNum(chapter.getChapterNum());
            mark.setChapterName(chapter.getChapterName());
            mark.setChapterOffset(start);
            mark.setFirstLine(firstLine(page));
            mark.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            // The newest mark goes first in the list.
            marks.add(0, mark);
        }
        writeBookmarks(bookId, marks);
        page.setBookmark(!remove);
    }

    private static String firstLine(PageInfo page) {
        for (TextLine line : page.getTextLines()) {
            if (!line.isTitle()) {
                // Strips the full-width space U+3000 used for indentation and keeps at most 30
                // characters.
                String text = line.toString().replace("\u3000", "").trim();
                return text.length() > 30 ? text.substring(0, 30) : text;
            }
        }
        // A page with only title lines falls back to its first line.
        TextLine first = page.getLine(0);
        return first != null ? first.toString().trim() : "";
    }

    private static boolean isOnPage(BookMarkInfo mark, int chapterNum, int start, int end, boolean chapterEnd) {
        if (mark.getChapterNum() != chapterNum) {
            return false;
        }
        int offset = mark.getChapterOffset();
        // The page covers [start, end). The chapter's last page also takes offsets at or past end,
        // and a zero-length page takes any offset ≥ start. Example: with 400..800, an offset of
        // 800 matches only on the chapter's last page.
        return offset >= start && (offset < end || (chapterEnd && offset >= end) || start == end);
    }

    private static void markBookmarks(BookInfo book, Chapter chapter) {
        if (book == null || TextUtils.isEmpty(book.getBookId())) {
            return;
        }
        List<BookMarkInfo> marks = readBookmarks(book.getBookId());
        if (marks.isEmpty()) {
            return;
        }
        for (PageInfo page : chapter.pages) {
            // Advert and order pages never show a bookmark.
            if (page.isAdvertPage() || page.isOrderPage()) {
                continue;
            }
            for (BookMarkInfo mark : marks) {
                if (isOnPage(mark, chapter.info.getChapterNum(), page.getStartOffset(), page.getEndOffset(), page.isChapterEnd())) {
                    page.setBookmark(true);
                    break;
                }
            }
        }
    }

    private static SharedPreferences bookmarkPreferences() {
        return ApplicationData.instance.getSharedPreferences(BOOKMARK_PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized List<BookMarkInfo> readBookmarks(String bookId) {
        // A missing or unparsable value yields a new empty list.
        String json = bookmarkPreferences().getString(bookId, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                List<BookMarkInfo> marks = GSON.fromJson(json, new TypeToken<List<BookMarkInfo>>() {
                }.getType());
                if (marks != null) {
                    return marks;
                }
            } catch (RuntimeException e) {
                Logger.error(TAG, "Bookmarks of " + bookId + " unreadable: " + e.getMessage());
            }
        }
        return new ArrayList<>();
    }

    private static synchronized void writeBookmarks(String bookId, List<BookMarkInfo> marks) {
        SharedPreferences.Editor editor = bookmarkPreferences().edit();
        // An empty list removes the key instead of storing "[]".
        if (marks.isEmpty()) {
            editor.remove(bookId);
        } else {
            editor.putString(bookId, GSON.toJson(marks));
        }
        editor.apply();
    }

    // ---------------------------------------------------------------- 订购

    /**
     * 订购页上的订阅：需已登录；未解锁章节引导开通会员；余额不足引导充值。
     * 向服务器取本章的购买档位与价格，用户确认后订阅，成功后发出 event_book_order_reload 重新打开本章。
     */
    public static void orderChapter(final BaseActivity activity, final String bookId, final ChapterInfo chapter) {
        if (activity == null || chapter == null || TextUtils.isEmpty(bookId)) {
            return;
        }
        UserManager manager = ApplicationData.instance != null ? ApplicationData.instance.getDataManager() : null;
        // The checks run in order: login, then locked chapters (type 3) lead to the membership
        // dialog, and needRecharge == 1 leads to the recharge dialog before any request is made.
        if (manager == null || !manager.isLoggedIn()) {
            DialogHelper.showLoginRequiredDialog(activity);
            return;
        }
        if (chapter.getChapterType() == 3) {
            DialogHelper.showMemberChaptersDialog(activity);
            return;
        }
        if (chapter.getNeedRecharge() == 1) {
            DialogHelper.showRechargeDialog(activity);
            return;
        }
        final ChapterSubscribeApi api = ApiClient.getInstance().create(ChapterSubscribeApi.class);
        final int chapterNum = chapter.getChapterNum();
        api.getBulkBuyDialogInfo(bookId, chapterNum).compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<BookBulkBuyDialogInfo>(activity) {
                    @Override
                    protected void onSuccess(BookBulkBuyDialogInfo info) {
                        if (info == null || CommonUtils.isEmpty(info.getBuyTypes())) {
                            CommonUtils.showToast(R.string.reader_order_failed, false);
                            return;
                        }
                        // Only the first buy option is used for the price request.
                        requestPrice(activity, api, bookId, chapterNum, info.getBuyTypes().get(0));
                    }
                });
    }

    private static void requestPrice(final BaseActivity activity, final ChapterSubscribeApi api, final String bookId,
                                     int chapterNum, final BookBulkBuyDialogInfo.BuyOption option) {
        api.getBulkBuyCountPrice(bookId, chapterNum, option.getBuyType()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<BookBulkBuyCountPriceInfo>(activity) {
                    @Override
                    protected void onSuccess(final BookBulkBuyCountPriceInfo price) {
                        if (price == null) {
                            CommonUtils.showToast(R.string.reader_order_failed, false);
                            return;
                        }
                        // A value of 0 or below is treated as not enough balance and opens the
                        // recharge dialog.
                        if (price.getIsEnoughTadou() <= 0) {
                            DialogHelper.showRechargeDialog(activity);
                            return;
                        }
                        String name = TextUtils.isEmpty(option.getName()) ? activity.getString(R.string.reader_order_this_chapter) : option.getName();
                        String message = activity.getString(R.string.reader_order_confirm, name, price.getPrice());
                        DialogHelper.showConfirmDialog(activity, message, activity.getString(R.string.reader_cancel),
                                activity.getString(R.string.reader_order_button), result -> {
                                    // Only an explicit TRUE result goes on to subscribe.
                                    // Cancelling or a null result does nothing.
                                    if (Boolean.TRUE.equals(result)) {
                                        subscribe(activity, api, bookId, option, price);
                                    }
                                    return null;
                                });
                    }
                });
    }

    private static void subscribe(final BaseActivity activity, ChapterSubscribeApi api, String bookId,
                                  BookBulkBuyDialogInfo.BuyOption option, BookBulkBuyCountPriceInfo price) {
        // The buy type is sent as a string, together with the part id, price and order count from
        // the price reply.
        api.subscribeChapter(bookId, price.getPartId(), String.valueOf(option.getBuyType()), price.getPrice(), price.getOrderCount())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<Object>(activity) {
                    @Override
                    protected void onSuccess(Object data) {
                        CommonUtils.showToast(R.string.reader_order_success, false);
                        EventBus.getDefault().post("event_book_order_reload");
                    }
                });
    }

    // ---------------------------------------------------------------- 工具

    private static void execute(Runnable task) {
        // Runs on the app's shared thread pool, so results must come back through mHandler.
        ApplicationData.instance.getThreadPool().execute(task);
    }

    private void deliver(final CallBackInterface callback, final Object result) {
        if (callback != null) {
            // Posting rather than calling directly makes callbacks always run later, on the main
            // thread.
            mHandler.post(() -> callback.callBack(result));
        }
    }

    /**
     * 一章排好的页
     */
    private static class Chapter {
        /**
         * Title, text and type are kept so relayout can lay out the chapter again without reading
         * the file.
         */
        final ChapterInfo info;
        final String title;
        final String text;
        final int type;
        final List<PageInfo> pages = new ArrayList<>();

        Chapter(ChapterInfo info, String title, String text, int type) {
            this.info = info;
            this.title = title;
            this.text = text;
            this.type = type;
        }
    }
}
