/*
 * A bottom dialog that shares a ShareModel to one platform through the Umeng share library.
 * initFlexbox hides the channels excluded by shareFlags and registers this dialog for share errors
 * until dismiss clears it. A click on a channel checks the network, may first fetch text from the
 * server, then builds a web, image or text share and dismisses. Results arrive through
 * shareListener, which passes 1 or 0 to BrowserJsCalls.notifyShareResult; only a success runs
 * reportShareFinish.
 */
package com.tallatix.android.component.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.toutouyuedu.R;
import com.google.android.flexbox.FlexboxLayout;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.exception.ShareErrorCallback;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.ShareActivityApi;
import com.tallatix.android.network.api.TaskApi;
import com.tallatix.android.ui.theme.dialog.bottom.BottomDialog;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.browser.BrowserJsCalls;
import com.tallatix.android.ui.view.browser.PopBrowserActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ShareDialog extends BottomDialog implements View.OnClickListener, ShareErrorCallback {

    /**
     * A bit set of channels to hide, tested per channel by ShareOption.containType. Media type 2
     * adds bit 0x20 before the test.
     */
    private int shareFlags;
    /**
     * Copied from the model's getFrom(). It picks the tracked event names and which completion
     * dates are stored.
     */
    private int shareSource;
    private ShareModel shareData;

    private UMShareListener shareListener;
    private BaseActivity activity;
    private FlexboxLayout flexboxLayout;
    /**
     * Kept so the listener can close the last built action on any outcome; it is null until
     * shareContent first runs.
     */
    private ShareAction shareAction;

    public ShareDialog(Context context, int shareFlags, ShareModel shareData) {
        super(context);
        // Created before activity is assigned, but its callbacks run only after a share starts, by
        // which time the field is set.
        shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_mEDIA) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_mEDIA) {
                closeShareAction();
                CommonUtils.showToast(R.string.share_succeed, false);
                BrowserJsCalls.notifyShareResult(activity, 1);
                reportShareFinish();
            }

            @Override
            public void onError(SHARE_MEDIA share_mEDIA, Throwable throwable) {
                closeShareAction();
                BrowserJsCalls.notifyShareResult(activity, 0);
                CommonUtils.showToast(R.string.share_failure, false);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_mEDIA) {
                closeShareAction();
                BrowserJsCalls.notifyShareResult(activity, 0);
                CommonUtils.showToast(R.string.share_cancel, false);
            }
        };
        activity = (BaseActivity) context;
        this.shareFlags = shareFlags;
        this.shareData = shareData;
        shareSource = shareData.getFrom();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_share_view);
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initFlexbox();
    }

    private void initFlexbox() {
        flexboxLayout = (FlexboxLayout) findViewById(R.id.flexbox_layout);
        ShareOption option = ShareOption.INSTANCE;
        if (shareData.getMediaType() == 2) {
            shareFlags |= 0x20;
        }

        // 隐藏被标记排除的分享渠道，可见渠道不足4个时均分宽度
        int caclulate = 0;
        // Relies on the i-th key of getCompatOption() matching the i-th child of the layout. A
        // channel whose key is in shareFlags is hidden; any other is shown and wired to onClick.
        for (int i = 0; i < flexboxLayout.getChildCount(); i++) {
            int key = option.getCompatOption().get(i);
            View shareItem = flexboxLayout.getChildAt(i);
            if (option.containType(shareFlags, key)) {
                shareItem.setVisibility(View.GONE);
            } else {
                caclulate++;
                shareItem.setVisibility(View.VISIBLE);
                shareItem.setOnClickListener(this);
            }
        }
        if (caclulate < 4) {
            // Fewer than four visible channels split the row evenly. For example, three visible
            // channels each get 1/3, about 0.33, as flex basis. Hidden children also receive the
            // value but take no space while GONE.
            float weight = 1 / (float) caclulate;
            for (int i = 0; i < flexboxLayout.getChildCount(); i++) {
                View shareItem = flexboxLayout.getChildAt(i);
                FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) shareItem.getLayoutParams();
                layoutParams.setFlexBasisPercent(weight);
                shareItem.setLayoutParams(layoutParams);
            }
        }
        // 注册分享回调
        ApplicationData.instance.registerCallback(this);
    }

    private void share(SHARE_MEDIA type) {
        // With no network, nothing is tracked or shared, and the dialog stays open showing a
        // toast.
        if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            shareData.setType(type);
            EventTracker.trackEvent(ShareUtils.INSTANCE.getBehaviorName(shareSource, type));
            // A book share with no title yet asks the server first. Once a non-empty result is
            // stored as the title, later clicks go straight to shareContent.
            if (!TextUtils.isEmpty(shareData.getBookId()) && TextUtils.isEmpty(shareData.getTitle())) {
                loadShareResult(this::onShortUrlReceived);
            } else {
                shareContent();
            }
        } else {
            CommonUtils.showToast("网络异常，请检查网络", false);
        }
    }

    private void onShortUrlReceived(String url) {
        // An empty result leaves the title unchanged, and the share still goes ahead.
        if (!TextUtils.isEmpty(url)) {
            shareData.setTitle(url);
        }
        shareContent();
    }

    private void shareContent() {
        // Media type 0 shares a web link with a thumbnail, 1 an image with a default cover as
        // thumbnail plus text, and 2 text only. Any other type shares nothing but still dismisses.
        if (shareData.getMediaType() == 0) {
            UMWeb web = new UMWeb(shareData.getWebUrl());
            web.setTitle(shareData.getWarpContent());
            web.setThumb(shareData.getThumbImage(activity));
            web.setDescription(shareData.getWarpContent());
            shareAction = new ShareAction(activity);
            shareAction.setPlatform(shareData.getType());
            shareAction.setCallback(shareListener);
            shareAction.withMedia(web);
            shareAction.share();
        } else if (shareData.getMediaType() == 1) {
            UMImage image = new UMImage(activity, shareData.getThumbUrl());
            //缩略图
            UMImage thumb = new UMImage(activity, R.drawable.bookshelf_bookcover_def);
            image.setThumb(thumb);
            shareAction = new ShareAction(activity);
            shareAction.setPlatform(shareData.getType());
            shareAction.setCallback(shareListener);
            shareAction.withText(shareData.getWarpContent());
            shareAction.withMedia(image);
            shareAction.share();
        } else if (shareData.getMediaType() == 2) {
            shareAction = new ShareAction(activity);
            shareAction.setPlatform(shareData.getType());
            shareAction.setCallback(shareListener);
            shareAction.withText(shareData.getWarpContent());
            shareAction.share();
        }
        // Dismissing right after share() starts clears the error callback and tracks the return
        // event; the share result still arrives later through shareListener.
        dismiss();
    }

    private void closeShareAction() {
        if (shareAction != null) {
            shareAction.close();
        }
    }

    private void loadShareResult(MessageCallback callback) {
        // The text is taken from the onError path: when code is 200 and data is non-null, its
        // message goes to the callback. onSuccess and every other error dismiss the dialog with a
        // retry toast.
        ApiClient.getInstance().create(ShareActivityApi.class).getBookShareInfo(shareData.getBookId())
                .compose(RxSchedulers.applySchedulers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Object>(activity) {

                    @Override
                    protected void onSuccess(Object data) {
                        ShareDialog.this.dismiss();
                        CommonUtils.showToast("获取数据失败，请重试", false);
                    }

                    @Override
                    public void onError(Throwable throwable, String message, int code, Object data) {
                        super.onError(throwable, message, code, data);
                        if (data != null && code == 200) {
                            callback.onReceiveMessage(message);
                        } else {
                            ShareDialog.this.dismiss();
                            CommonUtils.showToast("获取数据失败，请重试", false);
                        }
                    }
                });
    }

    private void reportShareFinish() {
        // Stores today's date under per-user keys: source -2 has its own key, and sources 1, 3 and
        // -3 share another.
        if (shareSource == -2) {
            PreferenceUtils.putValue(PreferenceUtils.getUserKey("shareFinishBookBar"),
                    CommonUtils.getTodayDate());
        }
        if ((shareSource == 1)
                || shareSource == 3 || shareSource == -3) {
            PreferenceUtils.putValue(PreferenceUtils.getUserKey("shareFinish"),
                    CommonUtils.getTodayDate());
        }
        // With both book and chapter ids, the task call includes the chapter. With only a book id,
        // it uses the book form. With neither, no task call is made.
        if (!TextUtils.isEmpty(shareData.getBookId()) && !TextUtils.isEmpty(shareData.getChapterId())) {
            ApiClient.getInstance().create(TaskApi.class).takeGrowthTask(String.valueOf(8),
                    shareData.getChapterId(), shareData.getBookId())
                    .compose(RxSchedulers.applySchedulers()).subscribe();
        } else if (!TextUtils.isEmpty(shareData.getBookId())) {
            ApiClient.getInstance().create(TaskApi.class).takeGrowthTaskByBook(String.valueOf(8),
                    shareData.getBookId())
                    .compose(RxSchedulers.applySchedulers()).subscribe();
        }
        // A null server parameter is sent as an empty item id. This request runs on every
        // successful share.
        String itemId = shareData.getServerParam() == null ? "" : shareData.getServerParam();
        ApiClient.getInstance().create(ShareActivityApi.class).addUserActivity(String.valueOf(8), itemId)
                .compose(RxSchedulers.applySchedulers()).subscribe();
        // Only a PopBrowserActivity host is refreshed.
        if (activity instanceof PopBrowserActivity) {
            activity.refresh();
        }
    }

    @Override
    public void dismiss() {
        // Runs on every dismiss path, including the one after each share. It tracks a return event
        // for sources 1, 4 and -3 and clears the share error callback registered in initFlexbox.
        super.dismiss();
        if (shareSource == 1) {
            EventTracker.trackEvent("bookshelf_holddown_share_return");
        } else if (shareSource == 4) {
            EventTracker.trackEvent("reader_holddown_share_return");
        } else if (shareSource == -3) {
            EventTracker.trackEvent("bookdetail_share_return");
        }
        //解除注册
        ApplicationData.instance.clearCallback();
    }

    @Override
    public void onShareError(Throwable throwable) {
        CommonUtils.showToast("分享失败", false);
    }

    @Override
    public void onClick(View view) {
        // Each channel view id maps to one platform constant; clicks on any other view do nothing.
        switch (view.getId()) {
            case R.id.share_sina:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.share_wx_friend:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.hare_wx_circle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_qq_friend:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.share_qq_zone:
                share(SHARE_MEDIA.QZONE);
                break;
        }
    }

    /**
     * Receives the text fetched by loadShareResult; onShortUrlReceived is the only implementation
     * passed to it.
     */
    public interface MessageCallback {
        void onReceiveMessage(String message);
    }
}
