/*
 * Holds the Retrofit instances for advert traffic in one lazily created singleton. The main
 * instance talks to the ad API with Gson and RxJava2 adapters and stamps every request with
 * user-agent, session, user, token and version headers, taken from TDAdvertManagerController at
 * send time. The report instance carries only the user-agent header, converts bodies to strings,
 * logs full bodies and is built on a per-host base URL in createReport. Both clients use 15-second
 * connect, write and read timeouts.
 */
package com.tallatix.android.component.ad.sdk.network;

import com.tallatix.android.common.converter.string.StringConverterFactory;
import com.tallatix.android.component.ad.sdk.config.TDAdvertConfig;
import com.tallatix.android.component.ad.sdk.controller.TDAdvertManagerController;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.network.header.UserAgentProvider;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class TDApiFactory {

    private static final int DEFAULT_TIME_OUT = 15;
    private static final int DEFAULT_READ_TIME_OUT = 15;

    private Retrofit mRetrofit;
    private Retrofit mReportRetrofit;

    private OkHttpClient.Builder reportBuilder;

    /**
     * The holder class is initialised on the first getInstance call, so the factory is built once
     * and lazily, and class initialisation makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final TDApiFactory INSTANCE = new TDApiFactory();
    }

    public static TDApiFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TDApiFactory() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);

        // Headers are read on each request, so a token refreshed in the controller is used by the
        // next call without rebuilding Retrofit. OkHttp rejects null header values, so each
        // controller getter must return a non-null string.
        Interceptor interceptor = chain -> {
            Request original = chain.request();
            // removeHeader before addHeader leaves exactly one User-Agent; addHeader alone would
            // append a second one.
            Request request = original.newBuilder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", UserAgentProvider.getUserAgent())
                        .addHeader("sessionid", TDAdvertManagerController.getInstance().getSessionId())
                        .addHeader("userid", TDAdvertManagerController.getInstance().getUserId())
                        .addHeader("token", TDAdvertManagerController.getInstance().getToken())
                        .addHeader("version", TDAdvertManagerController.getInstance().getVersionId())
                        .build();
            return chain.proceed(request);
        };

        // Add http logger.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> Logger.info("TD body = " + message));
        // BASIC level logs only request lines and response codes, never headers or bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // This order places the logger after the interceptor that adds the headers.
        builder.addInterceptor(interceptor)
                .addInterceptor(httpLoggingInterceptor);

        // Built with the address read once here; create switches it later when the setting
        // changes.
        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(TDAdvertConfig.getAdvertAddress())
                .build();
    }

    /**
     * The main instance is rebuilt on its client when the ad address setting has changed since.
     */
    public synchronized <T> T create(final Class<T> service) {
        // HttpUrl.get throws IllegalArgumentException if the configured address is not a valid
        // http or https URL.
        if (!mRetrofit.baseUrl().equals(HttpUrl.get(TDAdvertConfig.getAdvertAddress()))) {
            // newBuilder keeps the client, the header interceptor and the converters, and changes
            // only the base URL.
            mRetrofit = mRetrofit.newBuilder().baseUrl(TDAdvertConfig.getAdvertAddress()).build();
        }
        return mRetrofit.create(service);
    }

    /**
     * Only one report instance is cached. It is rebuilt whenever its baseUrl() differs from baseUrl, so
     * alternating hosts rebuild every time. Synchronized so concurrent calls don't swap it
     * mid-build.
     */
    public synchronized <T> T createReport(final Class<T> service, String baseUrl) {
        if (null == mReportRetrofit || !mReportRetrofit.baseUrl().equals(baseUrl)) {
            // baseUrl must end in a slash, as TDAdvertDataReport.getSchemeHost supplies, or
            // Retrofit rejects it.
            mReportRetrofit = new Retrofit.Builder()
                    .client(getReportBuilder().build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(StringConverterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
        }
        return mReportRetrofit.create(service);
    }

    /**
     * Creates the builder once and returns the same one afterwards; createReport calls it while
     * holding the factory's lock.
     */
    public OkHttpClient.Builder getReportBuilder() {
        if (null == reportBuilder) {
            reportBuilder = new OkHttpClient.Builder();
            reportBuilder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
            reportBuilder.writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
            reportBuilder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);

            Interceptor interceptor = chain -> {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", UserAgentProvider.getUserAgent())
                        .build();
                return chain.proceed(request);
            };

            // Add http logger.
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> Logger.info("TD report body = " + message));
            // The BODY level logs the headers and full bodies of report requests and responses.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            reportBuilder.addInterceptor(interceptor)
                    .addInterceptor(httpLoggingInterceptor);
        }
        return reportBuilder;
    }
}
