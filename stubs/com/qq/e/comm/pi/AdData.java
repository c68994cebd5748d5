/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.comm.pi.AdData, the data bound to an express ad
 * view (NativeExpressADView.getBoundData()). Only the members this project calls.
 */
package com.qq.e.comm.pi;

public interface AdData {

    /**
     * 1 for an image-and-text ad, 2 for a video ad.
     */
    int getAdPatternType();
}
