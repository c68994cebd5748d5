/*
 * Validates mainland mobile numbers against a precompiled regular expression.
 */
package com.tallatix.android.common.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class PhoneNumberUtils {

    /** 中国大陆手机号：1 开头、第二位 3~9，共 11 位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhoneNumber(String phoneNumber) {
        // Whitespace at the ends is trimmed before matching. Inner spaces, dashes or a
        // country-code prefix make the match fail.
        return !TextUtils.isEmpty(phoneNumber) && MOBILE.matcher(phoneNumber.trim()).matches();
    }
}
