/*
 * Holds the views of a regular book cell: cover, title, update badge, unread-chapter count, check
 * box and ranking label. It routes taps to the adapter's ItemActionListener using the position
 * saved by bind. Two click targets share one onClick, the whole cell and the ranking label layout,
 * and they are told apart by view id. Long presses on the cell are reported separately through
 * onBookLongClick.
 */
package com.tallatix.android.ui.view.homepage.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ui.view.homepage.shelf.BookShelfAdapter.ItemActionListener;

/**
 * 功能介绍 BookViewHolder 书籍界面
 */

public class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public ImageView cover;
    public TextView name;
    public TextView updateLabel;
    public TextView unreadChapter;
    public LinearLayout updateLayout;
    public CheckBox checkBox;
    public TextView rankingLabel;
    public View rankingLayout;
    private int position;
    private ItemActionListener listener;

    public BookViewHolder(View itemView) {
        super(itemView);
        cover = (ImageView) itemView.findViewById(R.id.book_cover);
        name = (TextView) itemView.findViewById(R.id.book_name);
        updateLabel = (TextView) itemView.findViewById(R.id.has_update);
        unreadChapter = (TextView) itemView.findViewById(R.id.book_unread_chapter);
        updateLayout = (LinearLayout) itemView.findViewById(R.id.book_update_layout);
        checkBox = (CheckBox) itemView.findViewById(R.id.book_check_box);
        rankingLabel = (TextView) itemView.findViewById(R.id.label_ranking);
        rankingLayout = itemView.findViewById(R.id.layout_label_ranking);
    }

    /**
     * Stores the position and listener before wiring the handlers. The ranking layout gets its own
     * registration, so a tap on it is reported as a ranking click rather than as a book click.
     */
    public void bind(int position, ItemActionListener listener) {
        this.position = position;
        this.listener = listener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        rankingLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view with the ranking layout's id goes to onRankingClick. The only other view
        // registered with this handler is the item view itself, which means a book click.
        if (v.getId() == R.id.layout_label_ranking)
            listener.onRankingClick(position);
        else
            listener.onBookClick(position);
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null)
            listener.onBookLongClick(position);
        // True marks the long press as handled, which keeps the ordinary click from following it.
        return true;
    }
}
