/*
 * Derives cache and file-name keys from strings by hashing them with MD5, falling back to hashCode
 * when MD5 yields nothing. Also turns a stored font key into a font id and Base64-encodes text.
 * For null input, md5 and encode return "", and the key fallbacks give 0.
 */
package com.tallatix.android.common.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 缓存键与字符串摘要/编码
 */
public class CacheKeyUtils {

    /** 字体键中哈希名与 id 的分隔符，见 SettingFontModel.getHashFontName */
    private static final String FONT_KEY_GAP = "#";

    /** 默认（系统）字体的键 */
    private static final String DEFAULT_FONT_KEY = "default";

    /**
     * 是否全为数字（空串不算）
     */
    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 32 位小写 MD5，失败时为 ""
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                int v = b & 0xFF;
                // Bytes below 0x10 get a leading zero so each byte always takes two hex digits,
                // e.g. 0x0a becomes "0a" rather than "a". This keeps the result at 32 characters.
                if (v < 0x10) {
                    builder.append('0');
                }
                builder.append(Integer.toHexString(v));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * 可用作文件名的键：MD5，不可用时退回 hashCode
     */
    public static String hashKey(String key) {
        String hash = md5(key);
        if (TextUtils.isEmpty(hash)) {
            // Reached only when md5 returned "", that is for null or when MD5 is unavailable. A
            // null key gives "0".
            hash = String.valueOf(key == null ? 0 : key.hashCode());
        }
        return hash;
    }

    /**
     * 缓存文件名
     */
    public static String toCacheKey(String key) {
        return hashKey(key);
    }

    /**
     * 64 位键（取 MD5 的前 8 字节）
     */
    public static long generateKey(String key) {
        String hash = md5(key);
        // A valid digest has 32 characters, so anything shorter means md5 failed.
        if (hash.length() < 16) {
            return key == null ? 0L : key.hashCode();
        }
        // The first 16 hex digits are 8 bytes. parseUnsignedLong accepts values above
        // Long.MAX_VALUE, which wrap to negative longs instead of throwing.
        return Long.parseUnsignedLong(hash.substring(0, 16), 16);
    }

    /**
     * 字体键转为选中的字体 id："default" 或无法解析时为 -1，
     * "哈希名#id" 取 # 后的 id，纯数字直接解析
     */
    public static int parseFontIndex(String fontKey) {
        if (TextUtils.isEmpty(fontKey) || DEFAULT_FONT_KEY.equals(fontKey)) {
            return -1;
        }
        String index = fontKey;
        // lastIndexOf keeps only the part after the last #, so "a3f9#12" gives 12. "abc#" leaves
        // "", which isNumeric rejects.
        int gap = fontKey.lastIndexOf(FONT_KEY_GAP);
        if (gap >= 0) {
            index = fontKey.substring(gap + 1);
        }
        if (!isNumeric(index)) {
            return -1;
        }
        try {
            // A digit string too long for int, such as "99999999999", throws here and maps to -1.
            return Integer.parseInt(index);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * UTF-8 字节的 Base64（不换行）
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
