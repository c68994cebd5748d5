package com.tallatix.android.network.api;

import com.google.gson.JsonElement;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * Claims the free membership. Callers read only the code and the message ("领取成功" on
     * success); the payload is untyped.
     */
    @GET("/ci/member/free/receive")
    Observable<BaseResponse<Object>> getFreeMember();

    /**
     * The same claim under the name DialogHelper uses; it hits the same path.
     */
    @GET("/ci/member/free/receive")
    Observable<BaseResponse<Object>> claimFreeMember();

    /**
     * The newest app version for this channel: data has versionName, downloadUrl and description
     * of the newest build (the client compares versionName with its own); null on a refusal.
     */
    @GET("/ci/version/check")
    Observable<BaseResponse<JsonElement>> checkVersion(@Query("versionName") String versionName, @Query("channel") String channel);

    /**
     * The push switches (1 on, 0 off) and the bookshelf-update time slot ("8_10", "12_14" or
     * "18_20"), so the server pushes only what the user allows.
     */
    @FormUrlEncoded
    @POST("/ci/push/setting")
    Observable<BaseResponse<Object>> savePushSetting(@Field("pushOn") int pushOn, @Field("bookshelfUpdate") int bookshelfUpdate, @Field("activity") int activity, @Field("checkIn") int checkIn, @Field("taquanDue") int taquanDue, @Field("updateTime") String updateTime);
}
