/*
 * A single GET for a ranking list. Its nine parameters pass through unchanged, and Retrofit leaves
 * out any String one that is null, while the int ones are always sent.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.result.RankingListResult;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BookRankApi {
    /**
     * The Java parameter readGenes is sent under the query name readGnens, and dadian is sent as
     * it stands.
     */
    @GET("/ci/bookrank/list")
    Observable<BaseResponse<RankingListResult>> getBookRankList(@Query("countType") String countType, @Query("timeType") String timeType, @Query("categoryId") String categoryId, @Query("categoryChannelId") int categoryChannelId, @Query("batchId") String batchId, @Query("readingAge") int readingAge, @Query("pageNo") int pageNo, @Query("dadian") String dadian, @Query("readGnens") String readGenes);
}
