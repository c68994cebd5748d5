/*
 * Stand-in for the closed Baidu Mobads SDK: com.baidu.mobads.s is the obfuscated SplashAdListener,
 * the listener of the splash (com.baidu.mobads.r).
 */
package com.baidu.mobads;

public interface s {

    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
