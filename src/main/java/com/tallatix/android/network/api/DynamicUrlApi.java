/*
 * GETs any absolute URL and returns the raw Retrofit Response, which keeps the status and headers
 * visible. Non-2xx codes arrive as values rather than as errors.
 */
package com.tallatix.android.network.api;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DynamicUrlApi {
    @GET
    Observable<Response<Object>> getDynamicUrl(@Url String url);
}
