/*
 * Lets the user pick a reading theme's text and background colours and previews them live in the
 * top bar. A palette bitmap, built lazily, runs through the hues from left to right and from white
 * at the top to full colour at the bottom. It carries two draggable handles, one for each colour.
 * A slider below blends the palette colour under the active handle toward black, and that blend
 * becomes the selected colour. setSettings must run first: it sizes the view, restores the
 * positions from BookSettingInfo and derives both colours. Releasing a touch on the top-right
 * status button sends everything to the ColorChangeListener.
 */
package com.tallatix.android.ui.view.reader.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.model.BookSettingInfo;

/**
 * 自定义主题配置（颜色选择器）
 */
public class CustomThemeView extends View {

    private Context context;
    private Bitmap bitmap;
    private Bitmap mbtnPicker, mbgBtn;
    /**
     * Handle centres in view coordinates. mPickerPos (text) and mBgPos (background) sit on the
     * palette. Only the x of p2 (text) and p3 (background) is used, as the slider position.
     */
    private PointF mPickerPos, mBgPos, p2, p3;
    private ColorChangeListener listener;
    /**
     * paint's colour holds the palette colour sampled last, and its shader draws the slider.
     * ctpaint draws the top bar, and getBitpaint draws bitmaps.
     */
    private Paint paint, ctpaint, getBitpaint;
    private int selectedFontColor, selectedBgColor;
    /**
     * colors is the slider's two-stop gradient: [0] is the sampled palette colour and [1] is
     * black. bp is the slider bar height in pixels.
     */
    private int colors[], bp;
    /**
     * top_w is the height of the top preview bar. w and h are the fixed measured size, set in
     * setSettings.
     */
    private int w, h, top_w, margin, paletteWidth, paletteHeight;
    private int top_color = 0x7F000000, status_color = Color.WHITE, text_top;
    private String str_top = "自定义主题展示", str_status = "";
    private float top_textsize, text_size, text_right, status_width, status_height, bitSize;
    /**
     * isdown chooses between dragging a palette handle (true) and dragging the slider (false).
     * isSelectedBtn is true while the text-colour handle is active. outbtn marks a touch that
     * started on the status button.
     */
    private boolean isdown, isSelectedBtn, outbtn;
    private Paint bgPaint;

    private Paint mPaint2;

    private String hintText = "拖动调整背景和文字颜色";

    private int hintTextSize = 12;

    /**
     * Receives the final colours plus the handle centres and slider x positions, all in this
     * view's coordinates, in the same form that setSettings reads back from BookSettingInfo.
     */
    public interface ColorChangeListener {
        void onColorChange(int fontColor, int bgColor, float m1x, float m1y,
                           float m2x, float m2y, float p2x, float p3x);
    }

    public CustomThemeView(Context context) {
        super(context);
        this.context = context;
        getBitpaint = new Paint();
    }

    public void setSettings(BookSettingInfo info, ColorChangeListener listener) {
        this.listener = listener;
        top_w = CommonUtils.dpToPx(40.0F);
        this.w = ScreenUtils.getScreenWidth();
        // The view is half the screen tall plus the top bar.
        this.h = ScreenUtils.getScreenHeight(getContext()) / 2 + top_w;

        margin = CommonUtils.dpToPx(16.0F);
        bp = CommonUtils.dpToPx(24.0F);

        paletteWidth = w - margin * 2;
        // The layout from top to bottom is top bar, margin, palette, margin, slider, margin, so
        // the palette takes what is left of h. For example, with top_w 120, margin 48, bp 72 and h
        // 1080, paletteHeight is 1080 - 144 - 72 - 120 = 744.
        paletteHeight = h - margin * 3 - bp - top_w;

        str_status = context.getString(R.string.complete);
        status_width = CommonUtils.dpToPx(56.0F);
        status_height = CommonUtils.dpToPx(32.0F);
        text_right = CommonUtils.dpToPx(10.0F);
        text_top = CommonUtils.dpToPx(14.0F);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        selectedFontColor = info.getFontColor();
        selectedBgColor = info.getBgColor();
        paint.setStrokeWidth(1);
        paint.setColor(info.getBgColor());
        mbtnPicker = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_font_color);
        mbgBtn = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_bg_color);
        bitSize = mbtnPicker.getWidth();
        mPickerPos = new PointF(info.getCustomFontX1(), info.getCustomFontY1());
        mBgPos = new PointF(info.getCustomBgX1(), info.getCustomBgY1());
        p2 = new PointF(info.getCustomFontX2(), 0);
        p3 = new PointF(info.getCustomBgX2(), 0);
        colors = new int[2];
        colors[0] = info.getBgColor();
        colors[1] = Color.BLACK;
        hintTextSize = CommonUtils.dpToPx(12.0F);
        top_textsize = CommonUtils.dpToPx(20.0F);

        ctpaint = new Paint();
        // Descent of the default-size font, subtracted from the title baseline in onDraw.
        text_size = ctpaint.getFontMetrics().descent;
        ctpaint.getFontMetrics().descent = 0;
        ctpaint.getFontMetrics().ascent = 0;
        ctpaint.setTextSize(top_textsize);
        bgPaint = new Paint();
        bgPaint.setColor(Color.BLACK);
        mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint2.setColor(Color.WHITE);
        mPaint2.setTextSize(hintTextSize);
        // Stored positions are clamped into the palette and slider ranges before any pixel is
        // sampled, so getPixelColor never gets a negative offset.
        setinit(mPickerPos.x, mPickerPos.y);
        toFontPos(p2.x);
        setBgPostion(mBgPos.x, mBgPos.y);
        toBgPos(p3.x);

        // Each colour is derived as it is during a drag: sample the palette under the handle, make
        // that the gradient start, then blend toward black by the slider offset. The background
        // comes last, which leaves colors[0] and paint at the background palette colour, matching
        // the background handle that starts out active.
        int pukuai = getPixelColor(mPickerPos.x - margin,
                mPickerPos.y - margin - top_w);
        paint.setColor(pukuai);
        colors[0] = paint.getColor();
        selectedFontColor = getMixtureColor(p2.x - margin);

        pukuai = getPixelColor(mBgPos.x - margin,
                mBgPos.y - margin - top_w);
        paint.setColor(pukuai);
        colors[0] = paint.getColor();
        selectedBgColor = getMixtureColor(p3.x - margin);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills the view black, then paints the top bar in the selected background colour with the
        // title in the selected text colour, as a live preview.
        canvas.drawRect(0, 0, w, h, bgPaint);
        ctpaint.setColor(selectedBgColor);
        canvas.drawRect(0, 0, w, top_w, ctpaint);
        ctpaint.setColor(selectedFontColor);
        ctpaint.setTextSize(top_textsize);
        canvas.drawText(str_top, margin, (top_w - top_textsize) / 2 + top_textsize
                - text_size, ctpaint);
        ctpaint.setColor(top_color);
        float zcolor_left = w - status_width - text_right;
        canvas.drawRect(zcolor_left, (top_w - status_height) / 2, zcolor_left
                + status_width, (top_w + status_height) / 2, ctpaint);
        ctpaint.setColor(status_color);
        ctpaint.setTextSize(text_top);
        // Centres the label by assuming each character is text_top pixels wide.
        canvas.drawText(str_status, zcolor_left
                + ((status_width - str_status.length() * text_top) / 2),
                (top_w - text_top) / 2 + text_top - ctpaint.getFontMetrics().descent, ctpaint);
        // Centring estimates the hint's width as one hintTextSize per character. The baseline sits
        // one text size below the top bar, inside the palette's upper margin.
        canvas.drawText(hintText, (w - hintText.length() * hintTextSize) / 2, top_w + hintTextSize, mPaint2);
        // The palette bitmap is exactly paletteWidth by paletteHeight, so it lands in its
        // rectangle without scaling.
        canvas.drawBitmap(getBitmap(),null,new Rect(margin, margin + top_w, margin + paletteWidth, top_w + margin + paletteHeight), getBitpaint);

        // Rebuilt every frame because colors[0] follows whichever handle was sampled last.
        colors[0] = paint.getColor();
        LinearGradient lGradient = new LinearGradient(margin, margin + top_w
                + paletteHeight + margin, margin + paletteWidth, margin + top_w + paletteHeight + margin
                + bp, colors, null, Shader.TileMode.MIRROR);
        paint.setShader(lGradient);
        canvas.drawRect(new Rect(margin, margin + top_w + paletteHeight + margin,
                margin + paletteWidth, margin + top_w + paletteHeight + margin
                + bp), paint);
        // Handles are centred on their positions, using the icon width for both axes.
        canvas.drawBitmap(mbtnPicker, mPickerPos.x - bitSize / 2,
                mPickerPos.y - bitSize / 2, getBitpaint);
        canvas.drawBitmap(mbgBtn, mBgPos.x - bitSize / 2,
                mBgPos.y - bitSize / 2, getBitpaint);

        // Only the active colour's slider knob is shown. It is centred vertically on the bar by
        // lifting it half of its overflow beyond bp.
        if (isSelectedBtn)
            canvas.drawBitmap(mbtnPicker, p2.x - bitSize / 2, margin + top_w
                    + paletteHeight + margin - ((bitSize - bp) / 2), getBitpaint);
        else
            canvas.drawBitmap(mbgBtn, p3.x - bitSize / 2, margin + top_w + paletteHeight
                    + margin - ((bitSize - bp) / 2), getBitpaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints; w and h stay zero until setSettings has run.
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float move_x = event.getX();
        final float move_y = event.getY();
        // On press, decide whether the touch is on the status button, whether it drives the
        // palette or the slider, and whether it switches the active handle. isTop must run before
        // isDown, because isDown reads outbtn.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTop(move_x, move_y);
            isDown(move_x, move_y);
            isaddressed(move_x, move_y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) { // 抬起,抬起的业务
            // A touch that started on the status button fires the listener only if it is released
            // inside that button too, so isTop is re-run on the release point.
            if (outbtn) {
                isTop(move_x, move_y);
                if (outbtn && listener != null) {
                    listener.onColorChange(selectedFontColor, selectedBgColor,
                            mPickerPos.x, mPickerPos.y, mBgPos.x, mBgPos.y, p2.x,
                            p3.x);
                }
                return true;
            }
        }
        // Moves in a gesture that started on the status button are consumed without changing
        // anything.
        if (outbtn)
            return true;

        // Press, move and release all fall through to here, so the colour follows the finger
        // continuously.
        if (isdown) {
            if (isSelectedBtn) {
                // Moving the text handle resamples the palette and blends again with the current
                // slider offset. Through colors[0], the slider gradient switches to this colour as
                // well.
                setinit(move_x, move_y);
                int pukuai = getPixelColor(mPickerPos.x - margin,
                        mPickerPos.y - margin - top_w);
                paint.setColor(pukuai);
                colors[0] = paint.getColor();
                selectedFontColor = getMixtureColor(p2.x - margin);
            } else {
                setBgPostion(move_x, move_y);
                int pukuai = getPixelColor(mBgPos.x - margin,
                        mBgPos.y - margin - top_w);
                paint.setColor(pukuai);
                colors[0] = paint.getColor();
                selectedBgColor = getMixtureColor(p3.x - margin);
            }
        } else {
            if (isSelectedBtn) {
                // Slider moves keep colors[0] as it is, which is the palette colour under the
                // active handle.
                toFontPos(move_x);
                selectedFontColor = getMixtureColor(p2.x - margin);
            } else {
                toBgPos(move_x);
                selectedBgColor = getMixtureColor(p3.x - margin);
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees the pixel memory of the palette and of both handle icons.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (mbtnPicker != null && !mbtnPicker.isRecycled()) {
            mbtnPicker.recycle();
            mbtnPicker = null;
        }

        if (mbgBtn != null && !mbgBtn.isRecycled()) {
            mbgBtn.recycle();
            mbgBtn = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Built once and cached. A horizontal red-to-magenta gradient is combined in SCREEN mode with
     * a vertical white-to-black gradient, so the top row comes out white and the bottom row shows
     * the pure hues.
     */
    private Bitmap getBitmap() {
        if (bitmap == null) {
            Paint paint = new Paint();
            paint.setStrokeWidth(1);
            // RGB_565 stores no alpha, so every sampled pixel is fully opaque.
            bitmap = Bitmap.createBitmap(paletteWidth, paletteHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            int[] allcolors = new int[] { Color.RED, Color.YELLOW, Color.GREEN,
                    Color.CYAN, Color.BLUE, Color.MAGENTA };
            LinearGradient lGradient = new LinearGradient(0, paletteHeight / 2, paletteWidth, paletteHeight / 2, allcolors,null, Shader.TileMode.REPEAT);
            LinearGradient lGradient2 = new LinearGradient(paletteWidth / 2, 0, paletteWidth / 2, paletteHeight, Color.WHITE, Color.BLACK,Shader.TileMode.CLAMP);
            paint.setShader(new ComposeShader(lGradient, lGradient2,PorterDuff.Mode.SCREEN));
            canvas.drawRect(0, 0, paletteWidth, paletteHeight, paint);
        }
        return bitmap;
    }

    /**
     * The status button's hit area is the top bar, from the button's left edge to the right side
     * of the view.
     */
    private void isTop(float x, float y) {
        if (y > 0 && y < top_w
                && x >= w - status_width - text_right) {
            outbtn = true;
        } else {
            outbtn = false;
        }
    }

    /**
     * A press within bitSize of the inactive handle's centre, a box twice the icon width, makes
     * that handle active. A press on the handle that is already active changes nothing.
     */
    private void isaddressed(float x, float y) {
        if (!isSelectedBtn) {
            if (x > mPickerPos.x - bitSize && x < mPickerPos.x + bitSize
                    && y > mPickerPos.y - bitSize
                    && y < mPickerPos.y + bitSize) {
                isSelectedBtn = true;
            }
        } else {
            if (x > mBgPos.x - bitSize && x < mBgPos.x + bitSize
                    && y > mBgPos.y - bitSize && y < mBgPos.y + bitSize) {
                isSelectedBtn = false;
            }
        }
    }

    /**
     * Presses above the palette's bottom edge, including the top bar and the margin, drag the
     * palette handle, and presses below it drag the slider. A press on the status button disables
     * both.
     */
    private void isDown(float x, float y) {
        if (y > 0 && y < top_w + margin + paletteHeight) {
            if (outbtn)
                isdown = false;
            else
                isdown = true;
        } else
            isdown = false;
    }

    /**
     * Clamps the text handle to the palette rectangle, edges included; with margin 48, a touch at
     * x 5 puts the handle at x 48.
     */
    private void setinit(float x, float y) {
        if (x < margin)
            mPickerPos.x = margin;
        else if (x > margin + paletteWidth)
            mPickerPos.x = margin + paletteWidth;
        else
            mPickerPos.x = x;

        if (y < top_w + margin)
            mPickerPos.y = top_w + margin;
        else if (y > top_w + margin + paletteHeight)
            mPickerPos.y = top_w + margin + paletteHeight;
        else
            mPickerPos.y = y;
    }

    /**
     * Clamps the background handle the same way setinit clamps the text handle.
     */
    private void setBgPostion(float x, float y) {

        if (x < margin)
            mBgPos.x = margin;
        else if (x > margin + paletteWidth)
            mBgPos.x = margin + paletteWidth;
        else
            mBgPos.x = x;

        if (y < top_w + margin)
            mBgPos.y = top_w + margin;
        else if (y > top_w + margin + paletteHeight)
            mBgPos.y = top_w + margin + paletteHeight;
        else
            mBgPos.y = y;
    }

    /**
     * Clamps the slider x to the palette's horizontal range; y is never used.
     */
    private void toFontPos(float x) {
        if (x < margin)
            p2.x = margin;
        else if (x > margin + paletteWidth)
            p2.x = margin + paletteWidth;
        else
            p2.x = x;
    }

    private void toBgPos(float x) {
        if (x < margin)
            p3.x = margin;
        else if (x > margin + paletteWidth)
            p3.x = margin + paletteWidth;
        else
            p3.x = x;
    }

    // 取色板上指定位置的颜色，超出范围时取边缘像素
    private int getPixelColor(float x, float y) {
        // x and y are offsets from the palette's top-left corner. Because positions are clamped to
        // at least margin, an offset never goes negative. A handle on the right or bottom edge
        // gives an offset equal to the size, so with paletteWidth 1000 the pixel read is column
        // 999.
        Bitmap bitmap = getBitmap();
        int px = (int) x;
        int py = (int) y;
        return bitmap.getPixel(px >= bitmap.getWidth() ? bitmap.getWidth() - 1 : px,
                py >= bitmap.getHeight() ? bitmap.getHeight() - 1 : py);
    }

    // 返回画笔渐变色颜色
    private int getMixtureColor(float wScale) {
        // wScale comes in as the slider's pixel offset from the palette's left edge and is turned
        // into a fraction from 0 to 1. Each channel then moves that fraction of the way from
        // colors[0] toward colors[1]. For example, paletteWidth 1000 and offset 250 give 0.25, so
        // a red channel of 200 becomes 200 + round(0.25 × (0 − 200)) = 150.
        int color1 = colors[0];
        int color2 = colors[1];
        wScale /= paletteWidth;
        int red = Color.red(color1)
                + Math.round(wScale * (Color.red(color2) - Color.red(color1)));
        int blue = Color.blue(color1)
                + Math.round(wScale * (Color.blue(color2) - Color.blue(color1)));
        int green = Color.green(color1)
                + Math.round(wScale
                * (Color.green(color2) - Color.green(color1)));
        // Both stops are opaque (an RGB_565 sample and black), so alpha stays 255.
        int alpha = Color.alpha(color1)
                + Math.round(wScale
                * (Color.alpha(color2) - Color.alpha(color1)));
        return Color.argb(alpha, red, green, blue);
    }
}
