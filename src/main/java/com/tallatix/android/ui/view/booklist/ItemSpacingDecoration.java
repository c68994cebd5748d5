/*
 * Pads every RecyclerView item by the normal spacing dimension on its right, and only the item at
 * adapter position 0 on its left too, so neighbours share one gap.
 */
package com.tallatix.android.ui.view.booklist;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;

class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public ItemSpacingDecoration(Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_normal);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.right = spacing;
        // A view no longer bound to an adapter position yields -1 here and gets no left inset.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = spacing;
        }
    }
}
