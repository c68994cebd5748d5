/*
 * Stand-in for the closed Baidu Mobads SDK: com.baidu.mobads.t is the obfuscated
 * SplashLpCloseListener, a splash listener that also hears when the clicked ad's landing page closes.
 */
package com.baidu.mobads;

public interface t extends s {

    void onLpClosed();
}
