/*
 * Adds nothing to TDBaseStatus; being final with a private constructor, it can be neither
 * instantiated nor subclassed.
 */
package com.tallatix.android.component.ad.sdk.config;

/**
 * 阅读器插页广告状态码：见 TDBaseStatus 的 success/fail/close
 */
public final class TDReaderInsertPageStatus extends TDBaseStatus {

    private TDReaderInsertPageStatus() {
    }
}
