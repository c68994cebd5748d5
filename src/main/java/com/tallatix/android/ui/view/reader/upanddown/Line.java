/*
 * Wraps one entry of the up-down list: a TextLine, or for order and locked chapters a button with
 * no TextLine, tied to its chapter and a chapter offset. Height is fixed at construction and the
 * gap can grow later; the top is reassigned each time the owning view restacks the list.
 */
package com.tallatix.android.ui.view.reader.upanddown;

import com.tallatix.android.model.ChapterInfo;
import com.tallatix.android.ui.view.reader.page.TextLine;

/**
 * 上下翻页列表中的一行：所属章节和排好的文字行，或订购页上的按钮
 */
public class Line {

    /** 文字行（标题或正文） */
    public static final int TYPE_TEXT = 0;
    /** 订购页 / 未解锁页的按钮 */
    public static final int TYPE_BUTTON = 1;

    private final ChapterInfo mChapter;
    private final TextLine mTextLine;
    private final int mType;
    private final int mOffset;
    /**
     * Zero until the owning view stacks the chapters, then rewritten on each restack.
     */
    private float mTop; // 在整个列表中的位置
    private float mHeight;
    private float mGapAfter;

    public Line(ChapterInfo chapter, TextLine textLine, int type, int offset, float height, float gapAfter) {
        mChapter = chapter;
        mTextLine = textLine;
        mType = type;
        mOffset = offset;
        mHeight = height;
        mGapAfter = gapAfter;
    }

    public ChapterInfo getChapter() {
        return mChapter;
    }

    /**
     * 本行首字在章节中的位置
     */
    public int getOffset() {
        return mOffset;
    }

    public TextLine getTextLine() {
        return mTextLine;
    }

    public int getType() {
        return mType;
    }

    public float getTop() {
        return mTop;
    }

    public void setTop(float top) {
        mTop = top;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getGapAfter() {
        return mGapAfter;
    }

    public void setGapAfter(float gapAfter) {
        mGapAfter = gapAfter;
    }

    /**
     * 行的标识：章节 id 加本行位置
     */
    public String getKey() {
        // A null chapter gives an empty prefix; for example chapter id "c7" and offset 120 give
        // "c7120".
        return (mChapter != null ? mChapter.getChapterId() : "") + mOffset;
    }

    @Override
    public String toString() {
        return mTextLine != null ? mTextLine.toString() : "";
    }
}
