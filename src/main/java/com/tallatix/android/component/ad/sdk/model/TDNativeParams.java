/*
 * A mutable holder with public fields and no validation; every field is 0 until set.
 */
package com.tallatix.android.component.ad.sdk.model;

/**
 * 广点通自渲染广告角标的摆放：尺寸、对齐方式与四边外边距（像素）
 */
public class TDNativeParams {
    public int width;
    public int height;
    public int gravity;
    public int left;
    public int top;
    public int right;
    public int bottom;
}
