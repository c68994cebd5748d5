/*
 * Base for queue actions that present a dialog. The queue calls onAction, which marks the action
 * as queued and calls show. show either finishes at once, when the page is finishing or canShow
 * refuses, or builds the dialog and routes its dismissal to onDismissed, which by default calls
 * finish. finish reports onActionFinish at most once, and only for queued actions. onDestroy tears
 * down the dialog without reporting.
 */
package com.tallatix.android.component.actionqueue.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.actionqueue.Action;
import com.tallatix.android.component.actionqueue.ActionConfig;

/**
 * 以弹窗展示的队列任务：onAction 时弹出，弹窗关闭后通知队列执行下一个。
 * 不经队列直接 show 的弹窗（未执行 onAction）关闭时不通知队列。
 */
abstract class DialogAction<T> extends Action<T> {

    /**
     * Created once by show and kept until onDestroy; while it is non-null, show will not build a
     * second dialog.
     */
    private Dialog mDialog;
    private boolean mQueued;
    private boolean mFinished;

    DialogAction(Context context, T badge) {
        super(context, badge);
    }

    @Override
    public void onAction() {
        mQueued = true;
        // If finish ran before the queue reached this action, it reported nothing because mQueued
        // was false, so the report is made here instead.
        if (mFinished) {
            // 轮到之前已被 finish
            getListener().onActionFinish();
            return;
        }
        show();
    }

    @Override
    public ActionConfig createConfig() {
        return new ActionConfig.Builder().build();
    }

    /**
     * 条件不满足（页面已关闭、不该再展示）时直接结束，不弹窗
     */
    void show() {
        if (mFinished || mDialog != null) {
            return;
        }
        Context context = getMContext();
        // Only an Activity context can be checked for finishing; other contexts go straight to
        // canShow.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            finish();
            return;
        }
        if (!canShow()) {
            finish();
            return;
        }
        mDialog = createDialog(context);
        // Set before show, so every dismissal, whether by button, back key or finish, passes
        // through onDismissed.
        mDialog.setOnDismissListener(dialog -> onDismissed());
        mDialog.show();
        // Runs after the dialog is shown, so subclasses that save a shown flag record it only for
        // dialogs that actually appeared.
        onShown();
    }

    protected abstract Dialog createDialog(Context context);

    protected boolean canShow() {
        return true;
    }

    protected void onShown() {
    }

    protected void onDismissed() {
        finish();
    }

    boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * 关闭弹窗；弹窗已关闭时结束本任务，只通知队列一次
     */
    public void finish() {
        if (isShowing()) {
            // 关闭回调会再次进入 finish
            mDialog.dismiss();
            return;
        }
        if (mFinished) {
            return;
        }
        mFinished = true;
        if (mQueued) {
            getListener().onActionFinish();
        }
    }

    @Override
    public void onDestroy() {
        if (mDialog != null) {
            // The listener is removed first, so this dismissal does not reach onDismissed or
            // report to the queue.
            mDialog.setOnDismissListener(null);
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        // Marks the action finished without notifying anyone; a later onAction then reports finish
        // at once.
        mFinished = true;
    }

    /**
     * 通用的提示弹窗：标题、内容、确认按钮，可选的取消按钮；任一按钮或关闭都会关闭弹窗
     */
    Dialog buildNoticeDialog(Context context, CharSequence title, CharSequence message,
                             CharSequence confirmText, CharSequence cancelText, Runnable onConfirm) {
        Dialog dialog = new Dialog(context, R.style.TANUNCStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.component_action_notice_dialog, null);
        ((TextView) view.findViewById(R.id.action_notice_title)).setText(title);
        ((TextView) view.findViewById(R.id.action_notice_message)).setText(message);
        TextView confirm = view.findViewById(R.id.action_notice_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (onConfirm != null) {
                onConfirm.run();
            }
        });
        TextView cancel = view.findViewById(R.id.action_notice_cancel);
        if (TextUtils.isEmpty(cancelText)) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setOnClickListener(v -> dialog.dismiss());
        }
        view.findViewById(R.id.action_notice_close).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // The back key cancels, which also dismisses and so ends the action like the buttons, but
        // taps outside do not.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // Width comes from a dimension resource and height wraps the content.
            dialog.getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.component_action_dialog_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
