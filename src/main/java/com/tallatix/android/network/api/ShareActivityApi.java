/*
 * Two GETs with untyped results: one gets book share info by book_id, and one records a user
 * activity by task_id and activity_type.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ShareActivityApi {
    @GET("/ci/book/info/share/")
    Observable<BaseResponse<Object>> getBookShareInfo(@Query("book_id") String bookId);

    @GET("/ci/user/activity/add")
    Observable<BaseResponse<Object>> addUserActivity(@Query("task_id") String taskId, @Query("activity_type") String activityType);
}
