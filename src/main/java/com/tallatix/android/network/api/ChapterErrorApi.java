/*
 * Retrofit endpoint that posts a chapter error report as a form with the book, the chapter and the
 * chosen error ids, answered in the usual BaseResponse wrapper.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ChapterErrorApi {
    /**
     * errorIds is one comma-joined string built by the caller, e.g. "1,4".
     */
    @FormUrlEncoded
    @POST("/ci/chapter/error/report")
    Observable<BaseResponse<Object>> reportChapterError(@Field("bookId") String bookId, @Field("chapterId") String chapterId, @Field("errorIds") String errorIds);
}
