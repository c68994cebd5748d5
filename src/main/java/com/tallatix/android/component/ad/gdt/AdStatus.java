/*
 * There are only two values, so code switching on it covers showing and hiding alone.
 */
package com.tallatix.android.component.ad.gdt;

/**
 * 广告位展示状态
 */
public enum AdStatus {
    SHOW,
    HIDE
}
