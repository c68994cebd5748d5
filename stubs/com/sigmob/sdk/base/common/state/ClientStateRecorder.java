/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.sdk.base.common.state.ClientStateRecorder, which
 * keeps the client state the SDK sends with its requests: the window insets and when each event
 * (load, start, click, close) last happened. The stand-in sends nothing.
 */
package com.sigmob.sdk.base.common.state;

import android.view.WindowInsets;

import java.util.HashMap;
import java.util.Map;

public class ClientStateRecorder {

    private static ClientStateRecorder sInstance;

    private final Map<String, Long> mLastEventTimes = new HashMap<>();
    private WindowInsets mWindowInsets;

    private ClientStateRecorder() {
    }

    public static synchronized ClientStateRecorder getInstance() {
        if (sInstance == null) {
            sInstance = new ClientStateRecorder();
        }
        return sInstance;
    }

    public synchronized void setWindowInsets(WindowInsets insets) {
        mWindowInsets = insets;
    }

    public synchronized void recordEvent(String event) {
        mLastEventTimes.put(event, System.currentTimeMillis());
    }
}
