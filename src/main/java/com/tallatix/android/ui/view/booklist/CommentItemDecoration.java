/*
 * Adds horizontal spacing to comment cards in a RecyclerView: the first item gets the edge margin
 * on its left, the last gets it on its right, and every other item gets the gap on its right only.
 */
package com.tallatix.android.ui.view.booklist;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;

/**
 * 书末页横向评论卡片的间距：首尾与屏幕边缘留页边距，卡片之间留较小的间隔
 */
public class CommentItemDecoration extends RecyclerView.ItemDecoration {

    private final int mEdge;
    private final int mGap;

    public CommentItemDecoration(Context context) {
        mEdge = context.getResources().getDimensionPixelSize(R.dimen.spacing_normal);
        mGap = context.getResources().getDimensionPixelSize(R.dimen.bookend_comment_gap);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.left = position == 0 ? mEdge : 0;
        // Example with 3 items: left offsets are edge, 0, 0 and right offsets are gap, gap, edge;
        // a single item gets the edge margin on both sides.
        outRect.right = position == count - 1 ? mEdge : mGap;
    }
}
