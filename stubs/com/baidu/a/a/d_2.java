/*
 * Stand-in for the closed Baidu Mobads SDK: com.baidu.a.a.d_2 is the obfuscated NativeErrorCode, the
 * error a native ad load (com.baidu.a.a.a_2) fails with.
 */
package com.baidu.a.a;

public enum d_2 {
    LOAD_AD_FAILED,
    CONFIG_ERROR,
    INTERNAL_ERROR,
    UNKNOWN
}
