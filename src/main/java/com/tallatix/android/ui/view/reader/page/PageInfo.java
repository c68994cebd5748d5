/*
 * Holds one laid-out page: its chapter, its ordered TextLines, a page type, paging counters and
 * flags, an optional PageBlock, and read-aloud segments derived from the lines. Start and end
 * offsets come from the non-title lines and fall back to the chapter's stored offset. Segments are
 * a cache: addLine discards them and resetSegments rebuilds them, so resetSegments must run after
 * the last addLine.
 */
package com.tallatix.android.ui.view.reader.page;

import com.tallatix.android.model.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 排好版的一页：所属章节（chapterOffset 为本页首字在章节中的位置）、页内各行及页面类型
 */
public class PageInfo {

    /** 封面（版权信息页） */
    public static final int TYPE_COVER = 0;
    /** 正文页 */
    public static final int TYPE_TEXT = 1;
    /** 付费章节的订购页 */
    public static final int TYPE_ORDER = 2;
    /** 未解锁章节（会员章节）的提示页 */
    public static final int TYPE_LOCKED = 3;
    /** 翻页广告页 */
    public static final int TYPE_ADVERT = 4;

    /**
     * 页面类型，TYPE_*
     */
    public int pageType = TYPE_TEXT;
    /**
     * 在章节中的页码，从 1 开始（广告页也计数）
     */
    public int index;
    /**
     * 与 index 相同的页码：插页广告按它计算间隔，翻页广告按章节 id 与它缓存
     */
    public int pageIndex;

    private final ChapterInfo mChapterInfo;
    private final ArrayList<TextLine> mLines = new ArrayList<>();
    private int mPageCount; // 本章总页数
    private boolean mChapterEnd;
    private boolean mBookmark;
    private PageBlock mBlock;
    private List<HighlightSegment> mSegments;

    public PageInfo(ChapterInfo chapterInfo, int pageType) {
        mChapterInfo = chapterInfo;
        this.pageType = pageType;
    }

    public ChapterInfo getChapterInfo() {
        return mChapterInfo;
    }

    public String getChapterId() {
        return mChapterInfo == null ? null : mChapterInfo.getChapterId();
    }

    public void addLine(TextLine line) {
        mLines.add(line);
        // Every added line shifts segment positions, so the cached segments are dropped instead of
        // being left stale.
        mSegments = null;
    }

    /**
     * 第 position 行，超出范围时为 null
     */
    public TextLine getLine(int position) {
        if (position < 0 || position >= mLines.size()) {
            return null;
        }
        return mLines.get(position);
    }

    public int getLineCount() {
        return mLines.size();
    }

    public ArrayList<TextLine> getTextLines() {
        return mLines;
    }

    /**
     * 本页首字在章节中的位置
     */
    public int getStartOffset() {
        // Title lines carry no body position, so the first non-title line gives the page start; a
        // title-only or empty page falls back to the chapter's offset clamped to zero, or 0 when
        // there is no chapter.
        for (TextLine line : mLines) {
            if (!line.isTitle()) {
                return line.getStart();
            }
        }
        return mChapterInfo == null ? 0 : Math.max(0, mChapterInfo.getChapterOffset());
    }

    /**
     * 本页末字之后在章节中的位置
     */
    public int getEndOffset() {
        // Starting from getStartOffset keeps the result no smaller than the start even with no
        // body lines; line ends are exclusive, so this is one past the last body character.
        int end = getStartOffset();
        for (TextLine line : mLines) {
            if (!line.isTitle()) {
                end = Math.max(end, line.getEnd());
            }
        }
        return end;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    /**
     * 本章最后一页
     */
    public boolean isChapterEnd() {
        return mChapterEnd;
    }

    public void setChapterEnd(boolean chapterEnd) {
        mChapterEnd = chapterEnd;
    }

    /**
     * 正文章节的最后一页显示月票入口
     */
    public boolean isShowVote() {
        // Chapter number 0, which the up-down reader lays out as the cover, is excluded, as are
        // order, locked and advert pages.
        return pageType == TYPE_TEXT && mChapterEnd && mChapterInfo != null && mChapterInfo.getChapterNum() > 0;
    }

    public boolean hasBookmark() {
        return mBookmark;
    }

    public void setBookmark(boolean bookmark) {
        mBookmark = bookmark;
    }

    public boolean isAdvertPage() {
        return pageType == TYPE_ADVERT;
    }

    /**
     * 订购页或未解锁提示页
     */
    public boolean isOrderPage() {
        return pageType == TYPE_ORDER || pageType == TYPE_LOCKED;
    }

    /**
     * 需要显示翻页广告的页
     */
    public boolean showScreenAdvert() {
        return isAdvertPage();
    }

    /**
     * 翻页广告在广告视图中的缓存键（本页所属章节的 id），与 pageIndex 一起定位本页的广告
     */
    public String getScreenWrapper() {
        return getChapterId();
    }

    public PageBlock getBlock() {
        return mBlock;
    }

    public void setBlock(PageBlock block) {
        mBlock = block;
    }

    /**
     * 朗读分段，resetSegments 之前为 null
     */
    public List<HighlightSegment> getSegments() {
        return mSegments;
    }

    /**
     * 按段落重建朗读分段：位置按 getTextLines 各行文字依次相连计算
     */
    public void resetSegments() {
        List<HighlightSegment> segments = new ArrayList<>();
        List<TextLine> segmentLines = new ArrayList<>();
        int position = 0;
        int segmentStart = 0;
        for (TextLine line : mLines) {
            // A new segment starts at the running position whenever the previous one has just been
            // closed.
            if (segmentLines.isEmpty()) {
                segmentStart = position;
            }
            segmentLines.add(line);
            position += line.length();
            // A segment closes at a paragraph end or at the last line; the last-line test compares
            // by identity with the list's final element.
            if (line.isParagraphEnd() || line == mLines.get(mLines.size() - 1)) {
                // The end is inclusive, hence position - 1, and Math.max keeps it no smaller than
                // the start when the text is empty. Example: lines of length 10, 5 (paragraph end)
                // and 8 give segments 0–14 and 15–22.
                segments.add(new HighlightSegment(segmentStart, Math.max(segmentStart, position - 1), segmentLines));
                segmentLines = new ArrayList<>();
            }
        }
        mSegments = segments;
    }
}
