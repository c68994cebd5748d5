/*
 * Binds a feedback row in which only the feedback text, not the whole row, takes taps. A tap
 * reports the bound position through onFeedbackClick, and it is ignored when no listener is set.
 * The root view is looked up but given no handler here.
 */
package com.tallatix.android.ui.view.homepage.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ui.view.homepage.shelf.BookShelfAdapter.ItemActionListener;

/**
 * 功能介绍 反馈viewholder
 */

public class FeedbackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView feedbackText;
    public View rootView;
    private int position;
    private ItemActionListener listener;

    public FeedbackViewHolder(View itemView) {
        super(itemView);
        rootView = itemView.findViewById(R.id.item_root_view);
        feedbackText = (TextView) itemView.findViewById(R.id.text_feedback);
    }

    /**
     * Overwrites the cached position on every bind, so a recycled holder reports its current row.
     */
    public void bind(int position, ItemActionListener listener) {
        this.position = position;
        this.listener = listener;
        feedbackText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onFeedbackClick(position);
    }
}
