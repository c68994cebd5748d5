/*
 * A ListView adapter for recommended books (cover, title, author, intro). The static BookHolder
 * does the binding and is also used by SingleBookAdapter's RecyclerView holder. It does not handle
 * clicks. The list's OnItemClickListener gets the book via getItem and can read getFrom to know
 * the page.
 */
package com.tallatix.android.ui.view.booklist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.model.json.result.BookEndPageBooksInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * "书友在看"列表（ListView）：封面、书名、作者、简介。点击由列表的 OnItemClickListener 处理
 */
public class SimilarBookAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * 所在页面：1 书末页，2 书籍详情页
     */
    private final int mFrom;
    private final List<BookEndPageBooksInfo> mBooks = new ArrayList<>();

    public SimilarBookAdapter(Context context, int from) {
        mContext = context;
        mFrom = from;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list, and a null argument empties it. The fragments pass null when their
     * response is null.
     */
    public void setData(List<BookEndPageBooksInfo> books) {
        mBooks.clear();
        if (books != null) {
            mBooks.addAll(books);
        }
        notifyDataSetChanged();
    }

    public int getFrom() {
        return mFrom;
    }

    @Override
    public int getCount() {
        return mBooks.size();
    }

    @Override
    public BookEndPageBooksInfo getItem(int position) {
        return mBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_similar_book, parent, false);
            holder = new BookHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BookHolder) convertView.getTag();
        }
        // Binding is done entirely by BookHolder, so any layout change here must keep the ids
        // BookHolder looks up.
        holder.bind(mContext, mBooks.get(position));
        return convertView;
    }

    /**
     * 一本推荐书的视图：item_similar_book 与 item_single_book 共用这组 id
     */
    static class BookHolder {
        final ImageView coverView;
        final TextView titleView;
        final TextView authorView;
        final TextView introView;

        BookHolder(View view) {
            coverView = (ImageView) view.findViewById(R.id.similar_book_cover);
            titleView = (TextView) view.findViewById(R.id.similar_book_title);
            authorView = (TextView) view.findViewById(R.id.similar_book_author);
            introView = (TextView) view.findViewById(R.id.similar_book_intro);
        }

        void bind(Context context, BookEndPageBooksInfo book) {
            titleView.setText(book.getTitle());
            authorView.setText(book.getAuthors());
            // Only the intro is checked for null, since findViewById returns null when the layout
            // lacks that id. Cover, title and author must exist in every layout bound with this
            // holder.
            if (introView != null) {
                // A null intro shows as empty text. Otherwise surrounding whitespace is trimmed.
                introView.setText(book.getIntro() == null ? "" : book.getIntro().trim());
            }
            Glide.with(context)
                    .load(book.getCoverImage())
                    .placeholder(R.drawable.default_book_cover)
                    .into(coverView);
        }
    }
}
