/*
 * RecyclerView adapter for quick comments. setComments replaces the held list and refreshes it.
 * Each row is a TextView built in code, and tapping a row passes that row's short comment text to
 * the listener, if one is set.
 */
package com.tallatix.android.ui.theme.dialog.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tallatix.android.model.json.FastComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷评论列表：每行一条预设评论，点击即把这条评论交给监听者
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    public interface OnCommentClickListener {
        void onCommentClick(String comment);
    }

    private final Activity mActivity;
    /**
     * The adapter keeps its own list of entries, so adding to or removing from the list passed to
     * setComments does not change the rows until setComments is called again.
     */
    private final List<FastComment.FastCommentInfo> mComments = new ArrayList<>();
    private OnCommentClickListener mListener;

    public CommentAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        mListener = listener;
    }

    public void setComments(List<FastComment.FastCommentInfo> comments) {
        // Passing null clears the list and leaves zero rows.
        mComments.clear();
        if (comments != null) {
            mComments.addAll(comments);
        }
        // Refreshes the whole list, since any number of rows may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(mActivity);
        // Converts 12 dp to pixels for the current density, so density 3.0 gives 36 px. The same
        // value is used on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // Text is 15 sp, so it scales with the user's font size setting. The color is an opaque
        // dark grey.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(0xFF333333);
        // The row spans the list's full width, so a tap anywhere across it reaches the TextView's
        // listener.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        // The text is read at bind time and captured by the listener, so a click reports what this
        // holder showed when it was last bound.
        String comment = mComments.get(position).getShortComment();
        holder.textView.setText(comment);
        holder.textView.setOnClickListener(v -> {
            // mListener is read at click time, so a listener set after binding still receives
            // clicks.
            if (mListener != null) {
                mListener.onCommentClick(comment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        CommentHolder(TextView view) {
            super(view);
            textView = view;
        }
    }
}
