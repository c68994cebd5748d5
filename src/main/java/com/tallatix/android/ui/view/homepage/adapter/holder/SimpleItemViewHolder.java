/*
 * A holder with no child views of its own. After bind, a tap anywhere on the item reports the
 * bound position through onSimpleClick. A tap with a null listener is ignored.
 */
package com.tallatix.android.ui.view.homepage.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tallatix.android.ui.view.homepage.shelf.BookShelfAdapter.ItemActionListener;

/**
 * 功能介绍 只响应整项点击的viewholder
 */

public class SimpleItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private int position;
    private ItemActionListener listener;

    public SimpleItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The constructor sets no click handler, so the item stays inert until this has run once.
     */
    public void bind(int position, ItemActionListener listener) {
        this.position = position;
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onSimpleClick(position);
        }
    }
}
