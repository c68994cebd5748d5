/*
 * Shows a dialog with a transparent background over the reader, applying the reader's status bar
 * choice to the dialog window each time it starts.
 */
package com.tallatix.android.ui.theme.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;

/**
 * 阅读页红包对话框。调用方在显示前就设置内容布局，所以这里不再请求窗口特性
 * （无标题栏由主题给出）；每次显示时按阅读器的状态栏设置调整窗口标志。
 */
public class RedPaperDialog extends Dialog {

    private final boolean showStatusBar;

    public RedPaperDialog(Context context, int theme, boolean showStatusBar) {
        super(context, theme);
        this.showStatusBar = showStatusBar;
        // The Dialog constructor has already created the window, so the background can be set here
        // before any content exists.
        getWindow().setBackgroundDrawableResource(R.color.comm_transparent);
    }

    @Override
    public void show() {
        // 添加窗口时不可获取焦点，避免打断阅读器的沉浸状态，显示后恢复以接收按键
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a dialog shown again reapplies the flags for showStatusBar.
        CommonUtils.setStatusBarFlags(getWindow(), showStatusBar);
    }
}
