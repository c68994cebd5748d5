/*
 * Sets the spacing of bookshelf grid cells: half the column space on each side and the row space
 * below. A cell that spans every column of a multi-column grid gets no offset at all.
 */
package com.tallatix.android.ui.view.homepage.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;

/**
 * 书架网格的间距：每行下方留 book_list_space，同一行的书籍左右各留一半的列间距。
 * 占满整行的表项（末尾的反馈入口）不加左右间距
 */
public class BookshelfItemDecoration extends RecyclerView.ItemDecoration {

    private final int mRowSpace;
    private final int mColumnSpace;

    public BookshelfItemDecoration(Context context) {
        mRowSpace = context.getResources().getDimensionPixelSize(R.dimen.book_list_space);
        mColumnSpace = context.getResources().getDimensionPixelSize(R.dimen.bookshelf_column_space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The defaults of 1 and 1 apply when the grid types don't match. With spanCount 1 the
        // full-row check below fails, so such cells still get normal spacing.
        int spanSize = 1;
        int spanCount = 1;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams
                && parent.getLayoutManager() instanceof GridLayoutManager) {
            spanSize = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize();
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        // Example: a grid of 3 columns with a span size of 3 gives zero offsets on every side,
        // including the bottom.
        if (spanSize >= spanCount && spanCount > 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // Two neighbouring cells together add up to one column space. Integer division drops a
        // pixel for odd values: 15 gives 7 on each side.
        outRect.set(mColumnSpace / 2, 0, mColumnSpace / 2, mRowSpace);
    }
}
