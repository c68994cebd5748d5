/*
 * Classifies the active network into a small integer code and turns it into a readable label, and
 * builds a one-line system summary for feedback and logs. getNetworkType reads the active
 * connection, splits off WIFI and non-mobile types, and passes the mobile subtype to
 * getMobileGeneration; getNetworkName maps the resulting code to text. getDeviceId simply
 * delegates to DeviceUtil.
 */
package com.tallatix.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tallatix.android.common.application.ApplicationData;

/**
 * 网络类型与系统信息（反馈、日志用）
 */
public class DeviceUtils2 {

    /**
     * The codes 2 to 5 equal the generation number, which lets getMobileGeneration return them
     * directly and getNetworkType pass them on unchanged.
     */
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_4G = 4;
    private static final int NETWORK_5G = 5;
    private static final int NETWORK_MOBILE = 6;
    private static final int NETWORK_OTHER = 7;

    public static String getDeviceId() {
        return DeviceUtil.getDeviceId();
    }

    /**
     * 当前网络类型：0 无网络，1 WIFI，2/3/4/5 为 2G/3G/4G/5G，6 其他移动网络，7 其他
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType() {
        Context context = ApplicationData.instance;
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network and a network that isn't connected all
        // count as no network.
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any connected type other than WIFI and mobile, such as Ethernet or Bluetooth, is
        // reported as other.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_OTHER;
        }
        int generation = getMobileGeneration(info.getSubtype());
        // A mobile subtype that getMobileGeneration can't place returns 0 there and becomes the
        // generic mobile code 6; for example, LTE maps to 4 and is returned as is.
        return generation == 0 ? NETWORK_MOBILE : generation;
    }

    /**
     * 移动网络的代数（TelephonyManager.NETWORK_TYPE_*）：2/3/4/5 为 2G/3G/4G/5G，不能判断时为 0
     */
    public static int getMobileGeneration(int subtype) {
        // The return value is both the generation number and the matching NETWORK_* code, so 0 is
        // the only "unknown" result.
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, which carries mobile traffic over Wi-Fi, is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            default:
                // Unknown subtypes and any constants not listed above fall here, and
                // getNetworkType turns this 0 into the generic mobile code.
                return 0;
        }
    }

    public static String getNetworkName(int type) {
        // Any code outside 0 to 6, including 7, gets the "other network" label.
        switch (type) {
            case NETWORK_NONE:
                return "无网络";
            case NETWORK_WIFI:
                return "WIFI";
            case NETWORK_2G:
                return "2G";
            case NETWORK_3G:
                return "3G";
            case NETWORK_4G:
                return "4G";
            case NETWORK_5G:
                return "5G";
            case NETWORK_MOBILE:
                return "移动网络";
            default:
                return "其他网络";
        }
    }

    /**
     * 如 "Xiaomi Mi 10 Android 13(API 33) 1080*2340"
     */
    public static String getSystemInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(" Android ").append(Build.VERSION.RELEASE)
                .append("(API ").append(Build.VERSION.SDK_INT).append(')');
        // With a null context only the build part is returned; otherwise the screen width and
        // height are appended as width*height.
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            builder.append(' ').append(metrics.widthPixels).append('*').append(metrics.heightPixels);
        }
        return builder.toString();
    }
}
