/*
 * Process-wide singleton that holds at most one reply-comment dialog and one discussion-post
 * dialog, each with a shown flag. showReplyDialog reuses an open reply dialog by updating its
 * fields instead of opening another. showLoadingDialog opens a post dialog only when none is
 * recorded. Only reset clears the flags and references, so callers must call reset once the
 * dialogs close before new ones can open.
 */
package com.tallatix.android.component.reply;

import android.app.Activity;

import com.tallatix.android.ui.theme.dialog.DiscussPostDialog;
import com.tallatix.android.ui.theme.dialog.ReplyCommentDialog;

public class ReplyDialogHelper {

    private static volatile ReplyDialogHelper instance;
    // 贴吧弹窗是否已显示
    private boolean loadingShown = false;
    // 回复书评弹窗是否已显示
    private boolean dialogShown = false;
    // 回复书评弹窗
    private ReplyCommentDialog dialog;
    // 贴吧弹窗
    private DiscussPostDialog loadingDialog;

    private ReplyDialogHelper() {
    }

    /**
     * 获取单例对象
     */
    public static ReplyDialogHelper getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (instance == null) {
            synchronized (ReplyDialogHelper.class) {
                if (instance == null) {
                    instance = new ReplyDialogHelper();
                }
            }
        }
        return instance;
    }


    /**
     * 显示回复框弹窗，已显示时只更新内容
     */
    public void showReplyDialog(Activity activity, String bookId, String commentId, String parentId, String userName) {
        if (dialogShown && dialog != null) {
            dialog.setReplyInfo(bookId, commentId, parentId, userName);
            return;
        }
        // Flips the flag rather than setting it; starting from the reset state it becomes true.
        toggleDialogShown();

        dialog = new ReplyCommentDialog.ReplyCommentDialogBuilder().setActivity(activity).setBookId(bookId).setCommentId(commentId).setParentId(parentId).setUserName(userName).build();
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    private void toggleDialogShown() {
        dialogShown = !dialogShown;
    }

    private void toggleLoadingShown() {
        loadingShown = !loadingShown;
    }

    /**
     * 刷新回复框内容
     */
    public void updateReplyDialog(String bookId, String commentId, String parentId, String userName) {
        if(dialog!=null){
            dialog.resetReplyInfo(bookId, commentId, parentId, userName);
        }
    }

    /**
     * 显示贴吧弹窗
     */
    public void showLoadingDialog(Activity activity, String topicId) {
        // While a post dialog is recorded, repeated calls are ignored, even with a different
        // topicId.
        if (!loadingShown || loadingDialog == null) {
            toggleLoadingShown();

            loadingDialog = new DiscussPostDialog(activity, topicId);
            loadingDialog.setOwnerActivity(activity);
            loadingDialog.show();
        }
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Drops the references without dismissing the dialogs.
        dialog = null;
        loadingDialog = null;
        dialogShown = false;
        loadingShown = false;
    }
}
