/*
 * Shared by the closed ad SDK splash stand-ins under stubs/ (GDT SplashAD, Baidu com.baidu.mobads.r):
 * the countdown of a shown placeholder splash. It counts PlaceholderAds.SPLASH_SECONDS seconds down on
 * the splash's skip button and then dismisses it; dismiss() ends it at once. It stops without a word
 * if the splash is taken out of its container or its host is gone. Nothing here touches the network.
 */
package com.tallatix.stub.ad;

import android.os.Handler;

public final class SplashCountdown {

    public interface Callback {

        /**
         * True once the host (e.g. the activity) is gone: the countdown stops silently.
         */
        default boolean isGone() {
            return false;
        }

        default void onTick(int secondsLeft) {
        }

        void onDismissed();
    }

    private final Handler mHandler;
    private final Callback mCallback;
    private final Runnable mTick = this::tick;
    private PlaceholderAds.SplashFrame mSplashView;
    private int mSecondsLeft;
    private boolean mEnded;

    public SplashCountdown(Handler handler, Callback callback) {
        mHandler = handler;
        mCallback = callback;
    }

    public void start(PlaceholderAds.SplashFrame splashView) {
        mSplashView = splashView;
        mSecondsLeft = PlaceholderAds.SPLASH_SECONDS;
        tick();
    }

    public boolean isEnded() {
        return mEnded;
    }

    /**
     * Ends it without a dismissal (a failed load, a destroyed ad).
     */
    public void end() {
        mEnded = true;
        mHandler.removeCallbacks(mTick);
    }

    public void dismiss() {
        if (mEnded) {
            return;
        }
        end();
        mCallback.onDismissed();
    }

    private void tick() {
        if (mEnded) {
            return;
        }
        if (mCallback.isGone() || mSplashView.getParent() == null) {
            mEnded = true;
            return;
        }
        if (mSecondsLeft <= 0) {
            dismiss();
            return;
        }
        mSplashView.setSecondsLeft(mSecondsLeft);
        mCallback.onTick(mSecondsLeft);
        mSecondsLeft--;
        mHandler.postDelayed(mTick, 1000);
    }
}
