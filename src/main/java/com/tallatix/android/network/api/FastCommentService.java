package com.tallatix.android.network.api;

import com.tallatix.android.model.json.FastComment;
import com.tallatix.android.model.json.result.CommentAddData;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface FastCommentService {
    @GET("/ci/comment/shortComment/list")
    Observable<BaseResponse<FastComment>> getShortComments();

    /**
     * Posts a preset short comment; title is "" from the dialog. pageIndex and type are ints and
     * always sent.
     */
    @FormUrlEncoded
    @POST("/ci/comment/shortComment/add")
    Observable<BaseResponse<CommentAddData>> addComment(@Field("bookId") String bookId, @Field("chapterId") String chapterId, @Field("title") String title, @Field("content") String content, @Field("pageIndex") int pageIndex, @Field("type") int type);
}
