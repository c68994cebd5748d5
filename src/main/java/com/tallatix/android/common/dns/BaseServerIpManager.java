/*
 * Keeps, for each host name, a list of server addresses from a resolver, picks one that answers a
 * ping, and hands it out so that requests can go to that address instead of the host name. Address
 * lists arrive as DES-encrypted, semicolon-separated strings. They are stored in preferences and
 * in a cache file, decrypted by parseServerIps into hostIpLists and selectedHosts, and timestamped
 * in hostIpTimes. When the timestamp is more than a day old or nothing is cached, resolveHost
 * calls analyseHost, whose subclass versions end in updateServerIps. That call persists the string
 * on a new thread, pings each address and, for API hosts, rebuilds ApiClient on the main thread.
 */
package com.tallatix.android.common.dns;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.exception.ErrorCodeException;
import com.tallatix.android.common.util.CacheKeyUtils;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DensityUtil;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.network.ActivityDisposables;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.api.DynamicUrlApi;

import retrofit2.Response;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BaseServerIpManager {

    /**
     * When true, resolveHost returns every host unchanged; this one flag covers all hosts, not
     * just the one passed to setBypassDns.
     */
    public boolean bypassDns;
    /**
     * pingHost returns pingDefault for an empty address and pingErrorCode for a failed request;
     * neither is in 200–299, so pingHosts counts both as failures.
     */
    protected final int pingDefault;
    protected final int pingErrorCode;
    /**
     * retryPing makes at most maxRetries + 1 attempts, which is 3 with the value set in the
     * constructor.
     */
    protected final int maxRetries;
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    protected final long cacheExpireMillis = 24 * 60 * 60 * 1000;
    /**
     * Set by subclasses while a lookup is in flight, so that repeated analyseHost calls return
     * without starting a second request.
     */
    protected boolean analysing;
    /**
     * Lets the background ping threads post ApiClient rebuilds onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected BaseServerIpManager() {
        hostIpLists = new HashMap<>();
        hostIpTimes = new HashMap<>();
        selectedHosts = new HashMap<>();
        pingDefault = 0;
        pingErrorCode = 101;
        maxRetries = 2;
        bypassDns = false;
        analysing = false;
    }

    /**
     * Rebuilds the shared ApiClient so that new requests pick up the changed host selection; it is
     * always reached through mainHandler.
     */
    private static void notifyCacheRefresh() {
        ApiClient.getInstance().rebuild();
    }

    private static void notifyPingRefresh() {
        ApiClient.getInstance().rebuild();
    }

    /**
     * The cache counts as expired when more than a day has passed since the stored time, or when
     * the clock reads earlier than that time. With no stored time (0), any real current time
     * exceeds the window, so the cache is expired.
     */
    private boolean isCacheExpired(String host) {
        long lastUpdateTime = getLastUpdateTime(host);
        return CommonUtils.getCurrentTime() - lastUpdateTime > cacheExpireMillis
                || CommonUtils.getCurrentTime() < lastUpdateTime;
    }

    // 缓存解析DNS结果的时间
    public synchronized long getLastUpdateTime(String host) {
        // Looks in three tiers in turn: the memory map, then preferences, then the cache file. A
        // value found in a lower tier is copied upward, so later calls stop at the map.
        if (hostIpTimes == null) {
            return 0;
        }
        long time = hostIpTimes.get(host) == null ? 0 : hostIpTimes.get(host);
        if (time <= 0) {
            // 首先尝试从preference读出
            time = PreferenceUtils.getLong("tadu_serverIpTime" + host, 0L);
            if (time <= 0) {
                try {
                    // The file holds the decimal text written by saveLastUpdateTime; a missing
                    // file or unparsable content falls through to 0.
                    String timeStr = ChapterFileUtils.readFile(StoragePaths.cacheDir + CacheKeyUtils.toCacheKey(host + timeSuffix), true);
                    time = Long.parseLong(timeStr);
                } catch (Exception e) {
                    time = 0;
                }
                if (time <= 0) {
                    // Zero means never resolved and is not cached, so the next call repeats the
                    // preference and file reads.
                    return 0;
                }
                hostIpTimes.put(host, time);
                PreferenceUtils.putLong("tadu_serverIpTime" + host, time);
            } else {
                // 放在缓存中
                hostIpTimes.put(host, time);
            }

        }
        return time;
    }

    /**
     * Writes the time to all three tiers. A zero removes the map entry but still writes 0 to the
     * preference and the file, and getLastUpdateTime treats that 0 as absent.
     */
    private void saveLastUpdateTime(String host, long time) {
        if (hostIpTimes == null) {
            return;
        }
        synchronized (this) {
            if (time == 0) {
                hostIpTimes.remove(host);
            } else {
                hostIpTimes.put(host, time);
            }
        }

        // 在pereference中存储
        PreferenceUtils.putLong("tadu_serverIpTime" + host, time);
        try {
            // 写入文件
            ChapterFileUtils.writeFile(String.valueOf(time).getBytes(), StoragePaths.cacheDir, CacheKeyUtils.toCacheKey(host + timeSuffix), true, false);
        } catch (ErrorCodeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each host to its decrypted address list in the order received; pingHosts walks this
     * list.
     */
    protected Map<String, ArrayList<String>> hostIpLists;

    protected Map<String, Long> hostIpTimes;

    /**
     * Maps each host to the address chosen for requests. The value can be the host itself when no
     * address answered a ping, or an empty string after a parse failure.
     */
    protected Map<String, String> selectedHosts;

    /**
     * Starts a lookup for the host. The base version does nothing, so resolveHost then falls back
     * to cached data or to the host itself.
     */
    protected void analyseHost(String host) {
        // 由子类实现
    }

    /**
     * Appended to the host before the cache key is derived, so that the timestamp file is kept
     * apart from the address file.
     */
    protected final static String timeSuffix = "_time";

    /**
     * Returns the address to use for the host: the current selection if there is one, else the
     * first address parsed from the preference copy, else the one from the cache file, else the
     * host itself.
     */
    public synchronized String resolveHost(String host) {
        if (selectedHosts == null) {
            return host;
        }
        if (!CommonUtils.shouldResolveHost()) {
            return host;
        }
        //初始化，使用缓存或原域名
        String realHost = selectedHosts.get(host);
        if (bypassDns) {
            return host;
        }

        //缓存过期，重新解析域名
        if (isCacheExpired(host)) {
            //每个缓存周期内解析一次
            analyseHost(host);
            //返回缓存的ip或原域名
            if (!TextUtils.isEmpty(realHost)) {
                return realHost;
            }
            return host;
        }

        // host不存在的话从preference中获取
        if (TextUtils.isEmpty(realHost)) {
            // parseServerIps also fills selectedHosts and hostIpLists, so the next call takes the
            // fast path.
            realHost = parseServerIps(host, PreferenceUtils.getString(
                    "tadu_serverIps" + host, ""));
        }

        String serverIpStr = "";
        if (TextUtils.isEmpty(realHost)) {
            // 获取缓存文件并且赋值
            try {
                serverIpStr = ChapterFileUtils.readFile(StoragePaths.cacheDir + CacheKeyUtils.toCacheKey(host), true);
                realHost = parseServerIps(host, serverIpStr);
            } catch (ErrorCodeException e) {
                e.printStackTrace();
            }
        }

        // Nothing is cached in any tier, so a lookup starts even though the timestamp has not
        // expired.
        if (TextUtils.isEmpty(realHost)) {
            //解析域名
            analyseHost(host);
        } else if (!TextUtils.isEmpty(serverIpStr)) {
            // serverIpStr is non-empty only when the address came from the file, and in that case
            // the file copy is put back into preferences.
            PreferenceUtils.putString("tadu_serverIps" + host, serverIpStr);
        }

        // 没有可用的ip时使用原域名
        if (TextUtils.isEmpty(realHost)) {
            realHost = host;
        }

        return realHost;
    }

    /**
     * Acts only for hosts already present in selectedHosts, yet the flag it sets applies to every
     * host.
     */
    public synchronized void setBypassDns(String host, boolean bypassDns) {
        if (selectedHosts == null) {
            return;
        }
        if (selectedHosts.containsKey(host)) {
            this.bypassDns = bypassDns;
        }
    }

    public String rewriteUrl(String url) {
        if (selectedHosts == null) {
            return url;
        }
        try {
            URL parsedUrl = new URL(url);
            String host = parsedUrl.getHost();
            if (!TextUtils.isEmpty(selectedHosts.get(host))) {
                //拼装后缀重定向
                return url.replaceFirst(Pattern.quote(host), Matcher.quoteReplacement(resolveHost(host)));
            }
            return url;
        } catch (MalformedURLException e) {
            return url;
        }
    }

    /**
     * Runs on a fresh thread and is registered with ActivityDisposables against the application
     * object; serverIpStr must be the encrypted form that parseServerIps expects.
     */
    protected void updateServerIps(final String host, final String serverIpStr) {
        ActivityDisposables.add(ApplicationData.instance,
                Observable.create((ObservableOnSubscribe<Object>) e -> doUpdateServerIps(host, serverIpStr, e))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .subscribe());
    }

    /**
     * Persists the raw string, stamps the time, parses the string into the maps, then pings.
     * Parsing must come before pingHosts, which reads hostIpLists.
     */
    private void doUpdateServerIps(final String host, final String serverIpStr,
                                   ObservableEmitter<Object> e) throws Exception {
        Logger.debug(this.getClass().getSimpleName() + " : setServerIpCache  Thread  name",
                Thread.currentThread().getName() + "  :  " + Thread.currentThread().getId());
        // 写入preference
        PreferenceUtils.putString("tadu_serverIps" + host, serverIpStr);

        try {
            // 写入文件
            ChapterFileUtils.writeFile(serverIpStr.getBytes(), StoragePaths.cacheDir, CacheKeyUtils.toCacheKey(host), true, false);
        } catch (ErrorCodeException e1) {
            e1.printStackTrace();
        }

        // Stamping the time here restarts the one-day expiry window even if every ping fails
        // later.
        saveLastUpdateTime(host, CommonUtils.getCurrentTime());

        //获取最好的host
        parseServerIps(host, serverIpStr);

        //更新请求
        if (pingHosts(host)) {
            if (CommonUtils.getApiHosts().contains(host)) {
                Logger.info("Server ip cache update, the host: " + host);
                mainHandler.post(() -> notifyCacheRefresh());
            }
        }
    }

    protected synchronized String parseServerIps(String host, String serverIpStr) {
        String result = "";
        try {
            if (TextUtils.isEmpty(serverIpStr)) {
                return result;
            }
            serverIpStr = decryptDes(serverIpStr);

            if (TextUtils.isEmpty(serverIpStr)) {
                return result;
            }

            String[] split = serverIpStr.split(";");
            if (split != null) {
                ArrayList<String> list = new ArrayList<>();
                for (String ip : split) {
                    list.add(ip);
                }
                if (list.size() > 0) {
                    selectedHosts.put(host, list.get(0));
                    hostIpLists.put(host, list);
                    result = list.get(0);
                }
            }
        } catch (Exception e) {
            // Any other failure gives the host an empty selection, which resolveHost treats as
            // missing.
            selectedHosts.put(host, "");
        }

        return result;
    }

    /**
     * Returns the list stored in the map, or null when the host has never been parsed.
     */
    public ArrayList<String> getHostIps(String host) {
        if (hostIpLists == null) {
            return null;
        }
        return hostIpLists.get(host);
    }

    /**
     * Reads the list under the lock, then pings outside it in list order and selects the first
     * address that answers with a 2xx status. If none answers, the host itself becomes the
     * selection. Returns false without changing the selection when the host has no list.
     */
    protected boolean pingHosts(String host) {
        List<String> urlList;
        synchronized (this) {
            if (hostIpLists == null || selectedHosts == null) {
                return false;
            }
            urlList = hostIpLists.get(host);
        }
        {
            boolean ok = false;
            if (urlList != null && urlList.size() > 0) {
                for (String url : urlList) {
                    int ret = pingHost(url);

                    Logger.debug("selectHost",this.getClass().getSimpleName() + " : " + host + " : " + url + " = " + ret);
                    if (ret >= 200 && ret < 300) {
                        ok = true;
                        synchronized (this) {
                            selectedHosts.put(host, url);
                        }
                        break;
                    }
                }

                if (!ok) {
                    synchronized (this) {
                        selectedHosts.put(host, host);
                    }
                }
                // The rebuild is posted whenever a list was pinged, whether or not a ping
                // succeeded, because the selection may have changed either way.
                if (CommonUtils.getApiHosts().contains(host)) {
                    Logger.info("Ping ip cache update, the host: " + host);
                    mainHandler.post(() -> notifyPingRefresh());
                }
            }
            return ok;
        }
    }

    public int pingHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return pingDefault;
        }
        if (!CommonUtils.isHttpUrl(url)) {
            url = "http://" + url;
        }
        try {
            Response response = (Response) ApiClient.getInstance().create(DynamicUrlApi.class).getDynamicUrl(url + "/ci/ping")
                    .timeout(1L, TimeUnit.SECONDS).blockingFirst();
            return response.code();
        } catch (Exception e) {
            return pingErrorCode;
        }
    }

    /**
     * Encrypts the UTF-8 text with DES (ECB mode, PKCS5 padding) and turns the bytes into text
     * with DensityUtil.encodeBytes; any failure yields "".
     */
    protected synchronized String encryptDes(String content) {
        String result = "";
        try {
            SecretKeySpec keySpec = new SecretKeySpec("YOUR_KEY".getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            result = DensityUtil.encodeBytes(cipher.doFinal(content.getBytes("utf-8")));
            Logger.debug("encryption", this.getClass().getSimpleName() + " : " + result);
        } catch (Exception e) {
            // 加密失败时返回空字符串
        }
        return result;
    }

    /**
     * Turns the text back into bytes with DensityUtil.decodeBytes, decrypts them, and passes the
     * plaintext bytes through encodeBytes and decodeString to get a string. Any failure, such as
     * bad input or bad padding, yields "".
     */
    protected synchronized String decryptDes(String content) {
        String originStr = "";
        try {
            Logger.debug("decryption str", this.getClass().getSimpleName() + " : " + content);
            SecretKeySpec keySpec = new SecretKeySpec("YOUR_KEY".getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            originStr = DensityUtil.decodeString(DensityUtil.encodeBytes(cipher.doFinal(DensityUtil.decodeBytes(content))));
            Logger.debug("decryption", this.getClass().getSimpleName() + " : " + originStr);
        } catch (Exception e) {
            // 解密失败时返回空字符串
        }
        return originStr;
    }

    /**
     * Starts a background retry loop for each host that has a parsed list; the loop over the map
     * holds the lock, but the pings run on new threads.
     */
    public synchronized void refreshAllHosts() {
        if (hostIpLists == null) {
            return;
        }
        Set<Map.Entry<String, ArrayList<String>>> entries = hostIpLists.entrySet();
        for (Map.Entry<String, ArrayList<String>> entry : entries) {
            final String host = entry.getKey();
            refreshHost(host);
        }
    }

    private void refreshHost(final String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        ActivityDisposables.add(ApplicationData.instance,
                Observable.create((ObservableOnSubscribe<Object>) emitter -> retryPing(host, emitter))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .subscribe());
    }

    /**
     * Fails over at most three attempts: it sleeps one minute after the first failure and two
     * minutes after the second, then stops at attempts = 3 > maxRetries. An interrupt or any
     * exception ends the loop early.
     */
    private void retryPing(String host, ObservableEmitter<Object> emitter) {
        int attempts = 0;
        boolean ok;
        try {
            do {
                Logger.debug("selectHost",this.getClass().getSimpleName() + " : " + host + " start");
                ok = pingHosts(host);
                if (ok) {
                    break;
                }
                attempts++;
                if (attempts > maxRetries) {
                    break;
                }
                Thread.sleep(attempts * 60 * 1000);
            } while (attempts <= maxRetries);
        } catch (Exception e) {
            // 中断时停止重试
        }
    }

}
