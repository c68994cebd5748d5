package com.tallatix.android.network.api;

import com.tallatix.android.model.json.result.CommentAddData;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CommentApi {
    /**
     * chapterId is "" for a book review. type is 1 for a review written on the book end page,
     * else 0. On code 142 the data carries the rejected title and content.
     */
    @FormUrlEncoded
    @POST("/ci/comment/add")
    Observable<BaseResponse<CommentAddData>> addComment(@Field("bookId") String bookId, @Field("chapterId") String chapterId, @Field("title") String title, @Field("content") String content, @Field("type") int type);
}
