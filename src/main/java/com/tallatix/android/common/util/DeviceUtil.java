/*
 * Reads device identifiers and build facts, returning an empty string whenever a value can't be
 * read. The telephony reads, the Android ID and the permission checks all depend on
 * ApplicationData.instance, so before it is set they give empty results. hasPermission and
 * getTelephonyManager are the shared gates run before each protected telephony call. getDeviceId
 * prefers the IMEI and falls back to the Android ID, and getMac tries the wlan0 interface before
 * asking WifiManager.
 */
package com.tallatix.android.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.log.core.Logger;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * 设备信息。读不到（无权限、系统限制）时为 ""，不生成替代的标识
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    /** Android 6.0 起系统对应用隐藏真实 MAC 时返回的值 */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * 行为日志文件名后缀，按天一个文件，如 "20240131.log"
     */
    public static String getLogFileSuffix() {
        // A new formatter is built on each call, and it uses the default time zone, so the file
        // switches at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log";
    }

    /**
     * 设备标识：有电话权限且系统允许时为 IMEI，否则为 Android ID
     */
    public static String getDeviceId() {
        // An empty IMEI covers missing permission, no telephony service and the system refusing
        // the read; in each case the Android ID is used instead.
        String imei = getImei();
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return getAndroidId();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        TelephonyManager tm = getTelephonyManager();
        // The permission is checked up front so that the common no-permission case returns quietly
        // instead of throwing.
        if (tm == null || !hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            String imei;
            // getImei exists from API 26; older systems only offer getDeviceId for the same value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getImei();
            } else {
                imei = tm.getDeviceId();
            }
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            // Android 10 起仅系统应用可读
            return "";
        } catch (Exception e) {
            // Only errors other than SecurityException are logged, since a refused read is an
            // expected outcome.
            Logger.error(TAG, "Read imei failed: " + e.getMessage());
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi() {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null || !hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            // Uses the same permission gate and error handling as getImei, with no API-level
            // branch.
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        } catch (Exception e) {
            Logger.error(TAG, "Read imsi failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * 本机 SIM 卡登记的手机号（多数运营商不写入，常为空）
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber() {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return "";
        }
        // From API 26 either READ_PHONE_NUMBERS or READ_PHONE_STATE allows the read; before that
        // only READ_PHONE_STATE does.
        boolean allowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? hasPermission(Manifest.permission.READ_PHONE_NUMBERS) || hasPermission(Manifest.permission.READ_PHONE_STATE)
                : hasPermission(Manifest.permission.READ_PHONE_STATE);
        if (!allowed) {
            return "";
        }
        try {
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        } catch (Exception e) {
            Logger.error(TAG, "Read phone number failed: " + e.getMessage());
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        Context context = ApplicationData.instance;
        if (context == null) {
            return "";
        }
        // Settings can return null here; it is mapped to "" like every other read in this class.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * WLAN 网卡 MAC；系统不提供时为 ""
     */
    @SuppressLint("HardwareIds")
    public static String getMac() {
        try {
            // Walks all network interfaces but uses only the one named wlan0, matched
            // case-insensitively.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] address = nif.getHardwareAddress();
                if (address == null || address.length == 0) {
                    // An interface with no hardware address ends the loop, and the WifiManager
                    // path below is tried next.
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // %02X prints a negative byte as its unsigned value, so the byte -85 becomes
                    // "AB" rather than a sign-extended value.
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            Logger.error(TAG, "Read mac from interface failed: " + e.getMessage());
        }
        Context context = ApplicationData.instance;
        // The fallback path, reached when wlan0 is absent, has no address or the lookup threw,
        // needs ACCESS_WIFI_STATE.
        if (context == null || !hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "";
        }
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        // The system placeholder address is treated the same as no address, so callers never get a
        // shared value that isn't a real MAC.
        if (mac == null || HIDDEN_MAC.equals(mac)) {
            return "";
        }
        // Upper case matches the format built from the interface bytes above.
        return mac.toUpperCase(Locale.US);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 渠道名（清单 UMENG_CHANNEL）
     */
    public static String getChannelName() {
        return ApplicationData.channel == null ? "" : ApplicationData.channel;
    }

    private static boolean hasPermission(String permission) {
        Context context = ApplicationData.instance;
        // Returns false when no context is available, which makes every gated read above return
        // "".
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static TelephonyManager getTelephonyManager() {
        Context context = ApplicationData.instance;
        if (context == null) {
            return null;
        }
        // May still return null on a device without a telephony service; callers check for null.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
