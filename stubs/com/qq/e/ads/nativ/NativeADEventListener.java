/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.nativ.NativeADEventListener, the events of a
 * self-rendered ad (NativeUnifiedADData). Only the members this project implements.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {

    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
