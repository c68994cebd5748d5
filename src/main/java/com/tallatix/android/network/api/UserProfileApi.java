/*
 * Reads the user's profile and saves edits to it. editInfo posts gender, nickname, email and
 * birthday as form fields, and Retrofit leaves out any field whose value is null.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.UserProfileData;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface UserProfileApi {
    @GET("/ci/userinfo/myinfo")
    Observable<BaseResponse<UserProfileData>> getMyInfo();

    @FormUrlEncoded
    @POST("/ci/userinfo/editinfo")
    Observable<BaseResponse<Object>> editInfo(@Field("gender") String gender, @Field("nickname") String nickname, @Field("email") String email, @Field("birthday") String birthday);
}
