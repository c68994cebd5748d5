/*
 * The shared base for the horizontal recommended-book RecyclerViews on the end-of-book and book
 * detail pages. It owns the book list and the click action. Subclasses inflate and bind views from
 * mBooks and call openBook from their click listeners. The source value from the constructor is
 * passed to the detail page and decides whether an analytics event is recorded.
 */
package com.tallatix.android.ui.view.booklist.adapter;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.result.BookEndPageBooksInfo;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 书末页/书籍详情页推荐书的横向列表：数据与点击打开书籍详情，视图由子类绑定
 */
abstract class EndPageBooksAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final Context mContext;
    /**
     * 所在页面：1 书末页，2 书籍详情页；作为详情页的入口来源（from）
     */
    private final int mFrom;
    /**
     * Protected so subclasses read the bound book by position in onBindViewHolder.
     */
    protected final List<BookEndPageBooksInfo> mBooks = new ArrayList<>();

    EndPageBooksAdapter(Context context, int from) {
        mContext = context;
        mFrom = from;
    }

    /**
     * Replaces the whole list. A null argument empties it.
     */
    public void setBooks(List<BookEndPageBooksInfo> books) {
        mBooks.clear();
        if (books != null) {
            mBooks.addAll(books);
        }
        notifyDataSetChanged();
    }

    protected void openBook(BookEndPageBooksInfo book) {
        // The analytics event is recorded only for source 1. Source 2 opens the detail page
        // without it.
        if (mFrom == 1) {
            EventTracker.trackEvent("EndPage_authorotherbook");
        }
        Intent intent = new Intent(mContext, BookInfoActivity.class);
        intent.putExtra("bookId", book.getBookId());
        // The detail page receives the same source value as this adapter, 1 or 2.
        intent.putExtra("from", mFrom);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mBooks.size();
    }
}
