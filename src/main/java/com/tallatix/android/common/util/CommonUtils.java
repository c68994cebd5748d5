/*
 * Holds app-wide helpers. Most reach the application Context through ApplicationData.instance and
 * return empty values when it is not set. UI work such as toasts, the loading dialog and the
 * clipboard goes through runOnMainThread, and the current Toast and ProgressDialog are kept in
 * static fields so that a new one replaces the old. API addresses are worked out on every call
 * from the debug settings in SP and the mainAddress resource: splitAddress and hostOf parse an
 * address, applyVmIp swaps its host, and currentApiAddress feeds getBaseUrl, buildUrl and the host
 * helpers. The remaining methods are stateless conversions for time, sizes, versions and window
 * flags.
 */
package com.tallatix.android.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.NetworkInfo;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.FreePeriodApi;
import com.tallatix.android.ui.theme.dialog.ProgressDialog;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.debug.DebugConfig;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * 通用工具：提示、尺寸换算、时间、资源文字、网络状态、接口地址、窗口状态栏等
 */
public class CommonUtils {

    /* 调试页（DebugFragment）写入的地址设置，存于 SP */
    private static final String KEY_IS_CUSTOM_ADDRESS = "debug_is_custom_address";
    private static final String KEY_CUSTOM_ADDRESS = "debug_custom_address";
    private static final String KEY_CUSTOM_ADDRESS_PORT = "debug_custom_address_port";
    private static final String KEY_IS_USER_VM_IP = "debug_is_user_vm_ip";
    private static final String KEY_USER_VM_IP = "debug_user_vm_ip";

    private static final String DEFAULT_SCHEME = "http";
    /**
     * Time units in milliseconds, used by formatTimeLeft and formatRelativeTime.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static final Pattern URL_SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*:.*", Pattern.DOTALL);

    /**
     * Created on first use under the class lock and then reused for every post.
     */
    private static Handler sMainHandler;
    /**
     * Seeded with the start time, so callback keys begin from a large positive number.
     */
    private static final AtomicLong sCallbackKey = new AtomicLong(System.currentTimeMillis());
    /**
     * Written only inside runOnMainThread tasks, so reads and writes stay on the main thread.
     */
    private static Toast sToast;
    private static ProgressDialog sLoadingDialog;

    private CommonUtils() {
    }

    private static Context getContext() {
        return ApplicationData.instance;
    }

    /**
     * On the main thread the task runs right away, before this call returns; from any other thread
     * it is posted and runs later.
     */
    private static void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            synchronized (CommonUtils.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            sMainHandler.post(task);
        }
    }

    // ---------------------------------------------------------------- 资源文字

    public static String getString(int resId) {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        // A missing resource id gives "" instead of throwing.
        try {
            return context.getString(resId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * 取不到或为空时返回 null
     */
    public static String getStringById(int resId) {
        String text = getString(resId);
        return TextUtils.isEmpty(text) ? null : text;
    }

    public static String formatString(int resId, Object... args) {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        try {
            return context.getString(resId, args);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 一万以下原样显示，以上显示为“1.2万”
     */
    public static String formatCount(int count) {
        // Values below 10000, including negative ones, are shown as they are. For example, 12345
        // gives "1.2" and then "1.2万", and 20000 gives "2.0", which is cut to "2万".
        if (count < 10000) {
            return String.valueOf(count);
        }
        String text = String.format(Locale.US, "%.1f", count / 10000.0);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + "万";
    }

    // ---------------------------------------------------------------- 提示

    /**
     * @param isLong true 时长时间显示
     */
    public static void showToast(String message, boolean isLong) {
        makeToast(message, isLong, false);
    }

    public static void showToast(int resId, boolean isLong) {
        makeToast(getString(resId), isLong, false);
    }

    /**
     * 屏幕居中显示
     */
    public static void showCenterToast(String message, boolean isLong) {
        makeToast(message, isLong, true);
    }

    public static void cancelToast() {
        runOnMainThread(() -> {
            if (sToast != null) {
                sToast.cancel();
                sToast = null;
            }
        });
    }

    /**
     * 同一时间只保留一个提示，新的提示替换旧的；可在任意线程调用
     */
    private static void makeToast(final CharSequence message, final boolean isLong, final boolean center) {
        final Context context = getContext();
        // An empty message is dropped before anything is posted.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        runOnMainThread(() -> {
            if (sToast != null) {
                // The previous toast is cancelled so that messages do not queue up behind one
                // another.
                sToast.cancel();
            }
            sToast = Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (center) {
                sToast.setGravity(Gravity.CENTER, 0, 0);
            }
            sToast.show();
        });
    }

    /**
     * 显示不可取消的加载框，已有的加载框先关闭
     */
    public static void showLoading(final Activity activity, final String message) {
        runOnMainThread(() -> {
            // Any open loading dialog is closed first, so only one is ever kept in sLoadingDialog.
            dismissLoading();
            // For a finishing or null activity no dialog is made, and the field stays null.
            if (activity != null && !activity.isFinishing()) {
                sLoadingDialog = new ProgressDialog(activity, message, false, true);
            }
        });
    }

    public static void hideLoading() {
        runOnMainThread(CommonUtils::dismissLoading);
    }

    private static void dismissLoading() {
        if (sLoadingDialog != null) {
            try {
                if (sLoadingDialog.isShowing()) {
                    sLoadingDialog.dismiss();
                }
            } catch (Exception e) {
                // 所在页面已销毁
            }
            // The field is cleared even when dismiss throws, so the old dialog is never reused.
            sLoadingDialog = null;
        }
    }

    /**
     * 向服务器查询限免信息，以服务器给出的文字提示限免
     */
    public static void showFreePeriodDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ApiClient.getInstance().create(FreePeriodApi.class).getFreePeriod()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<Object>(activity) {
                    @Override
                    public void onSuccess(Object data, String message) {
                        // The activity may have finished while the request was running, so this is
                        // checked again before any UI is shown.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // When the server sends an empty message, a built-in notice is used.
                        String content = TextUtils.isEmpty(message) ? "本书正处于限免期，限免期间可免费阅读" : message;
                        // The centered dialog needs a BaseActivity; any other activity gets a long
                        // toast instead.
                        if (activity instanceof BaseActivity) {
                            DialogHelper.showCenterDialog((BaseActivity) activity, "限免提示", content, "知道了");
                        } else {
                            showToast(content, true);
                        }
                    }

                    @Override
                    public void onError(Throwable e, String message, int code) {
                        // 查询失败不打扰阅读
                    }
                });
    }

    // ---------------------------------------------------------------- 尺寸

    public static int dpToPx(float dp) {
        Context context = getContext();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, 3dp at density
        // 1.5 is 4.5, plus 0.5 gives 5. Without a context, system resources are used.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        // Looks up a framework dimension by name and gives 0 when the device does not define it.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    // ---------------------------------------------------------------- 时间

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private static String formatNow(String pattern) {
        // A new formatter is made on each call, so calls from different threads share nothing.
        // Locale.US keeps the digits Western, and the default time zone applies.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * 书架记录时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getTimeStamp() {
        return formatNow("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 日志时间，格式 yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String getFormattedTime() {
        return formatNow("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * 今天的日期，格式 yyyy-MM-dd
     */
    public static String getTodayDate() {
        return formatNow("yyyy-MM-dd");
    }

    /**
     * 本周一零点的毫秒时间
     */
    public static long getWeekStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // 周日算作上一周的最后一天
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        return calendar.getTimeInMillis();
    }

    /**
     * time 是否在本周（周一零点起七天）之内
     */
    public static boolean isThisWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getWeekStart());
        long start = calendar.getTimeInMillis();
        // Seven calendar days are added instead of a fixed millisecond count, so a day of unusual
        // length is handled by Calendar.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        return time >= start && time < calendar.getTimeInMillis();
    }

    /**
     * 从 now 到 expireTime 的剩余时长，如“2天3小时”“5小时10分钟”“8分钟”
     */
    public static String formatTimeLeft(long now, long expireTime) {
        // An expiry in the past becomes 0. For example, 2 days 3 hours 40 minutes gives "2天3小时",
        // dropping the minutes; 90 minutes gives "1小时30分钟"; and 30 seconds gives 0 minutes, which
        // is raised to "1分钟".
        long left = Math.max(0L, expireTime - now);
        long days = left / DAY;
        long hours = left % DAY / HOUR;
        long minutes = left % HOUR / MINUTE;
        if (days > 0) {
            return days + "天" + (hours > 0 ? hours + "小时" : "");
        }
        if (hours > 0) {
            return hours + "小时" + (minutes > 0 ? minutes + "分钟" : "");
        }
        return Math.max(1L, minutes) + "分钟";
    }

    /**
     * 相对时间：刚刚、N分钟前、N小时前、N天前，一个月以上或晚于 now 时显示日期
     */
    public static String formatRelativeTime(long time, long now) {
        long diff = now - time;
        // A time in the future, or one 30 days or more back, is shown as a date. Otherwise, for
        // example, a difference of 90 minutes gives "1小时前".
        if (diff < 0 || diff >= 30 * DAY) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
        }
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        return diff / DAY + "天前";
    }

    // ---------------------------------------------------------------- 网络状态

    /**
     * 当前网络：是否连接及类型（ConnectivityManager.TYPE_*，未连接时为 -1）
     */
    public static NetworkInfo getNetworkInfo() {
        boolean connected = false;
        int type = -1;
        Context context = getContext();
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or active network leaves connected false and type -1.
            android.net.NetworkInfo active = manager != null ? manager.getActiveNetworkInfo() : null;
            if (active != null && active.isConnected()) {
                connected = true;
                type = active.getType();
            }
        }
        return new NetworkInfo(connected, type);
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            // Without a context, the check falls back to the application context through
            // getNetworkInfo.
            return getNetworkInfo().isConnectToNetwork();
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = manager != null ? manager.getActiveNetworkInfo() : null;
        return active != null && active.isConnected();
    }

    /**
     * 已连接且网络类型为 type（ConnectivityManager.TYPE_*，1 为 WiFi）
     */
    public static boolean isNetworkType(int type) {
        NetworkInfo info = getNetworkInfo();
        return info.isConnectToNetwork() && info.getType() == type;
    }

    // ---------------------------------------------------------------- 接口地址

    /**
     * 调试页打开了自定义地址且地址不为空
     */
    private static boolean isCustomAddressEnabled() {
        // Both the switch and a non-blank address are required; a switch left on with an empty
        // address falls back to the normal address.
        return SP.INSTANCE.getBooleanValue(KEY_IS_CUSTOM_ADDRESS)
                && !TextUtils.isEmpty(trim(SP.INSTANCE.getStringValue(KEY_CUSTOM_ADDRESS)));
    }

    /**
     * 调试页打开了虚拟 IP 且 IP 合法时返回该 IP，否则 null
     */
    private static String getUserVmIp() {
        if (!SP.INSTANCE.getBooleanValue(KEY_IS_USER_VM_IP)) {
            return null;
        }
        String ip = trim(SP.INSTANCE.getStringValue(KEY_USER_VM_IP));
        // An address that DebugConfig.isValidIp rejects is treated the same as the switch being
        // off.
        return DebugConfig.isValidIp(ip) ? ip : null;
    }

    private static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * 把地址拆成 {scheme, host[:port]}，没有 scheme 时第一项为 null
     */
    private static String[] splitAddress(String address) {
        String rest = trim(address);
        String scheme = null;
        int index = rest.indexOf("://");
        if (index > 0) {
            scheme = rest.substring(0, index).toLowerCase(Locale.US);
            rest = rest.substring(index + 3);
        } else if (rest.startsWith("//")) {
            rest = rest.substring(2);
        }
        // Cuts at the first "/", then "?", then "#", so only the authority is left.
        for (char end : new char[]{'/', '?', '#'}) {
            int cut = rest.indexOf(end);
            if (cut >= 0) {
                rest = rest.substring(0, cut);
            }
        }
        // The last "@" is used, so anything up to it, user information included, is dropped.
        int at = rest.lastIndexOf('@');
        if (at >= 0) {
            rest = rest.substring(at + 1);
        }
        return new String[]{scheme, rest};
    }

    private static String hostOf(String authority) {
        // The last colon marks a port only when it comes after any "]". So "h:80" gives "h",
        // "[::1]:80" gives "[::1]", and "[::1]" stays whole.
        int colon = authority.lastIndexOf(':');
        if (colon >= 0 && authority.indexOf(']') < colon) {
            return authority.substring(0, colon);
        }
        return authority;
    }

    /**
     * 虚拟 IP 打开时，地址的主机换成该 IP，端口保留
     */
    private static String applyVmIp(String authority) {
        String vmIp = getUserVmIp();
        if (vmIp == null || TextUtils.isEmpty(authority)) {
            return authority;
        }
        String host = hostOf(authority);
        // Keeps everything after the host. For example, "h:8443" with a VM IP gives the IP
        // followed by ":8443".
        return vmIp + authority.substring(host.length());
    }

    /**
     * 当前主接口的 {scheme, host[:port]}：调试页的自定义地址（加端口）优先，
     * 否则为资源 mainAddress，虚拟 IP 打开时主机换成该 IP
     */
    private static String[] currentApiAddress() {
        if (isCustomAddressEnabled()) {
            String[] parts = splitAddress(SP.INSTANCE.getStringValue(KEY_CUSTOM_ADDRESS));
            String authority = parts[1];
            String port = trim(SP.INSTANCE.getStringValue(KEY_CUSTOM_ADDRESS_PORT));
            if (!TextUtils.isEmpty(port) && TextUtils.isDigitsOnly(port) && hostOf(authority).equals(authority)) {
                authority = authority + ":" + port;
            }
            // A custom address is used as given and does not go through applyVmIp.
            return new String[]{parts[0] == null ? DEFAULT_SCHEME : parts[0], authority};
        }
        // Without a context, getString gives "", so the result is the default scheme with an empty
        // host.
        String[] parts = splitAddress(getString(R.string.mainAddress));
        return new String[]{parts[0] == null ? DEFAULT_SCHEME : parts[0], applyVmIp(parts[1])};
    }

    /**
     * 主接口地址，如 http://api.example 或 http://127.0.0.1:8080，结尾不带 /
     */
    public static String getBaseUrl() {
        String[] address = currentApiAddress();
        // splitAddress has already dropped any path, so the result never ends with "/".
        return address[0] + "://" + address[1];
    }

    /**
     * 主接口的 host[:port]
     */
    public static String getApiHost() {
        return currentApiAddress()[1];
    }

    /**
     * 需要 HttpDNS 解析的主接口域名（资源配置的域名，以及当前实际使用的主机）
     */
    public static List<String> getApiHosts() {
        // The configured host comes first. The host actually in use is added only when it differs,
        // so the list holds no duplicates and can be empty.
        List<String> hosts = new ArrayList<>();
        String configured = getHost(getString(R.string.mainAddress));
        if (!TextUtils.isEmpty(configured)) {
            hosts.add(configured);
        }
        String current = getHost(getBaseUrl());
        if (!TextUtils.isEmpty(current) && !hosts.contains(current)) {
            hosts.add(current);
        }
        return hosts;
    }

    /**
     * 使用调试地址或虚拟 IP 时地址已固定，不做 HttpDNS 解析
     */
    public static boolean shouldResolveHost() {
        return !isCustomAddressEnabled() && getUserVmIp() == null;
    }

    /**
     * 地址的主机名（不含 scheme、端口、路径），取不到时为 ""
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return hostOf(splitAddress(url)[1]);
    }

    /**
     * 地址的 host[:port]，虚拟 IP 打开时主机换成该 IP
     */
    public static String resolveAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        // Unlike getHost, this keeps the port, and it applies the VM IP.
        return applyVmIp(splitAddress(address)[1]);
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * 带 scheme 的地址（http、https、file 等），相对路径返回 false
     */
    public static boolean isNetworkUrl(String url) {
        return url != null && URL_SCHEME.matcher(url.trim()).matches();
    }

    /**
     * 有主机名的 http/https 地址
     */
    public static boolean isValidUrl(String url) {
        return isHttpUrl(url) && !TextUtils.isEmpty(getHost(url));
    }

    /**
     * 相对路径（如 /android/...）拼上主接口地址，已带 scheme 的地址原样返回
     */
    public static String buildUrl(String path) {
        String value = trim(path);
        if (isNetworkUrl(value)) {
            return value;
        }
        if (value.startsWith("//")) {
            return DEFAULT_SCHEME + ":" + value;
        }
        // "a/b" becomes "/a/b"; an empty path stays empty and yields just the base URL.
        if (!value.isEmpty() && !value.startsWith("/")) {
            value = "/" + value;
        }
        return getBaseUrl() + value;
    }

    /**
     * 空值原样返回，其余同 buildUrl
     */
    public static String toFullUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // Null and "" are returned unchanged.
            return url;
        }
        return buildUrl(url);
    }

    /**
     * null 返回 ""，其余同 buildUrl
     */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return buildUrl(url);
    }

    // ---------------------------------------------------------------- 应用、设备

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasKitKatWatch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean isAboveLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isTranslucentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    private static String[] versionParts(String version) {
        // Drops any leading non-digits, so "v3.90.1" becomes "3.90.1" and then ["3", "90", "1"]; a
        // version with no digits gives an empty array.
        String value = trim(version).replaceFirst("^[^0-9]+", "");
        return value.isEmpty() ? new String[0] : value.split("\\.");
    }

    private static String leadingDigits(String text) {
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        return text.substring(0, end);
    }

    /**
     * A missing part gives 0. Digits stop at the first non-digit, so "90beta" gives 90, and a
     * number too large for an int also gives 0.
     */
    private static int versionPart(String version, int index) {
        String[] parts = versionParts(version);
        if (parts.length <= index) {
            return 0;
        }
        String digits = leadingDigits(parts[index]);
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 版本名的主版本号，如 3.90 得 3
     */
    public static int getMajorVersion(String version) {
        return versionPart(version, 0);
    }

    /**
     * 版本名的次版本号，如 3.90 得 90
     */
    public static int getMinorVersion(String version) {
        return versionPart(version, 1);
    }

    /**
     * 版本名前两段当作小数，如 4.1.2 得 4.1
     */
    public static double getVersionNumber(String version) {
        String[] parts = versionParts(version);
        if (parts.length == 0) {
            return 0;
        }
        String major = leadingDigits(parts[0]);
        String minor = parts.length > 1 ? leadingDigits(parts[1]) : "";
        try {
            // "4.1.2" is joined as "4" plus ".1", giving 4.1, and "3.90" gives 3.9; a missing
            // major part counts as "0".
            return Double.parseDouble((major.isEmpty() ? "0" : major) + (minor.isEmpty() ? "" : "." + minor));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 存储根目录：外部存储可用时为外部存储，否则为应用 files 目录
     */
    public static String getStorageRoot() {
        // Mounted external storage wins. Otherwise the app files directory is used, or the system
        // data directory when there is no context.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        Context context = getContext();
        return context != null ? context.getFilesDir().getPath() : Environment.getDataDirectory().getPath();
    }

    /**
     * 应用在存储根目录下的文件夹，前后带 /
     */
    public static String getAppDirName() {
        return StoragePaths.rootDirName;
    }

    /**
     * 功能开关：1 为书架签到按钮和广告位，本应用开启
     */
    public static boolean isFeatureEnabled(int feature) {
        return feature == 1;
    }

    /**
     * 服务器弹窗能否在该位置弹出：1 首页，0 阅读页（PopMessageModel 的 showPosition）
     */
    public static boolean isPopupAllowed(int position) {
        return position == 1 || position == 0;
    }

    /**
     * 应用自带的推送服务是否开启（资源 pushServerEnabled）
     */
    public static boolean isPushSettingEnabled() {
        // Only "true", in any case, enables push; a missing resource gives "" and so false.
        return Boolean.parseBoolean(getString(R.string.pushServerEnabled));
    }

    /**
     * 分享链接里的分享人：登录用户名，未登录时为空
     */
    public static String getShareId() {
        String userName = "";
        // Any failure, including a missing application or data manager, gives "". The user name is
        // URL-encoded as UTF-8.
        try {
            UserInfo userInfo = ApplicationData.instance.getDataManager().getUserInfo();
            if (userInfo != null && userInfo.getUsername() != null) {
                userName = URLEncoder.encode(userInfo.getUsername(), "UTF-8");
            }
        } catch (Exception e) {
            userName = "";
        }
        return userName;
    }

    /**
     * 新的页面回调键（正数且不重复），随 Intent 的 callbackkey 传递
     */
    public static long getCallbackKey() {
        // Each call increments the shared counter atomically, so keys never repeat within a
        // process, even across threads.
        return sCallbackKey.incrementAndGet();
    }

    public static void copyText(final String text) {
        final Context context = getContext();
        if (context == null || text == null) {
            return;
        }
        // The clipboard is set through runOnMainThread, so copyText can be called from any thread.
        runOnMainThread(() -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        });
    }

    public static void copyToClipboard(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        copyText(text);
        // The toast is requested right after copyText; when called off the main thread, the copy
        // itself may still be pending.
        showToast("已复制到剪贴板", false);
    }

    public static void sendEmail(Context context, String address) {
        if (context == null || TextUtils.isEmpty(address)) {
            return;
        }
        // Surrounding spaces are trimmed off the address before the mailto Uri is built.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim()));
        startActivity(context, intent, "未找到邮件应用");
    }

    public static void callPhone(Context context, String phoneNumber) {
        if (context == null || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.trim()));
        startActivity(context, intent, "无法拨打电话");
    }

    private static void startActivity(Context context, Intent intent, String failMessage) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(failMessage, false);
        }
    }

    // ---------------------------------------------------------------- 书架

    /**
     * 把书加入书架；已在书架时提示
     */
    public static void openBook(Activity activity, String bookId, CallBackInterface callback) {
        if (activity == null || TextUtils.isEmpty(bookId)) {
            return;
        }
        // When the book is already on the shelf, only a toast is shown and the callback is not
        // called.
        if (isOnShelf(bookId)) {
            showToast(R.string.book_add_bookshelf_repeat, false);
            return;
        }
        new BuyBookHelper().addToBookshelf(activity, bookId, true, callback);
    }

    public static void addBookToShelf(Activity activity, String bookId) {
        if (activity == null || TextUtils.isEmpty(bookId)) {
            return;
        }
        // Unlike openBook, a book that is already on the shelf is skipped without any message.
        if (!isOnShelf(bookId)) {
            new BuyBookHelper().addToBookshelf(activity, bookId, true, null);
        }
    }

    private static boolean isOnShelf(String bookId) {
        try {
            // An index of -1 means the book is absent; any exception also counts as absent, so the
            // book is then added.
            return ShelfManager.getInstance().getBookIndex(bookId) != -1;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- 窗口、状态栏、导航栏

    /**
     * visible 为 true 时显示状态栏，否则全屏
     */
    public static void setStatusBarFlags(Window window, boolean visible) {
        if (window == null) {
            return;
        }
        if (visible) {
            // One of each pair of opposite flags is cleared before the other is set, so the two
            // are never on together.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setStatusBarVisible(Activity activity, boolean visible) {
        if (activity != null) {
            setStatusBarFlags(activity.getWindow(), visible);
        }
    }

    /**
     * 阅读菜单窗口：铺满屏幕、显示状态栏、背后不变暗
     */
    public static void applyWindowFlags(Window window) {
        if (window == null) {
            return;
        }
        // Lays the window out over the full screen while forcing the status bar to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 导航栏颜色跟随日夜间：夜间为黑色，日间恢复保存的原色
     */
    public static void applyWindowTheme(Window window) {
        if (window == null || !isAboveLollipop()) {
            return;
        }
        // Night mode forces black. In day mode the saved color is restored, and -1 means nothing
        // was saved, so the current color is kept.
        if (PreferenceUtils.isNightMode()) {
            window.setNavigationBarColor(Color.BLACK);
        } else {
            int color = PreferenceUtils.getNavigationBarColor();
            if (color != -1) {
                window.setNavigationBarColor(color);
            }
        }
    }

    /**
     * 应用夜间设置变化后，页面的导航栏跟着变
     */
    public static void syncNightMode(Activity activity) {
        if (activity == null) {
            return;
        }
        // A BaseActivity updates its navigation bar itself; any other activity gets
        // applyWindowTheme.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).changeNavigationBar(null);
        } else {
            applyWindowTheme(activity.getWindow());
        }
    }

    /**
     * 亮度 5~100；-1 跟随系统
     */
    public static void setScreenBrightness(Activity activity, int brightness) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A negative value hands brightness back to the system. Other values are divided by 100
        // and kept between 0.01 and 1, so 50 gives 0.5, 0 gives 0.01 and 150 gives 1.
        if (brightness < 0) {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            params.screenBrightness = Math.max(0.01f, Math.min(1f, brightness / 100f));
        }
        window.setAttributes(params);
    }

    /**
     * 阅读时是否全屏（不显示状态栏）
     */
    public static boolean isFullScreen() {
        return !PreferenceUtils.isShowStatusBar();
    }

    /**
     * 设备是否有虚拟导航栏
     */
    public static boolean hasNavigationBar(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            // When the real display size differs from the usable size, part of the screen is
            // reserved and a navigation bar is assumed. Otherwise the check falls back to the
            // framework flag config_showNavigationBar.
            if (realSize.y != size.y || realSize.x != size.x) {
                return true;
            }
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * 导航栏当前是否显示（未切换为手势导航或被用户隐藏）
     */
    public static boolean isNavigationBarShown() {
        Context context = getContext();
        if (context == null) {
            // Without a context, the navigation bar is assumed to be shown.
            return true;
        }
        ContentResolver resolver = context.getContentResolver();
        // Each setting reads as 0 when it is absent; if either one is nonzero, the bar counts as
        // not shown.
        if (Settings.Global.getInt(resolver, "navigationbar_is_min", 0) != 0
                || Settings.Global.getInt(resolver, "force_fsg_nav_bar", 0) != 0) {
            return false;
        }
        // Any navigation_mode other than 2, including the default 0 when the setting is unset,
        // counts as shown.
        return Settings.Secure.getInt(resolver, "navigation_mode", 0) != 2;
    }
}
