/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.nativ.NativeADUnifiedListener, the answer to
 * NativeUnifiedAD.loadData. Only the members this project implements.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {

    void onADLoaded(List<NativeUnifiedADData> ads);

    void onNoAD(AdError error);
}
