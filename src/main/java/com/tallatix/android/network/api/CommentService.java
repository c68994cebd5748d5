package com.tallatix.android.network.api;

import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CommentService {
    /**
     * cancel is 1 to take a like back, 0 to like; isOwn marks the user's own comment. Both ints
     * are always sent.
     */
    @FormUrlEncoded
    @POST("/ci/comment/like")
    Observable<BaseResponse<Object>> likeComment(@Field("bookId") String bookId, @Field("commentId") String commentId, @Field("cancel") int cancel, @Field("isOwn") int isOwn);
}
