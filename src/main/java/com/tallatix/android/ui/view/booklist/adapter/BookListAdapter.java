/*
 * A ListView adapter that holds either book lists (BookEndRelatedBooksInfo) or category books
 * (CategoryBookBean) in one untyped list. Each element's runtime class picks its row type and
 * layout. Category rows reuse CategoryBookAdapter's ViewHolder and bindBook, then show the free
 * tag while mUserFreePeriod is set. Book-list rows use the private BookListHolder. Each data
 * setter calls notifyDataSetChanged so the ListView redraws.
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
import com.tallatix.android.model.json.CategoryBookBean;
import com.tallatix.android.model.json.result.BookEndRelatedBooksInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 书单页与会员书库共用的列表适配器。
 * 书单（BookEndRelatedBooksInfo）经 replaceData/appendData 填入，会员书库的书（CategoryBookBean）经 setBooks/addBooks 填入；
 * 一个列表只放其中一种。
 */
public class BookListAdapter extends BaseAdapter {

    /**
     * The two constants are row-type values for getItemViewType. They must stay within 0 to
     * getViewTypeCount()-1, which here is 0 and 1.
     */
    private static final int TYPE_BOOK_LIST = 0;
    private static final int TYPE_BOOK = 1;

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Elements are either BookEndRelatedBooksInfo or CategoryBookBean. getView casts anything that
     * is not a CategoryBookBean to BookEndRelatedBooksInfo, so no other type may be added.
     */
    private final List<Object> mItems = new ArrayList<>();
    /**
     * 用户处于会员免费期时，书库里的书都标上"免费"
     */
    private boolean mUserFreePeriod;

    public BookListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears and refills the list. A null argument leaves it empty.
     */
    public void replaceData(List<BookEndRelatedBooksInfo> bookLists) {
        mItems.clear();
        if (bookLists != null) {
            mItems.addAll(bookLists);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds items to the end without clearing, for the next page. A null argument still triggers a
     * redraw.
     */
    public void appendData(List<BookEndRelatedBooksInfo> bookLists) {
        if (bookLists != null) {
            mItems.addAll(bookLists);
        }
        notifyDataSetChanged();
    }

    /**
     * 位置上的书单，位置越界或不是书单时为 null
     */
    public BookEndRelatedBooksInfo getBookInfo(int position) {
        // Out-of-range positions return null here, whereas getItem would throw.
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        Object item = mItems.get(position);
        return item instanceof BookEndRelatedBooksInfo ? (BookEndRelatedBooksInfo) item : null;
    }

    public void setBooks(List<CategoryBookBean> books) {
        mItems.clear();
        if (books != null) {
            mItems.addAll(books);
        }
        notifyDataSetChanged();
    }

    public void addBooks(List<CategoryBookBean> books) {
        if (books != null) {
            mItems.addAll(books);
        }
        notifyDataSetChanged();
    }

    public void setUserFreePeriod(boolean userFreePeriod) {
        // Redraws only when the flag actually changes, so repeated calls with the same value cost
        // nothing.
        if (mUserFreePeriod != userFreePeriod) {
            mUserFreePeriod = userFreePeriod;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across data changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must be 2 so the ListView keeps a separate recycle pool for each row type.
        // Otherwise a convertView of the other layout could reach getView, and the holder cast
        // would fail.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a CategoryBookBean counts as a book list. This matches the else
        // branch in getView.
        return mItems.get(position) instanceof CategoryBookBean ? TYPE_BOOK : TYPE_BOOK_LIST;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = mItems.get(position);
        if (item instanceof CategoryBookBean) {
            CategoryBookAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_category_book, parent, false);
                holder = new CategoryBookAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // The cast is valid because getItemViewType only hands back views inflated by this
                // same branch.
                holder = (CategoryBookAdapter.ViewHolder) convertView.getTag();
            }
            CategoryBookAdapter.bindBook(mContext, holder, (CategoryBookBean) item);
            // Set after bindBook, which does not touch freeTag. This makes the tag follow
            // mUserFreePeriod on recycled rows too.
            holder.freeTag.setVisibility(mUserFreePeriod ? View.VISIBLE : View.GONE);
        } else {
            BookListHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_share_booklist, parent, false);
                holder = new BookListHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BookListHolder) convertView.getTag();
            }
            BookEndRelatedBooksInfo bookList = (BookEndRelatedBooksInfo) item;
            holder.titleView.setText(bookList.getTitle());
            holder.introView.setText(bookList.getIntro());
            // The count text is built by concatenation, for example a count of 12 gives "共12本".
            holder.countView.setText("共" + bookList.getBookCount() + "本");
            Glide.with(mContext)
                    .load(bookList.getCoverImage())
                    .placeholder(R.drawable.default_book_cover)
                    .into(holder.coverView);
        }
        return convertView;
    }

    private static class BookListHolder {
        final ImageView coverView;
        final TextView titleView;
        final TextView introView;
        final TextView countView;

        BookListHolder(View view) {
            coverView = (ImageView) view.findViewById(R.id.booklist_cover);
            titleView = (TextView) view.findViewById(R.id.booklist_title);
            introView = (TextView) view.findViewById(R.id.booklist_intro);
            countView = (TextView) view.findViewById(R.id.booklist_count);
        }
    }
}
