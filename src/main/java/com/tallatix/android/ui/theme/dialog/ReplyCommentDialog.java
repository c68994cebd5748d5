/*
 * Replies to a book comment. The builder creates the dialog and stores the target ids and user
 * name; the hint is built from the name, and submitReply() posts the ids and typed text as a form,
 * routing the outcome to the base class's success and error handlers. Setting replyType in the
 * constructor makes the success callback report a comment reply. The target can be changed while
 * the dialog is showing, with or without clearing the text.
 */
package com.tallatix.android.ui.theme.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.reply.BaseReplyObserver;
import com.tallatix.android.component.reply.ReplyResponse;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.RxSchedulers;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 回复书评的输入框：回复 commentId 这条书评（parentId 为被回复的那条回复，可为空），
 * 提示文字为"回复 @用户名"。由 ReplyCommentDialogBuilder 创建。
 */
public class ReplyCommentDialog extends ReplyDialog {

    private String bookId;
    private String commentId;
    private String parentId;
    private String userName;

    /**
     * 回复书评的接口，应答为回复格式（ReplyResponse）
     */
    interface ReplyCommentService {
        @FormUrlEncoded
        @POST("/ci/comment/reply")
        Observable<ReplyResponse<String>> replyComment(@Field("bookId") String bookId, @Field("commentId") String commentId,
                                                       @Field("parentId") String parentId, @Field("content") String content);
    }

    /**
     * The private constructor forces creation through ReplyCommentDialogBuilder.
     */
    private ReplyCommentDialog(Activity activity) {
        super(activity);
        replyType = REPLY_TYPE_COMMENT;
    }

    /**
     * 对话框显示中换一个回复对象，保留已输入的内容
     */
    public void setReplyInfo(String bookId, String commentId, String parentId, String userName) {
        this.bookId = bookId;
        this.commentId = commentId;
        this.parentId = parentId;
        this.userName = userName;
        // Before onCreate the edit text is null; the hint is then applied when onCreate calls
        // onInputCleared().
        if (replyEditText != null) {
            replyEditText.setHint(buildHint());
        }
    }

    /**
     * 换一个回复对象并清空输入
     */
    public void resetReplyInfo(String bookId, String commentId, String parentId, String userName) {
        setReplyInfo(bookId, commentId, parentId, userName);
        if (replyEditText != null) {
            // Setting empty text fires the base class's watcher, which calls onInputCleared() and
            // so rebuilds the hint and the button label.
            replyEditText.setText("");
        }
    }

    private String buildHint() {
        // An empty or null name uses the generic hint; otherwise the name fills the format
        // argument of the user-specific hint.
        return TextUtils.isEmpty(userName)
                ? getContext().getString(R.string.reply_comment_hint)
                : getContext().getString(R.string.reply_comment_hint_user, userName);
    }

    @Override
    protected void onInputCleared() {
        commentReplyView.setText(R.string.reply_comment_submit);
        replyEditText.setHint(buildHint());
    }

    @Override
    protected void submitReply() {
        // A null parentId is sent as an empty string; the content is sent untrimmed.
        ApiClient.getInstance().create(ReplyCommentService.class)
                .replyComment(bookId, commentId, parentId == null ? "" : parentId, replyEditText.getText().toString())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseReplyObserver<String>(getOwnerActivity()) {
                    @Override
                    protected void onSuccess(String data) {
                        onSubmitSuccess(data);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String message, int code, String data) {
                        handleSubmitError(throwable, message, code, data);
                    }
                });
    }

    public static class ReplyCommentDialogBuilder {
        private Activity activity;
        private String bookId;
        private String commentId;
        private String parentId;
        private String userName;

        public ReplyCommentDialogBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public ReplyCommentDialogBuilder setBookId(String bookId) {
            this.bookId = bookId;
            return this;
        }

        public ReplyCommentDialogBuilder setCommentId(String commentId) {
            this.commentId = commentId;
            return this;
        }

        public ReplyCommentDialogBuilder setParentId(String parentId) {
            this.parentId = parentId;
            return this;
        }

        public ReplyCommentDialogBuilder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        /**
         * Builder fields may be left unset; unset ids reach the request as null, except parentId,
         * which is sent as an empty string.
         */
        public ReplyCommentDialog build() {
            ReplyCommentDialog dialog = new ReplyCommentDialog(activity);
            dialog.setReplyInfo(bookId, commentId, parentId, userName);
            return dialog;
        }
    }
}
