/*
 * Loads the data shown on a book's end page. The result is paged by page and narrowed by type,
 * readingAge and chapterId, all sent as query parameters.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.BookEndPageData;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BookEndPageApi {
    @GET("/ci/book/info/endPage520")
    Observable<BaseResponse<BookEndPageData>> getBookEndPage(@Query("bookId") String bookId, @Query("type") int type, @Query("page") int page, @Query("readingAge") int readingAge, @Query("chapterId") String chapterId);
}
