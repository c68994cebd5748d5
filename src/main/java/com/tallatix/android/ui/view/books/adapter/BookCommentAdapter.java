/*
 * Binds CommentInfo items to recycled rows through a ViewHolder cached in each row's tag, showing
 * the avatar, badges, an optional title, flagged content, counts and a like button. setComments
 * replaces the list, and addComments appends a page and expands the list; getCount decides how
 * many items of mComments the ListView sees. like updates the bound CommentInfo and redraws before
 * sending the request, so the count changes without waiting for the server.
 */
package com.tallatix.android.ui.view.books.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.CommentInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.CommentService;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.books.widget.CommentTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情页的评论列表（ListView）。收起时只显示前 COLLAPSED_COUNT 条，加载更多评论后全部显示。
 * 点赞在本地立即加一并发请求；点击整行由列表的 OnItemClickListener 处理。
 */
public class BookCommentAdapter extends BaseAdapter {

    /**
     * Row limit while collapsed; with 5 comments and mShowAll false, getCount returns 3.
     */
    private static final int COLLAPSED_COUNT = 3;

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private final List<CommentInfo> mComments = new ArrayList<>();
    private String mBookId;
    private boolean mHasMore;
    /**
     * Starts expanded, so the collapsed limit applies only after setShowAll(false); addComments
     * expands the list again.
     */
    private boolean mShowAll = true;

    public BookCommentAdapter(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * @param hasMore 服务器还有下一页评论
     */
    public void setComments(List<CommentInfo> comments, boolean hasMore, String bookId) {
        // Unlike addComments, this leaves mShowAll unchanged, so a collapsed list stays collapsed
        // after replacement.
        mBookId = bookId;
        mHasMore = hasMore;
        mComments.clear();
        if (comments != null) {
            mComments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加一页评论并全部显示
     */
    public void addComments(List<CommentInfo> comments, boolean hasNext) {
        mHasMore = hasNext;
        if (comments != null) {
            mComments.addAll(comments);
        }
        mShowAll = true;
        notifyDataSetChanged();
    }

    public void setShowAll(boolean showAll) {
        mShowAll = showAll;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Only getCount applies the limit; getItem and getView still index the full list.
        return mShowAll ? mComments.size() : Math.min(COLLAPSED_COUNT, mComments.size());
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created once per inflated row and reused from the tag, so findViewById
        // runs only on inflation.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_book_comment, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CommentInfo comment = mComments.get(position);
        // Glide shows the placeholder until the avatar loads, and loading into the same ImageView
        // replaces the earlier request made for a recycled row.
        Glide.with(mActivity)
                .load(comment.getUserHeadImage())
                .placeholder(R.drawable.book_info_default_icon)
                .into(holder.headView);
        holder.nameView.setText(comment.getNickname());
        holder.authorView.setVisibility(comment.isAuthor() ? View.VISIBLE : View.GONE);
        holder.memberView.setVisibility(comment.isMember() ? View.VISIBLE : View.GONE);
        // The listener is set on every bind so that a recycled row acts on the comment it now
        // shows, not the one it held before.
        holder.memberView.setOnClickListener(v -> {
            // Opens the member center only when the host is a BaseActivity and a URL is present;
            // otherwise the tap does nothing.
            if (mActivity instanceof BaseActivity && !TextUtils.isEmpty(comment.getMemberCenterUrl())) {
                ((BaseActivity) mActivity).openBrowser(comment.getMemberCenterUrl());
            }
        });
        if (TextUtils.isEmpty(comment.getCommentTitle())) {
            holder.titleView.setVisibility(View.GONE);
            // A title takes one of the content's lines: four without a title, three with one.
            holder.contentView.setMaxLines(4);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(comment.getCommentTitle());
            holder.contentView.setMaxLines(3);
        }
        // Flags combine by bitwise OR, so a pinned, highlighted comment passes TOP_FLAG |
        // ESSENCE_FLAG and CommentTextView receives both.
        int flags = (comment.isTop() ? CommentTextView.TOP_FLAG : 0)
                | (comment.isHighLight() ? CommentTextView.ESSENCE_FLAG : 0)
                | (comment.isTip() ? CommentTextView.REWARD_FLAG : 0);
        // A null body is passed as an empty string, so setCommentText never receives null.
        holder.contentView.setCommentText(comment.getComment() == null ? "" : comment.getComment(), flags);
        holder.timeView.setText(comment.getSubmitDate());
        holder.zanView.setSelected(comment.isZanStatus());
        holder.zanCountView.setText(CommonUtils.formatCount(comment.getZanCount()));
        holder.replyView.setText(CommonUtils.formatCount(comment.getReplyCount()) + "人回复");
        // Like the member badge, the like button is re-bound on every bind so the click acts on
        // this position's comment.
        holder.zanView.setOnClickListener(v -> like(comment));
        return convertView;
    }

    /**
     * 已赞过的评论不再发送
     */
    private void like(CommentInfo comment) {
        // A second tap on an already-liked comment returns before counting or requesting, so the
        // count rises only once per comment.
        if (comment.isZanStatus()) {
            return;
        }
        EventTracker.onEvent("bookdetail_bookreview_like");
        // The status and count are changed locally and the list is redrawn before the request is
        // sent; the success callback adds nothing further.
        comment.setZanStatus(true);
        comment.setZanCount(comment.getZanCount() + 1);
        notifyDataSetChanged();
        ApiClient.getInstance().create(CommentService.class)
                .likeComment(mBookId, comment.getCommentId(), 0, 1)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<Object>(mActivity) {
                    @Override
                    protected void onSuccess(Object result) {
                    }
                });
    }

    /**
     * Views found once per inflated row and kept in that row's tag.
     */
    private static class ViewHolder {
        final ImageView headView;
        final TextView nameView;
        final ImageView authorView;
        final ImageView memberView;
        final TextView titleView;
        final CommentTextView contentView;
        final TextView timeView;
        final ImageView zanView;
        final TextView zanCountView;
        final TextView replyView;

        ViewHolder(View view) {
            headView = (ImageView) view.findViewById(R.id.book_comment_head);
            nameView = (TextView) view.findViewById(R.id.book_comment_name);
            authorView = (ImageView) view.findViewById(R.id.book_comment_author);
            memberView = (ImageView) view.findViewById(R.id.book_comment_member);
            titleView = (TextView) view.findViewById(R.id.book_comment_title);
            contentView = (CommentTextView) view.findViewById(R.id.book_comment_content);
            timeView = (TextView) view.findViewById(R.id.book_comment_time);
            zanView = (ImageView) view.findViewById(R.id.book_comment_zan);
            zanCountView = (TextView) view.findViewById(R.id.book_comment_zan_count);
            replyView = (TextView) view.findViewById(R.id.book_comment_reply);
        }
    }
}
