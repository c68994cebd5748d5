/*
 * Paints an advert page onto the reader's page canvas by copying the look of an off-screen advert
 * layout. For each element it finds the laid-out view, reads its window position and size, and
 * draws a bitmap or a line of text at that spot instead of drawing the views themselves.
 * drawAdvert is the entry point: it takes either an image-only/default path or a full card path,
 * picks colours for night mode, theme 4 or other themes, and falls back to drawLocalAdvert when
 * anything throws. The visible bounds and offset flags are instance state set during a draw and
 * read by every location lookup, which is why drawAdvert is synchronized. A view update or draw
 * that throws is posted to that view and retried once; a second failure is swallowed or, for one
 * badge, logged.
 */
package com.tallatix.android.ui.view.reader.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.BitmapUtils;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.ad.sdk.model.TDReaderScreenWrapper;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.ui.view.reader.BookActivity;

/**
 * Page block with no regular content: the PageBlock drawing, touch and lifecycle hooks are empty
 * or return fixed values, and all painting goes through drawAdvert, which the caller gives the
 * reader activity and the page.
 */
public class AdvertPageBlock extends PageBlock {

    @Override
    public int getType() {
        return 4;
    }

    /**
     * Empty; advert pixels come only from drawAdvert, which receives the activity and page these
     * hooks do not.
     */
    @Override
    public void drawContent(Canvas canvas, Paint paint) {
    }

    @Override
    public void drawContentAt(Canvas canvas, Paint paint, float x, float y) {
    }

    // 当前页面对应的广告位置信息
    private float visibleTop = -1; // 可见区域上边界
    /**
     * Both bounds are copied from the reader renderer at the start of each advert draw. Text and
     * badges whose baseline or top falls outside the range from visibleTop to visibleBottom are
     * skipped, not clipped.
     */
    private float visibleBottom = -1; // 可见区域下边界
    /**
     * Read by getVisibleLocation to shift every computed y by one status-bar height, and set by
     * drawAdvertBackground. drawAdvert clears both when it reaches its end or throws; its two
     * early returns leave them as they were, so the next call can still see them.
     */
    private boolean offsetUp = false; // 位置需上移状态栏高度
    private boolean offsetDown = false; // 位置需下移状态栏高度

    /**
     * Draws one advert page, and only when the page is an advert page whose index is above 1.
     * Image-only and default adverts get the advert image, an optional night mask, the footer and,
     * for image-only, the badge; every other advert goes through the card path further down. Any
     * exception clears the offset flags, is logged, and triggers drawLocalAdvert.
     */
    public synchronized void drawAdvert(Canvas canvas, android.graphics.Paint paint, Paint maskPaint, BookActivity activity, PageInfo page) {
        try {
            if (page.isAdvertPage()) {
                if (page.index > 1) {

                    // The bounds must be refreshed before any helper runs, because
                    // drawLeftAlignedText, drawRightAlignedText, drawWordImage and drawWordText
                    // all test against them.
                    visibleTop = activity.getReaderRenderer().viewTop;
                    visibleBottom = activity.getReaderRenderer().viewBottom;

                    // Defaults to true so that a failure while reading the current page still
                    // treats this advert as the current one. The key is the chapter id string
                    // concatenated with the page index, compared with the same key for the page
                    // manager's current page; for example chapter "c7" page 3 gives "c73".
                    boolean isCurrentAd = true;
                    try {
                        isCurrentAd = (page.getChapterId() + page.index).equals(activity.getReaderPageManager().getCurrentPage().getChapterId() + activity.getReaderPageManager().getCurrentPage().index);
                    } catch (Exception e) {
                    }

                    // The wrapper returned here decides which branch runs below, and it supplies
                    // the images, title, description and button text that get drawn.
                    TDReaderScreenWrapper screenWrapper = activity.getScreenAdvertView().renderAdvert(page.getChapterId(), String.valueOf(page.index), false, isCurrentAd);

                    Resources resources = activity.getResources();
                    // Image-only and default adverts share this branch and always return from it;
                    // everything after it is the card layout.
                    if (screenWrapper.isOnlyImgStyle() || screenWrapper.isDefaultAdvert()) {
                        View imageAdvertRootView = activity.findScreenAdvertView(screenWrapper, R.id.advert_layout);
                        // With zero width there is no size to scale the image into, so the
                        // fixed-size fallback box is drawn instead and no night mask is applied.
                        if (imageAdvertRootView.getWidth() > 0) {
                            if (screenWrapper.isOnlyImgStyle()) {
                                // Image-only adverts draw the drawable resized directly to the
                                // layout's width and height; default adverts go through
                                // drawViewImage, which scales the bitmap with a matrix.
                                drawBitmapInView(canvas, paint, activity, imageAdvertRootView, screenWrapper.glideDrawable);
                            } else {
                                drawViewImage(canvas, paint, activity, imageAdvertRootView, screenWrapper.glideDrawable);
                            }
                            // 夜间模式遮罩效果
                            if (activity.getReaderSettings().isNightMode()) {
                                drawMaskRect(canvas, maskPaint, imageAdvertRootView, activity);
                            }
                        } else {
                            drawFallbackImage(canvas, paint, screenWrapper.glideDrawable, activity);
                        }
                        // Drawn after the image, so wherever the two overlap, the footer is on
                        // top.
                        drawFooter(activity, canvas, maskPaint, paint, screenWrapper, resources);
                        if (screenWrapper.isOnlyImgStyle()) {
                            // Only image-only adverts use the badge view here. The badge is drawn
                            // only when the wrapper asks for a subscript, so the visibility
                            // computed below is always VISIBLE at the point where it is applied.
                            TextView textView = (TextView) activity.findScreenAdvertView(screenWrapper, R.id.advert_word);
                            Drawable drawable = resources.getDrawable(R.drawable.shape_advert_night_shadow);
                            int visibility = screenWrapper.isShowSubscript() ? View.VISIBLE : View.INVISIBLE;
                            int id = R.color.white;
                            if (activity.getReaderSettings().isNightMode()) {
                                id = R.color.advert_night_ad;
                            }
                            if (screenWrapper.isShowSubscript()) {
                                // The badge view is updated before it is drawn because
                                // drawWordText reads the view's current text colour and
                                // drawWordImage reads its size. If any step throws, the whole
                                // sequence is posted to the view and retried once by
                                // drawWordViewRetry.
                                try {
                                    if (textView.getVisibility() != visibility) {
                                        textView.setVisibility(visibility);
                                    }
                                    if (!isSameDrawable(drawable, textView.getBackground())) {
                                        textView.setBackground(drawable);
                                    }
                                    if (textView.getCurrentTextColor() != resources.getColor(id)) {
                                        textView.setTextColor(resources.getColor(id));
                                    }
                                    drawWordImage(canvas, paint, activity, textView, drawable);
                                } catch (Exception e) {
                                    textView.post(() -> drawWordViewRetry(textView, visibility, drawable, canvas, paint, activity));
                                }
                            }
                        }
                        return;
                    }

                    // Returns true when the advert layout has zero height. The card cannot be
                    // positioned then, so only the fallback box is drawn, with no footer and no
                    // night mask.
                    if (drawAdvertBackground(canvas, maskPaint, screenWrapper, activity, resources)) {
                        drawFallbackImage(canvas, paint, screenWrapper.glideDrawable, activity);
                        return;
                    }

                    TextView descView = (TextView) activity.findScreenAdvertView(screenWrapper, R.id.advert_desc);
                    TextView wordTextView = (TextView) activity.findScreenAdvertView(screenWrapper, R.id.advert_word);
                    TextView titleTextView = (TextView) activity.findScreenAdvertView(screenWrapper, R.id.advert_title);
                    int wordTextRes;
                    int creativeRes;
                    int resId;
                    int titleRes;
                    int descRes;
                    int creativeBtnRes;
                    // Resources come in three sets: night mode first, which wins over any theme,
                    // then theme 4, then every other theme. Theme 4 differs from the default only
                    // in its title and description colours. At night the badge text colour also
                    // depends on isOwnAdvert.
                    if (activity.getReaderSettings().isNightMode()) {
                        wordTextRes = screenWrapper.isOwnAdvert() ? R.color.advert_night_desc : R.color.advert_night_ad;
                        creativeRes = R.color.advert_night_creative;
                        resId = R.drawable.shape_advert_night_shadow;
                        titleRes = R.color.advert_night_title;
                        descRes = R.color.advert_night_desc;
                        creativeBtnRes = R.drawable.orange_half_radius_night_button;
                    } else if (activity.getReaderSettings().getTheme() == 4) {
                        wordTextRes = R.color.white;
                        creativeRes = R.color.advert_continue_color;
                        resId = R.drawable.shape_advert_shadow;
                        titleRes = R.color.advert_brown_title;
                        descRes = R.color.advert_brown_dest;
                        creativeBtnRes = R.drawable.orange_radius_button;
                    } else {
                        wordTextRes = R.color.white;
                        creativeRes = R.color.advert_continue_color;
                        resId = R.drawable.shape_advert_shadow;
                        titleRes = R.color.comm_text_h1_color;
                        descRes = R.color.comm_text_h2_color;
                        creativeBtnRes = R.drawable.orange_radius_button;
                    }
                    Drawable drawable = resources.getDrawable(resId);
                    // Aliases of the views and colours, handed to applyTextColors if the colour
                    // updates below throw.
                    TextView finalSubTextView = descView;
                    int finalPTextColor = descRes;
                    TextView finalUserNameTextView = titleTextView;
                    int finalUserNameTextViewColor = titleRes;
                    try {
                        // Each setter runs only when the value differs, and backgrounds are
                        // compared by ConstantState through isSameDrawable, so redrawing the same
                        // page leaves the views untouched.
                        if (!isSameDrawable(drawable, wordTextView.getBackground())) {
                            wordTextView.setBackground(drawable);
                        }
                        if (wordTextView.getCurrentTextColor() != resources.getColor(wordTextRes)) {
                            wordTextView.setTextColor(resources.getColor(wordTextRes));
                        }
                        if (finalSubTextView.getCurrentTextColor() != resources.getColor(finalPTextColor)) {
                            finalSubTextView.setTextColor(resources.getColor(finalPTextColor));
                        }
                        if (finalUserNameTextView.getCurrentTextColor() != resources.getColor(finalUserNameTextViewColor)) {
                            finalUserNameTextView.setTextColor(resources.getColor(finalUserNameTextViewColor));
                        }
                    } catch (Exception e) {
                        int finalWordTextRes = wordTextRes;
                        wordTextView.post(() -> applyTextColors(drawable, wordTextView, resources, finalWordTextRes, finalSubTextView, finalPTextColor, finalUserNameTextView, finalUserNameTextViewColor));
                    }
                    // The button view may be absent, and then no button is drawn. Its text is
                    // replaced only when the wrapper has non-empty creative text; otherwise the
                    // layout's own text stays.
                    TextView creativeView = (TextView) activity.findScreenAdvertView(screenWrapper, R.id.advert_creative);
                    if (creativeView != null) {
                        Drawable creativeDrawable = resources.getDrawable(creativeBtnRes);
                        try {
                            if (!isSameDrawable(creativeDrawable, creativeView.getBackground())) {
                                creativeView.setBackground(creativeDrawable);
                            }
                            if (!TextUtils.isEmpty(screenWrapper.getCreativeText())) {
                                if (!creativeView.getText().equals(screenWrapper.getCreativeText())) {
                                    creativeView.setText(screenWrapper.getCreativeText());
                                }
                            }
                            if (creativeView.getCurrentTextColor() != resources.getColor(creativeRes)) {
                                creativeView.setTextColor(resources.getColor(creativeRes));
                            }
                            drawWordImage(canvas, paint, activity, creativeView, creativeDrawable);
                        } catch (Exception e) {
                            creativeView.post(() -> drawCreativeText(creativeDrawable, creativeView, screenWrapper, resources, creativeRes, canvas, paint, activity));
                        }
                    }
                    // Description and title are each drawn as one ellipsized line at their view's
                    // position, using the theme colour chosen above. drawLeftAlignedText sets that
                    // colour on the view's own TextPaint.
                    String desc = screenWrapper != null ? screenWrapper.getDescription() : descView.getText().toString();
                    drawLeftAlignedText(canvas, activity, descView, desc, descRes);
                    String title = screenWrapper != null ? screenWrapper.getTitle() : titleTextView.getText().toString();
                    drawLeftAlignedText(canvas, activity, titleTextView, title, titleRes);

                    // The main image is resized to the image view's size. If that throws, it is
                    // retried later from the view's queue by drawLogoOrImage.
                    ImageView adImageView = (ImageView) activity.findScreenAdvertView(screenWrapper, R.id.advert_img);
                    try {
                        drawBitmapInView(canvas, paint, activity, adImageView, screenWrapper != null ? screenWrapper.glideDrawable : adImageView.getDrawable());
                    } catch (Exception e) {
                        adImageView.post(() -> drawLogoOrImage(canvas, paint, activity, adImageView, screenWrapper));
                    }
                    // Only adverts that are not isOwnAdvert get a logo, chosen by getLogoView. The
                    // logo view's own drawable is drawn, not one taken from the wrapper.
                    if (!screenWrapper.isOwnAdvert()) {
                        ImageView logo = getLogoView(screenWrapper, activity);
                        try {
                            drawBitmapInView(canvas, paint, activity, logo, logo.getDrawable());
                        } catch (Exception e) {
                            logo.post(() -> drawImageRetry(canvas, paint, activity, logo));
                        }
                    }
                    drawFooter(activity, canvas, maskPaint, paint, screenWrapper, resources);
                    // The badge is drawn for every card advert except isGdtAdvert ones, and only
                    // after the footer. The night mask that follows covers only the image view,
                    // not the whole card.
                    if (!screenWrapper.isGdtAdvert()) {
                        try {
                            drawWordImage(canvas, paint, activity, wordTextView, drawable);
                        } catch (Exception e) {
                            wordTextView.post(() -> drawWordWithLog(canvas, paint, activity, wordTextView, drawable, e));
                        }
                    }
                    if (activity.getReaderSettings().isNightMode()) {
                        drawMaskRect(canvas, maskPaint, adImageView, activity);
                    }
                }
            }
            // Reached for skipped pages and after the card path; the image-only/default branch and
            // the zero-height return exit before this point.
            offsetUp = false;
            offsetDown = false;
        } catch (Exception e) {
            offsetUp = false;
            offsetDown = false;
            Logger.error("BookView draw advert fail, the msg is: " + e.getMessage());
            drawLocalAdvert(activity, page, canvas, paint, maskPaint);
        }
    }

    /**
     * Posted retry for the card badge. If it fails again, the message logged is the one from the
     * first exception e, not from the retry.
     */
    private void drawWordWithLog(Canvas canvas, android.graphics.Paint paint, BookActivity activity, TextView wordTextView, Drawable drawable, Exception e) {
        try {
            drawWordImage(canvas, paint, activity, wordTextView, drawable);
        } catch (Exception exception) {
            Logger.error("TD advert draw word error, the msg is: " + e.getMessage());
        }
    }

    /**
     * Posted retry of the logo draw; a second failure is dropped silently.
     */
    private void drawImageRetry(Canvas canvas, android.graphics.Paint paint, BookActivity activity, ImageView logo) {
        try {
            drawBitmapInView(canvas, paint, activity, logo, logo.getDrawable());
        } catch (Exception exception) {
        }
    }

    /**
     * Posted retry of the main image draw. It uses the wrapper's drawable when the wrapper is
     * non-null and the view's own drawable otherwise.
     */
    private void drawLogoOrImage(Canvas canvas, android.graphics.Paint paint, BookActivity activity, ImageView adImageView, TDReaderScreenWrapper screenWrapper) {
        try {
            drawBitmapInView(canvas, paint, activity, adImageView, screenWrapper != null ? screenWrapper.glideDrawable : adImageView.getDrawable());
        } catch (Exception exception) {
        }
    }

    /**
     * Posted retry of the button update and draw. It repeats the background, text and colour steps
     * before drawing so the bitmap reflects the updated view.
     */
    private void drawCreativeText(Drawable creativeDrawable, TextView creativeView, TDReaderScreenWrapper screenWrapper, Resources resources, int creativeRes, Canvas canvas, android.graphics.Paint paint, BookActivity activity) {
        try {
            if (!isSameDrawable(creativeDrawable, creativeView.getBackground())) {
                creativeView.setBackground(creativeDrawable);
            }
            if (!creativeView.getText().equals(screenWrapper.getCreativeText())) {
                creativeView.setText(screenWrapper.getCreativeText());
            }
            if (creativeView.getCurrentTextColor() != resources.getColor(creativeRes)) {
                creativeView.setTextColor(resources.getColor(creativeRes));
            }
            drawWordImage(canvas, paint, activity, creativeView, creativeDrawable);
        } catch (Exception exception) {
        }
    }

    /**
     * Posted retry of the card's background and colour updates; it only changes view state and
     * draws nothing.
     */
    void applyTextColors(Drawable drawable, TextView wordTextView, Resources resources, int wordTextRes, TextView descView, int descRes, TextView titleTextView, int titleRes) {
        try {
            if (!isSameDrawable(drawable, wordTextView.getBackground())) {
                wordTextView.setBackground(drawable);
            }
            if (wordTextView.getCurrentTextColor() != resources.getColor(wordTextRes)) {
                wordTextView.setTextColor(resources.getColor(wordTextRes));
            }
            if (descView.getCurrentTextColor() != resources.getColor(descRes)) {
                descView.setTextColor(resources.getColor(descRes));
            }
            if (titleTextView.getCurrentTextColor() != resources.getColor(titleRes)) {
                titleTextView.setTextColor(resources.getColor(titleRes));
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Posted retry for the image-only badge. It recomputes the text colour from the current
     * night-mode setting rather than taking it as a parameter.
     */
    private void drawWordViewRetry(TextView wordTextView, int visibility, Drawable drawable, Canvas canvas, android.graphics.Paint paint, BookActivity activity) {
        try {
            if (wordTextView.getVisibility() != visibility) {
                wordTextView.setVisibility(visibility);
            }
            if (!isSameDrawable(drawable, wordTextView.getBackground())) {
                wordTextView.setBackground(drawable);
            }
            // The colour matches the main path: the night badge colour at night, otherwise white.
            int color = activity.getResources().getColor(activity.getReaderSettings().isNightMode() ? R.color.advert_night_ad : R.color.white);
            if (wordTextView.getCurrentTextColor() != color) {
                wordTextView.setTextColor(color);
            }
            drawWordImage(canvas, paint, activity, wordTextView, drawable);
        } catch (Exception exception) {
        }
    }

    /**
     * Fallback after drawAdvert throws. It draws only for own or default local adverts: the fixed
     * fallback box, the footer and, at night, a mask over the advert layout's visible rectangle.
     * Any other kind draws nothing. Exceptions are printed here and not rethrown, so the failure
     * stops at this method.
     */
    private void drawLocalAdvert(BookActivity activity, PageInfo page, Canvas canvas, android.graphics.Paint paint, Paint maskPaint) {
        try {
            TDReaderScreenWrapper screenWrapper = activity.getScreenAdvertView().getLocalAdTypeWrapper(page.getChapterId(), String.valueOf(page.index));
            View imageAdvertRootView = activity.findScreenAdvertView(screenWrapper, R.id.advert_layout);
            if (screenWrapper.isOwnAdvert() || screenWrapper.isDefaultAdvert()) {
                drawFallbackImage(canvas, paint, screenWrapper.glideDrawable, activity);
                Resources resources = activity.getResources();
                drawFooter(activity, canvas, maskPaint, paint, screenWrapper, resources);
                if (activity.getReaderSettings().isNightMode()) {
                    drawMaskRect(canvas, maskPaint, imageAdvertRootView, activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the advert source to its logo view: isCsjAdvert first, then isGdtAdvert, and every
     * other source falls through to the advert_logo_bd view.
     */
    private ImageView getLogoView(TDReaderScreenWrapper screenWrapper, BookActivity activity) {
        ImageView logo;
        if (screenWrapper.isCsjAdvert()) {
            logo = (ImageView) activity.findScreenAdvertView(screenWrapper, R.id.advert_logo_csj);
        } else if (screenWrapper.isGdtAdvert()) {
            logo = (ImageView) activity.findScreenAdvertView(screenWrapper, R.id.advert_logo_gdt);
        } else {
            logo = (ImageView) activity.findScreenAdvertView(screenWrapper, R.id.advert_logo_bd);
        }
        return logo;
    }

    /**
     * Paints the rounded card background and, outside full-screen mode, sets the status-bar offset
     * that every later location lookup in this draw uses. It returns true, without drawing or
     * touching the offset flags, when the advert layout has zero height, and false after drawing.
     */
    private boolean drawAdvertBackground(Canvas canvas, android.graphics.Paint paint, TDReaderScreenWrapper screenWrapper, BookActivity activity, Resources resources) {
        paint.setTextAlign(Paint.Align.LEFT);
        // At night the paint takes the text_def colour as defined. Theme 4 uses white at alpha 51
        // of 255 (20%), and every other theme uses white at 102 (40%).
        if (activity.getReaderSettings().isNightMode()) {
            paint.setColor(resources.getColor(R.color.text_def));
        } else if (activity.getReaderSettings().getTheme() == 4) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(51);
        } else {
            paint.setColor(Color.WHITE);
            paint.setAlpha(102);
        }
        View advertRootView = activity.findScreenAdvertView(screenWrapper, R.id.advert_layout);
        if (advertRootView.getHeight() == 0) {
            return true;
        }
        int location[] = getVisibleLocation(advertRootView, activity);
        // The first lookup uses the flags as earlier calls left them. Once a flag is set, the
        // location is taken again so the y includes the new shift. A layout top below visibleTop
        // shifts up, one above it shifts down, and one exactly at visibleTop gets no shift. For
        // example, with a 60px status bar, visibleTop 100 and a raw y of 160, offsetUp makes the
        // recomputed y 100.
        if (!CommonUtils.isFullScreen()) {
            if (location[1] > visibleTop) {// 顶部广告需要向上偏移
                offsetUp = true;
                offsetDown = false;
                location = getVisibleLocation(advertRootView, activity);
            } else if (location[1] < visibleTop) {// 底部广告需要向下偏移
                offsetUp = false;
                offsetDown = true;
                location = getVisibleLocation(advertRootView, activity);
            } else {
                offsetUp = false; // 临界状态仍不做特殊处理
                offsetDown = false;
            }
        }
        // The rectangle runs from the layout's visible x to the advert view's width minus that x,
        // and from its visible y to the advert view's height plus that y. For example, width 1080
        // and x 40 give a right edge at 1040, so the side margins are equal. Corners use a 17px
        // radius.
        int x1 = activity.getScreenAdvertView().getWidth();
        int y1 = activity.getScreenAdvertView().getHeight();
        int x2 = location[0];
        int x3 = x1 - location[0];
        int y2 = location[1];
        int y3 = y1 + location[1];
        if (advertRootView.getHeight() == 0) {
            x2 = CommonUtils.dpToPx(20.0F);
            x3 = ScreenUtils.getScreenWidth() - CommonUtils.dpToPx(20.0F);
        }
        canvas.drawRoundRect(new RectF(x2, y2, x3, y3), 17, 17, paint);
        return false;
    }

    /**
     * Covers the view's visible rectangle, at the view's own size, with a fixed mask colour. The
     * caller's paint is recoloured and not restored.
     */
    private void drawMaskRect(Canvas c, android.graphics.Paint paint, View advertRootView, BookActivity activity) {
        paint.setColor(0x8C130E04);
        int[] loc = getVisibleLocation(advertRootView, activity);
        c.drawRect(loc[0], loc[1], advertRootView.getWidth() + loc[0], advertRootView.getHeight() + loc[1], paint);
    }
    /**
     * 将文本截断为单行后在可见区域内绘制，返回截断后的文本
     */
    private String drawLeftAlignedText(Canvas c, final BookActivity activity, TextView textView, String text, int textColor) {
        // The view's own TextPaint is reused, so its flags and colour change on the view itself.
        // The text is ellipsized to the view's width, and the StaticLayout is used only to get a
        // height.
        final TextPaint paint = textView.getPaint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        int location[] = getVisibleLocation(textView, activity);

        paint.setColor(activity.getResources().getColor(textColor));
        int lengthX = textView.getWidth();

        text = TextUtils.ellipsize(text, paint, lengthX, TextUtils.TruncateAt.END).toString();
        StaticLayout staticLayout = new StaticLayout(text, paint, lengthX, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        // The baseline centres the font's top-to-bottom box within the layout height. For example,
        // y 300, height 40, top -30 and bottom 8 give 20 - (-22)/2 = 31, so the baseline is 331.
        // Text whose baseline falls outside the visible bounds is skipped.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        /* 图差值+文本差值 */
        float baseLine = location[1] + (staticLayout.getHeight() / 2 - (fm.top + fm.bottom) / 2);
        if (baseLine >= visibleTop && baseLine <= visibleBottom) {
            c.drawText(text, location[0], baseLine, paint);
        }
        return text;
    }

    /**
     * Uses the same baseline rule as drawLeftAlignedText, but does not ellipsize and aligns the
     * text right, so its right edge sits 5dp inside the view: x = left + width - 5dp. The view's
     * TextPaint keeps RIGHT alignment afterwards.
     */
    private String drawRightAlignedText(Canvas c, final BookActivity activity, TextView textView, String text, int textColor) {
        final TextPaint paint = textView.getPaint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.RIGHT);
        int location[] = getVisibleLocation(textView, activity);

        paint.setColor(activity.getResources().getColor(textColor));
        int lengthX = textView.getWidth();

        StaticLayout staticLayout = new StaticLayout(text, paint, lengthX, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        /* 图差值+文本差值 */
        float baseLine = location[1] + (staticLayout.getHeight() / 2 - (fm.top + fm.bottom) / 2);
        if (baseLine >= visibleTop && baseLine <= visibleBottom) {
            c.drawText(text, location[0] + (lengthX - CommonUtils.dpToPx(5.0F)), baseLine, paint);
        }
        return text;
    }

    /**
     * Stretches the drawable to the view's width and height independently, so the aspect ratio can
     * change. For example, a 1200x600 bitmap drawn into a 600x400 view scales by 0.5 horizontally
     * and about 0.67 vertically.
     */
    private void drawViewImage(Canvas c, android.graphics.Paint paint, BookActivity activity, View advertRootView, Drawable drawable) {
        Logger.debug("Advert block draw img.");
        Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
        int location[] = getVisibleLocation(advertRootView, activity);
        Matrix matrix = new Matrix();
        float scaleX = (float) advertRootView.getWidth() / bitmap.getWidth();
        float scaleY = (float) advertRootView.getHeight() / bitmap.getHeight();
        matrix.postScale(scaleX, scaleY); //长宽放大缩小的比例
        Bitmap dBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        c.drawBitmap(dBitmap, location[0], location[1], paint);
    }

    /**
     * Draws into a fixed box instead of a view's rectangle: 20dp from the left, at the renderer's
     * viewTop, screen width minus 40dp wide and 224dp high, which leaves equal 20dp side margins.
     */
    private void drawFallbackImage(Canvas c, android.graphics.Paint paint, Drawable dc, BookActivity activity) {
        Logger.debug("Advert block draw img error.");
        Bitmap bitmap = BitmapUtils.drawableToBitmap(dc);
        int location[] = new int[]{CommonUtils.dpToPx(20.0F), activity.getReaderRenderer().viewTop};
        Matrix matrix = new Matrix();
        float scaleX = ((float) ScreenUtils.getScreenWidth() - CommonUtils.dpToPx(40.0F)) / bitmap.getWidth();
        float scaleY = ((float) CommonUtils.dpToPx(224.0F)) / bitmap.getHeight();
        matrix.postScale(scaleX, scaleY); //长宽放大缩小的比例
        Bitmap dBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        c.drawBitmap(dBitmap, location[0], location[1], paint);
    }

    /**
     * BitmapUtils renders the drawable at the view's size, and the result is drawn at the view's
     * visible location with no test against the visible bounds.
     */
    private void drawBitmapInView(Canvas c, android.graphics.Paint paint, BookActivity activity, View advertRootView, Drawable dc) {
        Bitmap bitmap = BitmapUtils.drawableToBitmap(dc, advertRootView.getWidth(), advertRootView.getHeight());
        int location[] = getVisibleLocation(advertRootView, activity);
        c.drawBitmap(bitmap, location[0], location[1], paint);
    }

    /**
     * The background bitmap is drawn only when the view's top lies within the visible bounds. The
     * text is still passed to drawWordText, which applies its own baseline test.
     */
    private void drawWordImage(Canvas c, android.graphics.Paint paint, BookActivity activity, TextView advertRootView, Drawable dc) {
        Bitmap bitmap = BitmapUtils.drawableToBitmap(dc, advertRootView.getWidth(), advertRootView.getHeight());
        int location[] = getVisibleLocation(advertRootView, activity);
        if (location[1] >= visibleTop && location[1] <= visibleBottom) {
            c.drawBitmap(bitmap, location[0], location[1], paint);
        }
        drawWordText(c, activity, advertRootView);
    }

    /**
     * Builds a fresh TextPaint from the view's text size and colour, ellipsizes to the width minus
     * 10px, and centres by estimating the text width as character count times text size. For
     * example, width 200, size 30 and four characters give an x offset of 100 - 30 * 2 = 40.
     */
    private void drawWordText(Canvas c, BookActivity activity, TextView textView) {
        int location[] = getVisibleLocation(textView, activity);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textView.getTextSize());
        paint.setColor(textView.getCurrentTextColor());
        int lengthX = textView.getWidth() - 10;
        CharSequence text = TextUtils.ellipsize(textView.getText().toString(), paint, lengthX, TextUtils.TruncateAt.END);

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float textLength = text.toString().length();
        /* 图差值+文本差值 */
        float baseLine = location[1] + (textView.getHeight() / 2 - (fm.top + fm.bottom) / 2);
        if (baseLine >= visibleTop && baseLine <= visibleBottom) {
            c.drawText(text.toString(), location[0] + (textView.getWidth() / 2 - textView.getTextSize() * (textLength / 2)), baseLine, paint);
        }
    }

    /**
     * Returns the view's window position adjusted twice. First it subtracts one status-bar height
     * when book settings show the status bar and y exceeds that height; then it subtracts or adds
     * one more height when offsetUp or offsetDown is set. For example, a 60px bar, y 500, the bar
     * shown and offsetUp give 500 - 60 - 60 = 380.
     */
    private int[] getVisibleLocation(View advertRootView, BookActivity activity) {
        int[] location = new int[2];
        int statusBarHeight = CommonUtils.getStatusBarHeight((Context) activity);
        advertRootView.getLocationInWindow(location);
        if (null != activity && activity.getBookSettings() != null && activity.getBookSettings().isStatebar() && location[1] > statusBarHeight) {
            location[1] = location[1] - statusBarHeight;
        }
        if (offsetUp) {
            location[1] = location[1] - statusBarHeight;
        } else if (offsetDown) {
            location[1] = location[1] + statusBarHeight;
        }
        return location;
    }

    /**
     * Draws the shadow drawable at the view's measured size. The paint's alpha, 205 of 255 at
     * night and 128 by day, sets how opaque the bitmap appears.
     */
    private void drawRewardShadow(Canvas c, android.graphics.Paint paint, View view, BookActivity activity, boolean isNight) {
        paint.setColor(Color.BLACK);
        if (isNight) {
            paint.setAlpha(205);
        } else {
            paint.setAlpha(128);
        }
        Drawable backgroundDrawable = activity.getResources().getDrawable(R.drawable.shape_rewardvideo_shadow);
        int location[] = getVisibleLocation(view, activity);
        c.drawBitmap(BitmapUtils.drawableToBitmap(backgroundDrawable, view.getMeasuredWidth(), view.getMeasuredHeight()), location[0], location[1], paint);
    }

    /**
     * Footer views are looked up on the advert screen view directly rather than through the
     * wrapper. The order is shadow, left remain text, right open text, then the member icon, and
     * both texts share one colour resource. Any failure is logged and the rest of the footer is
     * skipped.
     */
    private void drawFooter(BookActivity activity, Canvas canvas, Paint maskPaint, android.graphics.Paint paint, TDReaderScreenWrapper screenWrapper, Resources resources) {
        try {
            boolean isNight = activity.getReaderSettings().isNightMode();

            drawRewardShadow(canvas, maskPaint, activity.getScreenAdvertView().findViewById(R.id.advert_footer), activity, isNight);
            drawLeftAlignedText(canvas, activity, (TextView) activity.getScreenAdvertView().findViewById(R.id.advert_screen_open_remain), getRemainText(resources, screenWrapper),
                    isNight ? R.color.advert_screen_remain_night : R.color.advert_screen_remain
            );
            drawRightAlignedText(canvas, activity, (TextView) activity.getScreenAdvertView().findViewById(R.id.advert_screen_open), getOpenText(resources, screenWrapper),
                    isNight ? R.color.advert_screen_remain_night : R.color.advert_screen_remain
            );

            ImageView openAdvertMemberView = (ImageView) activity.getScreenAdvertView().findViewById(R.id.icon_advert_open_member);
            Drawable memberDrawable = resources.getDrawable(isNight ? R.drawable.icon_advert_open_member_night : R.drawable.icon_advert_open_member_day_scr);
            // The icon drawable is set on the view only when it has changed, then drawn from the
            // resource itself; if drawing throws, it is posted for one retry through
            // drawMemberIcon.
            if (!isSameDrawable(memberDrawable, openAdvertMemberView.getDrawable())) {
                openAdvertMemberView.setImageDrawable(memberDrawable);
            }
            try {
                drawBitmapInView(canvas, paint, activity, openAdvertMemberView, memberDrawable);
            } catch (Exception e) {
                openAdvertMemberView.post(() -> drawMemberIcon(canvas, paint, activity, openAdvertMemberView, memberDrawable));
            }
        } catch (Exception e) {
            Logger.error("Advert block draw open member error, " + e.getMessage());
        }
    }

    private void drawMemberIcon(Canvas canvas, android.graphics.Paint paint, BookActivity activity, ImageView openAdvertMemberView, Drawable memberDrawable) {
        try {
            drawBitmapInView(canvas, paint, activity, openAdvertMemberView, memberDrawable);
        } catch (Exception exception) {
        }
    }

    /**
     * Non-members get the new-user string formatted with the user name. Other users get the
     * reward-video string when the wrapper's remainWidget exists and shows video, and the plain
     * string otherwise. getOpenText tests the same three cases in the same order, so the two
     * footer texts always belong to the same case.
     */
    public static String getRemainText(Resources resources, TDReaderScreenWrapper screenWrapper) {
        if (DialogHelper.isNotMember()) {
            return resources.getString(R.string.advert_screen_remain_newuser, ApplicationData.instance.getDataManager().getUserName());
        } else if (screenWrapper.remainWidget != null && screenWrapper.remainWidget.isShowVideo()) {
            return resources.getString(R.string.advert_screen_reward_video_remain);
        } else {
            return resources.getString(R.string.advert_screen_remain);
        }
    }

    public static String getOpenText(Resources resources, TDReaderScreenWrapper screenWrapper) {
        if (DialogHelper.isNotMember()) {
            return resources.getString(R.string.advert_screen_open_newuser);
        } else if (screenWrapper.remainWidget != null && screenWrapper.remainWidget.isShowVideo()) {
            return resources.getString(R.string.advert_screen_watch_reward_video);
        } else {
            return resources.getString(R.string.advert_screen_open);
        }
    }

    /**
     * Compares by ConstantState identity, which drawables loaded from the same resource share. Any
     * null drawable or null state counts as different, so the caller then sets the new drawable.
     */
    private boolean isSameDrawable(Drawable temp, Drawable backGround) {
        if (temp != null && temp.getConstantState() != null && backGround != null && backGround.getConstantState() != null) {
            if (temp.getConstantState() == backGround.getConstantState()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, so this block does not consume touch events.
        return false;
    }

    @Override
    public void onRecycle() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public PageBlock getNextBlock() {
        return null;
    }

    @Override
    public boolean isIntercepting() {
        return false;
    }
}
