/*
 * Extracts the main domain of a URL. It parses the host with Uri, lowercases it, and returns ""
 * for IP literals and single-label hosts. Otherwise it keeps the last two labels, or the last
 * three when a common second-level label sits under a two-letter top-level domain.
 */
package com.tallatix.android.common.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 地址工具
 */
public class HttpTools {

    /** 常见的二级域名后缀，如 example.com.cn 中的 com */
    private static final Set<String> SECOND_LEVEL = new HashSet<>(Arrays.asList(
            "com", "net", "org", "gov", "edu", "ac", "co"));

    /**
     * 地址的主域名，如 "http://api.example.com:8080/a" 得到 "example.com"，
     * "https://m.example.com.cn" 得到 "example.com.cn"。IP 地址、单段主机名或无法解析时为 ""
     */
    public static String getFirstHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        host = host.toLowerCase(Locale.US);
        if (host.contains(":") || host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return "";
        }
        String[] labels = host.split("\\.");
        if (labels.length < 2) {
            return "";
        }
        int count = 2;
        String tld = labels[labels.length - 1];
        String second = labels[labels.length - 2];
        // For "m.example.com.cn" the labels are [m, example, com, cn]. "cn" has two letters and
        // "com" is in SECOND_LEVEL, so count becomes 3 and the result is "example.com.cn".
        // "example.cn" has only two labels, so count stays 2.
        if (labels.length >= 3 && tld.length() == 2 && SECOND_LEVEL.contains(second)) {
            count = 3;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = labels.length - count; i < labels.length; i++) {
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(labels[i]);
        }
        return builder.toString();
    }
}
