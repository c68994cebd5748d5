package com.tallatix.android.ui.theme.dialog;

import android.content.Context;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.net.client.HttpClientFactory;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.reply.BaseReplyObserver;
import com.tallatix.android.model.json.BaseBeen;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.DiscussService;

/**
 * Reply dialog that publishes the typed text as a discussion post on targetId.
 */
public class DiscussPostDialog extends ReplyDialog {

    private String targetId;

    public DiscussPostDialog(Context context, String targetId) {
        super(context, R.style.TANUNCStyle);
        this.targetId = targetId;
    }

    @Override
    protected void onInputCleared() {
        // Restores the publish label and hint whenever the input is cleared.
        commentReplyView.setText("发布");
        replyEditText.setHint("参与讨论");
    }

    @Override
    protected void submitReply() {
        // Sends the input exactly as typed, without trimming. Success and failure go to the
        // ReplyDialog handlers.
        initViews().a(DiscussService.class)
                .publishDiscuss(targetId, replyEditText.getText().toString())
                .a(RxSchedulers.applySchedulers())
                .d(new BaseReplyObserver<String>(getOwnerActivity()) {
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

    /**
     * Builds a new instance on every call, pointed at CommonUtils.getBaseUrl().
     */
    public g.n initViews() {
        return new g.n.a_2()
                .a(g.a.a.h.a())
                .a(g.b.a.a_2.a())
                .a(CommonUtils.getBaseUrl())
                .a(HttpClientFactory.newClientBuilder((BaseBeen) null).build())
                .c();
    }
}
