/*
 * Holds one read-aloud highlight range and the TextLine objects it spans; PageInfo.resetSegments
 * builds these, and drawing checks each line against them.
 */
package com.tallatix.android.ui.view.reader.page;

import java.util.ArrayList;
import java.util.List;

/**
 * 朗读高亮的一段：start/end 为该段在整页朗读文本（各行文字依次相连）中的字符位置，两端都含；
 * lines 为该段占用的行。
 */
public class HighlightSegment {

    private final int mStart;
    private final int mEnd;
    private final List<TextLine> mLines = new ArrayList<>();

    public HighlightSegment(int start, int end, List<TextLine> lines) {
        mStart = start;
        mEnd = end;
        if (lines != null) {
            // addAll copies the entries, so later edits to the caller's list leave this segment
            // unchanged; a null list gives a segment with no lines.
            mLines.addAll(lines);
        }
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public List<TextLine> getLines() {
        return mLines;
    }

    public boolean contains(TextLine line) {
        // TextLine does not override equals, so this matches only the very same line objects.
        return mLines.contains(line);
    }
}
