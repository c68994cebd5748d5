/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.sdk.base.common.track.TrackEvent, the names of the
 * tracking events.
 */
package com.sigmob.sdk.base.common.track;

public enum TrackEvent {
    INIT("init"),
    REQUEST("request"),
    READY("ready"),
    PLAY("play"),
    START("start"),
    CLICK("click"),
    REWARD("reward"),
    CLOSE("close");

    private final String mValue;

    TrackEvent(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
