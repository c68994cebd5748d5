/*
 * Browses selected book lists. It loads filter categories, then pages results by sort, category
 * and readlike, searches the lists, or lists them by gene id. Every list call parses into the same
 * ShareMyBookListData type.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.ShareBookListFilter;
import com.tallatix.android.model.json.ShareMyBookListData;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SelectedBookListApi {
    /**
     * The query name is lowercase readlike here and in getSelectedBookResults, but readLike in
     * getUserPvSelectBookList.
     */
    @GET("/ci/selectedBook/categories")
    Observable<BaseResponse<ShareBookListFilter>> getSelectedBookCategories(@Query("readlike") int readLike);

    @GET("/ci/selectedBook/resultList")
    Observable<BaseResponse<ShareMyBookListData>> getSelectedBookResults(@Query("sortType") int sortType, @Query("readlike") int readLike, @Query("categoryId") int categoryId, @Query("pageNo") int pageNo, @Query("dadian") String dadian);

    @GET("/ci/selectedBook/search")
    Observable<BaseResponse<ShareMyBookListData>> searchSelectedBooks(@Query("pageNo") int pageNo, @Query("type") int type, @Query("searchcontent") String searchContent);

    @GET("/ci/selectedBook/userPvSelectBookList")
    Observable<BaseResponse<ShareMyBookListData>> getUserPvSelectBookList(@Query("pageNo") int pageNo, @Query("count") int count, @Query("geneId") String geneId, @Query("readLike") int readLike);
}
