/*
 * Turns reading settings and the view size into layout numbers and paints, breaks chapter text
 * into TextLine objects, and draws those lines. The four public update methods all end in the
 * synchronized compute, which refills every public field; any change to size or settings
 * recomputes everything. breakLines copies the paints and content width under the same lock, so
 * one layout pass sees a consistent set even if compute runs on another thread at the same time.
 * drawLine uses the live paints together with the x, baseline and letter spacing that measure
 * stored in each line.
 */
package com.tallatix.android.ui.view.reader.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.BookSettingInfo;
import com.tallatix.android.ui.view.reader.page.TextLine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页排版参数：按阅读设置（字号、行距、字体、配色）和阅读视图大小算出文字区域与画笔，
 * 并负责把章节文字断行、把行画到画布上。
 */
public class ReaderMetrics {

    private static final String TAG = "ReaderMetrics";

    /** 首行缩进：两个全角空格 */
    private static final String INDENT = "\u3000\u3000";
    /** 不放在行首的标点 */
    private static final String NO_LINE_START = "，。、；：？！）》」』”’…—,.;:?!)]}%";

    private final Context mContext;

    /**
     * Taken once in the constructor; compute does not refresh it.
     */
    public float density;
    /** 视图宽高（像素） */
    public int width;
    public int height;
    /** 文字区域左右边距 */
    public float paddingHorizontal;
    /** 文字区域顶部（像素） */
    public float paddingTop;
    /** 文字区域宽高 */
    public float contentWidth;
    public float contentHeight;
    /** 文字区域上下边界（像素） */
    public int viewTop;
    /**
     * viewTop and viewBottom are the float content bounds truncated to ints.
     */
    public int viewBottom;
    /** 章末月票区域的最高位置 */
    public float minVoteTop;
    /** 页眉（章节名）与页脚（电量、时间、进度）高度 */
    public float headerHeight;
    public float footerHeight;

    public int bgColor;
    public int fontColor;
    /** 页眉页脚文字颜色 */
    public int infoColor;

    public float textSize;
    public float titleSize;
    public float lineSpacing;
    public float paragraphSpacing;
    public float titleSpacing;

    /**
     * These paints are final and reconfigured in place by compute, so anyone holding a reference
     * sees the new settings.
     */
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint infoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private BookSettingInfo mSettings;
    /**
     * Cache key for loadTypeface. It starts as null, so the first call always resolves a typeface.
     */
    private String mTypefacePath;
    private Typeface mTypeface = Typeface.DEFAULT;

    public ReaderMetrics(Context context) {
        mContext = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 视图高度变化（状态栏、底部广告显示隐藏）后重算，viewHeight 为 0 时沿用原高度
     */
    public void updateLayout(BookSettingInfo settings, int viewHeight) {
        // Zero or a negative height keeps the previous height; compute falls back to the screen
        // height if none has been set yet.
        if (viewHeight > 0) {
            height = viewHeight;
        }
        compute(settings);
    }

    /**
     * 视图大小由阅读视图在尺寸变化时给出
     */
    public void resize(int viewWidth, int viewHeight) {
        if (viewWidth > 0) {
            width = viewWidth;
        }
        if (viewHeight > 0) {
            height = viewHeight;
        }
        // Passes the saved settings; if there are none yet, compute reads them from preferences.
        compute(mSettings);
    }

    /**
     * 阅读设置变化后按原大小重算
     */
    public void updateSettings(BookSettingInfo settings) {
        compute(settings);
    }

    /**
     * 菜单改字号、行距、配色后重算
     */
    public void applySettings(BookSettingInfo settings) {
        compute(settings);
    }

    public BookSettingInfo getSettings() {
        return mSettings;
    }

    private synchronized void compute(BookSettingInfo settings) {
        if (settings == null) {
            // A null argument reuses the last settings, or the stored preferences on the first
            // call, so mSettings is non-null after any compute.
            settings = mSettings != null ? mSettings : PreferenceUtils.getSettings();
        }
        mSettings = settings;
        // Before the view reports its size, the screen size is used so layout can still run.
        if (width <= 0) {
            width = ScreenUtils.getScreenWidth();
        }
        if (height <= 0) {
            height = ScreenUtils.getScreenHeight(mContext);
        }
        float scaled = mContext.getResources().getDisplayMetrics().scaledDensity;

        // Font size is floored at 8 and scaled by scaledDensity, so it follows the system font
        // scale. Example: size 18, scale 3 gives textSize 54, titleSize 70.2, default lineSpacing
        // 27, paragraphSpacing 27 + 21.6 = 48.6 and titleSpacing 81.
        textSize = Math.max(8, settings.getFontSize()) * scaled;
        titleSize = textSize * 1.3f;
        lineSpacing = textSize * lineSpaceRatio(settings.getLineSpace());
        paragraphSpacing = lineSpacing + textSize * 0.4f;
        titleSpacing = textSize * 1.5f;

        paddingHorizontal = 20 * density;
        headerHeight = 36 * density;
        footerHeight = 32 * density;
        paddingTop = headerHeight + 8 * density;
        // contentWidth is at least one text size, so breakText always has room for a character.
        contentWidth = Math.max(textSize, width - paddingHorizontal * 2);
        // Example: density 3, height 2000 gives header 108, paddingTop 132, footer 96,
        // contentHeight 2000 - 132 - 96 - 12 = 1760 and viewBottom 1892.
        contentHeight = Math.max(textSize * 2, height - paddingTop - footerHeight - 4 * density);
        viewTop = (int) paddingTop;
        viewBottom = (int) (paddingTop + contentHeight);
        minVoteTop = paddingTop + contentHeight * 0.45f;

        fontColor = settings.getFontColor();
        bgColor = settings.getBgColor();
        // Only when both colours are zero are they treated as unset and replaced by the defaults;
        // a single zero is kept as given.
        if (fontColor == 0 && bgColor == 0) {
            fontColor = 0xFF333333;
            bgColor = 0xFFF5F1E8;
        }
        // Uses the text colour's RGB at alpha 0x99, a dimmer shade for the header and footer.
        infoColor = (fontColor & 0x00FFFFFF) | 0x99000000;

        Typeface typeface = loadTypeface();
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);
        textPaint.setColor(fontColor);
        titlePaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        titlePaint.setTextSize(titleSize);
        titlePaint.setColor(fontColor);
        // The info paint always uses the default typeface, whatever font is chosen for the body.
        infoPaint.setTypeface(Typeface.DEFAULT);
        infoPaint.setTextSize(12 * scaled);
        infoPaint.setColor(infoColor);
    }

    /**
     * 行距档位：0 默认，1 紧凑，2 适中，3 宽松
     */
    private static float lineSpaceRatio(int lineSpace) {
        // Values other than 1 to 3 fall back to 0.5, the same as setting 0.
        switch (lineSpace) {
            case 1:
                return 0.35f;
            case 2:
                return 0.65f;
            case 3:
                return 0.95f;
            default:
                return 0.5f;
        }
    }

    /**
     * 选用的字体文件（字体设置里保存的路径），文件不在或为系统字体时用默认字体
     */
    private Typeface loadTypeface() {
        // A font index of "default" forces an empty path, which leads to Typeface.DEFAULT below.
        String path = "default".equals(PreferenceUtils.getFontIndex()) ? "" : PreferenceUtils.getString("fontPath", "");
        // The font file is read again only when the path changes, so repeated compute calls reuse
        // the cached typeface.
        if (TextUtils.equals(path, mTypefacePath)) {
            return mTypeface;
        }
        mTypefacePath = path;
        // Reset before loading, so a missing file or a failed load leaves the default typeface.
        mTypeface = Typeface.DEFAULT;
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            try {
                mTypeface = Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                Logger.error(TAG, "Load typeface failed: " + path);
            }
        }
        return mTypeface;
    }

    // ---------------------------------------------------------------- 断行

    /**
     * 把标题和正文断成行：正文按换行分段，段首缩进两字，去掉每段首尾空白，空段落略过；
     * 非段末行两端对齐。行的 y 由调用方排版时设置。
     */
    public ArrayList<TextLine> breakLines(String title, String content) {
        TextPaint bodyPaint;
        TextPaint headPaint;
        float maxWidth;
        // Snapshot of the paints and width taken under the compute lock; the rest of the layout
        // uses only these copies.
        synchronized (this) {
            bodyPaint = new TextPaint(textPaint);
            headPaint = new TextPaint(titlePaint);
            maxWidth = contentWidth;
        }
        ArrayList<TextLine> lines = new ArrayList<>();
        if (!TextUtils.isEmpty(title)) {
            List<int[]> ranges = breakRange(title, 0, title.length(), headPaint, maxWidth);
            for (int i = 0; i < ranges.size(); i++) {
                int[] range = ranges.get(i);
                boolean last = i == ranges.size() - 1;
                // Title lines carry offsets 0, 0 because they are not part of the content string.
                TextLine line = new TextLine(title.substring(range[0], range[1]), 0, 0, true, last);
                measure(line, headPaint, maxWidth, false);
                line.setGapAfter(last ? titleSpacing : lineSpacing);
                lines.add(line);
            }
        }
        if (content == null) {
            return lines;
        }
        int length = content.length();
        int paragraphStart = 0;
        // Using <= lets a final segment after a trailing newline be examined (it is empty and
        // skipped). paragraphStart grows by at least one each pass, so the loop ends.
        while (paragraphStart <= length) {
            int paragraphEnd = content.indexOf('\n', paragraphStart);
            if (paragraphEnd < 0) {
                paragraphEnd = length;
            }
            int start = paragraphStart;
            int end = paragraphEnd;
            // Trimming covers full-width spaces, no-break spaces and BOM as well, so indentation
            // already in the source is not added on top of INDENT.
            while (start < end && isBlank(content.charAt(start))) {
                start++;
            }
            while (end > start && isBlank(content.charAt(end - 1))) {
                end--;
            }
            if (end > start) {
                String display = INDENT + content.substring(start, end);
                List<int[]> ranges = breakRange(display, 0, display.length(), bodyPaint, maxWidth);
                for (int i = 0; i < ranges.size(); i++) {
                    int[] range = ranges.get(i);
                    boolean last = i == ranges.size() - 1;
                    // Maps display offsets back to content offsets: subtract the indent length,
                    // clamp at 0 for the first line, then add the trimmed start. Example: start
                    // 10, range [0,15] gives 10..23, and range [15,30] gives 23..38.
                    int lineStart = start + Math.max(0, range[0] - INDENT.length());
                    int lineEnd = start + Math.max(0, range[1] - INDENT.length());
                    TextLine line = new TextLine(display.substring(range[0], range[1]), lineStart, lineEnd, false, last);
                    // Every line except the paragraph's last is justified.
                    measure(line, bodyPaint, maxWidth, !last);
                    line.setGapAfter(last ? paragraphSpacing : lineSpacing);
                    lines.add(line);
                }
            }
            // Skips the newline itself, moving to the next paragraph.
            paragraphStart = paragraphEnd + 1;
        }
        return lines;
    }

    private static boolean isBlank(char c) {
        return Character.isWhitespace(c) || c == '\u3000' || c == '\u00A0' || c == '\uFEFF';
    }

    /**
     * 按宽度把 text[start, end) 分成若干行，返回每行的 [起, 止)
     */
    private static List<int[]> breakRange(String text, int start, int end, Paint paint, float maxWidth) {
        List<int[]> ranges = new ArrayList<>();
        int position = start;
        while (position < end) {
            // Returns how many characters from position fit within maxWidth when measured
            // forwards.
            int count = paint.breakText(text, position, end, true, maxWidth, null);
            // When a single character is wider than the line, one character is still taken, so
            // position always advances and the loop ends.
            if (count <= 0) {
                count = 1;
            }
            int next = position + count;
            if (next < end) {
                // 标点不放行首：把上一字一起挪到下一行
                if (NO_LINE_START.indexOf(text.charAt(next)) >= 0 && count > 1) {
                    next--;
                } else if (isWordChar(text.charAt(next)) && isWordChar(text.charAt(next - 1))) {
                    // 英文单词不拆开：退到本行最后一个空格之后
                    int space = next - 1;
                    while (space > position && isWordChar(text.charAt(space))) {
                        space--;
                    }
                    if (space > position) {
                        next = space + 1;
                    }
                }
            }
            ranges.add(new int[]{position, next});
            position = next;
        }
        return ranges;
    }

    /**
     * Only ASCII letters and digits count, so CJK text can break between any two characters.
     */
    private static boolean isWordChar(char c) {
        return c < 0x80 && Character.isLetterOrDigit(c);
    }

    /**
     * Height is descent minus ascent, and the baseline sits at -ascent from the line top (ascent
     * is negative).
     */
    private void measure(TextLine line, TextPaint paint, float maxWidth, boolean justify) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        line.setX(paddingHorizontal);
        line.setHeight(fm.descent - fm.ascent);
        line.setBaseline(-fm.ascent);
        String text = line.toString();
        if (justify && text.length() > 1) {
            // Leftover width is spread over the gaps between characters. Example: maxWidth 1000
            // and a 20-character line measuring 962 give 38 / 19 = 2 px per gap. Spacing of zero
            // or less, or spacing reaching the text size, is not applied.
            float extra = maxWidth - paint.measureText(text);
            float spacing = extra / (text.length() - 1);
            if (spacing > 0 && spacing < paint.getTextSize()) {
                line.setLetterSpacing(spacing);
            }
        }
    }

    // ---------------------------------------------------------------- 绘制

    /**
     * 画一行，top 为行顶位置
     */
    public void drawLine(Canvas canvas, TextLine line, float top) {
        // Uses the live paints rather than the breakLines copies, so lines must be broken again
        // after compute for widths to match.
        TextPaint paint = line.isTitle() ? titlePaint : textPaint;
        String text = line.toString();
        float baseline = top + line.getBaseline();
        float x = line.getX();
        float spacing = line.getLetterSpacing();
        // Lines without letter spacing are drawn in one call; justified lines are drawn one
        // character at a time, each advanced by its own width plus the spacing.
        if (spacing <= 0) {
            canvas.drawText(text, x, baseline, paint);
            return;
        }
        float[] widths = new float[text.length()];
        paint.getTextWidths(text, widths);
        for (int i = 0; i < text.length(); i++) {
            canvas.drawText(text, i, i + 1, x, baseline, paint);
            x += widths[i] + spacing;
        }
    }
}
