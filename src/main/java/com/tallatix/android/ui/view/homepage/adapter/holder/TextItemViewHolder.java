/*
 * Holds a one-line text row. The constructor finds the name view, and bind makes the whole row the
 * click target, so a tap reports the bound position via onTextClick. A null listener turns the tap
 * into a no-op.
 */
package com.tallatix.android.ui.view.homepage.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ui.view.homepage.shelf.BookShelfAdapter.ItemActionListener;

/**
 * 功能介绍 一行文字text的viewholder
 */

public class TextItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView name;
    private int position;
    private ItemActionListener listener;

    public TextItemViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.name);
    }

    /**
     * The constructor registers nothing, so without this call the row never reaches onTextClick.
     */
    public void bind(int position, ItemActionListener listener) {
        this.position = position;
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onTextClick(position);
    }
}
