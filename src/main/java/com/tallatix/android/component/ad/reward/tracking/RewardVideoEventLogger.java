/*
 * Implements RewardAdCallback by turning most reward-ad stages into a named event. Each event is
 * logged under the incentiveVideo tag and passed to EventTracker.track. onError, onReward and
 * onClose do nothing here. The class is abstract, so it is used through a subclass.
 */
package com.tallatix.android.component.ad.reward.tracking;

import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.log.core.Logger;

public abstract class RewardVideoEventLogger implements RewardAdCallback {

    @Override
    public void onRequest() {
        logEvent("incentiveVideo_request");
    }


    @Override
    public void onFillIn() {
        logEvent("incentiveVideo_fillin");
    }

    @Override
    public void onError() {

    }

    @Override
    public void onPlay() {
        logEvent("incentiveVideo_play");
    }

    @Override
    public void onPlayComplete() {
        logEvent("incentiveVideo_play_complete");
    }

    @Override
    public void onPlayClickAd() {
        logEvent("incentiveVideo_play_clickAD");
    }

    @Override
    public void onReward() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onLoadingClose() {
        logEvent("incentiveVideo_loading_close");
    }

    @Override
    public void onNone() {
        logEvent("incentiveVideo_none");
    }

    public void logEvent(String eventId) {
        Logger.error("incentiveVideo", ">>>"+eventId, new Object[0]);
        EventTracker.track(eventId);
    }
}
