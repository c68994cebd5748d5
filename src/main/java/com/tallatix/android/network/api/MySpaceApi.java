/*
 * One parameterless GET that returns the user's space data inside the shared response wrapper.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.UserSpaceData;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;

public interface MySpaceApi {
    @GET("/ci/userinfo/mySpace")
    Observable<BaseResponse<UserSpaceData>> getMySpace();
}
