/*
 * Shows a progress dialog without a title and with an optional message, which can be shown
 * straight from the constructor. It uses the same non-focusable show and status-bar-on-start steps
 * as ReaderDialog. The status bar flags are changed only when a BookActivity is in reading mode.
 */
package com.tallatix.android.ui.theme.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.ui.view.reader.BookActivity;

/**
 实现主体内容的进度显示
 */
public class ProgressDialog extends TransparentBaseDialog {

    private boolean lightStatusBar;
    private String message = null;
    private TextView messageView;
    private boolean cancelable = false;
    /**
     * Activity引用
     */
    private Activity activity;

    /**
     * 构造器-快速的显示
     *
     * @param context    context
     * @param message    内容
     * @param cancelable 是否可以取消
     * @param show       是否显示
     */
    public ProgressDialog(Activity context, String message, boolean cancelable,
                          boolean show) {
        super(context, R.style.TANCStyle);
        this.message = message;
        this.cancelable = cancelable;
        this.activity = context;
        // Showing is skipped for a null or finishing activity, and the caller can call show()
        // later. Showing here runs onCreate right away.
        if (show && context != null && !context.isFinishing()) {
            show();
        }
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

    /**
     * 初始化布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches never cancel the dialog, while back-key cancellation follows the
        // constructor's cancelable value.
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
        // The layout is inflated with no parent, and the base setContentView then wraps it in the
        // dialog root view.
        setContentView(View.inflate(getContext(), R.layout.dialog_progress_layout, null));
        messageView = (TextView) findViewById(R.id.dialog_progress_layout_tv_message);
        if (message != null || "" != message) {
            messageView.setText(message);
        }
    }

    /**
     * Null or empty text is ignored and keeps the current message. This works only after onCreate
     * has bound messageView.
     */
    public void setMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    private void applyStatusBar() {
        if (activity != null && activity instanceof BookActivity) {
            BookActivity bookActivity = (BookActivity) activity;
            // Outside reading mode the window keeps its default status bar flags.
            if (bookActivity.isReadingMode()) {
                boolean drawStatusBar =  bookActivity.getBookSettings().isStatebar();
                // The flags are applied to this dialog's own window, with true when the reader's
                // status bar setting is on.
                CommonUtils.setStatusBarFlags(getWindow(),  drawStatusBar || lightStatusBar);
            }
        }
    }
}
