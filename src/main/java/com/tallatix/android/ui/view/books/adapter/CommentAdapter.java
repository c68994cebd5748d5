/*
 * Feeds a RecyclerView with book reviews followed by a single footer row. setComments replaces the
 * entries and appendComments adds a page to the end. Both copy into the adapter's own list and
 * refresh everything. Taps on any row go to one OnItemClickListener by adapter position. A tap on
 * a review's like area is debounced across all rows, then sends a like request, raises the count
 * locally and plays an animation at the like icon. The like area's touch region is enlarged
 * through a TouchDelegate on its parent.
 */
package com.tallatix.android.ui.view.books.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.bumptech.glide.RequestBuilder;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.config.UrlPaths;
import com.tallatix.android.model.json.CommentInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.CommentService;
import com.tallatix.android.ui.view.booklist.BookEndInfoActivity;
import com.tallatix.android.ui.view.books.widget.CommentTextView;
import com.tallatix.android.ui.widget.ZanAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * 读后感adapter
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Every position except the last is a comment; the last position is always the footer.
     */
    private final int TYPE_COMMENT = 1;
    private final int TYPE_FOOTER = 2;

    private ApplicationData context;
    private Activity activity;
    private String bookId;
    /**
     * The adapter owns this list; setComments and appendComments copy entries into it rather than
     * keeping the caller's list.
     */
    private List<CommentInfo> comments = new ArrayList<>();
    public OnItemClickListener listener;
    private boolean hasMore = true;

    public CommentAdapter(Activity activity) {
        context = ApplicationData.instance;
        this.activity = activity;
    }

    /**
     * A null list keeps the current entries but still updates bookId and refreshes. bookId is
     * later sent with like requests.
     */
    public void setComments(List<CommentInfo> comments, String bookId) {
        this.bookId = bookId;
        if (comments != null) {
            this.comments.clear();
            this.comments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Adds after the existing entries; the footer moves down because it is always the last
     * position.
     */
    public void appendComments(List<CommentInfo> comments) {
        if (comments != null) {
            this.comments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list; changes made through it are not seen by the RecyclerView
     * until a notify call.
     */
    public List<CommentInfo> getComments() {
        return comments;
    }


    @Override
    public int getItemCount() {
        // One extra item for the footer, so an empty comment list still yields a count of 1.
        return comments.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both row types pass the holder's position to listener, and the footer reports
        // comments.size(). listener must be set before any tap, or the click throws
        // NullPointerException.
        if (viewType == TYPE_COMMENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.bookend_comment_adapter, parent, false);
            final CommentViewHolder holder = new CommentViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(holder.getPosition());
                }
            });
            return holder;
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.bookend_comment_foot_view, parent, false);
            final FooterViewHolder holder = new FooterViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(holder.getPosition());

                }
            });
            return holder;
        }
        // Not reached through getItemViewType, which returns only the two types above.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CommentViewHolder) {
            final CommentInfo comment = comments.get(position);

            ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(activity).load(comment.getUserHeadImage()).dontAnimate())
                    .placeholder(R.drawable.book_info_default_icon)).into(((CommentViewHolder) holder).headImage);
            ((CommentViewHolder) holder).nameView.setText(comment.getNickname());
            if (comment.isAuthor()) {
                ((CommentViewHolder) holder).authorIcon.setVisibility(View.VISIBLE);
            } else {
                ((CommentViewHolder) holder).authorIcon.setVisibility(View.GONE);
            }
            ((CommentViewHolder) holder).memberIcon.setVisibility(comment.isMember() ? View.VISIBLE : View.GONE);
            // The icon's selection mirrors the model's like state on each bind. The like handler
            // below reads it to decide whether to send a like.
            if (comment.isZanStatus()) {
                ((CommentViewHolder) holder).zanIcon.setSelected(true);
            } else {
                ((CommentViewHolder) holder).zanIcon.setSelected(false);
            }
            ((CommentViewHolder) holder).memberIcon.setOnClickListener(new View.OnClickListener() {
                // The cast requires the host to be BookEndInfoActivity; any other host throws
                // ClassCastException on this tap.
                @Override
                public void onClick(View view) {
                    ((BookEndInfoActivity) activity).openBrowser(UrlPaths.getUserMembersUrl());
                }
            });

            ((CommentViewHolder) holder).contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // lastZanTime is a single adapter field, so the 300 ms limit applies across
                    // all rows: a tap on any comment within 300 ms of the last accepted tap is
                    // dropped.
                    long curTime = CommonUtils.getCurrentTime();
                    if (curTime - lastZanTime < 300) {
                        //点赞过于频繁
                        return;
                    }
                    // The animation origin x is the icon's horizontal centre offset by
                    // contentLayout's left; with left 40, icon left 200 and width 48, x = 40 + 200
                    // + 24 = 264. y is messageLayout's top minus 20 dp plus the icon's top.
                    float x = ((CommentViewHolder) holder).contentLayout.getLeft() + ((CommentViewHolder) holder).zanIcon.getLeft() + ((CommentViewHolder) holder).zanIcon.getWidth() / 2;
                    float y = ((CommentViewHolder) holder).messageLayout.getTop() - CommonUtils.dpToPx(20.0F) + ((CommentViewHolder) holder).zanIcon.getTop();
                    EventTracker.onEvent("bookdetail_bookreview_like");

                    lastZanTime = curTime;
                    ((CommentViewHolder) holder).zanIcon.performClick();
                    // Only an icon still unselected after performClick leads to a like, sent with
                    // cancel 0 and isOwn 1. The count rises locally without waiting for the
                    // response.
                    if (!((CommentViewHolder) holder).zanIcon.isSelected()) {
                        comment.setZanStatus(true);
                        sendLikeRequest(bookId, comment.getCommentId(), 0, 1);
                        //更改赞数字
                        comment.setZanCount(comment.getZanCount() + 1);
                        //播放点赞动画
                        ((CommentViewHolder) holder).zanAnimation.playAnimation(context, x, y);
                    }
                    // The full refresh rebinds this row, so the icon selection and count text pick
                    // up the updated model.
                    notifyDataSetChanged();

                }
            });
            // With a title shown, the body is limited to 3 lines instead of 4.
            if (!TextUtils.isEmpty(comments.get(position).getCommentTitle())) {
                ((CommentViewHolder) holder).titleView.setVisibility(View.VISIBLE);
                ((CommentViewHolder) holder).titleView.setText(comments.get(position).getCommentTitle());
                ((CommentViewHolder) holder).commentView.setMaxLines(3);
            } else {
                ((CommentViewHolder) holder).titleView.setVisibility(View.GONE);
                ((CommentViewHolder) holder).commentView.setMaxLines(4);
            }

            ((CommentViewHolder) holder).timeView.setText(comment.getSubmitDate());   //时间
            ((CommentViewHolder) holder).zanCountView.setText(CommonUtils.formatCount(Integer.valueOf(comment.getZanCount())));    //赞个数
            ((CommentViewHolder) holder).replyView.setText(CommonUtils.formatCount(Integer.valueOf(comment.getReplyCount())) + "人回复");    //回复个数
            String text = comment.getComment();
            // Flags are packed as bits: top 2, highlight 4, tip 8. A comment that is top and tip
            // gives 2 | 8 = 10 for setCommentText.
            int isTop = comment.isTop() ? 1 << 1 : 0;
            int isHighLight = comment.isHighLight() ? 1 << 2 : 0;
            int isTip = comment.isTip() ? 1 << 3 : 0;
            isTop = isTop | isHighLight | isTip;
            ((CommentViewHolder) holder).commentView.setCommentText(text, isTop);
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1)
            return TYPE_FOOTER;
        return TYPE_COMMENT;
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView headImage, authorIcon, zanIcon, memberIcon;
        TextView nameView, titleView, timeView, zanCountView, replyView;
        CommentTextView commentView;
        LinearLayout contentLayout;
        RelativeLayout messageLayout;
        ZanAnimation zanAnimation;

        public CommentViewHolder(View view) {
            super(view);
            headImage = (ImageView) view.findViewById(R.id.bookend_comment_head);
            nameView = (TextView) view.findViewById(R.id.bookend_comment_name);
            authorIcon = (ImageView) view.findViewById(R.id.bookend_comment_author);
            memberIcon = (ImageView) view.findViewById(R.id.bookend_comment_member);
            zanIcon = (ImageView) view.findViewById(R.id.bookend_comment_zan);
            contentLayout = (LinearLayout) view.findViewById(R.id.bookend_comment_layout);
            // Called from the constructor, where contentLayout already sits inside the inflated
            // row, so getParent returns a view.
            expandTouchArea(contentLayout, 100);
            messageLayout = (RelativeLayout) view.findViewById(R.id.comment_mes);
            zanAnimation = (ZanAnimation) view.findViewById(R.id.bookend_comment_zan_layout);
            zanCountView = (TextView) view.findViewById(R.id.bookend_comment_zan_count);
            titleView = (TextView) view.findViewById(R.id.bookend_comment_title);
            commentView = (CommentTextView) view.findViewById(R.id.bookend_comment_content);
            replyView = (TextView) view.findViewById(R.id.bookend_comment_reply);
            timeView = (TextView) view.findViewById(R.id.bookend_comment_time);

        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    private long lastZanTime;


    /**
     * 点赞，取消点赞请求
     */
    private void sendLikeRequest(String bookId, String commentId, int cancel, int isOwn) {
        // The request runs on the schedulers from RxSchedulers, results arrive on the main thread,
        // and onSuccess ignores the response.
        ApiClient.getInstance().create(CommentService.class)
                .likeComment(bookId, commentId, cancel, isOwn)
                .compose(RxSchedulers.applySchedulers())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Object>(activity) {
                    @Override
                    protected void onSuccess(Object result) {
                    }
                });
    }

    /**
     * 扩大View的触摸和点击响应范围,最大不超过其父View范围
     *
     * @param expandTouchWidth 要扩大的像素大小
     */
    public static void expandTouchArea(final View view, final int expandTouchWidth) {
        // Posting to the parent defers the work until after layout, when getHitRect reports the
        // laid-out bounds.
        final View parentView = (View) view.getParent();
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                // Grows each side by expandTouchWidth pixels: a hit rect (10,10,60,60) expanded by
                // 100 becomes (-90,-90,160,160).
                bounds.top -= expandTouchWidth;
                bounds.bottom += expandTouchWidth;
                bounds.left -= expandTouchWidth;
                bounds.right += expandTouchWidth;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // A view holds one TouchDelegate, so this replaces any delegate previously set on
                // the same parent.
                parentView.setTouchDelegate(touchDelegate);
            }
        });
    }

}
