/*
 * A flexbox layout manager that stretches tags to fill their line while fewer than the max-count
 * lines exist, but leaves a short last line at natural width. Vertical scrolling is turned off, so
 * the height cap in TDTagView clips extra rows rather than letting them scroll.
 */
package com.tallatix.android.ui.widget.taglist;

import android.content.Context;
import android.view.View;

import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.FlexboxLayoutManager;

public class TagLayoutManager extends FlexboxLayoutManager {

    private int mMaxCount = TDTagView.DEFAULT_MAX_LINES;

    public TagLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onNewFlexItemAdded(View child, int newLine, int newIndex, FlexLine helper) {
        super.onNewFlexItemAdded(child, newLine, newIndex, helper);

        // Counts the lines built so far; with mMaxCount 3, items added while 0, 1 or 2 lines exist
        // get flex grow 1.
        int size = getFlexLines().size();
        if (size < mMaxCount) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.setFlexGrow(1.0F);
            child.setLayoutParams(lp);
        }
    }

    @Override
    public void onNewFlexLineAdded(FlexLine layoutState) {
        super.onNewFlexLineAdded(layoutState);
        int itemIndex = layoutState.getFirstIndex();
        int itemCount = layoutState.getItemCount();
        // True only when this line holds the final items, for example 10 items with a last line
        // starting at 8 holding 2, since 8+2 = 10.
        boolean done = getFlexItemCount() == itemIndex + itemCount;

        // Compares with the constant 3, not mMaxCount, so a final line with 1 or 2 items has its
        // grow reset to 0 whatever setMaxCount was given.
        if (done && itemCount < TDTagView.DEFAULT_MAX_LINES) {
            for (int i = 0; i < itemCount; i++) {
                View child = getFlexItemAt(itemIndex + i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                lp.setFlexGrow(0.0F);
                child.setLayoutParams(lp);
            }
        }
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    public void setMaxCount(int maxCount) {
        // Does not re-layout by itself; TDTagView.setMaxLines calls requestLayout after setting
        // it.
        mMaxCount = maxCount;
    }
}
