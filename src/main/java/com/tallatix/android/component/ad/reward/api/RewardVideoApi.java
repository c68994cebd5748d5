/*
 * Declares three Retrofit GET endpoints, each returned as an RxJava Observable of BaseResponse.
 * One fetches a TaskReward; the other two send an id and a date string as query parameters and
 * leave the response body untyped.
 */
package com.tallatix.android.component.ad.reward.api;

import io.reactivex.Observable;

import com.tallatix.android.model.json.result.TaskReward;
import com.tallatix.android.network.BaseResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RewardVideoApi {
    @GET("/ci/user/task/getVedioTask")
    Observable<BaseResponse<TaskReward>> getVideoTask();

    @GET("/ci/user/task/vedio/playReport")
    Observable<BaseResponse<Object>> reportPlay(@Query("id") String id, @Query("datestr") String dataStr);

    @GET("/ci/user/task/vedio/add")
    Observable<BaseResponse<Object>> addVideoTask(@Query("id") String id, @Query("datestr") String dataStr);
}
