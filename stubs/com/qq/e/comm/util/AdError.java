/*
 * Stand-in for the closed Tencent GDT (Youlianghui) SDK: com.qq.e.comm.util.AdError, the error the SDK
 * hands its listeners. Only the members this project calls.
 */
package com.qq.e.comm.util;

public class AdError {

    private final int mErrorCode;
    private final String mErrorMsg;

    public AdError(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
