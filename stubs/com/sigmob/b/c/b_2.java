/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.b.c.b_2 is the obfuscated WindSplashADListener.
 * a() onSplashAdSuccessPresentScreen, a(d_2, String) onSplashAdFailToPresent(error, placementId),
 * b() onSplashAdClicked, c() onSplashClosed.
 */
package com.sigmob.b.c;

import com.sigmob.b.d_2;

public interface b_2 {

    void a();

    void a(d_2 error, String placementId);

    void b();

    void c();
}
