/*
 * Shows a book's chapter directory in a ListView. Each row is styled by three checks: whether the
 * chapter is a time-locked member chapter, whether it is available offline, and its purchase
 * status. getView resets every property that differs between these cases because rows are
 * recycled. A tap either opens the member-chapter page through the router, or launches the reader
 * at that chapter and finishes the activity, depending on the lock state and the user's
 * membership.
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
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.router.RouterNavigator;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.json.result.DirectoryResultInfo;
import com.tallatix.android.ui.view.reader.BookActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍目录适配器
 */

public class DirectoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String bookId = ""; // 书籍ID
    private List<DirectoryResultInfo> chapters; // 存放书籍的章节信息
    /**
     * The reference time for member-chapter countdowns, fixed at construction; the countdown text
     * does not advance while the list stays open.
     */
    private long currentTime;
    private int currentChapterNum;
    private Activity activity;// 当前上下文

    /**
     * chapters starts empty until updateChapters is called. The inflater uses the application
     * context, while activity is used for colours, navigation and finishing.
     */
    public DirectoryAdapter(Activity activity, String bookId, String bookName,
                            int currentChapterNum, long currentTime) {
        this.chapters = new ArrayList<DirectoryResultInfo>();
        this.context = ApplicationData.instance;
        this.inflater = LayoutInflater.from(context);
        this.bookId = bookId;
        this.currentChapterNum = currentChapterNum;
        this.currentTime = currentTime;
        this.activity = activity;
    }

    public void updateChapters(List<DirectoryResultInfo> list) {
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
        DirectoryViewHolder holder;
        if (convertView == null) {
            holder = new DirectoryViewHolder();
            convertView = inflater.inflate(R.layout.bookdirectory_adapter, null);
            holder.downloadView = (TextView) convertView.findViewById(R.id.bookdirectory_adapter_tv_down);
            holder.contentView = (TextView) convertView.findViewById(R.id.bookdirectory_adapter_tv_content);
            holder.memberIcon = (ImageView) convertView.findViewById(R.id.iv_member_chapter);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.bookdirectory_adapter_iv_vip);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.bookdirectory_adapter_left);
            holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.bookdirectory_adapter_fl);
            // Only a BookActivity host supplies bookInfo; under any other host the offline check
            // below relies on chapter files alone.
            if (activity instanceof BookActivity) {
                holder.bookInfo = ((BookActivity) activity).getReaderPageManager().getBookInfo();
            }
            convertView.setTag(holder);
        } else {
            holder = (DirectoryViewHolder) convertView.getTag();
        }

        holder.position = position;
        holder.itemLayout.setOnClickListener(holder);
        // Negative chapter numbers collapse the row with GONE, though they still count in
        // getCount.
        if (chapters.get(position).getChapterNum().intValue() >= 0) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            // 会员章节
            if (chapters.get(position).getMemberChapterExpireStatus() == 1) {
                holder.memberIcon.setVisibility(View.VISIBLE);
                holder.vipIcon.setVisibility(View.INVISIBLE);
                holder.contentView.setTextColor(ContextCompat.getColor(activity, R.color.directory_content_member_color));
                holder.contentView.setText(chapters.get(position).getChapterName());
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.downloadView.setTextColor(context.getResources().getColor(R.color.directory_end_time_color));
                holder.downloadView.setText(CommonUtils.formatTimeLeft(currentTime, chapters.get(position).getMemberChapterExpireDate()) +"后解锁\n可免费阅读");
            } else {
                // Every property set in the member branch is reset here; otherwise a recycled row
                // would keep the member icon, colour or countdown.
                holder.memberIcon.setVisibility(View.GONE);
                holder.contentView.setTextColor(ContextCompat.getColor(activity, R.color.directory_content_color));
                holder.downloadView.setTextColor(context.getResources().getColor(R.color.directory_down_text_color));
                holder.downloadView.setVisibility(View.INVISIBLE);
                holder.downloadView.setText(context.getResources().getString(R.string.menu_book_directory_cache));
                holder.leftIcon.setVisibility(View.INVISIBLE);
                holder.vipIcon.setVisibility(View.INVISIBLE);
                // A chapter counts as offline when the whole book is non-serial and fully
                // downloaded, or when its own chapter file exists. Either way applyItemStyle makes
                // downloadView visible.
                if (holder.bookInfo != null && !holder.bookInfo.isSerial() && holder.bookInfo.getDownloadFinishFlag()) {
                    applyItemStyle(holder, position);
                } else if (ChapterFileUtils.hasChapterFile
                        (bookId, chapters.get(position).getChapterNum().intValue())) {
                    applyItemStyle(holder, position);
                } else {
                    holder.downloadView.setVisibility(View.INVISIBLE);
                    // Chapters not stored locally are styled by status: -1 gets the lock icon and
                    // grey text, 0 or 1 get plain dark text, and any other value keeps the
                    // directory_content_color set above.
                    int status = chapters.get(position).getStatus();
                    if (-1 == status) {
                        holder.vipIcon.setImageResource(R.drawable.directory_nobuy_lock_icon);
                        holder.contentView.setTextColor(Color.parseColor("#b0b0b0"));
                        holder.vipIcon.setVisibility(View.VISIBLE);
                    }
                    else if (0 == status || 1 == status) {
                        holder.vipIcon.setVisibility(View.INVISIBLE);
                        holder.contentView.setTextColor(Color.parseColor("#222222"));
                    }

                    holder.contentView.setText(chapters.get(position).getChapterName());
                }
            }
        } else {
            holder.itemLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Shows downloadView for a locally stored chapter and highlights the current chapter in
     * comm_color. getChapterNum() is unboxed for the == test, so values are compared rather than
     * Integer identity.
     */
    private void applyItemStyle(DirectoryViewHolder holder, int position) {
        if (chapters.get(position).getChapterNum() == currentChapterNum) {
            holder.contentView.setText(chapters.get(position).getChapterName());
            holder.contentView.setTextColor(ContextCompat.getColor(activity, R.color.comm_color));
            holder.downloadView.setTextColor(ContextCompat.getColor(activity, R.color.comm_color));
            holder.downloadView.setVisibility(View.VISIBLE);
        } else {
            holder.downloadView.setVisibility(View.VISIBLE);
            holder.downloadView.setTextColor(Color.parseColor("#999999"));
            holder.contentView.setTextColor(Color.parseColor("#222222"));
            holder.contentView.setText(chapters.get(position).getChapterName());
        }
    }

    private class DirectoryViewHolder implements View.OnClickListener {
        TextView downloadView;
        TextView contentView;
        ImageView memberIcon;
        ImageView vipIcon;
        ImageView leftIcon;
        FrameLayout itemLayout;
        int position;
        BookInfo bookInfo = null;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bookdirectory_adapter_fl: {
                    int chapterNum = chapters.get(position).getChapterNum();
                    String chapterId = chapters.get(position).getChapterId();
                    // A still-locked member chapter tapped by a non-member opens the
                    // member-chapter page with bookId, chapterNum and chapterId as query
                    // parameters, and the directory stays open. All other taps go straight to the
                    // reader and the directory finishes.
                    if (chapters.get(position).getMemberChapterExpireStatus() == 1 && !ApplicationData.instance.getDataManager().isMember()) {
                        RouterNavigator.navigate("/activity/member_chapter?bookId=" + bookId + "&chapterNum=" + chapterNum + "&chapterId=" + chapterId, activity);
                    } else {
                        EventTracker.onEvent("catalog_catalog_click");
                        DialogHelper.openBookReader(activity, bookId, chapterNum, chapterId, 0, -1);
                        activity.finish();
                    }
                    break;
                }
            }
        }
    }
}
