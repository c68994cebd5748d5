/*
 * Holds the views of one selectable book cell (cover, name, check box) and passes taps on the
 * whole cell to the shelf adapter's ItemActionListener. The adapter calls bind with the item's
 * position. That position is cached and reported back on click and long click, so it is only as
 * current as the last bind.
 */
package com.tallatix.android.ui.view.homepage.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ui.view.homepage.shelf.BookShelfAdapter.ItemActionListener;

/**
 * 功能介绍 可勾选的书籍viewholder
 */

public class BookCheckViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public CheckBox checkBox;
    public ImageView cover;
    public TextView name;
    private int position;
    private ItemActionListener listener;

    public BookCheckViewHolder(View itemView) {
        super(itemView);
        cover = (ImageView) itemView.findViewById(R.id.book_cover);
        name = (TextView) itemView.findViewById(R.id.book_name);
        checkBox = (CheckBox) itemView.findViewById(R.id.book_check_box);
    }

    /**
     * The position has to be replaced on every bind, because a recycled holder would otherwise
     * report the item it showed before.
     */
    public void bind(int position, ItemActionListener listener) {
        this.position = position;
        this.listener = listener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onBookClick(position);
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null)
            listener.onBookLongClick(position);
        // Returning true consumes the long press, so onClick does not also fire for the same
        // gesture.
        return true;
    }
}
