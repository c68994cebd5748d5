/*
 * Tab radio button that draws, on top of its normal content, either a red dot or a pill-shaped NEW
 * badge near the top-right of its top icon. The NEW badge appears only once per button:
 * setShowNewTag() reads a preference flag keyed by the button's id name, and the first
 * setChecked(true) while the badge is showing writes that flag and hides the badge. When both are
 * requested, only the badge is drawn.
 */
package com.tallatix.android.ui.theme.button;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.tallatix.android.common.util.PreferenceUtils;

/**
 * 底部标签按钮：可在图标右上角显示红点（如书架有更新），或显示 "NEW" 角标。
 * NEW 角标在按钮第一次被选中后不再显示（按按钮 id 记在偏好里）。
 */
public class TDRadioButtonRedDot extends AppCompatRadioButton {

    private static final String NEW_TAG_TEXT = "NEW";
    private static final String KEY_NEW_TAG_SEEN = "tab_new_tag_seen_";
    private static final int DOT_COLOR = 0xFFF23C3C;

    private boolean mShowRedDot;
    private boolean mShowNewTag;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTagTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTagRect = new RectF();
    private float mDotRadius;
    private float mTagPadding;

    public TDRadioButtonRedDot(Context context) {
        super(context);
        init();
    }

    public TDRadioButtonRedDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TDRadioButtonRedDot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sizes are given in dp and converted with density, so at density 2 the dot radius is 8 px and
     * the padding 6 px. Text size uses scaledDensity, so it follows the user's font scale.
     */
    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mDotRadius = 4 * density;
        mTagPadding = 3 * density;
        mDotPaint.setColor(DOT_COLOR);
        mDotPaint.setStyle(Paint.Style.FILL);
        mTagTextPaint.setColor(Color.WHITE);
        mTagTextPaint.setTextSize(9 * getResources().getDisplayMetrics().scaledDensity);
        mTagTextPaint.setFakeBoldText(true);
    }

    /**
     * 显示或隐藏红点
     */
    public void showRedDot(boolean show) {
        // Only a real change triggers a redraw.
        if (mShowRedDot != show) {
            mShowRedDot = show;
            invalidate();
        }
    }

    /**
     * 开启 NEW 角标；该按钮已被选中过则不再显示
     */
    public void setShowNewTag(boolean show) {
        // A stored seen flag overrides show, so a button that has already been checked once never
        // shows the badge again.
        mShowNewTag = show && !PreferenceUtils.getBoolean(newTagKey(), false);
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (checked && mShowNewTag) {
            mShowNewTag = false;
            PreferenceUtils.putBoolean(newTagKey(), true);
            invalidate();
        }
    }

    private String newTagKey() {
        String name = String.valueOf(getId());
        // The id's resource entry name is used when there is one; otherwise the key ends in the
        // decimal id, e.g. NO_ID gives the prefix followed by -1.
        if (getId() != View.NO_ID) {
            try {
                name = getResources().getResourceEntryName(getId());
            } catch (Resources.NotFoundException ignored) {
                // 动态生成的 id 没有资源名
            }
        }
        return KEY_NEW_TAG_SEEN + name;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShowRedDot && !mShowNewTag) {
            return;
        }
        // 角标以顶部图标的右上角为基准，没有图标时以按钮右上角为基准
        float anchorX;
        float anchorY;
        // Index 1 of getCompoundDrawables() is the top drawable.
        Drawable top = getCompoundDrawables()[1];
        if (top != null) {
            int width = top.getBounds().width();
            // This is the right edge of a horizontally centred icon: a 100 px wide view with a 48
            // px icon gives 50 + 24 = 74.
            anchorX = getWidth() / 2f + width / 2f;
            anchorY = getPaddingTop();
        } else {
            anchorX = getWidth() - getPaddingRight() - mDotRadius * 2;
            anchorY = getPaddingTop() + mDotRadius;
        }
        if (mShowNewTag) {
            float textWidth = mTagTextPaint.measureText(NEW_TAG_TEXT);
            Paint.FontMetrics fm = mTagTextPaint.getFontMetrics();
            float textHeight = fm.descent - fm.ascent;
            // The min keeps the badge inside the right edge: a 100 px view, 30 px text and 6 px
            // padding give a 42 px badge and left = min(74 - 6, 100 - 42) = 58.
            float left = Math.min(anchorX - mTagPadding, getWidth() - textWidth - mTagPadding * 2);
            float topY = Math.max(0, anchorY - textHeight / 2);
            mTagRect.set(left, topY, left + textWidth + mTagPadding * 2, topY + textHeight);
            float r = mTagRect.height() / 2;
            canvas.drawRoundRect(mTagRect, r, r, mDotPaint);
            // ascent is negative, so top minus ascent puts the baseline where the text's ascent
            // line meets the badge top.
            canvas.drawText(NEW_TAG_TEXT, mTagRect.left + mTagPadding, mTagRect.top - fm.ascent, mTagTextPaint);
        } else {
            // Clamping keeps the whole circle inside the view's right and top edges.
            float cx = Math.min(anchorX, getWidth() - mDotRadius);
            float cy = Math.max(mDotRadius, anchorY);
            canvas.drawCircle(cx, cy, mDotRadius, mDotPaint);
        }
    }
}
