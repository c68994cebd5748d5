/*
 * Shows a book's chapter list in a ListView and opens the reader at a tapped chapter.
 * updateChapters fills the adapter's own list. getView binds each row through a recycled view
 * holder, and that holder is also the row's click listener. Chapters with a negative number are
 * hidden. The chapter equal to currentChapterNum is drawn in the accent colour. A tap records an
 * analytics event, launches the reader for that chapter and finishes the hosting activity.
 */
package com.tallatix.android.ui.view.books.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.BookDirectoryInfo;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.ui.view.reader.BookActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍目录适配器
 */

public class BookDirectoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String bookId = ""; // 书籍ID
    private List<BookDirectoryInfo> chapters; // 存放书籍的章节信息
    /**
     * Compared against each entry's getChapterNum(), not against the list position, to pick the
     * highlighted row.
     */
    private int currentChapterNum;
    private Activity activity;// 当前上下文

    /**
     * The inflater uses the application context. The activity is kept for colour lookups,
     * launching the reader and finishing. chapters stays empty until updateChapters is called.
     */
    public BookDirectoryAdapter(Activity activity, String bookId, String bookName,
                                int currentChapterNum) {
        this.chapters = new ArrayList<BookDirectoryInfo>();
        this.context = ApplicationData.instance;
        this.inflater = LayoutInflater.from(context);
        this.bookId = bookId;
        this.currentChapterNum = currentChapterNum;
        this.activity = activity;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach the adapter until this is called again.
     */
    public void updateChapters(List<BookDirectoryInfo> list) {
        chapters.clear();
        chapters.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookDirectoryViewHolder holder;
        if (convertView == null) {
            holder = new BookDirectoryViewHolder();
            convertView = inflater.inflate(R.layout.bookdirectory_adapter, null);
            holder.downloadView = (TextView) convertView.findViewById(R.id.bookdirectory_adapter_tv_down);
            holder.contentView = (TextView) convertView.findViewById(R.id.bookdirectory_adapter_tv_content);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.bookdirectory_adapter_iv_vip);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.bookdirectory_adapter_left);
            holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.bookdirectory_adapter_fl);
            // Read once per inflated row and only when the host is BookActivity; any other host
            // leaves bookInfo null.
            if (activity instanceof BookActivity) {
                holder.bookInfo = ((BookActivity) activity).getReaderPageManager().getBookInfo();
            }
            convertView.setTag(holder);
        } else {
            holder = (BookDirectoryViewHolder) convertView.getTag();
        }

        // Position and listener are set again on every bind because rows are recycled; otherwise a
        // reused row would open the chapter it showed before.
        holder.position = position;
        holder.itemLayout.setOnClickListener(holder);
        // Entries with a negative chapter number still count in getCount, but their row is
        // collapsed with GONE, so a chapterNum of -1 takes no space.
        if (chapters.get(position).getChapterNum() >= 0) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.downloadView.setVisibility(View.INVISIBLE);
            holder.leftIcon.setVisibility(View.INVISIBLE);
            holder.vipIcon.setVisibility(View.INVISIBLE);
            // Every non-current row is reset to #222222, so a recycled row that was highlighted
            // does not keep the accent colour.
            if(chapters.get(position).getChapterNum() == currentChapterNum){
                holder.contentView.setText(chapters.get(position).getChapterName());
                holder.contentView.setTextColor(ContextCompat.getColor(activity, R.color.comm_color));
            }else {
                holder.contentView.setTextColor(Color.parseColor("#222222"));
            }
            holder.contentView.setText(chapters.get(position).getChapterName());
        } else {
            holder.itemLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class BookDirectoryViewHolder implements View.OnClickListener {
        TextView downloadView;
        TextView contentView;
        ImageView vipIcon;
        ImageView leftIcon;
        FrameLayout itemLayout;
        int position;
        BookInfo bookInfo = null;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bookdirectory_adapter_fl: {
                    EventTracker.onEvent("catalog_catalog_click");
                    int chapterNum = chapters.get(position).getChapterNum();
                    String chapterId = chapters.get(position).getChapterID();
                    // Opens the reader with the tapped chapter's number and id, then finishes the
                    // directory activity so it leaves the back stack.
                    DialogHelper.openBookReader(activity, bookId, chapterNum,chapterId, 0, -1);
                    activity.finish();
                    break;
                }
            }
        }
    }
}
