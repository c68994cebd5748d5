/*
 * Static helpers that read screen, app, device and network facts from Android system services and
 * build the report requests sent to the ad server. Most lookups catch failures and return "", 0 or
 * null instead of throwing, and the IMEI and location lookups check permissions first. The report
 * methods URL-encode the values they add and take server addresses from UrlConfig. They send
 * through HttpHelper without a result callback. The user agent is cached in a static field, and
 * the user id is kept in the ffadsdk_config preferences shared with UrlConfig.
 */
package com.dordevel.ffadsdk.Common.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.dordevel.ffadsdk.Common.config.UrlConfig;
import com.dordevel.ffadsdk.Common.handler.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 设备、屏幕信息与上报工具
 */
public class AdUtils {

    /**
     * Stored in the same preferences file as the server address override.
     */
    private static final String KEY_UID = "uid";

    /**
     * Process-wide cache filled on the first lookup that yields a non-empty value.
     */
    private static String sUserAgent;

    private AdUtils() {
    }

    // ---------------- 屏幕 ----------------

    private static DisplayMetrics getMetrics(Context context) {
        // A fresh object is filled each time, so callers can change it without affecting anyone
        // else.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            // Without a window manager or display, copies the resources' metrics; setTo copies
            // rather than sharing that instance.
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /**
     * 广告可用的屏幕尺寸：屏幕宽度（像素）
     */
    public static int getScreenSize(Context context) {
        // Only the width is used as the ad's screen size.
        return getScreenWidth(context);
    }

    /**
     * 屏幕密度（dp 到 px 的倍数）
     */
    public static double getDensity(Activity activity) {
        // Scale from dp to px, e.g. densityDpi 480 gives 3.0 because the baseline is 160 dpi.
        return getMetrics(activity).density;
    }

    /**
     * 屏幕像素密度（dpi）
     */
    public static int getScreenDensity(Context context) {
        return getMetrics(context).densityDpi;
    }

    // ---------------- 应用 ----------------

    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            // Any failure in the label lookup gives "" instead of an exception.
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 应用包名
     */
    public static String getBundle(Context context) {
        return context.getPackageName();
    }

    // ---------------- 设备 ----------------

    public static String getUserAgent(Context context) {
        // An empty cached value is not trusted, so the lookup is retried on every call until it
        // yields text.
        if (!TextUtils.isEmpty(sUserAgent)) {
            return sUserAgent;
        }
        String ua = null;
        try {
            // Catches Throwable so that any failure of the WebView lookup falls through to the
            // system property.
            ua = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable ignore) {
        }
        if (TextUtils.isEmpty(ua)) {
            ua = System.getProperty("http.agent");
        }
        // Null becomes "", which the check above treats as not yet found.
        sUserAgent = ua == null ? "" : ua;
        return sUserAgent;
    }

    /**
     * 本机 IPv4 地址（非回环），取不到时为 null
     */
    public static String getIp(Context context) {
        try {
            // Interfaces that are down or loopback are skipped. The first IPv4 address found wins,
            // in the order the system lists interfaces.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * IMEI；没有 READ_PHONE_STATE 权限或系统不再提供时为 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // Checked first so a missing permission gives "" without calling the telephony service.
        if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Android ID
     */
    @SuppressLint("HardwareIds")
    public static String getDpid(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * wlan0 的 MAC 地址（大写、冒号分隔），取不到时为 ""
     */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, matched case-insensitively, is read.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] bytes = nif.getHardwareAddress();
                // A wlan0 without a hardware address returns "" at once, without looking at later
                // interfaces.
                if (bytes == null || bytes.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Two upper-case hex digits per byte, e.g. bytes 0x0A and 0xFF give "0A:FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    /**
     * 网络类型（OpenRTB）：0 未知，1 以太网，2 WiFi，3 蜂窝未知，4 2G，5 3G，6 4G，7 5G
     */
    @SuppressLint("MissingPermission")
    public static int getConnectionType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active or no connected network counts as unknown (0).
            if (info == null || !info.isConnected()) {
                return 0;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    return 1;
                case ConnectivityManager.TYPE_WIFI:
                    return 2;
                case ConnectivityManager.TYPE_MOBILE:
                    return mobileType(info.getSubtype());
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Maps a cellular subtype to the codes 4 to 7 described above. Unlisted subtypes, including
     * unknown ones, give 3.
     */
    private static int mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 5;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 6;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 7;
            default:
                return 3;
        }
    }

    /**
     * 运营商 MCC+MNC（如 46000），没有 SIM 时为 ""
     */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM's MCC+MNC; a missing telephony service gives "".
            String op = tm == null ? null : tm.getSimOperator();
            return op == null ? "" : op;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 最近一次定位；没有定位权限或没有结果时为 null
     */
    @SuppressLint("MissingPermission")
    public static Location getLocation(Context context) {
        // Either the coarse or the fine location permission is enough.
        if (!hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return null;
            }
            Location best = null;
            // Reads only enabled providers and keeps the fix with the latest timestamp, e.g. a
            // network fix newer than a GPS fix wins.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * SDK 用户标识：首次调用时生成并保存在 ffadsdk_config 偏好中
     */
    public static synchronized String getUid(Context context) {
        // Synchronized so two concurrent first calls cannot each create a different id.
        SharedPreferences sp = context.getSharedPreferences(UrlConfig.PREFS_NAME, Context.MODE_PRIVATE);
        String uid = sp.getString(KEY_UID, null);
        if (TextUtils.isEmpty(uid)) {
            // A random UUID without dashes: 36 characters become 32 hex digits.
            uid = UUID.randomUUID().toString().replace("-", "");
            // apply() writes in the background but updates the in-memory preferences at once, so
            // the next call reads the same id.
            sp.edit().putString(KEY_UID, uid).apply();
        }
        return uid;
    }

    private static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // ---------------- 文本 ----------------

    /**
     * 小写十六进制 MD5；null 按 "" 计算
     */
    public static String md5(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Pads single-digit bytes, e.g. 0x0A gives "0a" rather than "a", keeping the
                // result at 32 characters.
                if ((b & 0xFF) < 0x10) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Turned into an unchecked exception so callers need no checked handling.
            throw new RuntimeException(e);
        }
    }

    /**
     * 素材摘要（MD5）
     */
    public static String digest(String text) {
        return md5(text);
    }

    public static String join(List<String> list, String separator) {
        // A null list gives "" instead of failing in TextUtils.join.
        if (list == null) {
            return "";
        }
        return TextUtils.join(separator, list);
    }

    /**
     * Form-encodes as UTF-8, e.g. "a b&c" gives "a+b%26c"; null gives "".
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    // ---------------- 上报 ----------------

    /**
     * 加载流程的错误上报
     */
    public static void reportError(Context context, String appId, String adId, int code, String message, String count) {
        // String values are encoded here before they reach HttpHelper; code is passed as a number.
        // No response callback is given.
        Map<String, Object> params = new HashMap<>();
        params.put("appid", encode(appId));
        params.put("adid", encode(adId));
        params.put("code", code);
        params.put("msg", encode(message));
        params.put("count", encode(count));
        HttpHelper.getWithParams(context, UrlConfig.getErrorUrl(context), params, null);
    }

    /**
     * 广告展示过程的错误上报，unionName 为出错的联盟（自有广告为 ""）
     */
    public static void reportAdError(Context context, String appId, String adId, int code, String unionName, String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", encode(appId));
        params.put("adid", encode(adId));
        params.put("code", code);
        // An empty union name is sent as an empty sn value.
        params.put("sn", encode(unionName));
        params.put("msg", encode(reason));
        HttpHelper.getWithParams(context, UrlConfig.getErrorUrl(context), params, null);
    }

    /**
     * 请求联盟的结果上报到 url：status 为 "10" 成功、"21" 失败，idx 为联盟下标
     */
    public static void reportUrl(Context context, String url, String status, String index) {
        // Without a target address nothing is sent.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Joins with "&" when the URL already has a query, e.g. "x?a=1" with status "10" and index
        // "0" gives "x?a=1&status=10&idx=0".
        String full = url + (url.contains("?") ? "&" : "?") + "status=" + encode(status) + "&idx=" + encode(index);
        HttpHelper.sendLog(context, full);
    }

    /**
     * 广告源事件上报：eventId 为广告源的事件标识，status 为 "10" 成功、"21" 失败
     */
    public static void reportEvent(Context context, String eventId, String status, String index) {
        // Events without an id are not reported.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("eid", encode(eventId));
        params.put("status", encode(status));
        params.put("idx", encode(index));
        HttpHelper.getWithParams(context, UrlConfig.getEventUrl(context), params, null);
    }
}
