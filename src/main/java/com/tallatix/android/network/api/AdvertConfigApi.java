/*
 * Declares a single Retrofit GET that fetches the ad control settings, emitted once inside the
 * shared response wrapper.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.result.AdvertConfigInfo;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;

public interface AdvertConfigApi {
    @GET("/ci/user/adControl")
    Observable<BaseResponse<AdvertConfigInfo>> getAdvertConfig();
}
