/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.cfg.VideoOption, the video settings of an
 * express ad. The stand-in's ads are image ads, so the settings are only kept.
 */
package com.qq.e.ads.cfg;

public class VideoOption {

    private final int mAutoPlayPolicy;
    private final boolean mAutoPlayMuted;

    private VideoOption(Builder builder) {
        mAutoPlayPolicy = builder.mAutoPlayPolicy;
        mAutoPlayMuted = builder.mAutoPlayMuted;
    }

    public static final class Builder {
        private int mAutoPlayPolicy;
        private boolean mAutoPlayMuted = true;

        /**
         * 0 plays on Wi-Fi only, 1 always, 2 never.
         */
        public Builder setAutoPlayPolicy(int policy) {
            mAutoPlayPolicy = policy;
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            mAutoPlayMuted = muted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
