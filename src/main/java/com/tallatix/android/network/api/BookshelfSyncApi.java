/*
 * Three GETs that each send the shelf's book ids as one bookIds query string: one uploads the
 * shelf, one fetches its ranking, and one fetches update info. The three calls share no state and
 * are independent.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.PushBookUpdateInfo;
import com.tallatix.android.model.json.result.SyncBookResult;
import com.tallatix.android.model.json.result.TaskTagResult;
import com.tallatix.android.network.BaseResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BookshelfSyncApi {
    /**
     * Although it uploads, this is a GET, so the ids travel in the URL and a long shelf produces a
     * long query string.
     */
    @GET("/ci/bookshelfBook/upload")
    Observable<BaseResponse<TaskTagResult>> uploadBookshelf(@Query("bookIds") String bookIds);

    @GET("/ci/bookshelf/ranking")
    Observable<BaseResponse<SyncBookResult>> getBookshelfRanking(@Query("bookIds") String bookIds);

    /**
     * The latest chapter of each listed book (bookId, bookName, chapterName, chapterTotalSize).
     */
    @GET("/ci/bookshelf/update")
    Observable<BaseResponse<List<PushBookUpdateInfo>>> getBookUpdates(@Query("bookIds") String bookIds);
}
