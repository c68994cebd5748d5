/*
 * Draws the vote area of a reader page and tells whether a tap hit it. Each draw picks a mode. If
 * the page shows votes, the vote count is non-empty and enough space remains below the last text
 * line, a rounded block is drawn there. It holds this month's votes, a remaining-votes box when
 * some are left, and a button. Otherwise only an icon is drawn at the bottom-right. onPress and
 * onRelease test the mode and rectangles stored by the most recent draw. A tap counts only when
 * the press and the release land in the same region.
 */
package com.tallatix.android.ui.view.reader.menu;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.ui.view.reader.page.PageInfo;
import com.tallatix.android.ui.view.reader.page.TextLine;

/**
 * 投票的阅读页部分显示
 */
public class VoteDrawer {

    /**
     * Two distinct values for mode, which decides which rectangle onPress and onRelease test.
     */
    private static final int MODE_INLINE = 1024;// 正文后
    private static final int MODE_BUTTON = 2048;// 角落
    private static final int PAINT_FLAGS = Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG;
    private Resources resources;
    public Paint textPaint = new Paint(PAINT_FLAGS);
    public Paint strokePaint = new Paint(PAINT_FLAGS);
    public Paint buttonPaint = new Paint(PAINT_FLAGS);
    private Rect textBoundsRect = new Rect();
    private Rect remainBoundsRect = new Rect();
    private Rect buttonTextBounds = new Rect();
    private Rect iconBounds = new Rect();
    private Drawable iconDrawable;
    private Drawable nightIconDrawable;

    private RectF inlineRect = new RectF();
    private RectF remainRect = new RectF();
    private RectF buttonRect = new RectF();
    /**
     * Tap region set by onPress in inline mode and reused by onRelease.
     */
    private RectF hitRect = new RectF();

    /**
     * rowHeight is the gap left between the last text line and the inline block, and
     * inlineBlockHeight is the height of the block itself.
     */
    private float rowHeight;
    private float inlineBlockHeight;
    private float leftPadding;
    private float rightPadding;
    private float textTop;
    private float buttonPadding;
    private float remainBoxHeight;
    private float remainBoxWidth;
    private float buttonHeight;
    private float buttonWidth;
    private boolean nightMode;
    private PointF touchPoint = new PointF();
    /**
     * Set by onPress on a hit; onRelease clears it when it is given a page.
     */
    private boolean pressed;
    /**
     * Starts as inline and is reassigned only when a page actually shows votes.
     */
    private int mode = MODE_INLINE;

    public VoteDrawer() {
        resources = ApplicationData.instance.getResources();
        rowHeight = CommonUtils.dpToPx(35.0F);
        inlineBlockHeight = CommonUtils.dpToPx(80.0F);
        leftPadding = CommonUtils.dpToPx(20.0F);
        rightPadding = CommonUtils.dpToPx(25.0F);
        textTop = CommonUtils.dpToPx(15.0F);

        buttonPadding = CommonUtils.dpToPx(15.0F);
        remainBoxHeight = CommonUtils.dpToPx(23.0F);
        remainBoxWidth = CommonUtils.dpToPx(64.0F);
        buttonHeight = CommonUtils.dpToPx(35.0F);
        buttonWidth = CommonUtils.dpToPx(90.0F);

        strokePaint.setTextSize(resources.getDimension(R.dimen.votes_view_left_button_text_size));
        buttonPaint.setTextSize(resources.getDimension(R.dimen.votes_view_text_size));
    }

    /**
     * 绘制
     */
    public void draw(Canvas canvas, PageInfo pageInfo, ReaderMetrics metrics, int votesRemain, String votes) {
        // Read on every draw, so a change of night mode shows on the next frame.
        nightMode = PreferenceUtils.isNightMode();

        // 检测模式
        if (pageInfo.pageType == 0 || !pageInfo.isShowVote()) {
            // Pages of type 0, or pages without votes, draw nothing and keep the mode and
            // rectangles from the previous draw.
            return;
        }
        final int lineSize = pageInfo.getLineCount();
        // Index lineSize - 1 is the last line. A null line leaves lastTextY at 0, which rules out
        // the inline block.
        final TextLine lastLine = pageInfo.getLine(lineSize - 1);
        float lastTextY = 0;
        if (lastLine != null) {
            final float textTop = lastLine.getY();
            lastTextY = textTop + lastLine.getHeight();
            // At a chapter end the block goes no higher than minVoteTop, even when the text ends
            // above it.
            if (pageInfo.isChapterEnd() && lastTextY < metrics.minVoteTop) {
                lastTextY = metrics.minVoteTop;
            }
        }
        // Space from the bottom of the text to the bottom of the content area.
        float freeHeight = (metrics.paddingTop + metrics.contentHeight) - lastTextY;
        // The block needs its own height plus the rowHeight gap that shiftRect adds. With
        // inlineBlockHeight 240 and rowHeight 105 pixels, at least 345 pixels must remain. An
        // empty vote count always falls back to the icon.
        boolean hasEnoughSpaceAtThisPage = (lastTextY > 0 && freeHeight >= inlineBlockHeight + rowHeight)
                && !TextUtils.isEmpty(votes);
        if (hasEnoughSpaceAtThisPage) {
            mode = MODE_INLINE;
            // The block spans the padded width and starts at the bottom of the text; shiftRect
            // then moves it one row lower.
            inlineRect.set(metrics.paddingHorizontal, lastTextY, metrics.width - metrics.paddingHorizontal, lastTextY + inlineBlockHeight);
            shiftRect(inlineRect);
            drawInlineVote(canvas, votes, votesRemain);
        } else {
            mode = MODE_BUTTON;
            drawIcon(canvas, metrics);
        }
    }

    private void loadIcons() {
        iconDrawable = resources.getDrawable(R.drawable.icon_drawable_vote);
        nightIconDrawable = resources.getDrawable(R.drawable.icon_drawable_vote_night);
    }

    /**
     * 绘制图标
     */
    private void drawIcon(Canvas canvas, ReaderMetrics metrics) {
        // Both icons load together on first use, so checking one of them is enough.
        if (iconDrawable == null) {
            loadIcons();
        }
        int intrinsicWidth = iconDrawable.getIntrinsicWidth();
        int intrinsicHeight = iconDrawable.getIntrinsicHeight();

        // The icon's right edge meets metrics.width, and its bottom sits 10dp below the bottom of
        // the content.
        float targetLeft = metrics.width - intrinsicWidth;
        float contentBottom = metrics.paddingTop + metrics.contentHeight;
        float targetTop = contentBottom - intrinsicHeight + CommonUtils.dpToPx(10.0F);

        iconBounds.set((int) targetLeft, (int) targetTop, (int) (targetLeft + intrinsicWidth),
                (int) (targetTop + intrinsicHeight));

        if (nightMode) {
            nightIconDrawable.setBounds(iconBounds);
            nightIconDrawable.draw(canvas);
        } else {
            iconDrawable.setBounds(iconBounds);
            iconDrawable.draw(canvas);
        }
    }

    private void drawInlineVote(Canvas canvas, String votes, int votesRemaining) {

        textPaint.setColor(resources.getColor(nightMode ? R.color.vote_view_night_background : R.color.vote_view_background));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(inlineRect, resources.getDimension(R.dimen.btn_corners_radius), resources.getDimension(R.dimen.btn_corners_radius), textPaint);

        // 绘制文字
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(resources.getColor(nightMode ? R.color.vote_view_night_text : R.color.vote_view_text));
        textPaint.setTextSize(resources.getDimension(R.dimen.votes_view_text_size));

        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        float textX = inlineRect.left + leftPadding;
        // ascent is negative, so subtracting it puts the baseline where the tops of the glyphs sit
        // textTop below the top of the block.
        float textY = inlineRect.top + textTop - fontMetricsInt.ascent;

        if (votesRemaining <= 0) {
            // With no votes remaining there is no second row, so the line is centred vertically
            // instead. Subtracting half of ascent + bottom from the midpoint centres the text's
            // box on it.
            textY = inlineRect.top + (inlineRect.height() / 2 - (fontMetricsInt.ascent + fontMetricsInt.bottom) / 2);
        }

        final String monthGet = "本月已得";
        textPaint.setFakeBoldText(false);
        canvas.drawText(monthGet, textX, textY, textPaint);
        final int monthGetLength = monthGet.length();
        textPaint.getTextBounds(monthGet, 0, monthGetLength, textBoundsRect);
        // The pieces are laid out left to right using measured text bounds plus a 3-pixel gap,
        // with the vote count in fake bold.
        textX += textBoundsRect.width();
        textX += 3;
        textPaint.setFakeBoldText(true);
        canvas.drawText(votes, textX, textY, textPaint);
        textPaint.getTextBounds(votes, 0, votes.length(), textBoundsRect);
        textX += textBoundsRect.width() + 3;
        textPaint.setFakeBoldText(false);
        canvas.drawText("票", textX, textY, textPaint);
        // stroke text

        if (votesRemaining > 0) {
            // The remaining-votes box sits under the first text line, 10dp below its descent, and
            // is drawn only while votes remain.
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(CommonUtils.dpToPx(1.0F));
            strokePaint.setColor(resources.getColor(nightMode ? R.color.comm_color_night : R.color.comm_color));
            // This local value sets the gap above the box; it is not the field of the same name.
            float buttonPadding = CommonUtils.dpToPx(10.0F);
            float strokeLeft = inlineRect.left + leftPadding;
            float strokeTop = inlineRect.top + textTop + fontMetricsInt.descent - fontMetricsInt.ascent + buttonPadding;
            float strokeRight = strokeLeft + remainBoxWidth;
            float strokeBottom = strokeTop + remainBoxHeight;
            remainRect.set(strokeLeft, strokeTop, strokeRight, strokeBottom);
            canvas.drawRoundRect(remainRect, resources.getDimension(R.dimen.btn_corners_radius), resources.getDimension(R.dimen.btn_corners_radius), strokePaint);

            String remainText = "剩余" + votesRemaining + "票";
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.getTextBounds(remainText, 0, remainText.length(), remainBoundsRect);
            Paint.FontMetricsInt fontMetricsInt1 = strokePaint.getFontMetricsInt();
            // The text is centred horizontally by its measured width and vertically by the same
            // ascent/bottom midpoint rule.
            canvas.drawText(remainText, remainRect.left + (remainRect.width() / 2 - remainBoundsRect.width() / 2), remainRect.top + (remainRect.height() / 2 - (fontMetricsInt1.ascent + fontMetricsInt1.bottom) / 2), strokePaint);
        }

        // 最右侧按钮
        buttonPaint.setColor(resources.getColor(nightMode ? R.color.vote_view_right_button_night_color : R.color.vote_view_right_button_color));

        // The button is centred vertically in the block, rightPadding in from its right edge, and
        // its text is centred the way the box text is.
        float buttonLeft = inlineRect.right - rightPadding - buttonWidth;
        float buttonTop = inlineRect.top + inlineRect.height() / 2 - buttonHeight / 2;
        float buttonRight = buttonLeft + buttonWidth;
        float buttonBottom = buttonTop + buttonHeight;

        buttonRect.set(buttonLeft, buttonTop, buttonRight, buttonBottom);
        canvas.drawRoundRect(buttonRect, resources.getDimension(R.dimen.btn_corners_radius), resources.getDimension(R.dimen.btn_corners_radius), buttonPaint);

        final String rightButtonText = "投银票";

        buttonPaint.setColor(resources.getColor(R.color.comm_text_style_1));

        buttonPaint.getTextBounds(rightButtonText, 0, rightButtonText.length(), buttonTextBounds);
        Paint.FontMetricsInt buttonTextFontMetricsInt = buttonPaint.getFontMetricsInt();
        canvas.drawText(rightButtonText, buttonRect.left + (buttonRect.width() / 2 - buttonTextBounds.width() / 2), buttonRect.top + (buttonRect.height() / 2 - (buttonTextFontMetricsInt.ascent + buttonTextFontMetricsInt.bottom) / 2), buttonPaint);

    }

    /**
     * Moves the rectangle down by one rowHeight without changing its height.
     */
    private void shiftRect(RectF rectF) {
        float offset = rowHeight;
        rectF.top += offset;
        rectF.bottom += offset;
    }

    public boolean isPressed() {
        return pressed;
    }

    public boolean onPress(float x, float y) {
        if (mode == MODE_INLINE) {
            // In inline mode the whole height of the block under the button's horizontal span
            // counts as a hit, not only the button rectangle.
            hitRect.set(buttonRect.left, inlineRect.top, buttonRect.right, inlineRect.bottom);
            if (hitRect.contains(x, y)) {
                touchPoint.set(x, y);
                pressed = true;
            }
        } else {
            if (iconBounds.contains((int) x, (int) y)) {
                touchPoint.set(x, y);
                pressed = true;
            }
        }
        // Returns the current pressed flag, not only this call's hit result.
        return pressed;
    }

    public boolean onRelease(float x, float y, PageInfo voteDrawingPage) {
        // With no page, returns false before pressed is touched.
        if (voteDrawingPage == null) {
            return false;
        }
        // A page that no longer shows votes, or a release with no earlier hit, does not count as a
        // tap.
        if (!voteDrawingPage.isShowVote() || !pressed) {
            pressed = false;
            return false;
        }
        pressed = false;
        // The release must land in the region tested at the press; in inline mode hitRect still
        // holds what onPress set.
        if (mode == MODE_INLINE) {
            return hitRect.contains(x, y);
        } else {
            return iconBounds.contains((int) x, (int) y);
        }
    }

}
