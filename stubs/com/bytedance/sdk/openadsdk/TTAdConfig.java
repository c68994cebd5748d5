/*
 * Stand-in for the closed ByteDance Pangle SDK: com.bytedance.sdk.openadsdk.TTAdConfig, the settings
 * TTAdSdk.init takes. The stand-in keeps them; only the members this project calls.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Copies the builder's settings into final fields at build(); there is no getter and TTAdSdk only
 * stores the config, so the app id, debug flag and the rest change nothing here, unlike the SDK,
 * which needs the app id.
 */
public class TTAdConfig {

    private final String mAppId;
    private final String mAppName;
    private final boolean mUseTextureView;
    private final int mTitleBarTheme;
    private final boolean mAllowShowNotify;
    private final boolean mAllowShowPageWhenScreenLock;
    private final boolean mDebug;
    private final int[] mDirectDownloadNetworkType;
    private final boolean mSupportMultiProcess;

    private TTAdConfig(Builder builder) {
        mAppId = builder.mAppId;
        mAppName = builder.mAppName;
        mUseTextureView = builder.mUseTextureView;
        mTitleBarTheme = builder.mTitleBarTheme;
        mAllowShowNotify = builder.mAllowShowNotify;
        mAllowShowPageWhenScreenLock = builder.mAllowShowPageWhenScreenLock;
        mDebug = builder.mDebug;
        mDirectDownloadNetworkType = builder.mDirectDownloadNetworkType;
        mSupportMultiProcess = builder.mSupportMultiProcess;
    }

    public static class Builder {
        private String mAppId;
        private String mAppName;
        private boolean mUseTextureView;
        private int mTitleBarTheme;
        private boolean mAllowShowNotify = true;
        private boolean mAllowShowPageWhenScreenLock;
        private boolean mDebug;
        private int[] mDirectDownloadNetworkType = new int[0];
        private boolean mSupportMultiProcess;

        public Builder appId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder appName(String appName) {
            mAppName = appName;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            mUseTextureView = useTextureView;
            return this;
        }

        public Builder titleBarTheme(int theme) {
            mTitleBarTheme = theme;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            mAllowShowNotify = allow;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            mAllowShowPageWhenScreenLock = allow;
            return this;
        }

        public Builder debug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            mDirectDownloadNetworkType = types == null ? new int[0] : types.clone();
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            mSupportMultiProcess = support;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
