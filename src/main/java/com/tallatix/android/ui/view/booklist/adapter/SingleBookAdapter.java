/*
 * A RecyclerView adapter that shows each recommended book as a large card on item_single_book. It
 * binds through SimilarBookAdapter.BookHolder, so that layout must carry the similar_book_* ids.
 * Clicks go to EndPageBooksAdapter.openBook with the source given at construction.
 */
package com.tallatix.android.ui.view.booklist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.model.json.result.BookEndPageBooksInfo;

/**
 * 只有一本书时的大卡片（封面、书名、作者、简介），点击打开书籍详情
 */
public class SingleBookAdapter extends EndPageBooksAdapter<SingleBookAdapter.ViewHolder> {

    /**
     * @param from 所在页面：1 书末页，2 书籍详情页
     */
    public SingleBookAdapter(Context context, int from) {
        // The source decides whether openBook records the end-page event: only 1 does.
        super(context, from);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_single_book, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BookEndPageBooksInfo book = mBooks.get(position);
        // Binding reuses the ListView holder's logic, so these cards show the same fields and
        // placeholder as the "书友在看" rows.
        holder.book.bind(mContext, book);
        holder.itemView.setOnClickListener(v -> openBook(book));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimilarBookAdapter.BookHolder book;

        ViewHolder(View itemView) {
            super(itemView);
            // The BookHolder is built once per holder, doing its findViewById lookups once rather
            // than on every bind.
            book = new SimilarBookAdapter.BookHolder(itemView);
        }
    }
}
