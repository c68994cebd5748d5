/*
 * A Retrofit endpoint that calls the app download log path with no parameters and leaves the
 * response payload untyped as Object.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;

public interface AppDownloadLogApi {
    @GET("/ci/appDownload/log")
    Observable<BaseResponse<Object>> uploadAppDownloadLog();
}
