/*
 * Holds debug-page helpers: an IPv4 format check, the debug switch from ApplicationData, the debug
 * key stored in preferences, and an AES encryption helper that returns Base64 text.
 */
package com.tallatix.android.ui.view.debug;

import android.text.TextUtils;
import android.util.Base64;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.SP;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 调试配置：调试开关、调试密钥，以及调试页输入地址的校验
 */
public class DebugConfig {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isValidIp(String ip) {
        // Surrounding spaces are trimmed before matching; null or empty input is false.
        return !TextUtils.isEmpty(ip) && IPV4.matcher(ip.trim()).matches();
    }

    public static boolean isDebugMode() {
        return ApplicationData.debugEnabled;
    }

    /**
     * 调试密钥，保存在 debug_key 偏好中；未设置时为空
     */
    public static String getDebugKey() {
        return SP.INSTANCE.getStringValue("debug_key");
    }

    /**
     * 用密钥（取其 MD5 作为 AES-128 密钥）加密内容，结果为 Base64
     */
    public static String encrypt(String key, String content) throws Exception {
        // MD5 always yields 16 bytes, which gives an AES-128 key whatever the length of key; key
        // must be non-null.
        byte[] rawKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rawKey, "AES"));
        // A null content is encrypted as the empty string, not rejected.
        byte[] out = cipher.doFinal((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 output on one line with no line breaks.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
