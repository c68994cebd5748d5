package com.tallatix.android.common.util;

import com.android.toutouyuedu.R;

/**
 * 阅读主题颜色表。行号为主题：0 默认，1~3 纸张背景，4 深棕，5 自定义（默认值同 0），6 夜间。
 * THEME_COLORS 每行为 {背景, 字色, 底色}：背景在主题 1~3 为资源 id（setBackgroundResource），
 * 其余为颜色值；字色与底色均为颜色值。
 */
public class ThemeColors {

    public static final int[][] THEME_COLORS = {
            {0xFFF5F1E8, 0xFF333333, 0xFFF5F1E8},
            {R.color.read_theme_bg_1, 0xFF3E2F1C, 0xFFEEDFC2},
            {R.color.read_theme_bg_2, 0xFF2D3B2E, 0xFFCCE8CF},
            {R.color.read_theme_bg_3, 0xFF4A3436, 0xFFF9E1E4},
            {0xFF3B2E25, 0xFFB8A99A, 0xFF3B2E25},
            {0xFFF5F1E8, 0xFF333333, 0xFFF5F1E8},
            {0xFF1C1C1C, 0xFF6E6E6E, 0xFF1C1C1C},
    };

    /** 同 THEME_COLORS */
    public static final int[][] colorTable = THEME_COLORS;

    /** 同 THEME_COLORS，第 0 列为页面背景 */
    public static final int[][] backgrounds = THEME_COLORS;

    /** 同 THEME_COLORS，第 0 列为背景，第 1 列为提示文字颜色 */
    public static final int[][] READ_THEME_COLORS = THEME_COLORS;

    /** 同 THEME_COLORS，第 0 列为广告页背景 */
    public static final int[][] themeBackgrounds = THEME_COLORS;

    /** 同 THEME_COLORS，第 1 列为文字颜色 */
    public static final int[][] textColors = THEME_COLORS;

    /** 每行为 {背景色, 字色}，全部为颜色值（纸张主题取其底色） */
    public static final int[][] READER_THEME_COLORS = {
            {THEME_COLORS[0][2], THEME_COLORS[0][1]},
            {THEME_COLORS[1][2], THEME_COLORS[1][1]},
            {THEME_COLORS[2][2], THEME_COLORS[2][1]},
            {THEME_COLORS[3][2], THEME_COLORS[3][1]},
            {THEME_COLORS[4][2], THEME_COLORS[4][1]},
            {THEME_COLORS[5][2], THEME_COLORS[5][1]},
            {THEME_COLORS[6][2], THEME_COLORS[6][1]},
    };
}
