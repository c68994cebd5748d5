/*
 * Shared by the closed ad SDK stand-ins under stubs/: the switches a test sets to reach the
 * project's no-ad and reward paths. Each SDK's StandIn class holds its own, so one SDK can be made to
 * fail while the others serve.
 */
package com.tallatix.stub.ad;

public final class AdSwitch {

    private volatile boolean mNoFill;
    private volatile boolean mRewardGranted;

    public void setNoFill(boolean noFill) {
        mNoFill = noFill;
    }

    public boolean isNoFill() {
        return mNoFill;
    }

    public void setRewardGranted(boolean granted) {
        mRewardGranted = granted;
    }

    public boolean isRewardGranted() {
        return mRewardGranted;
    }
}
