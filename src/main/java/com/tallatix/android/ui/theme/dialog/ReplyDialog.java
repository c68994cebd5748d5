/*
 * Base class for the bottom reply input dialog: onCreate sets up the edit text and submit button,
 * a text watcher keeps the button enabled only for non-blank input while no request is in flight,
 * and onSubmitClicked validates and hands off to the subclass's submitReply(). The submitting flag
 * blocks repeat taps until onSubmitSuccess or handleSubmitError clears it, so a subclass must call
 * one of them when its request finishes. Success notifies the web page, clears the text and
 * closes; failure keeps the text so the user can try again.
 */
package com.tallatix.android.ui.theme.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.KeyboardUtil;
import com.tallatix.android.component.reply.ReplyDialogHelper;
import com.tallatix.android.ui.view.browser.BrowserJsCalls;

/**
 * 底部回复输入框的基类：输入框 replyEditText 与提交按钮 commentReplyView。
 * 输入为空时提交按钮不可用，并回调 onInputCleared() 恢复按钮文字和提示；
 * 提交时子类在 submitReply() 里发请求，结果交给 onSubmitSuccess / handleSubmitError。
 * 关闭时收起键盘并重置 ReplyDialogHelper 的显示状态。
 */
public abstract class ReplyDialog extends TransparentBaseDialog {

    /**
     * 回复成功后通知网页 replySuc(type, data) 时的类型
     */
    public static final int REPLY_TYPE_DISCUSS = 0;
    public static final int REPLY_TYPE_COMMENT = 1;

    protected EditText replyEditText;
    protected TextView commentReplyView;
    protected int replyType = REPLY_TYPE_DISCUSS;
    private boolean submitting;

    public ReplyDialog(Context context) {
        this(context, R.style.TANCStyle);
    }

    public ReplyDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 输入被清空时调用（包括初次显示），子类在此设置按钮文字与提示
     */
    protected abstract void onInputCleared();

    /**
     * 提交 replyEditText 中的内容
     */
    protected abstract void submitReply();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_reply_layout);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Opens the keyboard with the dialog and resizes the window so the input stays above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        replyEditText = (EditText) findViewById(R.id.reply_edit);
        commentReplyView = (TextView) findViewById(R.id.reply_submit);
        replyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty for enabling the button, but
                // onInputCleared() fires only when the text is truly empty, e.g. two spaces
                // disable the button without resetting the hint.
                boolean empty = TextUtils.isEmpty(s.toString().trim());
                commentReplyView.setEnabled(!empty && !submitting);
                if (s.length() == 0) {
                    onInputCleared();
                }
            }
        });
        commentReplyView.setOnClickListener(v -> onSubmitClicked());
        // Starts disabled and calls onInputCleared() once, because the watcher fires only on later
        // changes.
        commentReplyView.setEnabled(false);
        onInputCleared();
    }

    @Override
    protected void onStart() {
        super.onStart();
        replyEditText.requestFocus();
    }

    private void onSubmitClicked() {
        // Checks run in order: request in flight, blank text, then no network; a failed check
        // leaves the flag and the button as they were.
        if (submitting) {
            return;
        }
        if (TextUtils.isEmpty(replyEditText.getText().toString().trim())) {
            CommonUtils.showToast(R.string.reply_empty_tip, false);
            return;
        }
        if (!CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            CommonUtils.showToast(R.string.reply_network_error, false);
            return;
        }
        submitting = true;
        commentReplyView.setEnabled(false);
        submitReply();
    }

    /**
     * 提交成功：通知网页刷新，清空输入并关闭
     */
    protected void onSubmitSuccess(String data) {
        submitting = false;
        CommonUtils.showToast(R.string.reply_success, false);
        Activity owner = getOwnerActivity();
        // Falls back to the dialog's context when no owner activity was set.
        BrowserJsCalls.replySuccess(owner != null ? owner : getContext(), replyType, data);
        // Clearing the text triggers the watcher, which resets the hint and button before the
        // dialog closes.
        replyEditText.setText("");
        dismiss();
    }

    /**
     * 提交失败：禁言、未绑定手机、等级不足时给出对应提示，其他错误提示服务端信息；输入保留以便重试
     */
    protected void handleSubmitError(Throwable throwable, String message, int code, String data) {
        submitting = false;
        // Re-enables the button only when the kept text is not blank.
        commentReplyView.setEnabled(!TextUtils.isEmpty(replyEditText.getText().toString().trim()));
        Activity owner = getOwnerActivity();
        if (TextUtils.isEmpty(message)) {
            CommonUtils.showToast(CommonUtils.getString(R.string.error_reload), false);
        } else if (owner != null && message.contains("禁言")) {
            DialogHelper.showBannedDialog(owner);
        } else if (owner != null && message.contains("绑定")) {
            DialogHelper.showBindPhoneDialog(owner);
        } else if (owner != null && message.contains("等级")) {
            DialogHelper.showLevelUpDialog(owner);
        } else {
            CommonUtils.showToast(message, false);
        }
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before the window goes, then resets the helper's showing state after
        // dismissal.
        KeyboardUtil.hideKeyboard(replyEditText);
        super.dismiss();
        ReplyDialogHelper.getInstance().reset();
    }
}
