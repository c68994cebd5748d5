/*
 * Confirm dialog whose texts and button listeners can be set before or after it is shown. Each
 * text setter stores its value and calls bindValues. bindValues returns early until onCreate has
 * looked up the views, and onCreate calls it again at its end so earlier values still appear.
 * Listeners are read at click time. A button with a listener does not dismiss by itself, so that
 * listener must call dismiss if the dialog should close.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.ScreenUtils;

/**
 * 网页发起的提示框：标题、内容、确定/取消按钮，文字都由调用方给出。
 * 按钮回调 DialogInterface.OnClickListener（which 为 BUTTON_POSITIVE / BUTTON_NEGATIVE），
 * 未设置回调的按钮点击后关闭对话框；空的文字保留默认文字。
 */
public class ThemeDialog extends TransparentBaseDialog {

    /**
     * Pending values that bindValues copies into the views. Values set before show are kept here
     * until onCreate.
     */
    private String titleText;
    private String messageText;
    private String positiveText;
    private String negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * These stay null until onCreate, and bindValues uses that null as its ready check.
     */
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    public ThemeDialog(Context context) {
        super(context, R.style.TANUNCStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setContentView(R.layout.dialog_confirm_layout);
        getWindow().setLayout(ScreenUtils.getScreenWidth() * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        titleView = (TextView) findViewById(R.id.confirm_dialog_title);
        messageView = (TextView) findViewById(R.id.confirm_dialog_message);
        positiveButton = (Button) findViewById(R.id.confirm_dialog_positive);
        negativeButton = (Button) findViewById(R.id.confirm_dialog_negative);
        positiveButton.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            } else {
                dismiss();
            }
        });
        negativeButton.setOnClickListener(v -> {
            if (negativeListener != null) {
                negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            } else {
                dismiss();
            }
        });
        // This must come after the lookups above. Otherwise bindValues would stop at its null
        // check and texts set before show would never appear.
        bindValues();
    }

    private void bindValues() {
        // Only titleView is checked, because onCreate assigns all four views together.
        if (titleView == null) {
            return;
        }
        titleView.setText(titleText);
        // A null or empty title hides the title row instead of leaving a blank line. The message
        // follows the same rule.
        titleView.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        messageView.setText(messageText);
        messageView.setVisibility(TextUtils.isEmpty(messageText) ? View.GONE : View.VISIBLE);
        // Button text changes only when the new text is non-empty. For example,
        // setPositiveText("OK") followed by setPositiveText(null) leaves "OK" on the button. Set
        // to null before the first show, the button keeps the layout's text.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        }
    }

    public void setTitleText(String title) {
        this.titleText = title;
        bindValues();
    }

    public void setMessageText(String message) {
        this.messageText = message;
        bindValues();
    }

    public void setPositiveText(String text) {
        this.positiveText = text;
        bindValues();
    }

    public void setNegativeText(String text) {
        this.negativeText = text;
        bindValues();
    }

    /**
     * No bindValues call is needed here, because the click handlers read this field at click time.
     */
    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }
}
