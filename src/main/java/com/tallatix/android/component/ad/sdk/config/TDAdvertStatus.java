package com.tallatix.android.component.ad.sdk.config;

/**
 * 广告位状态码：见 TDBaseStatus 的 success/fail/close
 */
public final class TDAdvertStatus extends TDBaseStatus {

    private TDAdvertStatus() {
    }
}
