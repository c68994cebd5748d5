/*
 * Loads the user space through four separate parameterless calls, first through fourth, and each
 * returns its own model type. Nothing in this interface ties the four calls together.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.UserExtraInfoModel;
import com.tallatix.android.model.json.UserInfoFourthModel;
import com.tallatix.android.model.json.UserInfoModel;
import com.tallatix.android.model.json.UserInfoThirdModel;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;

public interface UserSpaceApi {
    @GET("/ci/space/userSpace/first")
    Observable<BaseResponse<UserInfoModel>> getUserSpaceFirst();

    @GET("/ci/space/userSpace/second")
    Observable<BaseResponse<UserExtraInfoModel>> getUserSpaceSecond();

    @GET("/ci/space/userSpace/third")
    Observable<BaseResponse<UserInfoThirdModel>> getUserSpaceThird();

    @GET("/ci/space/userSpace/fourth")
    Observable<BaseResponse<UserInfoFourthModel>> getUserSpaceFourth();
}
