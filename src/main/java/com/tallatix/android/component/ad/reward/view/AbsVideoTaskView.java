/*
 * Drives a reward video task. playVideo checks the network and the task date, may show a
 * mobile-data warning, then startVideo shows a progress dialog and loads the reward advert. The
 * inner VideoCallback plays the ad once it is cached. On close, it reports a play to the server
 * only if a reward was verified. A successful report stores rewardData and asks the subclass to
 * reload. receiveReward claims a reward through a separate request. playingReward and
 * rewardVerified carry the state of one playback across these callbacks.
 */
package com.tallatix.android.component.ad.reward.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.ad.reward.api.RewardVideoApi;
import com.tallatix.android.component.ad.reward.config.RewardAdConfig;
import com.tallatix.android.component.ad.reward.controller.GdtRewardVideoAdvert;
import com.tallatix.android.component.ad.reward.dialog.RewardCrossDayDialog;
import com.tallatix.android.component.ad.reward.dialog.RewardNetTipDialog;
import com.tallatix.android.component.ad.reward.dialog.RewardProgressDialog;
import com.tallatix.android.component.ad.reward.tracking.RewardVideoEventLogger;
import com.tallatix.android.component.ad.sdk.cache.TDAdCache;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.json.result.TaskData;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.ui.widget.TdBaseView;

/**
 * 激励视频任务视图基类：观看视频（网络提示、加载进度、播放、上报观看）与领取奖励，
 * 每次操作前检查网络和任务日期。
 */
public abstract class AbsVideoTaskView extends TdBaseView {

    /**
     * 任务数据所属日期，上报观看与领取奖励时回传给服务端
     */
    protected String dateStr;
    /**
     * 刚看完且已上报成功的一项，loadDataAsync 用它刷新列表
     */
    protected TaskData.Reward rewardData;

    /**
     * The item whose video is loading or playing. Null means no playback is pending, and cache,
     * error and close callbacks then do nothing for it.
     */
    private TaskData.Reward playingReward;
    /**
     * Set by onReward during playback and consumed on close. It is reset at each start, so a
     * verification from an earlier video cannot count for this one.
     */
    private boolean rewardVerified;
    /**
     * Created on the first play and reused afterwards, always wired to the single VideoCallback.
     */
    private GdtRewardVideoAdvert rewardAdvert;
    private VideoCallback videoCallback;
    private RewardProgressDialog progressDialog;

    public AbsVideoTaskView(Context context) {
        super(context);
    }

    public AbsVideoTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsVideoTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    /**
     * 是否还有可看的视频
     */
    protected abstract boolean isVideoReady();

    /**
     * 全部看完后的按钮样式
     */
    protected abstract void setButtonStyle();

    /**
     * 观看上报成功后刷新进度
     */
    protected abstract void loadDataAsync();

    protected abstract void onRewardSuccess(TaskData.Reward item);

    /**
     * 重新拉取任务数据
     */
    protected abstract void onRefresh();

    /**
     * 无网络时提示；任务日期已不是今天时提示跨天并刷新任务，否则执行 action
     */
    protected void runWithCheck(Runnable action) {
        // The network is checked before the date, so an offline user gets only the toast and never
        // the cross-day dialog.
        if (!CommonUtils.isNetworkAvailable(mContext)) {
            CommonUtils.showToast("网络连接失败，请检查网络后重试", false);
            return;
        }
        // When the stored date is not today, the action is dropped, and only the dialog's callback
        // reloads the task data.
        if (isCrossDay()) {
            RewardCrossDayDialog dialog = new RewardCrossDayDialog(mContext);
            dialog.setCallback(this::onRefresh);
            dialog.show();
            return;
        }
        action.run();
    }

    /**
     * 只比较日期中的数字，"2020-01-02" 与 "20200102" 视为同一天
     */
    private boolean isCrossDay() {
        // With no stored date the check is skipped and the action runs.
        if (TextUtils.isEmpty(dateStr)) {
            return false;
        }
        // Example: "2020-01-02" and a today value "2020/01/02" both reduce to "20200102", so they
        // count as the same day. A date holding no digits reduces to empty and is also treated as
        // the same day.
        String taskDay = dateStr.replaceAll("\\D", "");
        String today = CommonUtils.getTodayDate().replaceAll("\\D", "");
        return !TextUtils.isEmpty(taskDay) && !taskDay.equals(today);
    }

    /**
     * 观看 item 对应的视频。非 WiFi 且未勾选“不再提示”时先弹流量提示
     */
    protected void playVideo(TaskData.Reward item) {
        if (item == null) {
            return;
        }
        runWithCheck(() -> {
            // The warning is skipped once a remember choice is stored under netTipRememberKey.
            // Otherwise startVideo runs only from the dialog's callback.
            if (!CommonUtils.isNetworkType(1) && !SP.INSTANCE.getBooleanValue(RewardAdConfig.netTipRememberKey, false)) {
                RewardNetTipDialog dialog = new RewardNetTipDialog(mContext);
                dialog.setCallback(() -> startVideo(item));
                dialog.show();
            } else {
                startVideo(item);
            }
        });
    }

    private void startVideo(TaskData.Reward item) {
        // Recorded before loading, so onCached and onClose know which item this playback belongs
        // to.
        playingReward = item;
        rewardVerified = false;
        // The progress dialog comes before loadAd, so the user can cancel while the ad loads.
        showProgress();
        if (rewardAdvert == null) {
            // The view must sit in an Activity context, because the advert is built with a cast to
            // Activity.
            rewardAdvert = new GdtRewardVideoAdvert((Activity) mContext, getVideoCallback(),
                    RewardAdConfig.rewardAppId, RewardAdConfig.rewardPosId);
        }
        rewardAdvert.loadAd();
    }

    private void showProgress() {
        // Any earlier progress dialog is closed first, so at most one exists.
        dismissProgress();
        progressDialog = new RewardProgressDialog(mContext);
        progressDialog.setCallback(this::onProgressCancel);
        progressDialog.showAndStart();
    }

    private void onProgressCancel() {
        // 用户在加载中关闭，本次视频作废
        playingReward = null;
        // With playingReward cleared, a later onCached skips showing the ad, and the cancel is
        // passed to the callback as a loading-close event.
        getVideoCallback().onLoadingClose();
    }

    private VideoCallback getVideoCallback() {
        if (videoCallback == null) {
            videoCallback = new VideoCallback();
        }
        return videoCallback;
    }

    private void dismissProgress() {
        // Only a showing dialog is cancelled, but the reference is dropped in every case.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancelAndDismiss();
        }
        progressDialog = null;
    }

    /**
     * 上报一次完整观看，成功后记下观看时间（阅读器限时免广告以此计时）并刷新进度
     */
    private void reportPlay(TaskData.Reward item) {
        ApiClient.getInstance().create(RewardVideoApi.class)
                .reportPlay(String.valueOf(item.getId()), dateStr)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<Object>(mContext) {
                    @Override
                    protected void onSuccess(Object data) {
                        // rewardData is set only after the server accepts the play, so
                        // loadDataAsync sees a confirmed item. On failure nothing is stored, and
                        // the server message or a fallback text is toasted.
                        rewardData = item;
                        TDAdCache.getInstance().refreshLatestWhatchRewardVideoTime();
                        loadDataAsync();
                    }

                    @Override
                    public void onError(Throwable e, String message, int code) {
                        Logger.error(RewardAdConfig.incentiveVideoTag, "Report reward video play failed: " + message);
                        CommonUtils.showToast(TextUtils.isEmpty(message) ? "观看记录上报失败，请稍后重试" : message, false);
                    }
                });
    }

    /**
     * 领取 item 的奖励
     */
    protected void receiveReward(TaskData.Reward item) {
        ApiClient.getInstance().create(RewardVideoApi.class)
                .addVideoTask(String.valueOf(item.getId()), dateStr)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<Object>(mContext) {
                    @Override
                    protected void onSuccess(Object data) {
                        // Only a successful response reaches onRewardSuccess. A failure toasts the
                        // server message, or a default text when that is empty.
                        onRewardSuccess(item);
                    }

                    @Override
                    public void onError(Throwable e, String message, int code) {
                        CommonUtils.showToast(TextUtils.isEmpty(message) ? "领取失败，请稍后重试" : message, false);
                    }
                });
    }

    /**
     * next 为下一个待看的视频，为 null 时已全部看完
     */
    protected void updatePlayButton(TaskData.Reward next) {
        // A non-null next leaves the button unchanged; only the all-watched case restyles it.
        if (next == null) {
            setButtonStyle();
        }
    }

    /**
     * 把上报成功的一项标为已观看
     */
    protected void applyRewardData(TaskData.Reward data) {
        data.setViewState(true);
    }

    protected void resetData() {
        // Also clears dateStr, so isCrossDay lets actions through until new data sets a date.
        rewardData = null;
        playingReward = null;
        dateStr = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The progress dialog is closed when the view leaves the window, so it cannot outlive the
        // view.
        dismissProgress();
    }

    private class VideoCallback extends RewardVideoEventLogger {

        @Override
        public void onLoading() {
            // SDK stages are forwarded to the logger's own events. Loading counts as a request,
            // loaded as a fill-in, show as play, click as a play click, and video complete as play
            // complete.
            onRequest();
        }

        @Override
        public void onLoaded() {
            onFillIn();
        }

        @Override
        public void onCached() {
            // 缓存完成才能播放
            if (playingReward == null) {
                // A cache that completes after the user cancelled loading is ignored, and the ad
                // is not shown.
                return;
            }
            dismissProgress();
            rewardAdvert.showIfReady();
        }

        @Override
        public void onError() {
            dismissProgress();
            // An error with no pending playback only closes the progress dialog. A pending one is
            // dropped, logged as no ad, and toasted.
            if (playingReward != null) {
                playingReward = null;
                onNone();
                CommonUtils.showToast("暂无可播放的视频，请稍后再试", false);
            }
        }

        @Override
        public void onShow() {
            onPlay();
        }

        @Override
        public void onExpose() {
        }

        @Override
        public void onClick() {
            onPlayClickAd();
        }

        @Override
        public void onVideoComplete() {
            onPlayComplete();
        }

        @Override
        public void onReward() {
            rewardVerified = true;
        }

        @Override
        public void onClose() {
            // Example: onReward then onClose reports the play for the item. A close without
            // onReward reports nothing. Both fields are reset either way, ready for the next
            // video.
            TaskData.Reward item = playingReward;
            playingReward = null;
            if (rewardVerified && item != null) {
                reportPlay(item);
            }
            rewardVerified = false;
        }
    }
}
