/*
 * Wraps one AdListener in shown and closed flags, so repeated or out-of-order dispatch calls
 * collapse into a consistent sequence of callbacks.
 */
package com.dordevel.ffadsdk.ad.listener;

/**
 * 持有一个 AdListener 并按状态分发：onShow 只在由隐藏变为显示时调用，onHide 反之，onClose 只调用一次。
 */
public class AdListenerHolder {

    /**
     * 广告视图的显示状态回调；按需覆写
     */
    public static abstract class AdListener {

        /** 广告进入屏幕（可见面积过半） */
        public void onShow() {
        }

        /** 广告离开屏幕 */
        public void onHide() {
        }

        /** 广告被关闭 */
        public void onClose() {
        }
    }

    private final AdListener listener;
    private boolean shown;
    private boolean closed;

    public AdListenerHolder(AdListener listener) {
        this.listener = listener;
    }

    public boolean isShown() {
        return shown;
    }

    public void dispatchShow() {
        // Closing is final: after dispatchClose, no further onShow is sent.
        if (shown || closed) {
            return;
        }
        shown = true;
        // A null listener is allowed; the flags still change, so later calls behave the same way.
        if (listener != null) {
            listener.onShow();
        }
    }

    public void dispatchHide() {
        if (!shown) {
            return;
        }
        shown = false;
        if (listener != null) {
            listener.onHide();
        }
    }

    public void dispatchClose() {
        if (closed) {
            return;
        }
        // Hiding first means a visible ad gets onHide before onClose; for example, show then close
        // yields onShow, onHide, onClose.
        dispatchHide();
        closed = true;
        if (listener != null) {
            listener.onClose();
        }
    }
}
