/*
 * Stand-in for the closed Baidu Mobads SDK: com.baidu.a.a.f_2 is the obfuscated RequestParameters of
 * a native or splash request, built by its nested a_2 (Builder): c(int) =
 * downloadAppConfirmPolicy, a() = build. Only the members this project calls.
 */
package com.baidu.a.a;

public class f_2 {

    private final int mDownloadAppConfirmPolicy;

    private f_2(a_2 builder) {
        mDownloadAppConfirmPolicy = builder.mDownloadAppConfirmPolicy;
    }

    public static class a_2 {
        /**
         * 1 asks before downloading on a mobile network, 2 always asks, 3 never asks.
         */
        private int mDownloadAppConfirmPolicy = 1;

        public a_2 c(int policy) {
            mDownloadAppConfirmPolicy = policy;
            return this;
        }

        public f_2 a() {
            return new f_2(this);
        }
    }
}
