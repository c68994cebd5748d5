/*
 * One parameterless GET for the user's free period, with the response body left untyped as Object.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;

public interface FreePeriodApi {
    @GET("/ci/v40user/free/period")
    Observable<BaseResponse<Object>> getFreePeriod();
}
