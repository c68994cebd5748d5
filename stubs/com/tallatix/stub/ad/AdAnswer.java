/*
 * Shared by the closed ad SDK stand-ins under stubs/ (GDT com.qq.e, Pangle com.bytedance.sdk.openadsdk,
 * Baidu com.baidu.mobads, Sigmob com.sigmob): how a load is answered. The SDK answers on the main
 * looper, never inside the call, with no-fill when the stand-in's switch was on at the time of the
 * call, else with the ad(s). Nothing here touches the network.
 */
package com.tallatix.stub.ad;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class AdAnswer {

    private AdAnswer() {
    }

    /**
     * Posts the answer of one load to handler: noFill (as read when the load was asked) runs
     * noFillAnswer, else fillAnswer; neither runs if listener is null by then.
     */
    public static void post(Handler handler, final Object listener, final boolean noFill,
                            final Runnable noFillAnswer, final Runnable fillAnswer) {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (noFill) {
                noFillAnswer.run();
            } else {
                fillAnswer.run();
            }
        });
    }

    /**
     * count ads (at least one), each made by factory.
     */
    public static <T> List<T> several(int count, Supplier<T> factory) {
        List<T> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, count); i++) {
            ads.add(factory.get());
        }
        return ads;
    }
}
