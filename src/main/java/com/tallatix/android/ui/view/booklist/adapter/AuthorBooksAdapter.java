/*
 * A horizontal RecyclerView list of cover-and-title cards for the end-of-book page. It builds on
 * EndPageBooksAdapter, which holds the list (mBooks) and opens the book detail page on click. This
 * class only inflates item_author_book and binds each card.
 */
package com.tallatix.android.ui.view.booklist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.model.json.result.BookEndPageBooksInfo;

/**
 * 书末页"作者其他作品"横向列表：封面与书名，点击打开书籍详情
 */
public class AuthorBooksAdapter extends EndPageBooksAdapter<AuthorBooksAdapter.ViewHolder> {

    public AuthorBooksAdapter(Context context) {
        // The source is fixed to 1 (end-of-book page), so every click from this list also records
        // the end-page analytics event in openBook.
        super(context, 1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_author_book, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BookEndPageBooksInfo book = mBooks.get(position);
        holder.titleView.setText(book.getTitle());
        Glide.with(mContext)
                .load(book.getCoverImage())
                .placeholder(R.drawable.default_book_cover)
                .into(holder.coverView);
        // The listener is set again on every bind, because RecyclerView reuses holders and the
        // lambda must capture the book now at this position.
        holder.itemView.setOnClickListener(v -> openBook(book));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView titleView;

        ViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.author_book_cover);
            titleView = (TextView) itemView.findViewById(R.id.author_book_title);
        }
    }
}
