/*
 * Static helpers that collect device, app and network values for ad requests. Methods without a
 * context parameter read ApplicationData.globalContext through getContext and take a fallback when
 * it is null: an empty string, DEVICE_PHONE, or the system display metrics. Methods with a context
 * parameter use the one passed in. Lookups that can fail run inside try/catch and return the empty
 * string, 0 or NETWORK_UNKNOWN, while the screen-size, Build and device-type getters have no
 * catch. getMD5Str and getSha1 share digest for hex encoding, and getMac shares formatMac and
 * EMPTY_MAC between its two sources.
 */
package com.tallatix.android.component.ad.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.DeviceUtils2;
import com.tallatix.android.component.log.core.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 广告请求所需的设备信息。取不到的值返回空串（数值返回 0），不抛异常。
 */
public class TDDeviceInfoUtil {

    /**
     * getNetworkType 的返回值
     */
    private static final int NETWORK_UNKNOWN = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_4G = 4;
    private static final int NETWORK_5G = 5;
    private static final int NETWORK_ETHERNET = 6;

    /**
     * getDeviceType 的返回值
     */
    private static final int DEVICE_PHONE = 1;
    private static final int DEVICE_TABLET = 2;

    /**
     * Treated as no address by both getMac sources: formatMac compares it ignoring case, and the
     * WifiManager path by exact match before upper-casing.
     */
    private static final String EMPTY_MAC = "02:00:00:00:00:00";

    private static Context getContext() {
        // This process-wide context may be null, in which case each caller below takes its own
        // fallback.
        return ApplicationData.globalContext;
    }

    private static DisplayMetrics getDisplayMetrics() {
        Context context = getContext();
        // Without an app context, Resources.getSystem() still gives display metrics, so the screen
        // size is available before the context is set.
        return context != null ? context.getResources().getDisplayMetrics()
                : android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * 应用版本名
     */
    public static String getVersionName() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        try {
            // Flag 0 requests no extra package data; only versionName is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest declares none, so it becomes an empty string.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            Logger.error("TD device get version name error: " + e.getMessage());
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    /**
     * 系统版本，如 "13"
     */
    public static String getSDKVersionName() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * 需要电话权限；无权限或系统不再开放时返回空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                return "";
            }
            // getImei exists only from Android O (API 26), so older releases call getDeviceId.
            // Both need the phone-state permission, and the SecurityException thrown without it
            // ends in the catch as an empty string.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? manager.getImei() : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        try {
            // Reading ANDROID_ID needs no permission; a null result still becomes an empty string.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 小写十六进制 MD5；空值返回空串
     */
    public static String getMD5Str(String value) {
        return digest("MD5", value);
    }

    /**
     * 小写十六进制 SHA-1；空值返回空串
     */
    public static String getSha1(String value) {
        return digest("SHA-1", value);
    }

    private static String digest(String algorithm, String value) {
        // isEmpty covers both null and "", so neither is hashed and both give an empty string.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // Hashes the UTF-8 bytes, so a given string gives the same digest whatever the
            // device's default charset.
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0 to 255, so byte -1 prints as ff rather
                // than a negative value, and %02x pads 10 to 0a. MD5's 16 bytes give 32
                // characters; SHA-1's 20 bytes give 40.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * SIM 卡运营商编码（MCC+MNC，如 "46000"）；无 SIM 卡时返回空串
     */
    public static String getMobileOperator(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only a SIM in the ready state yields an operator; absent, locked or unloaded cards
            // all return an empty string. A null context throws inside the try and also ends as
            // "".
            if (manager == null || manager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return "";
            }
            String operator = manager.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 本机第一个非回环的 IPv4 地址
     */
    public static String getLocalIpAddress(Context context) {
        try {
            // getNetworkInterfaces returns null when no interfaces exist; Collections.list then
            // throws, and the catch returns an empty string.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Interfaces that are down or loopback are skipped. When several are up, the first
                // in enumeration order that has an IPv4 address wins, and IPv6 addresses are never
                // returned.
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("TD device get ip error: " + e.getMessage());
        }
        return "";
    }

    /**
     * 应用名称
     */
    public static String getAppName(Context context) {
        try {
            // loadLabel gives the manifest label or, when there is none, a name such as the
            // package name; a null context throws and yields "".
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = info.loadLabel(context.getPackageManager());
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * WLAN MAC 地址（大写，冒号分隔）；系统不开放时返回空串
     */
    @SuppressLint("HardwareIds")
    public static String getMac(Context context) {
        try {
            // The wlan0 interface is tried first; WifiManager is consulted only when that
            // interface is missing or its address is null, empty or the empty MAC.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            if (wlan != null) {
                String mac = formatMac(wlan.getHardwareAddress());
                if (!TextUtils.isEmpty(mac)) {
                    return mac;
                }
            }
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                String mac = info == null ? null : info.getMacAddress();
                // WifiManager's value is upper-cased so both sources return the same form.
                if (mac != null && !EMPTY_MAC.equals(mac)) {
                    return mac.toUpperCase(Locale.US);
                }
            }
        } catch (Exception e) {
            Logger.error("TD device get mac error: " + e.getMessage());
        }
        return "";
    }

    private static String formatMac(byte[] address) {
        // A null or zero-length hardware address gives an empty string, which getMac treats as
        // "try the next source".
        if (address == null || address.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // Each byte becomes two upper-case hex digits joined by colons, so bytes 0x0a and 0xff
            // give 0A:FF and a six-byte address gives 17 characters.
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        String mac = sb.toString();
        return EMPTY_MAC.equalsIgnoreCase(mac) ? "" : mac;
    }

    /**
     * 当前网络：NETWORK_WIFI、NETWORK_2G/3G/4G/5G、NETWORK_ETHERNET，未连接或无法判断为 NETWORK_UNKNOWN
     */
    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // No active network, or one not yet connected, reports NETWORK_UNKNOWN. Without the
            // network-state permission, the SecurityException ends in the catch with the same
            // result.
            if (info == null || !info.isConnected()) {
                return NETWORK_UNKNOWN;
            }
            // getType is the legacy network type; any type other than Wi-Fi, Ethernet or mobile,
            // such as Bluetooth or VPN, reports NETWORK_UNKNOWN.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NETWORK_WIFI;
                case ConnectivityManager.TYPE_ETHERNET:
                    return NETWORK_ETHERNET;
                case ConnectivityManager.TYPE_MOBILE:
                    // 代数 2~5 与 NETWORK_2G~NETWORK_5G 相同，不能判断时为 0（NETWORK_UNKNOWN）
                    return DeviceUtils2.getMobileGeneration(info.getSubtype());
                default:
                    return NETWORK_UNKNOWN;
            }
        } catch (Exception e) {
            return NETWORK_UNKNOWN;
        }
    }

    /**
     * 屏幕尺寸为 large 及以上视为平板
     */
    public static int getDeviceType() {
        Context context = getContext();
        if (context == null) {
            // Without an app context, the device is reported as a phone.
            return DEVICE_PHONE;
        }
        // The mask keeps only the size bits of screenLayout, and the size constants rise from
        // small (1) to xlarge (4). So SIZE_NORMAL (2) gives DEVICE_PHONE, while SIZE_LARGE (3) and
        // SIZE_XLARGE (4) give DEVICE_TABLET.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DEVICE_TABLET : DEVICE_PHONE;
    }
}
