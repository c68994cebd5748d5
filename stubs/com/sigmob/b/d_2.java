/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.b.d_2 is the obfuscated WindAdError. The constants
 * live in com.sigmob.windad.WindAdError, which extends this class, so either name works.
 */
package com.sigmob.b;

public class d_2 {

    private final int mErrorCode;
    private final String mMessage;

    protected d_2(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    /**
     * getErrorCode.
     */
    public int a() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "WindAdError{errorCode=" + mErrorCode + ", message='" + mMessage + "'}";
    }
}
