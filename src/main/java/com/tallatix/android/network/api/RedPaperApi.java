/*
 * Two pairs of red-packet calls. One pair fetches a general packet and then pulls it; the other
 * looks up a chapter packet by book and chapter and then draws it. Both pairs reuse the same two
 * result types.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.ReadRedPaperGet;
import com.tallatix.android.model.json.ReadRedPaperPull;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RedPaperApi {
    @GET("/ci/red/packet/get")
    Observable<BaseResponse<ReadRedPaperGet>> getRedPaperGet();

    /**
     * packetId is a long posted as the form field packetid, whereas drawChapterRedPaper sends it
     * in the query string.
     */
    @FormUrlEncoded
    @POST("/ci/red/packet/pull")
    Observable<BaseResponse<ReadRedPaperPull>> pullRedPaper(@Field("packetid") long packetId);

    @GET("/ci/chapter/red/bag/info")
    Observable<BaseResponse<ReadRedPaperGet>> getChapterRedPaperInfo(@Query("bookId") String bookId, @Query("chapterNum") int chapterNum);

    @GET("/ci/chapter/red/bag/draw")
    Observable<BaseResponse<ReadRedPaperPull>> drawChapterRedPaper(@Query("packetid") long packetId);
}
