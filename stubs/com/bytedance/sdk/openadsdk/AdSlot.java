/*
 * Stand-in for the closed ByteDance Pangle SDK: com.bytedance.sdk.openadsdk.AdSlot, what one ad
 * request asks for. Only the members this project calls, and the ones the stand-in reads back.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Copies each builder value into a final field at build(), so reusing the builder does not change
 * a built slot; only the code id, express size, ad count and reward amount are read back.
 */
public class AdSlot {

    private final String mCodeId;
    private final boolean mSupportDeepLink;
    private final float mExpressViewAcceptedWidth;
    private final float mExpressViewAcceptedHeight;
    private final int mAdCount;
    private final int mRewardAmount;
    private final String mUserID;
    private final String mMediaExtra;
    private final int mOrientation;

    private AdSlot(Builder builder) {
        mCodeId = builder.mCodeId;
        mSupportDeepLink = builder.mSupportDeepLink;
        mExpressViewAcceptedWidth = builder.mExpressViewAcceptedWidth;
        mExpressViewAcceptedHeight = builder.mExpressViewAcceptedHeight;
        mAdCount = builder.mAdCount;
        mRewardAmount = builder.mRewardAmount;
        mUserID = builder.mUserID;
        mMediaExtra = builder.mMediaExtra;
        mOrientation = builder.mOrientation;
    }

    public String getCodeId() {
        return mCodeId;
    }

    public float getExpressViewAcceptedWidth() {
        return mExpressViewAcceptedWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return mExpressViewAcceptedHeight;
    }

    public int getAdCount() {
        return mAdCount;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }

    public static class Builder {
        private String mCodeId;
        private boolean mSupportDeepLink = true;
        private float mExpressViewAcceptedWidth;
        private float mExpressViewAcceptedHeight;
        private int mAdCount = 1;
        private int mRewardAmount;
        private String mUserID;
        private String mMediaExtra;
        /**
         * 1 vertical, 2 horizontal.
         */
        private int mOrientation = 1;

        public Builder setCodeId(String codeId) {
            mCodeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            mSupportDeepLink = support;
            return this;
        }

        /**
         * Both sizes are dropped here, while the SDK's builder keeps them as the accepted image
         * size.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        /**
         * In dp; a height of 0 lets the ad choose its height.
         */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            mExpressViewAcceptedWidth = width;
            mExpressViewAcceptedHeight = height;
            return this;
        }

        public Builder setAdCount(int count) {
            mAdCount = count;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            mRewardAmount = amount;
            return this;
        }

        public Builder setUserID(String userId) {
            mUserID = userId;
            return this;
        }

        public Builder setMediaExtra(String extra) {
            mMediaExtra = extra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            mOrientation = orientation;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
