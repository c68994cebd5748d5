/*
 * Carries one laid-out line: its text, its chapter range and its title and paragraph-end flags,
 * all fixed at construction, plus drawing geometry (position, height, baseline, letter spacing,
 * gap to the next line) that the layout code sets afterwards.
 */
package com.tallatix.android.ui.view.reader.page;

/**
 * 排版后的一行文字。start/end 为该行在章节正文中的字符位置（end 不含），
 * 标题行与首行缩进不占正文位置。y 为行顶在页面中的位置（上下翻页时为在章节中的位置）。
 */
public class TextLine {

    private final String mText;
    private final int mStart;
    private final int mEnd;
    private final boolean mTitle;
    private final boolean mParagraphEnd;

    private float mX;
    private float mY;
    private float mHeight;
    private float mBaseline; // 基线相对行顶的距离
    private float mLetterSpacing; // 两端对齐时每个字之后追加的宽度
    /**
     * The up-down list copies this into its Line, so each stacked line occupies height plus this
     * gap.
     */
    private float mGapAfter; // 与下一行的间距

    public TextLine(String text, int start, int end, boolean title, boolean paragraphEnd) {
        // Null text becomes empty, so length is 0 and toString never returns null.
        mText = text == null ? "" : text;
        mStart = start;
        mEnd = end;
        mTitle = title;
        mParagraphEnd = paragraphEnd;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public boolean isTitle() {
        return mTitle;
    }

    public boolean isParagraphEnd() {
        return mParagraphEnd;
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public float getBaseline() {
        return mBaseline;
    }

    public void setBaseline(float baseline) {
        mBaseline = baseline;
    }

    public float getLetterSpacing() {
        return mLetterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        mLetterSpacing = letterSpacing;
    }

    public float getGapAfter() {
        return mGapAfter;
    }

    public void setGapAfter(float gapAfter) {
        mGapAfter = gapAfter;
    }

    public int length() {
        // Counts the characters of the stored text, which is what read-aloud segment positions add
        // up, not end minus start.
        return mText.length();
    }

    /**
     * 行的文字（朗读、阅读记录取用）
     */
    @Override
    public String toString() {
        return mText;
    }
}
