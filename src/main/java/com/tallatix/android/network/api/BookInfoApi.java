package com.tallatix.android.network.api;

import com.google.gson.JsonElement;
import com.tallatix.android.model.ChapterCanRead;
import com.tallatix.android.model.json.BookInfoCommentData;
import com.tallatix.android.model.json.BookInfoData;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BookInfoApi {
    /**
     * type is the detail-page tab (0 detail, 1 comments) and pageNo the comment page; both ints
     * are always sent. A null dadian is left out.
     */
    @GET("/ci/book/info")
    Observable<BaseResponse<BookInfoData>> getBookInfo(@Query("bookId") String bookId, @Query("type") int type, @Query("pageNo") int pageNo, @Query("dadian") String dadian);

    /**
     * nextPageNo is the value the detail response handed out, sent back unchanged.
     */
    @GET("/ci/book/comments")
    Observable<BaseResponse<BookInfoCommentData>> getComments(@Query("bookId") String bookId, @Query("pageNo") int pageNo, @Query("nextPageNo") int nextPageNo);

    @FormUrlEncoded
    @POST("/ci/book/notifyEditor")
    Observable<BaseResponse<Object>> notifyEditor(@Field("bookId") String bookId);

    /**
     * One chapter's text. The code is the chapter state: 100 readable, 125 member chapter (text
     * only for members), 149 not bought, 140 a message to show, 121 past the last chapter, 120 the
     * local copy is stale. data holds bookInfo (BookInfo), chapterInfo (ChapterInfo; price and
     * balance when not bought), content (the text, only when readable) and bookEndInfo (121).
     * chapterNum 0 is the cover. A null chapterId is left out.
     */
    @GET("/ci/book/chapter")
    Observable<BaseResponse<JsonElement>> getChapter(@Query("bookId") String bookId, @Query("chapterId") String chapterId, @Query("chapterNum") int chapterNum);

    /**
     * Whether the user may read the chapter now (canRead 1), with the chapter as the server has it.
     */
    @GET("/ci/book/chapter/canRead")
    Observable<BaseResponse<ChapterCanRead>> checkChapterCanRead(@Query("bookId") String bookId, @Query("chapterId") String chapterId, @Query("chapterNum") int chapterNum);
}
