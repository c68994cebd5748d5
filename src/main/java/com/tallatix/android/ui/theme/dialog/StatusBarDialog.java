/*
 * Adds no behavior of its own. It passes the theme and the status bar flag straight to
 * StatusBarFlagDialog.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;

/**
 * 透明背景的对话框，每次显示时按构造时给定的值设置窗口状态栏标志（阅读页中跟随阅读器的状态栏设置）。
 * 内容通过 setCustomView 设置。
 */
public class StatusBarDialog extends StatusBarFlagDialog {

    public StatusBarDialog(Context context, int theme, boolean showStatusBar) {
        super(context, theme, showStatusBar);
    }
}
