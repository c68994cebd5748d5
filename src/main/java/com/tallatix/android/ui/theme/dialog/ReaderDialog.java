/*
 * Gives reader dialogs a shared show-and-start sequence. The window is added non-focusable and
 * then made focusable again, and on start the status bar flags follow the BookActivity's status
 * bar setting.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;
import android.view.WindowManager;

import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.ui.view.reader.BookActivity;

/**
 * 在阅读器中显示时，根据阅读器的状态栏设置调整窗口UI标志位的Dialog
 */
public class ReaderDialog extends TransparentBaseDialog {
    protected Context context;

    public ReaderDialog(Context context){
        // Passes -1 as the theme to the two-argument base constructor.
        this(context, -1);
    }

    public ReaderDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * 显示对话框之前设置窗口不可获取焦点
     */
    @Override
    public void show() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        // 清除不可获取焦点标志位
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 对话框拉起之后根据状态栏显示隐藏的情况设置UI标志位
     */
    @Override
    protected void onStart() {
        super.onStart();
        applyStatusBar();
    }

    private void applyStatusBar() {
        // Contexts that are not a BookActivity leave the status bar flags untouched.
        if (context != null && context instanceof BookActivity){
            BookActivity bookActivity = (BookActivity) context;
            // When the setting is on, the activity's window gets true. Otherwise this dialog's
            // window gets false.
            if (bookActivity.getBookSettings().isStatebar()){
                CommonUtils.setStatusBarFlags(bookActivity.getWindow(), true);
            }else{
                CommonUtils.setStatusBarFlags(getWindow(), false);
            }
        }
    }
}
