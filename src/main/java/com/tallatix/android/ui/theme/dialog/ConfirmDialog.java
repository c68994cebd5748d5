/*
 * Builds a two-button confirmation dialog that shows itself from the constructor unless the
 * context is an Activity that is finishing. Setters store values in fields and call bindValues(),
 * which does nothing until onCreate has found the views and afterwards copies whatever has been
 * set; onCreate ends with bindValues(), so values set earlier still appear. A button click goes to
 * the caller's listener when one is set, and otherwise cancels the dialog.
 */
package com.tallatix.android.ui.theme.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.ScreenUtils;

/**
 * 标题 + 内容 + 确定/取消 两个按钮的确认框。
 * 构造时即显示，所以构造返回后就可以设置标题、内容和按钮（设置的值在显示前后都会生效）。
 * 未设置监听的按钮点击后关闭对话框；设置了监听的按钮只回调监听，由调用方决定是否关闭。
 */
public class ConfirmDialog extends TransparentBaseDialog {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    private CharSequence title;
    /**
     * Null means no colour was set, and the layout's colour is kept.
     */
    private Integer titleColor;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    /**
     * The negative button shows by default; bindValues() applies this flag on every call.
     */
    private boolean negativeVisible = true;

    public ConfirmDialog(Context context) {
        super(context, R.style.TANUNCStyle);
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_layout);
        getWindow().setLayout(ScreenUtils.getScreenWidth() * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        titleView = (TextView) findViewById(R.id.confirm_dialog_title);
        messageView = (TextView) findViewById(R.id.confirm_dialog_message);
        positiveButton = (Button) findViewById(R.id.confirm_dialog_positive);
        negativeButton = (Button) findViewById(R.id.confirm_dialog_negative);
        positiveButton.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            } else {
                // Without a listener the click cancels, so any cancel listener set by the caller
                // runs.
                cancel();
            }
        });
        negativeButton.setOnClickListener(v -> {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            } else {
                cancel();
            }
        });
        bindValues();
    }

    private void bindValues() {
        if (titleView == null) {
            return;
        }
        // Null fields leave the current view text alone, so the title can come from setTitle or
        // from the layout.
        if (title != null) {
            titleView.setText(title);
        }
        // Visibility follows the text actually on the view, so an empty layout title with no
        // setTitle call hides the header.
        titleView.setVisibility(TextUtils.isEmpty(titleView.getText()) ? View.GONE : View.VISIBLE);
        if (titleColor != null) {
            titleView.setTextColor(titleColor);
        }
        if (message != null) {
            messageView.setText(message);
        }
        // Empty button text keeps the layout's default label, but the listener is still replaced.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        }
        negativeButton.setVisibility(negativeVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps Dialog's own window title in step as well as the header view.
        super.setTitle(title);
        this.title = title;
        bindValues();
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    /**
     * @param color ARGB 颜色值
     */
    public void setTitleColor(int color) {
        this.titleColor = color;
        bindValues();
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        bindValues();
    }

    public void setMessage(int resId) {
        setMessage(getContext().getText(resId));
    }

    public void setMessageRes(int resId) {
        setMessage(resId);
    }

    /**
     * 内容视图；构造时已显示，所以可直接修改其对齐方式等
     */
    public TextView getMessageView() {
        // Looks the view up if onCreate has not stored it yet.
        if (messageView == null) {
            messageView = (TextView) findViewById(R.id.confirm_dialog_message);
        }
        return messageView;
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        bindValues();
    }

    public void setPositiveButton(int textResId, View.OnClickListener listener) {
        setPositiveButton(getContext().getText(textResId), listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        // Passing a null listener restores the default of cancelling on click.
        this.negativeText = text;
        this.negativeListener = listener;
        bindValues();
    }

    public void setNegativeButton(int textResId, View.OnClickListener listener) {
        setNegativeButton(getContext().getText(textResId), listener);
    }

    public void setNegativeButtonVisible(boolean visible) {
        this.negativeVisible = visible;
        bindValues();
    }
}
