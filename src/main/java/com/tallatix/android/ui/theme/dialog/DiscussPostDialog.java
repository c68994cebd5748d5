/*
 * Specializes ReplyDialog to post a discussion entry for one target id. The input text and
 * targetId go through DiscussService's publishDiscuss, and the result is routed back into
 * ReplyDialog's onSubmitSuccess or handleSubmitError. A new Retrofit instance is built for each
 * submission.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.net.client.HttpClientFactory;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.reply.BaseReplyObserver;
import com.tallatix.android.model.json.BaseBeen;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.DiscussService;

public class DiscussPostDialog extends ReplyDialog {

    private String targetId;

    public DiscussPostDialog(Context context, String targetId) {
        super(context, R.style.TANUNCStyle);
        this.targetId = targetId;
    }

    @Override
    protected void onInputCleared() {
        // Restores this dialog's own button label and input hint whenever ReplyDialog reports that
        // the input was cleared.
        commentReplyView.setText("发布");
        replyEditText.setHint("参与讨论");
    }

    @Override
    protected void submitReply() {
        // The raw, untrimmed input text is sent. The observer is bound to the owner activity, and
        // both outcomes are handed to ReplyDialog so that its success and error paths stay in one
        // place.
        initViews().create(DiscussService.class)
                .publishDiscuss(targetId, replyEditText.getText().toString())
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

    /**
     * Despite its name, this builds the HTTP client and nothing else. The RxJava2 call adapter
     * lets publishDiscuss return an observable that can be composed, and Gson converts the
     * response bodies. The base URL comes from CommonUtils, and the OkHttp-style builder comes
     * from HttpClientFactory called with a null BaseBeen.
     */
    public retrofit2.Retrofit initViews() {
        return new retrofit2.Retrofit.Builder()
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .baseUrl(CommonUtils.getBaseUrl())
                .client(HttpClientFactory.newClientBuilder((BaseBeen) null).build())
                .build();
    }
}
