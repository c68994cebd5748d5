package com.tallatix.android.ui.view.booklist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.result.BookEndPageBooksInfo;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 只有一本书时的大卡片（封面、书名、作者、简介），点击打开书籍详情
 */
public class SingleBookAdapter extends RecyclerView.Adapter<SingleBookAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * 所在页面：1 书末页，2 书籍详情页；作为详情页的入口来源（from）
     */
    private final int mFrom;
    private final List<BookEndPageBooksInfo> mBooks = new ArrayList<>();

    public SingleBookAdapter(Context context, int from) {
        mContext = context;
        mFrom = from;
    }

    public void setBooks(List<BookEndPageBooksInfo> books) {
        mBooks.clear();
        if (books != null) {
            mBooks.addAll(books);
        }
        notifyDataSetChanged();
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
        holder.book.bind(mContext, book);
        holder.itemView.setOnClickListener(v -> openBook(book));
    }

    private void openBook(BookEndPageBooksInfo book) {
        if (mFrom == 1) {
            EventTracker.trackEvent("EndPage_authorotherbook");
        }
        Intent intent = new Intent(mContext, BookInfoActivity.class);
        intent.putExtra("bookId", book.getBookId());
        intent.putExtra("from", mFrom);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mBooks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimilarBookAdapter.BookHolder book;

        ViewHolder(View itemView) {
            super(itemView);
            book = new SimilarBookAdapter.BookHolder(itemView);
        }
    }
}
