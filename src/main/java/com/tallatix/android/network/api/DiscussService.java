package com.tallatix.android.network.api;

import com.tallatix.android.component.reply.ReplyResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DiscussService {
    /**
     * Built on the caller's own Retrofit (DiscussPostDialog), and answered in the reply shape
     * (ReplyResponse) instead of BaseResponse. content goes out exactly as typed.
     */
    @FormUrlEncoded
    @POST("/ci/discuss/publish")
    Observable<ReplyResponse<String>> publishDiscuss(@Field("targetId") String targetId, @Field("content") String content);
}
