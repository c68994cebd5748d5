/*
 * Callback pair a listener implements to learn when a browser starts and when it stops.
 */
package com.tallatix.android.ui.view.browser;

public interface BrowserEventListener {
    void onBrowserStart();

    void onBrowserStop();
}
