/*
 * A ListView adapter for a category's book list. Rows are bound by the static bindBook, which
 * BookListAdapter also calls with this ViewHolder on the same item_category_book layout. setBooks
 * replaces the data and addBooks appends a page. setSortType empties the list when the sort
 * changes, so a reload under the new order starts from empty. This adapter always hides the free
 * tag.
 */
package com.tallatix.android.ui.view.booklist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.model.json.CategoryBookBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类书籍列表的适配器：封面、书名、作者、简介，以及分类 · 字数 · 连载状态
 */
public class CategoryBookAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<CategoryBookBean> mBooks = new ArrayList<>();
    /**
     * Starts at 0, so a first call of setSortType(0) clears nothing and does not redraw.
     */
    private int mSortType;

    public CategoryBookAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 替换整个列表，null 时清空
     */
    public void setBooks(List<CategoryBookBean> books) {
        mBooks.clear();
        if (books != null) {
            mBooks.addAll(books);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加一页
     */
    public void addBooks(List<CategoryBookBean> books) {
        if (books != null) {
            mBooks.addAll(books);
        }
        notifyDataSetChanged();
    }

    /**
     * 排序方式改变后列表会按新顺序整页重新请求；排序方式改变时先清空旧顺序的结果
     */
    public void setSortType(int sortType) {
        // Only a real change clears the books. Setting the same sort again keeps the pages already
        // loaded.
        if (mSortType != sortType) {
            mSortType = sortType;
            mBooks.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mBooks.size();
    }

    @Override
    public CategoryBookBean getItem(int position) {
        return mBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_category_book, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindBook(mContext, holder, mBooks.get(position));
        // Hidden on every bind so a recycled row never shows the tag. BookListAdapter sets it from
        // its own flag instead.
        holder.freeTag.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Fills every field except freeTag. Callers decide its visibility after this call.
     */
    static void bindBook(Context context, ViewHolder holder, CategoryBookBean book) {
        holder.titleView.setText(book.getTitle());
        holder.authorView.setText(book.getAuthors());
        // A null intro shows as empty text. Otherwise surrounding whitespace is trimmed.
        holder.introView.setText(book.getIntro() == null ? "" : book.getIntro().trim());
        // The info line joins the non-empty parts with " · " and always ends with the status. For
        // example, category "玄幻" and chars "120万字" on a serial book give "玄幻 · 120万字 · 连载". With
        // both parts empty it is just "连载".
        StringBuilder info = new StringBuilder();
        if (!TextUtils.isEmpty(book.getCategoryName())) {
            info.append(book.getCategoryName());
        }
        if (!TextUtils.isEmpty(book.getNumOfChars())) {
            if (info.length() > 0) {
                info.append(" · ");
            }
            info.append(book.getNumOfChars());
        }
        // A separator is added only if something precedes the status, so the line never begins
        // with " · ".
        if (info.length() > 0) {
            info.append(" · ");
        }
        info.append(book.isSerial() ? "连载" : "完结");
        holder.infoView.setText(info);
        Glide.with(context)
                .load(book.getCoverImage())
                .placeholder(R.drawable.default_book_cover)
                .into(holder.coverView);
    }

    static class ViewHolder {
        final ImageView coverView;
        final TextView titleView;
        final TextView authorView;
        final TextView introView;
        final TextView infoView;
        final TextView freeTag;

        /**
         * Every id must exist in any layout passed in. A missing id leaves that field null, and
         * bindBook would then fail.
         */
        ViewHolder(View view) {
            coverView = (ImageView) view.findViewById(R.id.category_book_cover);
            titleView = (TextView) view.findViewById(R.id.category_book_title);
            authorView = (TextView) view.findViewById(R.id.category_book_author);
            introView = (TextView) view.findViewById(R.id.category_book_intro);
            infoView = (TextView) view.findViewById(R.id.category_book_info);
            freeTag = (TextView) view.findViewById(R.id.category_book_free_tag);
        }
    }
}
