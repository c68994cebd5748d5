/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.splash.SplashADListener. Only the members
 * this project implements.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {

    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    /**
     * Milliseconds left before the splash ends.
     */
    void onADTick(long millisUntilFinished);

    void onADExposure();
}
