/*
 * Sends exposure or click tracking URLs one at a time through the report Retrofit instance,
 * splitting each URL into a scheme-and-host base and a path. A URL is sent only after the previous
 * one succeeds, and a failed one is retried through retryReport. The listener hears of success
 * only once the queue is empty. Both report methods share one queue, one retry counter and one
 * listener field, so a second call replaces the listener and adds its URLs to whatever is still
 * queued.
 */
package com.tallatix.android.component.ad.sdk.network;

import android.net.Uri;
import android.text.TextUtils;

import com.tallatix.android.component.ad.sdk.interfaceservice.TDAdvertStrategyService;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;
import com.tallatix.android.component.log.core.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public class TDAdvertDataReport {
    public static final int MAX_RETRY = 3;
    /**
     * A PriorityQueue, so URLs leave in natural string order, not list order; duplicates are kept
     * and each one is sent.
     */
    private Queue<String> requests;
    /**
     * Counts retries across all URLs of this instance and is never reset, so with MAX_RETRY at 3
     * at most two retries happen over its lifetime.
     */
    private int retry = 0;
    private AdvertDspExposureReportListener exposureReport;

    public TDAdvertDataReport() {
        requests = new PriorityQueue<>();
    }

    public void advertExposureReport(AdvertDspExposureReportListener listener, List<String> qs) {
        exposureReport = listener;
        // qs must be non-null; an empty list with nothing left in the queue returns without
        // calling the listener.
        Logger.info("TD advert exposure data report start, the size: " + qs.size(), new Object[0]);
        listToQueue(qs);
        if (requests.isEmpty()) {
            return;
        }
        report(requests.poll(), "exposure");
    }

    public void advertClickReport(AdvertDspExposureReportListener listener, List<String> qs) {
        exposureReport = listener;
        Logger.info("TD advert click data report start, the size: " + qs.size(), new Object[0]);
        listToQueue(qs);
        if (requests.isEmpty()) {
            return;
        }
        report(requests.poll(), "click");
    }

    private void report(final String url, final String type) {
        TDApiFactory.getInstance().createReport(TDAdvertStrategyService.class, getSchemeHost(url))
                .advertReport(getPath(url))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            if (null != response && response.isSuccessful()) {
                                // The current URL was polled before it was sent, so an empty queue
                                // means it was the last one.
                                if (0 == requests.size()) {
                                    Logger.info("tadu-wenxue", "TD advert %s data report success.", type);
                                    // The only listener call in this class, and it always passes
                                    // true.
                                    exposureReport.reportStatus(true);
                                } else {
                                    Logger.info("tadu-wenxue", "TD advert %s data report next.", type);
                                    report(requests.poll(), type);
                                }
                            } else {
                                // Once retries run out, a failed response is dropped without a
                                // log, and the rest of the queue stays for a later call.
                                retryReport(url, type);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        try {
                            // The error is logged only when retryReport declines to retry.
                            if (!retryReport(url, type)) {
                                String message = "TD Advert %s data report failed, the message: ";
                                if (null != t && !TextUtils.isEmpty(t.getMessage())) {
                                    message += t.getMessage();
                                }
                                Logger.error("tadu-wenxue", message, type);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
    }

    private boolean retryReport(String url, String type) {
        retry++;
        // Example: failures raise retry to 1 and then 2, and each resends url; the third failure
        // raises it to 3 and returns false.
        if (retry < MAX_RETRY) {
            Logger.info("tadu-wenxue", "TD advert %s data report start retry: " + retry, type);
            report(url, type);
            return true;
        }
        return false;
    }

    private void listToQueue(List<String> qs) {
        for (String q : qs) {
            requests.add(q);
        }
    }

    private String getSchemeHost(String url) {
        // The trailing slash lets Retrofit accept the result as a base URL, since Retrofit
        // requires a base URL to end in a slash.
        Uri uri = Uri.parse(url);
        // The authority keeps a port, e.g. http://1.2.3.4:8080/.
        return uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
    }

    /**
     * Returns everything after the getSchemeHost base, so the path and query string are kept
     * together.
     */
    private String getPath(String url) {
        String base = getSchemeHost(url);
        // A URL with nothing after the authority, e.g. http://host, has an empty path.
        return url.length() > base.length() ? url.substring(base.length()) : "";
    }

    public interface AdvertExposureReportListener {
        void reportStatus(boolean status, TDAdvertStrategyResponse.TDAdvert advert);
    }

    /**
     * reportStatus receives true once a whole batch has been sent.
     */
    public interface AdvertDspExposureReportListener {
        void reportStatus(boolean status);
    }
}
