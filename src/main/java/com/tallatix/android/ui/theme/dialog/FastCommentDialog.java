/*
 * Presents a bottom sheet, two thirds of the screen tall, that lists preset short comments loaded
 * from FastCommentService. Tapping one posts it as a comment on the stored book and chapter.
 * setupList creates the adapter and starts the first load. The status view shows a loading state,
 * and on failure a retry state whose click reloads the list. canSubmit is shared by the tap
 * handler and both request callbacks so that only one post runs at a time. It is reset on success
 * or failure, and the dialog dismisses itself after either outcome.
 */
package com.tallatix.android.ui.theme.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.model.json.FastComment;
import com.tallatix.android.model.json.result.CommentAddData;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.FastCommentService;
import com.tallatix.android.ui.theme.dialog.adapter.CommentAdapter;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.widget.TDStatusView;

import org.greenrobot.eventbus.EventBus;

/**
 * @des 快速评论弹出框
 */

public class FastCommentDialog extends TransparentBaseDialog implements View.OnClickListener {

    private BaseActivity activity;
    /**
     * Sent as an argument of addComment; nothing in this class changes it from 1.
     */
    private int pageIndex = 1;
    private String bookId, chapterId;
    private RecyclerView recyclerView;
    private CommentAdapter commentAdapter;
    private TDStatusView statusView;
    /**
     * Set to false when a post starts and back to true in both the success and error callbacks.
     */
    private boolean canSubmit = true;

    public FastCommentDialog(BaseActivity activity, String bookId, String chapterId) {
        super(activity);
        this.activity = activity;
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.fast_comment_dialog);
        // The window is sized after setContentView so that the height, two thirds of the screen,
        // applies to the wrapped content.
        applyWindowLayout(getWindow());
        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.fast_comment_recycle);
        statusView = findViewById(R.id.fast_comment_status);
        findViewById(R.id.fast_comment_close).setOnClickListener(this);
        // Retries only for status 32, the value that the list request's onError sets, so clicks in
        // other states do nothing.
        statusView.setOnStatusClickListener(((status, isReload) -> {
            // 加载失败后重试
            if (status == 32) {
                loadShortComments();
            }
        }));
        // Called after recyclerView and statusView are bound, because setupList uses the list view
        // and starts a load that updates the status view.
        setupList();
    }

    private void setupList() {
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        commentAdapter = new CommentAdapter(activity);
        recyclerView.setAdapter(commentAdapter);
        commentAdapter.setOnCommentClickListener((data -> {
            submitCommentOnce(data);
        }));
        loadShortComments();
    }

    /**
     * Guards against repeated taps. For example, with two quick taps the first sets canSubmit to
     * false and posts, and the second finds it false and is dropped until a callback resets it.
     */
    private void submitCommentOnce(String data) {
        if (canSubmit) {
            canSubmit = false;
            submitComment(data);
        }
    }


    public void loadShortComments() {
        // Status 48 is shown while the request runs. Success hides the status view, and an error
        // switches it to 32.
        statusView.setStatus(48);
        ApiClient.getInstance().create(FastCommentService.class)
                .getShortComments()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber() {
                    // A null result leaves the adapter's current list untouched but still hides
                    // the status view.
                    protected void showShortComments(FastComment shortComments) {
                        if (shortComments != null) {
                            commentAdapter.setComments(shortComments.getShortCommentList());
                        }
                        statusView.setVisibility(View.GONE);
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        showShortComments((FastComment) data);
                    }

                    @Override
                    public void onError(String message, int code) {
                        // The base subscriber's error handling runs first, and then the status
                        // view switches to the retry state.
                        super.onError(message, code);
                        statusView.setStatus(32);
                    }
                });
    }


    public void submitComment(String content) {
        // The third argument is an empty string, followed by pageIndex and 1. The callbacks are
        // also observed on the Android main thread, where the dialog views and the DialogHelper
        // dialogs are used.
        ApiClient.getInstance().create(FastCommentService.class)
                .addComment(bookId, chapterId, "", content, pageIndex, 1)
                .compose(RxSchedulers.applySchedulers())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber(activity) {
                    @Override
                    public void onError(Throwable throwable, String message, int code, Object data) {
                        onAddError(throwable, message, code, (CommentAddData) data);
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        onAddSuccess((CommentAddData) data);
                    }


                    protected void onAddSuccess(CommentAddData data) {
                        // canSubmit is reset before dismissing, so a later show of the same
                        // instance can post again.
                        canSubmit = true;
                        DialogHelper.showFastCommentSuccess(FastCommentDialog.this.activity);
                        // The plain string is posted on the default EventBus, so it reaches only
                        // subscribers registered for String events that act on this value.
                        EventBus.getDefault().post("event_refresh_bookendpage_with_sendcomment");
                        FastCommentDialog.this.dismiss();
                    }

                    public void onAddError(Throwable throwable, String message, int code, CommentAddData data) {
                        // This delegates to ApiSubscriber's own onError, not the override above,
                        // so the base handling still runs once.
                        super.onError(throwable, message, code, data);
                        canSubmit = true;
                        // Feedback is shown only while the device is connected. Offline, the
                        // dialog simply closes.
                        if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
                            if (!TextUtils.isEmpty(message)) {
                                // The substrings are tested in the order written, and the first
                                // match picks the dialog. Any other non-empty message, including
                                // the empty-content one, is shown as a toast as it stands.
                                if (message.contains("禁言")) {
                                    DialogHelper.showBannedDialog(FastCommentDialog.this.activity);
                                } else if (message.contains("绑定")) {
                                    DialogHelper.showBindPhoneDialog(FastCommentDialog.this.activity);
                                } else if (message.contains("等级")) {
                                    DialogHelper.showLevelUpDialog(FastCommentDialog.this.activity);
                                } else if (message.contains("内容不能为空")) {
                                    CommonUtils.showToast(message, false);
                                } else {
                                    CommonUtils.showToast(message, false);
                                }
                            } else {
                                // An empty server message falls back to the generic error_reload
                                // string.
                                CommonUtils.showToast(CommonUtils.getString(R.string.error_reload), false);
                            }
                        }
                        // The dialog closes after every failure as well, so the user reopens it to
                        // try again.
                        FastCommentDialog.this.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fast_comment_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Returns early when the dialog has no window, leaving the default layout.
     */
    private void applyWindowLayout(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The multiplication happens before the division, so the height is truncated. For example,
        // a 1920 px screen gives 1920 * 2 / 3 = 1280, and 1000 px gives 2000 / 3 = 666.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight() * 2 / 3);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.BookShelf_bottom_DialogAnimation);
    }
}
