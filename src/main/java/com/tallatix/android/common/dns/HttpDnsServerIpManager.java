/*
 * Singleton resolver that sends the plain host name to a lookup endpoint and receives a parsed
 * list of addresses. The endpoint comes from a debug preference or a string resource. The list is
 * joined into a semicolon-terminated string and encrypted with encryptDes, so that it matches the
 * stored format that parseServerIps decrypts, and is then handed to updateServerIps. The analysing
 * flag keeps overlapping calls from starting a second lookup, and both callbacks clear it.
 */
package com.tallatix.android.common.dns;

import android.text.TextUtils;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.json.result.HttpDnsAnalysis;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.ResponseCallback;
import com.tallatix.android.network.api.HttpDnsService;

import java.util.Iterator;
import java.util.List;

/**
 * httpDNS 解析服务器
 */
public class HttpDnsServerIpManager extends BaseServerIpManager {

    private HttpDnsServerIpManager() {

    }

    /**
     * Logs the instance's string form on every call before returning the single shared instance.
     */
    public static BaseServerIpManager getInstance() {
        Logger.info(HttpDnsInstanceHolder.instance.toString());
        return HttpDnsInstanceHolder.instance;
    }

    private static class HttpDnsInstanceHolder {
        private static final HttpDnsServerIpManager instance = new HttpDnsServerIpManager();
    }

    /**
     * Returns without a lookup for an empty host name, while another lookup is running, or before
     * ApiClient exists.
     */
    @Override
    protected synchronized void analyseHost(final String host) {
        Logger.info("ServerIpManagerHTTPDNS analysisHost  :  " + host);
        if (analysing) {
            return;
        }

        if (TextUtils.isEmpty(host)) {
            return;
        }

        if (ApiClient.instance == null) {
            Logger.info("ApiFactory init not finish, so delay analysis host.");
            return;
        }
        analysing = true;
        String url = PreferenceUtils.getStringOrDefault("debug_httpdns_address", CommonUtils.getString(R.string.httpDnsAddress));
        try {
            ApiClient.getInstance().create(HttpDnsService.class).resolve(url, host).compose(RxSchedulers.applySchedulers())
                    .subscribe(new ResponseCallback<HttpDnsAnalysis>(ApplicationData.instance) {
                        @Override
                        public void onError(Throwable t) {
                            analysing = false;
                            if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                                Logger.error("ServerIpManagerHTTPDNS analysis failure, the message: " + t.getMessage());
                            }
                        }

                        @Override
                        protected void onSuccess(HttpDnsAnalysis body) {
                            try {
                                analysing = false;
                                List<String> ips = body.getIps();
                                if (ips != null) {
                                    StringBuffer ipsNew = new StringBuffer();
                                    Iterator<String> iterator = ips.iterator();
                                    while (iterator.hasNext()) {
                                        String ip = iterator.next();
                                        ipsNew.append(ip);
                                        ipsNew.append(";");
                                    }
                                    if (!TextUtils.isEmpty(ipsNew)) {
                                        final String serverIpStr = ipsNew.toString();
                                        // The string must be encrypted here: parseServerIps
                                        // decrypts whatever updateServerIps stored, and plain text
                                        // would decrypt to "" and select nothing.
                                        updateServerIps(host, encryptDes(serverIpStr));
                                    }
                                }
                            } catch (Exception e) {
                                Logger.error("ServerIpManagerHTTPDNS analysis error, the message: " + e.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            Logger.info("ServerIpManagerHTTPDNS analysisHost error, " + e.getMessage());
        }
    }
}
