/*
 * Search endpoints for hot tips, result pages, and suggestions for typed text. The two result
 * methods share one path and one result type and differ only in one extra query.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.SearchHotTips;
import com.tallatix.android.model.json.SearchTips;
import com.tallatix.android.model.json.result.BookResult;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchApi {
    @GET("/ci/search/index")
    Observable<BaseResponse<SearchHotTips>> getSearchHotTips(@Query("readLike") String readLike);

    /**
     * Retrofit leaves out null String queries, so a null docId or readLike is dropped from the
     * URL; page, type and searchType are always sent.
     */
    @GET("/ci/search/result")
    Observable<BaseResponse<BookResult>> searchBooks(@Query("searchcontent") String searchContent, @Query("page") int page, @Query("type") int type, @Query("docId") String docId, @Query("readLike") String readLike, @Query("searchType") int searchType);

    /**
     * This sends referer in place of searchType, and the other queries are the same as in
     * searchBooks.
     */
    @GET("/ci/search/result")
    Observable<BaseResponse<BookResult>> searchBooksByReferer(@Query("searchcontent") String searchContent, @Query("page") int page, @Query("type") int type, @Query("referer") String referer, @Query("docId") String docId, @Query("readLike") String readLike);

    @GET("/ci/search/lenovo")
    Observable<BaseResponse<SearchTips>> getSearchTips(@Query("searchcontent") String searchContent);
}
