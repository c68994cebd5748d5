/*
 * Renders a comment's text with optional icons in front, chosen by a bit mask of flags.
 * setCommentText copies the source into a SpannableStringBuilder. For each set bit,
 * insertIconPrefix adds a marker character and a space at position 0 and covers the marker with an
 * image span that createIconSpan builds from the matching drawable. Each insertion goes to the
 * front, so the last icon inserted shows first: top, then essence, then reward.
 */
package com.tallatix.android.ui.view.books.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.toutouyuedu.R;
import com.tallatix.android.ui.widget.OffsetImageSpan;

public class CommentTextView extends TextView {

    /**
     * Placeholder character that the image span draws over; its length sets the span's end.
     */
    private static final String ICON_MARKER = "S";
    private static final String SPACE_TEXT = " ";


    /**
     * Each flag is a single bit, so flags combine with OR; for example TOP_FLAG | REWARD_FLAG is
     * 10.
     */
    public static final int TOP_FLAG = 2;
    public static final int ESSENCE_FLAG = 4;
    public static final int REWARD_FLAG = 8;
    /**
     * -1 has every bit set, so it must be tested before any bit test or it would match all three
     * flags.
     */
    public static final int NO_FLAGS = -1;


    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);


    }

    /**
     * The span covers only the marker at [0,1), so the space after it stays as ordinary text
     * between icons; spans from earlier insertions shift right with their text.
     */
    private void insertIconPrefix(SpannableStringBuilder builder, int flag) {
        builder.insert(0, ICON_MARKER + SPACE_TEXT);
        ImageSpan span = createIconSpan(flag);
        builder.setSpan(span, 0, ICON_MARKER.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    /**
     * Expects exactly one flag value; the drawable's bounds are set to its intrinsic size because
     * an ImageSpan draws using the drawable's bounds.
     */
    private ImageSpan createIconSpan(int flag) {
        int iconRes = 0;
        if (flag == TOP_FLAG) {
            iconRes = R.drawable.comment_top;
        } else if (flag == ESSENCE_FLAG) {
            iconRes = R.drawable.comment_jing;
        } else if (flag == REWARD_FLAG) {
            iconRes = R.drawable.comment_reward;
        }
        Drawable dr = ContextCompat.getDrawable(getContext(), iconRes);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        return new OffsetImageSpan(dr, -100);
    }

    /**
     * Example: flag 6 (TOP | ESSENCE) skips reward, inserts the essence icon, then inserts the top
     * icon in front of it, giving "S S text" with top shown first. A null or empty source clears
     * the view.
     */
    public void setCommentText(CharSequence source, int flag) {
        if (!TextUtils.isEmpty(source)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(source);
            if (flag != NO_FLAGS) {
                if ((flag & REWARD_FLAG) != 0) {
                    insertIconPrefix(builder, REWARD_FLAG);
                }
                if ((flag & ESSENCE_FLAG) != 0) {
                    insertIconPrefix(builder, ESSENCE_FLAG);
                }
                if ((flag & TOP_FLAG) != 0) {
                    insertIconPrefix(builder, TOP_FLAG);
                }
            }

            setText(builder);
        } else {
            setText("");
        }


    }
}
